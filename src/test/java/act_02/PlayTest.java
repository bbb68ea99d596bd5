/*
 * Drives one level through emulator key events and checks the player actor after each action: two
 * jumps compared through apex, then attack, combo, air attack, secondary weapon, special, a walk
 * with camera and pickups, and a pole climb. Most steps wait for dir to return to 0 first, so the
 * next key starts from standing rather than mid-action.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Job 7: walk, jump, glide, combos, air attack, secondary weapon, special, ladder, camera and HUD in a level. */
public class PlayTest {
    /** Jumps with the up key, held through the jump or let go at once; returns the highest point (least y). */
    private static int apex(boolean held) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        PlayerActor p = Emu.game.controller;
        // Keys go straight to the display, so the press lasts until keyReleased; the first loop
        // waits up to about one second (500 × 2 ms) for dir to become 5 before deciding whether to
        // let go.
        display.keyPressed(Emu.UP);
        for (int i = 0; i < 500 && p.dir != 5; i++) {
            Emu.sleep(2);
        }
        if (!held) {
            display.keyReleased(Emu.UP);
        }
        int top = p.y;
        // Samples the least y every 10 ms for up to about 3 s, until dir returns to 0.
        for (int i = 0; i < 300 && p.dir != 0; i++) {
            top = Math.min(top, p.y);
            Emu.sleep(10);
        }
        display.keyReleased(Emu.UP);
        return top;
    }

    @Test
    public void thePlayerMovesFightsAndClimbsWhileTheCameraAndHudFollow() throws Exception {
        Emu.toTown();
        // The HUD bars show once quest 1 has begun in town (a few minutes of talking): set it here.
        Inventory.missionStates[1] = 0;
        Emu.jump(2);
        PlayerActor p = Emu.game.controller;
        int plain = apex(false);
        int glide = apex(true);
        // A smaller y is higher: with a plain apex of 200, the held jump must peak at y 184 or
        // above.
        assertTrue("holding up glides higher: " + glide + " < " + plain, glide < plain - 15);
        Emu.press(Emu.FIRE);
        assertEquals("attack", 8, p.dir);
        Emu.press(Emu.FIRE);
        assertEquals("combo", 9, p.dir);
        Emu.waitFor(() -> p.dir == 0, 2000);
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        assertEquals("air attack", 21, p.dir);
        Emu.waitFor(() -> p.dir == 0, 2000);
        Emu.press(48);
        assertEquals("secondary weapon", 49, PlayerActor.armAmmo[PlayerActor.currentArm]);
        assertTrue("its shot flies", Emu.waitFor(() -> java.util.Arrays.stream((Sprite[]) Emu.get(Emu.game, "bullets")).anyMatch(b -> b != null && b.alive), 10000));
        Emu.waitFor(() -> p.dir == 0, 2000);
        Emu.press(55);
        assertEquals("the special spends all magic", 0, p.stats[1].value);
        Emu.waitFor(() -> p.dir == 0, 5000);
        Emu.hold(Emu.RIGHT, 2500);
        assertTrue("walked, the camera follows", p.x > 280 && Emu.num("cameraX2") > 150);
        assertTrue("a soul and a magic pickup taken", p.stats[6].value == 5 && p.stats[1].value == 20);
        Emu.jump(4);
        // Up to 30 short holds of 100 ms, stopping once x reaches 110, the spot the pole jump is
        // made from.
        for (int i = 0; i < 30 && p.x < 110; i++) {
            Emu.hold(Emu.RIGHT, 100);
        }
        Emu.press(51);
        assertTrue("a jump catches the pole from " + p.x, Emu.waitFor(() -> p.dir == 18, 10000));
        int y = p.y;
        Emu.hold(Emu.UP, 800);
        assertTrue("climbs up", p.y < y - 10);
        Emu.press(49);
        // 240 is the ground y the player must land back on.
        assertTrue("jumps off and lands", Emu.waitFor(() -> p.dir == 0 && p.y == 240, 10000));
        assertFalse("the HUD drew", Emu.console.toString().contains("------------->ex1"));
    }
}
