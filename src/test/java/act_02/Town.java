package act_02;

/** Key paths through the town (page 0) that the town, world-map and save tests share. */
final class Town {
    /** The town NPCs' x (tools/make_data.py): quest giver, weapon smith, armour smith, pet keeper; the exit. */
    static final int GIVER = 120, WEAPONS = 320, ARMOUR = 420, PETS = 520, PORTAL = 1910;

    /** Holds left or right until the player stands at x. */
    static void walkTo(int x) {
        int key = x > Emu.game.player.x ? Emu.RIGHT : Emu.LEFT;
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Emu.waitFor(() -> Math.abs(Emu.game.player.x - x) < 12, 60000);
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Emu.sleep(150);
    }

    /** Talks to the NPC at x once the last notice box has closed (an NPC does not answer while one shows). */
    static void talkTo(int x) {
        Emu.waitFor(() -> Emu.game.dialog == null, 10000);
        walkTo(x);
        Emu.press(Emu.FIRE);
    }

    /** Pages through the texts of dialogState 3 (talk) or 5 (subtitles), one key per fully shown text; returns them. */
    static String read() {
        StringBuilder seen = new StringBuilder();
        Emu.waitFor(() -> Emu.mode() == 3 || Emu.mode() == 5, 10000);
        for (int i = 0; i < 20 && (Emu.mode() == 3 || Emu.mode() == 5); i++) {
            Emu.waitFor(() -> Emu.num("charIndex") == ((String) Emu.get(Emu.game, "currentText")).length(), 10000);
            seen.append(Emu.get(Emu.game, "currentText")).append('|');
            Emu.press(Emu.FIRE);
            Emu.waitFor(() -> Emu.mode() != 3 && Emu.mode() != 5 || Emu.num("charIndex") == 0, 10000);
        }
        return seen.toString();
    }

    /** From the first town visit: quests 0 to 2 done at the NPCs, quest 3 started and its story demo played. */
    static void questsToPortal() {
        talkTo(WEAPONS);                       // quest 0: talk to the weapon smith
        read();
        Emu.waitFor(() -> Emu.mode() == 20, 5000);
        Emu.press(Emu.SOFT_RIGHT);
        talkTo(GIVER);                         // quest 1: the pet keeper
        read();
        talkTo(PETS);
        talkTo(GIVER);                         // quest 2: the armour smith
        read();
        talkTo(ARMOUR);
        read();
        Emu.waitFor(() -> Emu.mode() == 21, 5000);
        Emu.press(Emu.SOFT_RIGHT);
        talkTo(GIVER);                         // quest 3: its story demo, then leave by the portal
        read();
        Emu.waitFor(() -> Emu.mode() == 5, 10000);
        read();
        Emu.waitFor(() -> Emu.mode() == 0, 10000);
    }
}
