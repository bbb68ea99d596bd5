package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 16: the notices (dialogState 23 level up, 24 new pet, 25 ticket gained), each shown, then play again. */
public class NoticeTest {
    private static void noticeThenPlay(int notice) {
        assertTrue("notice " + notice, Emu.waitFor(() -> Emu.mode() == notice, 10000));
        assertTrue("back to play", Emu.waitFor(() -> Emu.mode() == 0, 10000));
    }

    @Test
    public void levelUpNewPetAndTicketNotices() throws Exception {
        Emu.toTown();
        GameState2 g = Emu.game;
        // The level-up and new-pet events are raised directly (by play: 1000 experience from souls, a boss kill).
        int level = g.player.stats[7].value;
        GameState2.levelUpPending = true;
        noticeThenPlay(23);
        assertEquals(level + 1, g.player.stats[7].value);
        GameState2.newPetPending = true;
        noticeThenPlay(24);
        // a ticket by play: '*' jumps to page 2, whose ticket pickup lies behind the start (x 8)
        Emu.press('*');
        assertTrue("page 2", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 0 && GameState2.currentPage == 2, 20000));
        int tickets = g.player.stats[16].value;
        assertTrue("walk to the ticket", Emu.holdUntil(Emu.LEFT, () -> g.player.stats[16].value > tickets, 20000));
        assertEquals(tickets + 1, g.player.stats[16].value);
        noticeThenPlay(25);
    }
}
