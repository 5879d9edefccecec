/*
 * Checks that key 1 toggles the name labels, and that pauseApp stops the frame loop and startApp
 * resumes it, watching game.splashFrame while the splash (state 100002) runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.junit.Test;

/** The name labels on key 1, and pausing and resuming the MIDlet. */
public class PauseTest {

    @Test
    public void keyOneHidesAndShowsTheNames() throws Exception {
        GameScreen game = Emu.play(Emu.standIn(), "hero");
        assertTrue(game.showNames);
        Emu.key('1');
        assertFalse(game.showNames);
        Emu.key('1');
        assertTrue(game.showNames);
    }

    @Test
    public void pauseStopsTheFrameLoopAndStartResumesIt() throws Exception {
        GameScreen game = Emu.start();
        Emu.awaitState(100002);
        MIDletAccess access = MIDletBridge.getMIDletAccess(Emu.midlet);
        access.pauseApp();
        // The first 200 ms let a frame already under way finish before the count is taken.
        Emu.sleep(200);
        int frame = game.splashFrame;
        Emu.sleep(500);
        assertEquals(frame, game.splashFrame);
        access.startApp();
        Emu.awaitState(20001);
    }
}
