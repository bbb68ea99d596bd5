package act_02;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17, ending: beating the last quest's boss rolls the credits, then the main menu opens. */
public class CreditsTest {
    @Test
    public void theLastQuestsBossBeatenRollsTheCreditsThenTheMainMenu() throws Exception {
        Emu.toTown();
        // The last quest (16) under way: hours of play, set here. Its boss waits on page 4.
        Inventory.currentMission = 16;
        Inventory.missionStates[16] = 0;
        Emu.jump(2);
        Emu.jump(4);
        for (int i = 0; i < 200 && Emu.mode() == 0; i++) {
            Emu.fight();
        }
        assertTrue("credits", Emu.mode() == 1);
        int width = Emu.num("canvasWidth");
        assertTrue("they roll", Emu.waitFor(() -> Emu.num("canvasWidth") < width - 20, 10000));
        assertTrue("then the main menu", Emu.waitFor(() -> Emu.top() == 3, 30000));
    }
}
