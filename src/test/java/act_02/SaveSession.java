package act_02;

/** SaveTest's first session, run in a JVM of its own: music on, New game, the town's quests, into page 2 (a scene load saves), quit. */
final class SaveSession {
    public static void main(String[] args) throws Exception {
        Emu.toMainMenu(Emu.SOFT_LEFT);
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 16, 20000);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 4, 20000);
        Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 0, 20000);
        Town.questsToPortal();
        Town.walkTo(Town.PORTAL);
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 18, 20000);
        Emu.sleep(500);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        boolean saved = Emu.waitFor(() -> Emu.top() == 9 && Emu.mode() == 0 && GameState2.currentPage == 2, 20000);
        System.exit(saved ? 0 : 1);
    }
}
