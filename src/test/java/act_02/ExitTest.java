package act_02;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: exit asks first ("no" back to the menu, "yes" to the exit screen), whose soft key quits. */
public class ExitTest {
    @Test
    public void exitConfirmThenExitScreenQuits() throws Exception {
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        Emu.choose(6);
        assertTrue("confirm", Emu.waitFor(() -> Emu.top() == 8, 10000));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("no: back to the menu", Emu.waitFor(() -> Emu.top() == 3, 10000));
        Emu.choose(6);
        assertTrue(Emu.waitFor(() -> Emu.top() == 8, 10000));
        Emu.press(Emu.SOFT_LEFT);
        assertTrue("yes: the exit screen", Emu.waitFor(() -> Emu.top() == 21, 10000));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue("the game loop ends", (Boolean) Emu.get(Emu.game, "paused2"));
    }
}
