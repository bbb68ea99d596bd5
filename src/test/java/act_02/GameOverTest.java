package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17, game over: with no life left, "retry" restarts the page with full life, "quit" opens the main menu. */
public class GameOverTest {
    /** Low life (a minute of losing fights by play), then into the wave's enemies until the game is over. */
    private static void die() {
        Emu.game.player.stats[0].value = 1;
        for (int i = 0; i < 40 && Emu.mode() != 2; i++) {
            Emu.hold(Emu.RIGHT, 300);
        }
        assertTrue("game over", Emu.waitFor(() -> Emu.mode() == 2, 10000));
    }

    @Test
    public void retryRestartsThePageWithFullLifeAndQuitGoesToTheMainMenu() throws Exception {
        Emu.toTown();
        Emu.jump(2);
        Emu.jump(4);
        PlayerActor p = Emu.game.controller;
        die();
        Emu.press(Emu.FIRE);
        assertTrue("retry reloads the page", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 0 && p.x == 40, 20000));
        assertEquals(4, GameState2.currentPage);
        assertEquals("life refilled", p.stats[0].max, p.stats[0].value);
        die();
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        assertTrue("quit opens the main menu", Emu.waitFor(() -> Emu.top() == 3, 10000));
    }
}
