package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

import app.organ.SwitchInfo;

/**
 * Job 9: each switch kind on level page 2 does its work. The player is set beside each switch by
 * reflection (walking along the row would take long), then walks, jumps or hits as a player would.
 */
public class SwitchTest {
    private static Actor p;

    private static void stand(int x) {
        p.x = p.nextX = x;
        p.y = p.nextY = 240;
        Emu.waitFor(() -> p.dir == 0 && p.y == 240, 3000);
    }

    /** Walks right into the switch from just left of it until the condition holds. */
    private static boolean walkInto(SwitchInfo s, BooleanSupplier condition) {
        stand(s.getX() - 30);
        return Emu.holdUntil(Emu.RIGHT, condition, 3000);
    }

    /** Jumps up into the switch from under it. */
    private static void jumpInto(SwitchInfo s) {
        stand(s.getX() + 12);
        Emu.press(Emu.UP);
    }

    /** Jumps in place on the belt: it carries the player its way. */
    private static boolean ride(Platform belt) {
        int x = belt.x + belt.width / 2;
        stand(x);
        Emu.press(Emu.UP);
        return Emu.waitFor(() -> (p.x - x) * (belt.direction == 1 ? 1 : -1) > 12, 3000);
    }

    @Test
    public void eachSwitchKindDoesItsWork() throws Exception {
        Emu.toTown();
        Emu.jump(2);
        int from = Emu.console.length();
        p = Emu.game.player;
        SwitchInfo[] s = Emu.game.sprites;
        Platform belt = Emu.game.buildings[0];

        stand(s[0].getX() - 30);
        Emu.waitFor(() -> !s[0].isEnabled(), 5000);
        assertTrue("a timed switch (4) turns on", Emu.waitFor(() -> s[0].isEnabled(), 10000));
        int hp = p.stats[0].value;
        assertTrue("hurts while on", Emu.holdUntil(Emu.RIGHT, () -> p.stats[0].value < hp, 3000));
        assertTrue("and turns off again", Emu.waitFor(() -> !s[0].isEnabled(), 10000));

        assertTrue("a press switch (8) opens the ticket game", walkInto(s[1], () -> Emu.mode() == 14));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("back to play", Emu.waitFor(() -> Emu.mode() == 0, 10000));

        int way = belt.direction;
        assertTrue("the belt carries a rider its way", ride(belt));
        assertTrue("a button (9) stood on goes to its target state", walkInto(s[2], () -> s[2].getParam() == 1));
        assertTrue("and reverses the belt it targets", Emu.waitFor(() -> belt.direction != way, 10000));
        assertTrue("which then carries the other way", ride(belt));

        stand(s[3].getX() - 30);
        Emu.hold(Emu.RIGHT, 60);
        Emu.press(Emu.FIRE);
        assertTrue("a lever (10) hit flips", Emu.waitFor(() -> s[3].getParam() == 1, 10000));
        assertTrue("and reverses the belt back", Emu.waitFor(() -> belt.direction == way, 10000));
        Emu.sleep(1500);
        assertEquals("once per hit", way, belt.direction);

        jumpInto(s[4]);
        assertTrue("a landing switch (12, sub 12) is landed on", Emu.waitFor(() -> p.dir == 42, 10000));

        int life = p.stats[0].value;
        assertTrue("a damage switch (12) hurts", walkInto(s[5], () -> p.stats[0].value < life));

        SwitchInfo block = s[6];
        int top = block.getY() - block.getHeight() + 5;
        // Key 3 held in the air lowers the fall speed: held well past the take-off, the jump is
        // always the long one, which lands on the block from this far.
        stand(block.getX() - 80);
        Emu.hold(51, 300);
        assertTrue("a block (14) jumped onto holds the player on its top", Emu.waitFor(() -> p.dir == 0 && p.y == top, 3000));
        for (int i = 0; i < 10; i++) {
            Emu.sleep(100);
            assertTrue("steadily", p.dir == 0 && p.y == top);
        }
        assertTrue("walked off, the player falls", Emu.holdUntil(Emu.RIGHT, () -> p.y == 240, 3000));
        Emu.waitFor(() -> p.dir == 0, 3000);
        stand(block.getX() - 30);
        boolean pushedBack = Emu.holdUntil(Emu.RIGHT, () -> p.x < block.getX() - 40, 1000);
        assertTrue("walked into, it stops the player at its side", !pushedBack && p.x > block.getX() - 30);

        Platform held = Emu.game.passiveSkills[6];
        assertTrue("the organ switch's lift waits", held.reached);
        stand(s[7].getX() - 30);
        Emu.hold(Emu.RIGHT, 60);
        for (int i = 0; i < 40 && s[7].isEnabled(); i++) {
            Emu.press(Emu.FIRE);
        }
        assertFalse("an organ switch (13) hit often enough fires and shuts", s[7].isEnabled());
        assertTrue("it frees the lift it targets", Emu.waitFor(() -> !held.reached, 3000));
        assertTrue("which moves", Emu.waitFor(() -> held.y < 190, 10000));

        jumpInto(s[9]);
        assertTrue("a pole (17) jumped into holds the player on it", Emu.waitFor(() -> p.dir == 18 && p.x == s[9].getX(), 10000));

        Emu.press(51);
        assertTrue("key 3 jumps off it, onto the slope (15) beside it, which starts a slide",
                Emu.waitFor(() -> p.dir == 48, 3000));
        assertTrue("no error", !Emu.console.substring(from).contains("rror"));
    }
}
