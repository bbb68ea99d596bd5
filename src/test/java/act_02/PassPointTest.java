package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 9: walking into a pass point loads its page through the loading screen and saves the page and the entry point. */
public class PassPointTest {
    private static DataInputStream record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    @Test
    public void aPassPointLoadsItsPageAndSavesTheProgress() throws Exception {
        Emu.toTown();
        Emu.jump(2);
        int from = Emu.console.length();
        Actor p = Emu.game.player;
        short[] pass = DataTables.passPoints[0];
        // set near the point by reflection: walking the whole page would take long
        p.x = p.nextX = pass[0] - 30;
        assertTrue("the loading screen", Emu.holdUntil(Emu.RIGHT, () -> Emu.top() == 15, 5000));
        assertTrue("then play on the point's page", Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 0 && GameState2.currentPage == pass[4], 20000));
        int entry = DataTables.entryPoints[pass[5]];
        Emu.sleep(500);   // the game may still be writing it
        assertEquals("the page is saved", pass[4], record("saveScene").readByte());
        DataInputStream point = record("savePoint");
        assertEquals("with the entry point (entryPoints row of the point's entry)", entry >> 21 & 2047, point.readShort());
        assertEquals(entry >> 10 & 2047, point.readShort());
        assertTrue("no error", !Emu.console.substring(from).contains("rror"));
    }
}
