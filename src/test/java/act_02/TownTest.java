/*
 * Plays the town's quests in order through Town's helpers. After each NPC it checks the dialog
 * text read back, and checks Inventory.missionStates against arrays built by quests. It then opens
 * the game menu's quest tab and samples screen pixels with row to see which quests are listed or
 * struck out. A second test only checks that Dialog.wrap keeps each line after the first within
 * the display width when the text opens with brace markers.
 */
package act_02;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

/** Job 10: the town's NPCs give and close the quests in order, the story demo shows its subtitles, the quest list shows them. */
public class TownTest {
    @Test
    public void npcsRunTheQuestsInOrderTheDemoShowsItsSubtitleAndTheQuestListShowsThem() throws Exception {
        Emu.toTown();
        assertArrayEquals("the first visit's demo starts quest 0", quests(0), Inventory.missionStates);
        Town.talkTo(Town.GIVER);
        assertEquals("a running quest: the giver only reminds", "text 2|", Town.read());
        Town.talkTo(Town.WEAPONS);
        assertEquals("text 3|", Town.read());
        assertTrue("the weapon smith's upgrades", Emu.waitFor(() -> Emu.mode() == 20, 10000));
        Emu.press(Emu.SOFT_RIGHT);
        // Quest 0 is done, and quest 1 stays not started until the giver is spoken to again.
        assertArrayEquals(quests(1, -1), Inventory.missionStates);
        assertEquals(1, Inventory.getCurrentMission());

        Town.talkTo(Town.GIVER);
        assertEquals("text 4|", Town.read());
        assertArrayEquals(quests(1, 0), Inventory.missionStates);
        Town.talkTo(Town.PETS);
        Town.talkTo(Town.GIVER);
        Town.read();
        Town.talkTo(Town.ARMOUR);
        Town.read();
        assertTrue("the armour smith's upgrades", Emu.waitFor(() -> Emu.mode() == 21, 10000));
        Emu.press(Emu.SOFT_RIGHT);
        assertArrayEquals(quests(1, 1, 1, -1), Inventory.missionStates);

        Town.talkTo(Town.GIVER);
        Town.read();
        assertTrue("quest 3's story demo", Emu.waitFor(() -> Emu.mode() == 4, 10000));
        assertTrue("its subtitle", Emu.waitFor(() -> Emu.mode() == 5, 10000));
        assertEquals("text 8|", Town.read());
        assertTrue("the demo ends in play", Emu.waitFor(() -> Emu.mode() == 0, 10000));
        assertTrue("it gave the first pet", Emu.game.assetLoader.active);
        assertArrayEquals(quests(1, 1, 1, 0), Inventory.missionStates);

        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor(() -> Emu.mode() == 7 && Emu.num("charIndex") >= Emu.game.frameImages[0].getWidth() - 8, 5000);
        Emu.press(Emu.LEFT);
        assertTrue("the quest tab", Emu.waitFor(() -> Emu.num("actionPhase") == 3, 10000));
        Emu.sleep(500);
        for (int q = 0; q < 4; q++) {
            // Quests 0 to 2 are done, so only they carry the strike colour; quest 3 is running and
            // must show the text colour instead.
            assertEquals("quest " + q + " struck out when done", q < 3, row(q, 104, 0x827728));
            assertTrue("quest " + q + " listed once started", row(q, 104, 0x827728) || row(q, 95, 0xEFDE48));
        }
        assertTrue("quest 4 not listed", !row(4, 95, 0xEFDE48) && !row(4, 104, 0x827728));
    }

    @Test
    public void boxTextAfterBraceMarkersWrapsWithinTheBox() throws Exception {
        Emu.start(true);
        String[] lines = Dialog.wrap("{{{{{{{{{{}}}}}}}}}} The keeper of the gate will speak once the bell has rung three times.",
                GameState2.font, Dialog.displayWidth);
        // Starts at 1: the first line carries the markers, so only the lines after it are
        // measured.
        for (int i = 1; i < lines.length; i++) {
            assertTrue("a line without markers fits: " + lines[i], GameState2.font.stringWidth(lines[i]) <= Dialog.displayWidth);
        }
    }

    /** Quest states: the given ones first, -1 (not started) for the rest of the 17. */
    private static byte[] quests(int... first) {
        // All 17 start at -1, and the given values then overwrite the first entries, so quests(1,
        // 0) gives 1, 0 and fifteen -1s.
        byte[] states = new byte[17];
        java.util.Arrays.fill(states, (byte) -1);
        for (int i = 0; i < first.length; i++) {
            states[i] = (byte) first[i];
        }
        return states;
    }

    /** Whether the quest list's row q shows the colour rgb in the 20 pixel lines from y (its text or its strike line). */
    private static boolean row(int q, int y, int rgb) {
        Image screen = (Image) (Object) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // The strike line is checked in the single pixel row at 104 + q × 24, and the text in the
        // 20 rows from 95 + q × 24, both 64 pixels wide from x 35; for q = 2 the text band is rows
        // 143 to 162.
        int[] pixels = new int[64 * (y == 104 ? 1 : 20)];
        screen.getRGB(pixels, 0, 64, 35, y + q * 24, 64, pixels.length / 64);
        for (int p : pixels) {
            // The mask drops the alpha byte so only the RGB value is compared.
            if ((p & 0xFFFFFF) == rgb) {
                return true;
            }
        }
        return false;
    }
}
