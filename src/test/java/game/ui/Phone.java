package game.ui;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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

    /** Starts the game and goes on through the title and the selection to the menu. */
    static Game menu() {
        Game game = title();
        press(game, Canvas.FIRE);
        press(game, Canvas.FIRE);
        waitFor(() -> game.state == Game.MENU);
        return game;
    }

    /** Starts the game and goes on through the menu and the first message to the first level. */
    static Game level() {
        Game game = menu();
        press(game, Canvas.FIRE);
        waitFor(() -> game.state == Game.PLAY);
        return game;
    }

    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 60000;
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

    /** What run prints to standard output, where the stand-ins tell what they do. */
    static String printed(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /** The screen's pixel at x, y as 0xRRGGBB. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
