package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: weapon and armour upgrades at the two smiths (dialogState 20 and 21, from NPC talk). */
public class UpgradeTest {
    /** Walks right to the NPC of the given kind and talks (page by page) until the given sub-state opens. */
    static void talkTo(int kind, int state) {
        assertTrue("reach npc " + kind, Emu.holdUntil(Emu.RIGHT, () -> Emu.num("dialogMode") == kind, 10000));
        Emu.sleep(300);
        assertTrue("talk to npc " + kind, Emu.waitFor(() -> {
            Emu.press(Emu.FIRE);
            return Emu.waitFor(() -> Emu.mode() == state, 1000);
        }, 20000));
    }

    @Test
    public void holdingFiveSpendsCurrencyUpToTheCapThenTheLevelIsFull() throws Exception {
        Emu.toTown();
        GameState2 g = Emu.game;
        // Starting condition set directly (minutes of play): 1500 currency, weapon level 5, armour level 9,
        // quest 2 under way (it opens the armour smith).
        g.player.stats[6].value = 1500;
        PlayerActor.bonusCounts[0] = 5;
        PlayerActor.comboHits[0] = 9;
        Inventory.missionStates[2] = 0;
        int attack = PlayerActor.attackBonus[0];
        // the weapon smith: level 5 -> 6 costs 500 and adds 6 * 5 attack
        talkTo(9, 20);
        assertTrue("level-up notice", Emu.holdUntil(Emu.FIRE, () -> Emu.num("armPhase") == 1, 10000));
        assertEquals(6, PlayerActor.bonusCounts[0]);
        assertEquals(attack + 30, PlayerActor.attackBonus[0]);
        assertEquals(1000, g.player.stats[6].value);
        Emu.press(Emu.FIRE);
        assertTrue("full notice", Emu.is("armPhase", 2));
        Emu.press(Emu.FIRE);
        assertTrue(Emu.is("armPhase", 0));
        Emu.hold(Emu.FIRE, 500);
        assertTrue("full again", Emu.is("armPhase", 2));
        assertEquals("nothing more spent at the cap", 1000, g.player.stats[6].value);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.is("armPhase", 0));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("left", Emu.waitFor(() -> Emu.mode() == 0, 10000));
        // the armour smith: level 9 -> 10 costs 900 and adds (10 - 1) * 2 defence
        int defence = g.player.stats[4].value;
        talkTo(10, 21);
        assertTrue("level-up notice", Emu.holdUntil(Emu.FIRE, () -> Emu.num("armPhase") == 1, 10000));
        assertEquals(10, PlayerActor.comboHits[0]);
        assertEquals(defence + 18, g.player.stats[4].value);
        // the first held frame still uses the weapon's amount (12) before the armour's (18) is worked out
        assertTrue("about 900 spent", g.player.stats[6].value <= 100 && g.player.stats[6].value >= 80);
        Emu.press(Emu.FIRE);
        assertTrue("full notice", Emu.is("armPhase", 2));
        // the game menu's upgrade tab (phase 7): holding 5 spends slot 5, 10 a frame, into the row's progress
        Emu.press(Emu.FIRE);
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("left", Emu.waitFor(() -> Emu.mode() == 0, 10000));
        Emu.press(Emu.SOFT_LEFT);
        assertTrue("menu", Emu.waitFor(() -> Emu.mode() == 7 && Emu.num("charIndex") >= g.frameImages[0].getWidth() - 8, 10000));
        Emu.press(Emu.LEFT);
        Emu.press(Emu.LEFT);
        assertTrue("upgrade tab", Emu.is("actionPhase", 7));
        g.player.stats[5].value = 50;
        Emu.hold(Emu.FIRE, 1500);
        assertEquals("slot 5 spent", 0, g.player.stats[5].value);
        assertEquals(50, ((int[]) Emu.get(g, "stageProgress"))[0]);
    }
}
