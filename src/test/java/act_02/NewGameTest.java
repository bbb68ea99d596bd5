package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: New game, through loading, to the intro story (skipped with the right soft key) and into town. */
public class NewGameTest {
    @Test
    public void newGameIntroSkipTownThenOverwriteConfirm() throws Exception {
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        Emu.choose(0);
        assertTrue("loading", Emu.waitFor(() -> Emu.top() == 15, 10000));
        assertTrue("intro", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 16, 20000));
        assertEquals(21, Emu.num("currentPage"));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("skipped", Emu.waitFor(() -> Emu.top() == 15, 10000));
        assertTrue("town", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 0, 20000));
        assertEquals(0, Emu.num("currentPage"));
        // the town saved the game: New game now asks before overwriting it
        Emu.playToMainMenu();
        Emu.choose(0);
        assertTrue("overwrite confirm", (Boolean) Emu.get(Emu.game, "confirmPending"));
        Emu.press(Emu.SOFT_RIGHT);
        assertFalse("cancelled", (Boolean) Emu.get(Emu.game, "confirmPending"));
        assertEquals(3, Emu.top());
        Emu.choose(0);
        Emu.press(Emu.SOFT_LEFT);
        assertTrue("accepted: a new intro", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 16, 20000));
    }
}
