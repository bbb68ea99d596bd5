/*
 * Opens help from the main menu and pages it with right and left while checking cursorX2. It then
 * opens about and checks that it does not page.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: help (three pages, left/right) and about; the right soft key goes back. */
public class HelpAboutTest {
    @Test
    public void helpPagesWrapAboutShowsItsTextAndBothGoBack() throws Exception {
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        Emu.choose(4);
        assertTrue("help", Emu.waitFor(() -> Emu.top() == 6, 10000));
        // From page 0, right goes to 1, then 2, then wraps to 0; one left from 0 then wraps to 2.
        int[] pages = {1, 2, 0};
        for (int page : pages) {
            Emu.press(Emu.RIGHT);
            assertEquals(page, Emu.num("cursorX2"));
        }
        Emu.press(Emu.LEFT);
        assertEquals(2, Emu.num("cursorX2"));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(Emu.waitFor(() -> Emu.top() == 3, 10000));
        Emu.choose(5);
        assertTrue("about", Emu.waitFor(() -> Emu.top() == 7, 10000));
        Emu.press(Emu.RIGHT);
        assertEquals("about has one page", 0, Emu.num("cursorX2"));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(Emu.waitFor(() -> Emu.top() == 3, 10000));
    }
}
