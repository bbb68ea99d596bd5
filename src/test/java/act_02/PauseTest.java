package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 18: pauseApp shows "press any key" and stops the music; a key brings back what was showing. */
public class PauseTest {
    @Test
    public void pauseInTheMenuResumesWhereItWas() throws Exception {
        Emu.toMainMenu(Emu.SOFT_LEFT);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals("press any key", 16, Emu.top());
        assertTrue("music setting kept", DataTables.musicOn);
        MIDletBridge.getMIDletAccess().startApp();
        Emu.press(Emu.FIRE);
        assertEquals(3, Emu.top());
        assertEquals(0, Emu.mode());
    }
}
