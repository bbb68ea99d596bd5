package act_02;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: Continue without a save shows the "no save" notice; the right soft key goes back to the menu. */
public class ContinueTest {
    @Test
    public void continueWithoutASaveShowsTheNotice() throws Exception {
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        Emu.choose(1);
        assertTrue("no save", Emu.waitFor(() -> Emu.top() == 4, 10000));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue(Emu.waitFor(() -> Emu.top() == 3, 10000));
    }
}
