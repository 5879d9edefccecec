/*
 * MIDlet entry point: the constructor builds the GameScreen and makes it the current display.
 * startApp starts its loop and pauseApp stops it, so the loop runs only while the MIDlet is
 * active. destroyApp does nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 应用入口（MIDlet）。
 * <p>
 * 负责创建主 {@link GameScreen} 实例，并通过 {@link Display#getDisplay(javax.microedition.midlet.MIDlet)}
 * 在启动时将其显示为当前屏幕。{@link #pauseApp()} 转交给 {@link GameScreen#stopLoop()}。
 */
public class gjmain extends MIDlet {

    private GameScreen screen;

    public gjmain() {
        try {
            // If construction throws, screen stays null and startApp then fails with a
            // NullPointerException.
            screen = new GameScreen(this);
            Display display = Display.getDisplay(this);
            display.setCurrent(screen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void startApp() throws MIDletStateChangeException {
        screen.startLoop();
    }

    protected final void pauseApp() {
        screen.stopLoop();
    }

    protected final void destroyApp(boolean flag) throws MIDletStateChangeException {
    }
}
