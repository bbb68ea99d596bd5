/*
 * Checks that saved progress survives a restart. A child JVM runs SaveSession, which plays into
 * page 2 and exits. This JVM then starts the emulator again, picks Continue and compares the
 * restored page, quest states, pet and stats with what that session reached.
 */
package act_02;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 3 and 19: progress written to the record store in one run of the emulator is restored by Continue in the next. */
public class SaveTest {
    @Test
    public void continueAfterARestartRestoresTheSceneQuestsStatsPetAndMusicSetting() throws Exception {
        File home = new File(System.getProperty("user.home"));
        home.mkdirs();
        // The child gets the same user.home and class path, so this JVM reads the record stores it
        // wrote; its output goes to save-session.log, and exit code 0 means it reached page 2.
        Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), "act_02.SaveSession")
                .redirectErrorStream(true).redirectOutput(new File(home, "save-session.log")).start();
        assertTrue("first session ended", first.waitFor(240, TimeUnit.SECONDS));
        assertEquals("first session reached page 2", 0, first.exitValue());

        Emu.start(false);
        // This is read before the prompt is answered, so the byte is the one the first run wrote.
        RecordStore music = RecordStore.openRecordStore("saveMusic", false);
        assertEquals("music on, as chosen in the first run", 1, music.getRecord(1)[0]);
        music.closeRecordStore();
        Emu.waitFor(() -> Emu.top() == 2, 10000);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor(() -> Emu.top() == 3, 15000);
        Emu.choose(1);
        assertTrue("play", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 0, 20000));
        assertEquals("the saved scene", 2, GameState2.currentPage);
        // Quests 0 to 2 are done (1), quest 3 is running (0), and the other 13 are not started
        // (-1).
        assertArrayEquals("quests", new byte[] {1, 1, 1, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, Inventory.missionStates);
        assertEquals(3, Inventory.getCurrentMission());
        assertTrue("the first pet", Emu.waitFor(() -> Emu.game.assetLoader.active && Emu.game.assetLoader.subState == 12, 10000));
        assertEquals("its attack bonus", 5, GameState2.cooldowns[0]);
        assertEquals("attack: 4 at the start plus that bonus", 9, Emu.game.player.stats[4].value);
    }
}
