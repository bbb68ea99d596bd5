/*
 * Reaches the world map from the town's exit after the first quests. It moves the cursor up to a
 * locked node and checks that entry is refused. It then moves down to an open node, cancels the
 * return-to-menu question and enters page 2. Finally it goes back to town through the game menu,
 * opens the map again and confirms the question, which ends at the main menu.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: the town's exit opens the world map; a locked scene is refused, an unlocked one entered; back to the main menu. */
public class WorldMapTest {
    @Test
    public void theMapRefusesALockedSceneEntersAnOpenOneAndReturnsToTheMainMenu() throws Exception {
        Emu.toTown();
        Town.questsToPortal();
        toMap();

        Emu.press(Emu.UP);
        assertTrue("node 4: pages 17-20, no quest of its group started", Emu.waitFor(() -> GameState2.currentPage == 17, 10000));
        Emu.press(Emu.FIRE);
        // The refusal is seen as bossReady becoming true; a second later dialogState must still be
        // 18, the map.
        assertTrue("refused", Emu.waitFor(() -> (Boolean) Emu.get(Emu.game, "bossReady"), 10000));
        Emu.sleep(1000);
        assertEquals(18, Emu.mode());
        assertEquals(9, Emu.top());
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        assertTrue("node 1: pages 1-4, opened by quest 3", Emu.waitFor(() -> GameState2.currentPage == 1, 10000));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("asks to return to the main menu", Emu.waitFor(() -> Emu.num("dialogKind") == 1, 10000));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("no", Emu.waitFor(() -> Emu.num("dialogKind") == 0, 10000));
        Emu.press(Emu.FIRE);
        assertTrue("entered, page 1 shown as 2", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 0 && GameState2.currentPage == 2, 20000));

        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor(() -> Emu.mode() == 7 && Emu.num("charIndex") >= Emu.game.frameImages[0].getWidth() - 8, 5000);
        // Three downs and then fire pick the entry that leads back to town.
        for (int i = 0; i < 3; i++) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.FIRE);
        assertTrue("back in town", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 0 && GameState2.currentPage == 0, 20000));
        Town.walkTo(Town.PORTAL);
        toMap();
        // Unlike before, fire answers the question with yes.
        Emu.press(Emu.SOFT_RIGHT);
        Emu.press(Emu.FIRE);
        assertTrue("main menu", Emu.waitFor(() -> Emu.top() == 3, 10000));
    }

    /** Fire at the town's exit: the world map (dialogState 18). */
    private static void toMap() {
        Town.walkTo(Town.PORTAL);
        Emu.press(Emu.FIRE);
        assertTrue("world map", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 18, 20000));
        Emu.sleep(500);
    }
}
