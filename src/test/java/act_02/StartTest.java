/*
 * Starts the emulator, answers the music prompt with the left soft key, waits through the logo
 * roll to the main menu and checks that the answer was stored.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 1: splash, the music prompt, the logo roll and the main menu. */
public class StartTest {
    @Test
    public void startShowsThePromptThenTheLogoThenTheMainMenuAndKeepsTheMusicChoice() throws Exception {
        Emu.start(true);
        assertTrue("music prompt", Emu.waitFor(() -> Emu.top() == 2, 10000));
        Emu.press(Emu.SOFT_LEFT);
        assertTrue("logo roll", Emu.waitFor(() -> Emu.top() == 19, 10000));
        assertTrue("main menu", Emu.waitFor(() -> Emu.top() == 3, 10000));
        // The first byte of record 1 in saveMusic holds the prompt's answer, 1 after the left soft
        // key.
        RecordStore store = RecordStore.openRecordStore("saveMusic", false);
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();
    }
}
