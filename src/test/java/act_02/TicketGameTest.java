package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

/** Job 15: the ticket slot mini-game (dialogState 14) from the ticket NPC. */
public class TicketGameTest {
    private static Object hud() {
        return Emu.get(Emu.game, "hud");
    }

    /** Seeds the reels' random source: reel 0 stops on the symbol, each next reel on its neighbour step (1 = same). */
    private static void seedReels(int symbol, int step) throws Exception {
        long seed = 0;
        for (Random r = new Random(0); ; r = new Random(++seed)) {
            if (r.nextInt(6) == symbol && r.nextInt(3) == step && r.nextInt(3) == step) {
                break;
            }
        }
        Field f = Draw.class.getDeclaredField("random");
        f.setAccessible(true);
        ((Random) f.get(null)).setSeed(seed);
    }

    /** Fire (after the last result) starts the reels, three more stop them; waits until they stand. */
    private static void round(int symbol, int step) throws Exception {
        assertTrue("reels spin", Emu.waitFor(() -> {
            Emu.press(Emu.FIRE);
            return (Boolean) Emu.get(hud(), "spinning");
        }, 10000));
        seedReels(symbol, step);
        assertTrue("three stops", Emu.waitFor(() -> {
            Emu.press(Emu.FIRE);
            return (Integer) Emu.get(hud(), "spinStep") == 3;
        }, 10000));
        assertTrue("reels stop", Emu.waitFor(() -> !(Boolean) Emu.get(hud(), "spinning"), 10000));
    }

    @Test
    public void aTriplePaysItsPrizeAMissPaysCurrencyThenTheTicketIsUsedUp() throws Exception {
        Emu.toTown();
        GameState2 g = Emu.game;
        // Starting condition set directly (tickets come from level pickups): one ticket, two plays.
        g.player.stats[16].value = 1;
        UpgradeTest.talkTo(7, 14);
        int defence = g.player.stats[4].value;
        int currency = g.player.stats[6].value;
        round(3, 1);
        assertEquals("triple of symbol 3 pays defence +2", defence + 2, g.player.stats[4].value);
        assertEquals(currency, g.player.stats[6].value);
        round(3, 0);
        assertEquals("a miss pays 30 currency", currency + 30, g.player.stats[6].value);
        assertTrue("used up", Emu.waitFor(() -> {
            Emu.press(Emu.FIRE);
            return (Boolean) Emu.get(hud(), "ticketUsed");
        }, 10000));
        assertEquals(0, g.player.stats[16].value);
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("left", Emu.waitFor(() -> Emu.mode() == 0, 10000));
    }
}
