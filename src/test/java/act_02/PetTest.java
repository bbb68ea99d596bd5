package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 13: the pet panel (right soft key in play): feed souls, choose a pet; the pet follows and helps. */
public class PetTest {
    @Test
    public void feedChooseFollowAndHelp() throws Exception {
        Emu.toTown();
        GameState2 g = Emu.game;
        // Starting condition set directly (by play it takes the quest-3 story and the first boss, minutes):
        // a pet is owned, the first boss's pet (slot 1) is free, and 300 souls are gathered.
        g.assetLoader.active = true;
        GameState2.doorOpen[1] = 1;
        g.player.stats[20].value = 300;
        int attack = g.player.stats[3].value;
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("pet panel", Emu.waitFor(() -> Emu.mode() == 22, 10000));
        // slot 2 is not free yet: choosing it does nothing
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.RIGHT);
        assertTrue(Emu.is("cursorX2", 2));
        Emu.press(Emu.SOFT_LEFT);
        Emu.sleep(300);
        assertEquals(0, Emu.num("armPhase"));
        // holding 5 feeds souls (2 a frame) to slot 1, which levels up past 70
        Emu.press(Emu.LEFT);
        assertTrue(Emu.is("cursorX2", 1));
        assertTrue("pet level 1", Emu.holdUntil(Emu.FIRE, () -> g.levels[1] == 1, 10000));
        assertTrue(g.player.stats[20].value <= 300 - 71);
        // choosing slot 1: its bonus (attack +5), the notice, the pet appears beside the player, play resumes
        Emu.press(Emu.SOFT_LEFT);
        assertTrue("chosen", Emu.is("armPhase", 1));
        assertEquals(1, g.assetLoader.pose);
        assertEquals(attack + 5, g.player.stats[3].value);
        assertTrue("back to play", Emu.waitFor(() -> Emu.mode() == 0, 10000));
        assertTrue(g.assetLoader.visible);
        // the pet follows the player
        int petX = g.assetLoader.x;
        Emu.hold(Emu.RIGHT, 1000);
        assertTrue("pet follows", Emu.waitFor(() -> g.assetLoader.x > petX + 50, 10000));
        // in a level ('*' jumps to page 2), key 9 with full magic: the pet's special, its attack (Effect2 type 33)
        Emu.press('*');
        assertTrue("page 2", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 0 && GameState2.currentPage == 2, 20000));
        Emu.sleep(1000);
        Emu.press('9');
        assertTrue("pet special", Emu.waitFor(() -> g.controller.specialActive, 10000));
        assertTrue("pet attack", Emu.waitFor(() -> Arrays.stream(g.effects).anyMatch(e -> e.alive && e.type == 33), 10000));
    }
}
