/*
 * Drives the gjmain MIDlet inside MicroEmulator's headless host so tests can play it from start to
 * finish. start launches the host and captures the MIDlet and its GameScreen into static fields
 * that every other helper reads. It also wraps the emulator so that platform requests are
 * recorded. standIn must run first, so that both the game's HTTP traffic and request reach the
 * StandIn servers. Helpers build on each other in order (toTitle, loginForm, lines, then play),
 * after which the map helpers menu, walkTo and talkTo apply; waits poll game state through await
 * rather than sleeping blindly.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.ui.CommandUI;

/** Starts gjmain as MicroEmulator's headless host starts it, and plays it by keys and commands. */
public final class Emu {
    /**
     * Set by start and read by nearly every helper here, so start, or a helper built on it, must
     * run before the others.
     */
    public static gjmain midlet;
    public static GameScreen game;
    /** The URLs that the MIDlet asked the platform to open. */
    public static final java.util.List<String> platformRequests = new CopyOnWriteArrayList<>();

    private Emu() {
    }

    /** Starts the stand-in servers and makes them this JVM's HTTP proxy, as the start script does. */
    public static StandIn standIn() throws Exception {
        // The proxy properties apply to the whole JVM, so every later HttpURLConnection goes to
        // standIn.port() whatever host its URL names, whether the MIDlet opens it or request does.
        StandIn standIn = new StandIn(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
        return standIn;
    }

    public static GameScreen start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "gjmain"});
        // The bridge is polled until it reports a gjmain instance, instead of assuming the MIDlet
        // is current once main returns.
        await("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof gjmain);
        midlet = (gjmain) MIDletBridge.getCurrentMIDlet();
        // The GameScreen sits in the MIDlet's private field screen and is read through field by
        // reflection.
        game = (GameScreen) field(midlet, "screen");
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        // A dynamic proxy stands in front of the real emulator and forwards every call unchanged
        // to host; platformRequest also records its URL first, so tests can check what the MIDlet
        // asked to open. Requests made before this point are not recorded.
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

    /**
     * True while the bridge still reports the MIDlet that start captured; tests use its negation
     * to see that the MIDlet has ended.
     */
    public static boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    public static void await(String what, BooleanSupplier condition) {
        await(what, condition, 20000);
    }

    /**
     * Checks the condition every 10 ms until it holds or millis have passed, then fails with the
     * description and the current game state; the two-argument form allows 20 s.
     */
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

    /**
     * Turns an interruption into an unchecked exception so helpers and lambdas need not declare
     * InterruptedException.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The display access of the MIDlet captured by start; keys, commands and the current screen
     * are all reached through it.
     */
    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key as a player does: held for a few frames. */
    public static void key(int code) {
        // The 60 ms pause after the release keeps two keys in a row from merging into one press.
        hold(code, 150);
        sleep(60);
    }

    public static void hold(int code, long millis) {
        // Whether the canvas is showing is taken before the press, because the press itself may
        // change the screen.
        boolean canvas = current() == game;
        display().keyPressed(code);
        if (canvas) {
            // On the canvas, the hold time starts only once the game has recorded the key in
            // game.press, so a slow frame loop cannot swallow a short press; forms and lists have
            // no such field to wait on.
            await("the key " + code + " reaches the game", () -> game.press == code);
        }
        sleep(millis);
        // A key may end the MIDlet, as quitting does, so the release is sent only while it still
        // runs.
        if (running()) {
            display().keyReleased(code);
        }
    }

    /** Chooses the command with this label on the current screen, on the display's event thread as a key does. */
    public static void command(String label) {
        // The screen is taken before the search because commandAction must be told which screen
        // the command came from.
        Displayable screen = current();
        Vector<?> commands = display().getCurrentUI().getCommandsUI();
        // The first command whose label matches exactly is used; if none matches, the method fails
        // and names the screen.
        for (Object ui : commands) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                AtomicBoolean done = new AtomicBoolean();
                // commandAction runs on the display's serial event thread, as a command triggered
                // by a real key does, and the test waits until it has finished so the next step
                // sees its effects.
                display().getDisplay().callSerially(() -> {
                    display().commandAction(command, screen);
                    done.set(true);
                });
                await("the command " + label, done::get);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Picks the row with this text on the current list and chooses 确定. */
    public static void choose(String row) {
        // Waits for the row to appear, since lists often show only after a server reply, then
        // selects it and confirms with 确定.
        await("a list with " + row, () -> row(row) >= 0);
        ((List) current()).setSelectedIndex(row(row), true);
        command("确定");
    }

    /**
     * Gives the index of the first row whose text equals row exactly, or -1 if the current screen
     * is not a List or has no such row.
     */
    private static int row(String row) {
        if (current() instanceof List) {
            List list = (List) current();
            for (int i = 0; i < list.size(); i++) {
                if (list.getString(i).equals(row)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Opens the system menu on the map and chooses a row of it. */
    public static void menu(String row) {
        // The menu key is pressed only on the map (state 8) with the canvas showing, not while a
        // dialog or form is up; -6 opens the system menu.
        await("the map on screen", () -> game.gameState == 8 && current() == game);
        key(-6);
        choose(row);
    }

    /** The player's position on the map, in pixels. */
    public static int[] position() {
        // The sprite position minus the map view's offset gives map coordinates: a sprite at x 120
        // with offsetX -200 is at map x 320.
        return new int[] {game.player.playerSprites[game.player.spriteIndex].getX() - game.mapView.offsetX,
            game.player.playerSprites[game.player.spriteIndex].getY() - game.mapView.offsetY};
    }

    /** Walks toward a spot of the map until the condition holds. */
    public static void walkTo(int x, int y, BooleanSupplier until) {
        // Gives up after 30 s with a message that dumps the probe, sprite and offset, to show
        // where the walk stalled.
        long end = System.currentTimeMillis() + 30000;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("did not get to " + x + "," + y + " from " + position()[0] + ","
                        + position()[1] + " (state " + game.gameState + ") probe " + game.mapView.probe.getX() + "," + game.mapView.probe.getY() + " sprite " + game.player.playerSprites[game.player.spriteIndex].getX() + "," + game.player.playerSprites[game.player.spriteIndex].getY() + " off " + game.mapView.offsetX + "," + game.mapView.offsetY);
            }
            int[] at = position();
            int dx = x - at[0];
            int dy = y - at[1];
            // Outside state 8 (loading or a dialog) keys would go elsewhere, so the loop only
            // waits.
            if (game.gameState != 8) {
                sleep(20);
            } else if (Math.abs(dx) > 10) {
                hold(dx > 0 ? -4 : -3, 40);
            } else if (Math.abs(dy) > 2) {
                hold(dy > 0 ? -2 : -1, 40);
            } else {
                sleep(40);
            }
        }
    }

    /** Walks right from the town across its edge onto map 1, a fight map. */
    public static void walkToMapOne() {
        // The walk ends when the map number turns 1, and state 8 is awaited again because the new
        // map loads first.
        walkTo(600, position()[1], () -> game.currentMap == 1);
        awaitState(8);
    }

    /** Opens a list of the 物品技能 menu. */
    public static void itemList(String row) {
        // Lists opened from this menu show in state 21.
        menu("物品技能");
        choose(row);
        awaitState(21);
    }

    /** On a list, presses the action button on the selected row, then the button that sends the list. */
    public static void actAndSend() {
        key(-6);
        key(-4);
        key(-6);
    }

    /** Walks up to an active monster until it is the target and near, and gives its index. */
    public static int approachMonster() {
        // Waits until slot 0 of the monster table is flagged active (column 0 is 1), then walks
        // toward its position in columns 1 and 2. The walk ends once targetIndex is 6 or above,
        // which names monster row targetIndex - 6 (0 to 5 index heroNames), and that monster is
        // within 40 px on both axes; targetIndex 7 means row 1.
        await("monsters", () -> game.unitManager.monsters[0][0] == 1);
        walkTo(game.unitManager.monsters[0][1], game.unitManager.monsters[0][2], () -> {
            int target = game.targetIndex;
            int[] at = position();
            return target >= 6 && Math.abs(game.unitManager.monsters[target - 6][1] - at[0]) < 40
                    && Math.abs(game.unitManager.monsters[target - 6][2] - at[1]) < 40;
        });
        return game.targetIndex - 6;
    }

    /** Walks into one of the town's NPCs (types 3 to 11 and 17, in a row) until its dialog opens. */
    public static void talkTo(int type) {
        // NPCs stand 48 px apart: type 3 is at x 48 and type 5 at 16 × 9 = 144, while type 17
        // breaks the pattern at 480.
        int x = 16 * (type == 17 ? 30 : 3 * type - 6);
        // Reaches the row at y 182 without moving sideways, then walks along it to the NPC's x,
        // then holds up toward y 40 until walking into the NPC opens its dialog, state 20.
        walkTo(position()[0], 182, () -> Math.abs(position()[1] - 182) <= 2);
        walkTo(x, 182, () -> Math.abs(position()[0] - x) <= 10);
        walkTo(x, 40, () -> game.gameState == 20);
    }

    /** Sends one request to the game server as the client does (through the proxy setting). */
    public static String request(String command, String name, String data) throws IOException {
        // With the proxy properties set by standIn, this connection goes to StandIn rather than to
        // the host in the URL.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://203.0.113.10:11200").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
            // A single writeUTF frame (a two-byte length followed by modified UTF-8) carries the
            // whole form-style body, with the password always pw; the reply is read back in the
            // same framing.
            out.writeUTF("COMMAND=" + command + "&UNAME=" + name + "&UPASS=pw&DATA=" + data);
        }
        try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
            return in.readUTF();
        }
    }

    /** A second player, played by requests: registered, on line 1, on a map at (x, y). */
    public static void peer(String name, int map, int x, int y) throws IOException {
        request("reg", name, "1.6,id-" + name + ",1");
        request("dogame", name, "0");
        // The map number is sent one higher than map: peer(name, 0, x, y) sends "0,1,-1".
        request("map", name, "0," + (map + 1) + ",-1");
        request("move", name, "0," + x + "," + y + ",0,100,50");
        // Returns only after the client shows the peer's entry popup, so the peer exists on the
        // client before the test goes on.
        await(name + " is announced", () -> (name + "进入了游戏").equals(popup()));
    }

    /** Waits until the other player is the target of the keys. */
    public static void target(String name) {
        // Target indices 0 to 5 are heroes, looked up in heroNames; higher indices are monsters.
        await(name + " is the target", () -> game.targetIndex >= 0 && game.targetIndex < 6
                && name.equals(game.unitManager.heroNames[game.targetIndex]));
    }

    /** Types into the text fields of the current form, in their order; null leaves one as it is. */
    public static void type(String... texts) {
        // Only TextField items count: on a form whose text fields are the second and third items,
        // type(null, "x") leaves the first field and sets the second. Texts beyond the last field
        // are ignored, and the cast fails unless a Form is showing.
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

    /** From the title, opens the login form and fills it in. */
    public static void loginForm(String uid, String nickname, String password) {
        awaitState(20001);
        // -5 on the title opens the login form; its first three text fields take uid, nickname and
        // password.
        key(-5);
        await("the login form", () -> current() == game.loginForm);
        type(uid, nickname, password);
    }

    /** A paid account registers (注册) and gets the list of lines. */
    public static GameScreen lines(StandIn standIn, String nickname) throws Exception {
        // The portal must know the account as paid before the client registers, or registration
        // ends in state 30001 (as LoginTest shows); the uid "id-" + nickname follows the same
        // pattern peer registers with.
        standIn.portal.markPaid("id-" + nickname);
        toTitle();
        loginForm("id-" + nickname, nickname, "pw");
        command("注册");
        await("the line list", () -> current() == game.lineStatusForm);
        return game;
    }

    /** A paid account registers, takes line 1 and enters the town map. */
    public static GameScreen play(StandIn standIn, String nickname) throws Exception {
        lines(standIn, nickname);
        command("进入游戏");
        awaitState(8);
        return game;
    }

    /** The text of the popup at the bottom of the canvas. */
    public static String popup() {
        // popup and dialog read private fields of the hint panel and the message dialog through
        // field.
        return (String) field(game.hintPanel, "popupText");
    }

    /** The text of the message dialog. */
    public static String dialog() {
        return (String) field(game.messageDialog, "message");
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses; a
            // missing field surfaces as IllegalStateException.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
