/*
 * Opens the settings from the main menu, toggles music with the down and up keys while watching
 * canEscape, and checks through saved that the stored choice does not change.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 4: the settings turn the music off and on; the record store keeps the start prompt's choice. */
public class SettingsTest {
    private static int saved() throws Exception {
        // The store is opened without creating it, so it must already exist from the start prompt;
        // only the first byte of record 1 is read.
        RecordStore store = RecordStore.openRecordStore("saveMusic", false);
        int value = store.getRecord(1)[0];
        store.closeRecordStore();
        return value;
    }

    @Test
    public void theSettingsTurnTheMusicOffAndOnAndWriteNothing() throws Exception {
        Emu.toMainMenu(Emu.SOFT_LEFT);
        Emu.choose(3);
        assertTrue("settings", Emu.waitFor(() -> Emu.top() == 5, 10000));
        Emu.press(Emu.DOWN);
        assertFalse("off", Emu.game.canEscape);
        Emu.press(Emu.UP);
        assertTrue("on", Emu.game.canEscape);
        Emu.press(Emu.DOWN);
        // Music was just turned off, yet the stored byte stays 1.
        assertEquals("the prompt's yes stays written", 1, saved());
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("back to the menu", Emu.waitFor(() -> Emu.top() == 3, 10000));
    }
}
