/*
 * Takes a new game from town to the quest boss on page 12 and fights it to the end, checking each
 * stage of the boss's life. The quests are first advanced to the portal, then three '*' jumps
 * reach the page, where the boss is actors[0]. Each fight loop is capped, so a stuck fight fails
 * on its assertion instead of hanging.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 8: the quest boss on the boss page 12 runs its scripts, takes hits, dies, drops its reward, ends the quest and opens the door. */
public class BossTest {
    @Test
    public void theQuestBossRunsItsScriptsTakesHitsDiesAndOpensTheDoor() throws Exception {
        Emu.toTown();
        Town.questsToPortal();
        assertEquals("quest 3 runs", 0, Inventory.getMissionState(3));
        Emu.jump(2);
        Emu.jump(4);
        Emu.jump(12);
        // Marks where this test's console output starts, so the last check looks only at text
        // printed during the fight.
        int from = Emu.console.length();
        Boss boss = (Boss) Emu.game.actors[0];
        assertEquals("quest 3's boss (stageStatsA row 3)", 19, boss.getKind());
        assertTrue("the boss bar shows", GameState2.bossActive);
        assertTrue("its first script ends in its fight script", Emu.waitFor(() -> boss.scriptIndex == 2, 10000));
        int x = boss.x;
        assertTrue("which moves it", Emu.waitFor(() -> Math.abs(boss.x - x) > 40, 10000));
        int hp = boss.stats[0].value;
        // Stops at the first drop in health or after 120 moves, whichever comes first.
        for (int i = 0; i < 120 && boss.stats[0].value == hp; i++) {
            Emu.fight();
        }
        assertTrue("hits hurt it", boss.stats[0].value < hp);
        for (int i = 0; i < 150 && boss.active; i++) {
            Emu.fight();
        }
        assertFalse("beaten", boss.active);
        // The dropped reward counts as any alive sprite in the canvas's hitBoxPool array.
        assertTrue("it dropped its reward", Arrays.stream((Sprite[]) Emu.get(Emu.game, "hitBoxPool")).anyMatch(s -> s != null && s.alive));
        assertEquals("quest 3 is done", 1, Inventory.getMissionState(3));
        assertEquals("quest 4 is next", 4, Inventory.getCurrentMission());
        assertFalse("the last boss gone, the boss bar ends", GameState2.bossActive);
        assertTrue("the door (switch 2) is open", Emu.game.sprites[2].isEnabled());
        assertTrue("no error", !Emu.console.substring(from).contains("rror") && !Emu.console.substring(from).contains("xception"));
    }
}
