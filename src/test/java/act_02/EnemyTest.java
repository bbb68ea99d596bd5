/*
 * Plays to page 4, watches its route enemies, then walks into the wave that locks the camera and
 * fights it, reading canvas fields by reflection after every move. While a wave is on, lastSceneId
 * holds the locked camera position, and it becomes -1 once the camera is free. The fight loop ends
 * at that point, at game over, or after 150 moves.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 8 (waves, route enemies, bullets, damage, combo counter, drops) on level page 4. */
public class EnemyTest {
    /**
     * True when the named sprite pool field holds at least one alive sprite; null slots are
     * skipped.
     */
    private static boolean any(String pool) {
        return Arrays.stream((Sprite[]) Emu.get(Emu.game, pool)).anyMatch(s -> s != null && s.alive);
    }

    @Test
    public void aWaveLocksTheCameraUntilItsEnemiesAreBeatenAndTheirDropsPickedUp() throws Exception {
        Emu.toTown();
        Emu.jump(2);
        Emu.jump(4);
        int from = Emu.console.length();
        PlayerActor p = Emu.game.controller;
        Actor minion = Arrays.stream(Emu.game.actors).filter(a -> a.actorType == 2).findFirst().get();
        int x = minion.x;
        assertTrue("a route enemy patrols", Emu.waitFor(() -> Math.abs(minion.x - x) > 20, 10000));
        assertTrue("and one shoots", Emu.waitFor(() -> any("effects2"), 20000));
        // Walks right in 200 ms steps, up to 20 of them, until the wave trigger sets lastSceneId.
        for (int i = 0; i < 20 && Emu.num("lastSceneId") == -1; i++) {
            Emu.hold(Emu.RIGHT, 200);
        }
        int lock = Emu.num("lastSceneId");
        // For example, a lock at 100 expects pendingAction to be 340.
        assertTrue("the wave locks the camera", lock >= 0 && Emu.num("pendingAction") == lock + 240);
        Boss[] wave = (Boss[]) Emu.get(Emu.game, "enemies");
        assertTrue("its enemies come", Emu.waitFor(() -> wave[0].active && wave[1].active, 10000));
        int hp = p.stats[0].value;
        int low = hp;
        int most = 0;
        boolean numbers = false;
        boolean dropped = false;
        // The peak combo, the lowest life and whether drops or damage numbers appeared are
        // gathered after every move, because each is visible only for a moment.
        for (int i = 0; i < 150 && Emu.num("lastSceneId") != -1 && Emu.mode() == 0; i++) {
            Emu.fight();
            most = Math.max(most, Emu.num("comboCount"));
            low = Math.min(low, p.stats[0].value);
            dropped |= any("hitBoxPool");
            numbers |= (Integer) Emu.get(wave[0], "effectId") > 0 || (Integer) Emu.get(wave[1], "effectId") > 0;
            int cam = Emu.num("cameraX2");
            // This is checked only while the wave still holds the camera.
            assertTrue("the camera stays locked (it may shake 3 px): " + cam, Emu.num("lastSceneId") == -1 || Math.abs(cam - lock) <= 3);
        }
        assertEquals("both waves beaten: the camera is free", -1, Emu.num("lastSceneId"));
        assertTrue("the combo counter counted, damage numbers showed", most > 1 && numbers);
        assertTrue("enemies hurt (a health drop may heal it back)", low < hp);
        assertTrue("beaten enemies dropped items", dropped);
        assertTrue("which flew to the player: points and experience", Emu.waitFor(() -> p.stats[20].value > 0 && p.stats[5].value > 0, 3000));
        assertTrue("no error", !Emu.console.substring(from).contains("rror"));
    }
}
