package act_02;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;

/** Starts the MIDlet in MicroEmulator without a window and presses its keys as a player would. */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameState2 game;
    /** What the game printed (its catch blocks print their exceptions). */
    static final StringBuffer console = new StringBuffer();

    /** Starts the game once per test JVM; with fresh, the record store starts empty. */
    static GameState2 start(boolean fresh) throws Exception {
        if (game == null) {
            if (fresh) {
                delete(new File(System.getProperty("user.home"), ".microemulator"));
            }
            System.setOut(new java.io.PrintStream(System.out, true) {
                public void println(String s) {
                    console.append(s).append('\n');
                    super.println(s);
                }
            });
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "--appclassloader", "system", "act_02.Twin"});
            waitFor(() -> get(null, "instance") != null && (Boolean) get(get(null, "instance"), "initialized"), 20000);
            game = (GameState2) get(null, "instance");
        }
        return game;
    }

    /** Reaches the main menu from the start: the music prompt is answered with the given soft key. */
    static void toMainMenu(int musicKey) throws Exception {
        start(true);
        waitFor(() -> top() == 2, 10000);
        press(musicKey);
        waitFor(() -> top() == 3, 15000);
    }

    /** New game from a fresh start, the intro skipped with the right soft key: play in the town (page 0). */
    static void toTown() throws Exception {
        toMainMenu(SOFT_RIGHT);
        press(FIRE);
        waitFor(() -> top() == 9 && mode() == 16, 20000);
        press(SOFT_RIGHT);
        waitFor(() -> top() == 9 && mode() == 4, 20000);
        waitFor(() -> top() == 9 && mode() == 0, 20000);
    }

    /** In play, the '*' key jumps to the page of pass point row 0 (town -> 2 -> 4); waits for play there, the player landed. */
    static void jump(int page) {
        press(42);
        waitFor(() -> GameState2.currentPage == page && top() == 9 && mode() == 0 && num("attackerIndex") == -1, 20000);
        sleep(300);
        waitFor(() -> game.player.dir == 0, 3000);
    }

    /** One fighting move: a jump with an air attack toward the nearest active enemy, or facing it three attacks. */
    static void fight() {
        Actor near = null;
        Boss[] wave = (Boss[]) get(game, "enemies");
        java.util.List<Actor> all = new java.util.ArrayList<>(java.util.Arrays.asList(game.actors));
        all.addAll(java.util.Arrays.asList(wave == null ? new Boss[0] : wave));
        for (Actor a : all) {
            if (a instanceof Boss && a.active && (near == null || Math.abs(a.x - game.player.x) < Math.abs(near.x - game.player.x))) {
                near = a;
            }
        }
        int key = near == null || near.x > game.player.x ? RIGHT : LEFT;
        waitFor(() -> game.player.dir == 0, 1000);
        if (near == null) {
            hold(key, 300);
            return;
        }
        if (near.x == game.player.x) {
            // On top of it (both can be held at a wall) the attacks, 10 px in front, miss it: step off first.
            hold(LEFT, 200);
            return;
        }
        if (Math.abs(near.x - game.player.x) > 50) {
            press(key == RIGHT ? 51 : 49);
            press(FIRE);
            return;
        }
        if ((key == RIGHT) != (game.player.facing == 1)) {
            hold(key, 60);
        }
        press(FIRE);
        press(FIRE);
        press(FIRE);
    }

    /** From play back to the main menu: in-game menu, "end game" (entry 4), confirmed. */
    static void playToMainMenu() {
        press(SOFT_LEFT);
        waitFor(() -> mode() == 7 && num("charIndex") >= game.frameImages[0].getWidth() - 8, 3000);
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE);
        press(FIRE);
        waitFor(() -> top() == 3, 5000);
    }

    /** Moves the main menu cursor to entry n (0 New game .. 6 Exit) with the right key and chooses it. */
    static void choose(int n) {
        for (int i = 0; i < 7 && num("cursorX2") != n; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** A number field of the canvas (static or not) by name. */
    static int num(String name) {
        return ((Number) get(game, name)).intValue();
    }

    /** Waits (up to 10 s) for a number field of the canvas to hold the value. */
    static boolean is(String name, int value) {
        return waitFor(() -> num(name) == value, 10000);
    }

    /** Holds a key down until the condition holds (or the time is up). */
    static boolean holdUntil(int key, BooleanSupplier condition, int millis) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        boolean held = waitFor(condition, millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        sleep(120);
        return held;
    }

    static byte top() {
        return (Byte) get(game, "hintC");
    }

    static byte mode() {
        return (Byte) get(game, "dialogState");
    }

    static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        sleep(120);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        sleep(120);
    }

    static void hold(int key, int millis) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        sleep(millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        sleep(120);
    }

    static boolean waitFor(BooleanSupplier condition, int millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
            } catch (RuntimeException notYet) {
                // the state read is not there yet
            }
            sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Reads a field of the canvas (or a static one with a null owner) by name. */
    static Object get(Object owner, String name) {
        Class<?> type = owner == null ? GameState2.class : owner.getClass();
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
