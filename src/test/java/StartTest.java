/*
 * Drives the MIDlet through the Emu harness. One test waits for the splash states and then the
 * title state in turn, and checks that two keys end the MIDlet. The other opens the login form,
 * backs out, types a uid and pays twice: the first time it returns to the form, the second time it
 * ends with exactly one platform request.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The splash screens, the title, the login form and the fee screen. */
public class StartTest {

    @Test
    public void splashesLeadToTheTitleWhoseExitEndsTheMidlet() throws Exception {
        GameScreen game = Emu.start();
        Emu.awaitState(100002);
        Emu.awaitState(100003);
        Emu.awaitState(20001);
        // The states don't say which screen is shown, so the game screen that start returned must
        // also be the current one.
        assertSame(game, Emu.current());
        Emu.key(-4);
        Emu.key(-5);
        Emu.await("the MIDlet has ended", () -> !Emu.running());
    }

    @Test
    public void loginFormGoesBackAndPaysThroughThePlatform() throws Exception {
        GameScreen game = Emu.toTitle();
        Emu.key(-5);
        Emu.await("the login form", () -> Emu.current() == game.loginForm);
        Emu.command("返回");
        Emu.awaitState(20001);
        assertSame(game, Emu.current());

        Emu.key(-5);
        Emu.await("the login form", () -> Emu.current() == game.loginForm);
        Emu.type("u1");
        Emu.command("支付");
        Emu.awaitState(120000);
        Emu.key(-7);
        Emu.await("the login form again", () -> Emu.current() == game.loginForm);

        Emu.command("支付");
        Emu.awaitState(120000);
        Emu.key(-6);
        Emu.await("the MIDlet has ended", () -> !Emu.running());
        // The uid typed at the form, u1, must reach the request's uid parameter.
        assertEquals("http://wap.game.example/payment/08A.jsp?cid=01&aid=YOUR_APP_ID&uid=u1",
                Emu.platformRequests.get(0));
        assertFalse(Emu.platformRequests.size() > 1);
        assertTrue(game.gameState == 10000);
    }
}
