/*
 * Takes a new game to page 2 and tries each platform in passiveSkills in turn, in array order:
 * spring, orbit, lift, still, transporter, falling trap. For each one it places the player under
 * the platform by setting fields, jumps, and waits for that mode's behaviour. It then walks the
 * player into the first hotspot. Every wait is time-limited, and the console since page 2 is
 * searched for error text.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: on level page 2 each platform mode (Platform kind 0) carries the player its way, and a hotspot hurts. */
public class LevelObjectsTest {
    /**
     * Puts the player on the ground under the platform (set by reflection: walking there would
     * take long) and jumps: the fall lands on it.
     */
    private static void jumpOnto(Platform lift) {
        Actor p = Emu.game.player;
        p.x = p.nextX = lift.x;
        p.y = p.nextY = 240;
        // The UP press must come while the player stands (dir 0) on the ground at y 240, so that
        // it starts a jump from there.
        Emu.waitFor(() -> p.dir == 0 && p.y == 240, 3000);
        Emu.press(Emu.UP);
    }

    @Test
    public void eachPlatformModeCarriesThePlayerAndAHotspotHurts() throws Exception {
        Emu.toTown();
        Emu.jump(2);
        int from = Emu.console.length();
        Actor p = Emu.game.player;
        Platform[] lifts = Emu.game.passiveSkills;

        jumpOnto(lifts[0]);
        assertTrue("a spring (mode 1) throws the player up", Emu.waitFor(() -> p.dir == 12 && p.y < 100, 10000));

        Platform orbit = lifts[1];
        jumpOnto(orbit);
        assertTrue("an orbiting platform (2) is landed on", Emu.waitFor(() -> p.controller == orbit && p.dir == 0, 10000));
        // The offset to the platform is taken, and after 400 ms it must be the same; being carried
        // means moving exactly with the platform.
        int dx = p.x - orbit.x;
        int dy = p.y - orbit.y;
        Emu.sleep(400);
        assertTrue("and carries the player round", p.controller == orbit && p.x - orbit.x == dx && p.y - orbit.y == dy);

        Platform lift = lifts[2];
        // Waits for the lift to be at y 200 before the jump, so the player lands on it before it
        // climbs and is later held at y 111.
        Emu.waitFor(() -> lift.y == 200, 5000);
        jumpOnto(lift);
        assertTrue("a lift (3) is landed on", Emu.waitFor(() -> p.controller == lift, 10000));
        assertTrue("and takes the player up", Emu.waitFor(() -> p.y == 111 && p.controller == lift, 10000));

        jumpOnto(lifts[3]);
        assertTrue("a still platform (4) is landed on", Emu.waitFor(() -> p.controller == lifts[3], 10000));
        for (int i = 0; i < 20; i++) {
            Emu.sleep(50);
            // Standing on top means y is one past the box's top edge, getBox()[1]; for example, a
            // top of 150 keeps the player at 151.
            assertTrue("and keeps the player standing on its top", p.controller == lifts[3] && p.y == lifts[3].getBox()[1] + 1);
        }

        Platform porter = lifts[4];
        jumpOnto(porter);
        assertTrue("a transporter (10) vanishes once landed on", Emu.waitFor(() -> !porter.visible, 10000));
        assertTrue("dropping the player", Emu.waitFor(() -> p.y == 240 && p.controller == null, 10000));
        assertTrue("and comes back", Emu.waitFor(() -> porter.visible && porter.dir == 46, 10000));

        Platform trap = lifts[5];
        jumpOnto(trap);
        assertTrue("a falling trap (11) is landed on", Emu.waitFor(() -> p.controller == trap, 10000));
        assertTrue("falls", Emu.waitFor(() -> trap.y > 240 && p.controller == null, 10000));
        // The slot gets a new Platform object back at y 200, so the reference comparison detects
        // the reset.
        assertTrue("leaves the view and is set up anew", Emu.waitFor(() -> lifts[5] != trap && lifts[5].y == 200, 10000));

        Hotspot hazard = Emu.game.hazards[0];
        // Placed 30 px left of the hotspot; holding right stops as soon as life drops, or after 3
        // s.
        p.x = p.nextX = hazard.x - 30;
        int hp = p.stats[0].value;
        assertTrue("a hotspot hurts", Emu.holdUntil(Emu.RIGHT, () -> p.stats[0].value < hp, 3000));
        assertEquals("the hurt reaction", 11, p.dir);
        assertTrue("no error", !Emu.console.substring(from).contains("rror"));
    }
}
