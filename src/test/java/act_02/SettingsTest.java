package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 4: settings turn the music on and off; the choice is written to the record store. */
public class SettingsTest {
    private static int saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("saveMusic", false);
        int value = store.getRecord(1)[0];
        store.closeRecordStore();
        return value;
    }

    @Test
    public void downTurnsMusicOffUpTurnsItOnAndBothAreSaved() throws Exception {
        Emu.toMainMenu(Emu.SOFT_LEFT);
        Emu.choose(3);
        assertTrue("settings", Emu.waitFor(() -> Emu.top() == 5, 10000));
        Emu.press(Emu.DOWN);
        assertEquals(false, DataTables.musicOn);
        assertEquals(0, saved());
        Emu.press(Emu.UP);
        assertEquals(true, DataTables.musicOn);
        assertEquals(1, saved());
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("back to the menu", Emu.waitFor(() -> Emu.top() == 3, 10000));
    }
}
