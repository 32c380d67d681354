import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts the real MIDlet once in this JVM on MicroEmulator's headless phone, and drives it. */
final class Phone {
    static void start() {
        if (Main.instance == null) {
            Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", "src/main/jad/game.jad", "Main" });
        }
        waitFor(() -> MenuScreen.items != null && Main.mediumFont != null);
    }

    static void waitFor(BooleanSupplier condition) {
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
            waitFor(() -> Main.lastFrameTime != frame || !Main.running);
        }
    }

    /** Presses and releases a key, then lets the game take it. */
    static void press(int keyCode) {
        Main.gameScreen.keyPressed(keyCode);
        Main.gameScreen.keyReleased(keyCode);
        waitFor(() -> GameCanvas.gameAction == 0);
        frames(2);
    }
}
