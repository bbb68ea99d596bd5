package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 3 and 19: Continue without a save shows the notice; with one it loads the saved page, no intro. */
public class ContinueTest {
    @Test
    public void noSaveNoticeThenContinueLoadsTheSavedGame() throws Exception {
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        Emu.choose(1);
        assertTrue("no save", Emu.waitFor(() -> Emu.top() == 4, 10000));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(Emu.waitFor(() -> Emu.top() == 3, 10000));
        Emu.choose(0);
        assertTrue("intro", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 16, 20000));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("town", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 0, 20000));
        Emu.playToMainMenu();
        RecordStore store = RecordStore.openRecordStore("saveScene", false);
        int page = store.getRecord(1)[0];
        store.closeRecordStore();
        Emu.choose(1);
        assertTrue("loading", Emu.waitFor(() -> Emu.top() == 15, 10000));
        assertTrue("play", Emu.waitFor(() -> Emu.top() == 9 && (Emu.mode() == 0 || Emu.mode() == 4), 20000));
        assertEquals(page, Emu.num("currentPage"));
        assertTrue("loaded as a saved game", (Boolean) Emu.get(Emu.game, "hasSave2"));
    }
}
