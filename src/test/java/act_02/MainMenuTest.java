package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 1 and 6: the main menu's seven entries and "more games" (portal request, then quit). */
public class MainMenuTest {
    @Test
    public void cursorWrapsOverSevenEntriesAndMoreGamesQuits() throws Exception {
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        Emu.press(Emu.LEFT);
        assertEquals("left from New game wraps to Exit", 6, Emu.num("cursorX2"));
        Emu.press(Emu.RIGHT);
        assertEquals(0, Emu.num("cursorX2"));
        Emu.choose(2);
        assertTrue("more games", Emu.waitFor(() -> Emu.top() == 20, 10000));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("back", Emu.waitFor(() -> Emu.top() == 3, 10000));
        Emu.choose(2);
        assertTrue(Emu.waitFor(() -> Emu.top() == 20, 10000));
        // no release: it would come after the quit
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emu.SOFT_LEFT);
        assertTrue("the game loop ends", Emu.waitFor(() -> (Boolean) Emu.get(Emu.game, "paused2"), 5000));
    }
}
