package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 18: pauseApp shows "press any key" and stops the music; a key brings back what was showing. */
public class PauseTest {
    private static void pauseAndResume(int top, int mode) throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals("press any key", 16, Emu.top());
        assertTrue("music setting kept", DataTables.musicOn);
        MIDletBridge.getMIDletAccess().startApp();
        Emu.press(Emu.FIRE);
        assertEquals(top, Emu.top());
        assertEquals(mode, Emu.mode());
    }

    @Test
    public void pauseInTheMenuAndInTheIntroResumesWhereItWas() throws Exception {
        Emu.toMainMenu(Emu.SOFT_LEFT);
        pauseAndResume(3, 0);
        Emu.choose(0);
        assertTrue("intro", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 16, 20000));
        pauseAndResume(9, 16);
    }
}
