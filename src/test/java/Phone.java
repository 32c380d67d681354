import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts the real MIDlet once in this JVM on MicroEmulator's headless phone, and drives it. */
final class Phone {
    static void start() {
        if (Main.instance == null) {
            // The MIDlet is started only once per JVM; later calls reuse it and its static state.
            Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", "src/main/jad/game.jad", "Main" });
        }
        // State stays 0 until initialize has opened the main menu.
        waitFor(() -> GameState.state != 0);
        frames(2);
    }

    /** Goes back to the main menu from any other menu with the right soft key. */
    static void toMainMenu() {
        while (GameState.state != 1) {
            press(-7);
        }
    }

    /** From the main menu, chooses the row of that index. */
    static void choose(int row) {
        toMainMenu();
        MenuScreen.selectedIndex = row;
        press('5');
    }

    /** Starts the MIDlet and ends its game loop, so that a test owns the static state. */
    static void startStopped() {
        start();
        // With the loop stopped, tests drive handleCommand and paint themselves.
        Main.running = false;
        frames(2);
    }

    static void waitFor(BooleanSupplier condition) {
        // Each wait gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Main.sleepMillis(10);
        }
    }

    /** Waits until the game loop has run n more frames. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            long frame = Main.lastFrameTime;
            // This also returns once the loop has stopped, so it doesn't time out after
            // startStopped.
            waitFor(() -> Main.lastFrameTime != frame || !Main.running);
        }
    }

    /** Presses and releases a key, then lets the game take it. */
    static void press(int keyCode) {
        Main.gameScreen.keyPressed(keyCode);
        Main.gameScreen.keyReleased(keyCode);
        // Waits until update has taken the key's action.
        waitFor(() -> GameCanvas.gameAction == 0);
        frames(2);
    }

    static void tap(int x, int y) {
        Main.gameScreen.pointerPressed(x, y);
        Main.gameScreen.pointerReleased(x, y);
        frames(3);
    }

    static Object field(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            // Reads private statics such as pageSize.
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
