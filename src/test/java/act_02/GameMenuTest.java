package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: the in-game menu (left soft key in play): its tabs and the system list. */
public class GameMenuTest {
    private static void openMenu() {
        Emu.press(Emu.SOFT_LEFT);
        assertTrue("menu open", Emu.waitFor(() -> Emu.mode() == 7 && Emu.num("charIndex") >= Emu.game.frameImages[0].getWidth() - 8, 10000));
    }

    /** Moves the system list cursor to the entry and chooses it. */
    private static void pick(int entry) {
        assertTrue("cursor", Emu.waitFor(() -> {
            int at = Emu.num("cursorIndex");
            if (at != entry) {
                Emu.press(at > entry ? Emu.UP : Emu.DOWN);
            }
            return Emu.num("cursorIndex") == entry;
        }, 10000));
        Emu.press(Emu.FIRE);
    }

    @Test
    public void tabsSystemListResumeTownAndEndGame() throws Exception {
        Emu.toTown();
        openMenu();
        // the tabs: quests (3), armament (7), stats (5), back to the system list (0); the carousel shows the open tab
        for (int phase : new int[] {3, 7, 5, 0}) {
            Emu.press(Emu.LEFT);
            assertTrue("tab " + phase, Emu.is("actionPhase", phase));
            assertTrue("carousel", Emu.waitFor(() -> Emu.num("carouselIndex") == Emu.num("cursorX2"), 10000));
        }
        // music on/off
        pick(1);
        assertTrue(Emu.is("frameDelay", 1));
        boolean music = Emu.game.canEscape;
        Emu.press(music ? Emu.DOWN : Emu.UP);
        assertTrue("music toggled", Emu.waitFor(() -> Emu.game.canEscape != music, 10000));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(Emu.is("frameDelay", 5));
        // help pages
        pick(2);
        assertTrue(Emu.is("frameDelay", 2));
        Emu.press(Emu.RIGHT);
        assertTrue("help page 2", Emu.is("actionTimer2", 1));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(Emu.is("frameDelay", 5));
        // end game, cancelled: the soft key closes the menu as well
        pick(4);
        assertTrue(Emu.is("frameDelay", 6));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("closed", Emu.waitFor(() -> Emu.mode() == 0, 10000));
        assertEquals(5, Emu.num("frameDelay"));
        // resume
        openMenu();
        pick(0);
        assertTrue("resumed", Emu.waitFor(() -> Emu.mode() == 0, 10000));
        // return to town: the loading screen, then play on page 0
        openMenu();
        pick(3);
        assertTrue("loading", Emu.waitFor(() -> Emu.top() == 15, 10000));
        assertTrue("town", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 0 && GameState2.currentPage == 0, 20000));
        // end game, confirmed: the main menu
        openMenu();
        pick(4);
        assertTrue(Emu.is("frameDelay", 6));
        Emu.press(Emu.FIRE);
        assertTrue("main menu", Emu.waitFor(() -> Emu.top() == 3, 10000));
    }
}
