package game.ui;

import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/** Starts the game in MicroEmulator's headless phone, presses its keys and reads its screen. */
class Phone {

    interface Condition {
        boolean holds();
    }

    static Game start() {
        Headless.main(new String[] {"--appclassloader", "system", "game.ui.Game"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Game
                && DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage() != null);
        return (Game) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the game and waits for the title. */
    static Game title() {
        Game game = start();
        waitFor(() -> game.state == Game.TITLE);
        return game;
    }

    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            sleep(2);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases the key of a game action, and waits for the game to act on it. */
    static void press(Game game, int action) {
        int key = game.canvas.getKeyCode(action);
        game.canvas.keyPressed(key);
        waitFor(() -> game.canvas.keyState == 0);
        game.canvas.keyReleased(key);
    }

    /** The screen's pixel at x, y as 0xRRGGBB. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
