import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.ui.CommandUI;

/** Starts gjmain as MicroEmulator's headless host starts it, and plays it by keys and commands. */
public final class Emu {
    public static gjmain midlet;
    public static GameScreen game;
    /** The URLs that the MIDlet asked the platform to open. */
    public static final List<String> platformRequests = new CopyOnWriteArrayList<>();

    private Emu() {
    }

    public static GameScreen start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "gjmain"});
        await("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof gjmain);
        midlet = (gjmain) MIDletBridge.getCurrentMIDlet();
        Field screen = gjmain.class.getDeclaredField("screen");
        screen.setAccessible(true);
        game = (GameScreen) screen.get(midlet);
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Emu.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        platformRequests.add((String) args[0]);
                    }
                    return method.invoke(host, args);
                }));
        return game;
    }

    /** Starts the game and waits through the splash screens for the title. */
    public static GameScreen toTitle() throws Exception {
        start();
        awaitState(20001);
        return game;
    }

    public static boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    public static void await(String what, BooleanSupplier condition) {
        await(what, condition, 20000);
    }

    public static void await(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what + " (state " + game.gameState + ")");
            }
            sleep(10);
        }
    }

    public static void awaitState(int state) {
        await("state " + state, () -> game.gameState == state);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key as a player does: held for a few frames. */
    public static void key(int code) {
        hold(code, 150);
        sleep(60);
    }

    public static void hold(int code, long millis) {
        display().keyPressed(code);
        sleep(millis);
        if (running()) {
            display().keyReleased(code);
        }
    }

    /** Chooses the command with this label on the current screen. */
    public static void command(String label) {
        Displayable screen = current();
        Vector<?> commands = display().getCurrentUI().getCommandsUI();
        for (Object ui : commands) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Types into the text fields of the current form, in their order; null leaves one as it is. */
    public static void type(String... texts) {
        Form form = (Form) current();
        int field = 0;
        for (int i = 0; i < form.size() && field < texts.length; i++) {
            if (form.get(i) instanceof TextField) {
                if (texts[field] != null) {
                    ((TextField) form.get(i)).setString(texts[field]);
                }
                field++;
            }
        }
    }

    /** The text of the popup at the bottom of the canvas. */
    public static String popup() throws Exception {
        Field text = ScrollBanner.class.getDeclaredField("popupText");
        text.setAccessible(true);
        return (String) text.get(game.hintPanel);
    }
}
