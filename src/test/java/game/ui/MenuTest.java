/*
 * Checks that the arrows move the menu highlight within its bounds and that the two settings
 * change what playSound does.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {

    /** Whether the item's row is drawn from the second glyph row, whose colours are yellows. */
    static boolean selected(Game game, int item) {
        // Rows are 10 pixels, centred as a block, and +3 samples inside the glyphs. On a 160-pixel
        // view, item 1 is at (160 - 50) / 2 + 10 + 3 = 68.
        int y = (game.viewHeight - game.menuItems.length * 10) / 2 + item * 10 + 3;
        for (int x = 0; x < game.viewWidth; x++) {
            int pixel = Phone.pixel(x, y);
            if (pixel == 0xffd000 || pixel == 0xc09000) return true;
        }
        return false;
    }

    @Test
    public void arrowsMoveTheSelectionAndTheSettingsSwitchWhatASoundDoes() {
        Game game = Phone.menu();
        Phone.waitFor(() -> selected(game, 0) && !selected(game, 1));
        // UP stops at the first item
        Phone.press(game, Canvas.UP);
        Phone.press(game, Canvas.DOWN);
        Phone.waitFor(() -> selected(game, 1) && !selected(game, 0));
        // playSound stops the sound that was playing before it starts the next one. Each sound has
        // tone data of its own length.
        assertEquals("sound: stop 85 bytes of tone data\nsound: play 86 bytes of tone data, loop 2\n",
                Phone.printed(() -> game.canvas.playSound(1, 2)));
        assertEquals("sound: stop 86 bytes of tone data\n", Phone.printed(() -> {
            // The second stop prints nothing, because only a sound that is playing gets stopped.
            game.canvas.stopSound();
            game.canvas.stopSound();
        }));

        Phone.press(game, Canvas.FIRE);
        assertEquals("SONIDO NO", game.menuItems[1]);
        // With sound off, a sound becomes a short vibration.
        assertEquals("vibra: frequency 32, 20 ms\n", Phone.printed(() -> game.canvas.playSound(1, 1)));

        Phone.press(game, Canvas.DOWN);
        Phone.press(game, Canvas.FIRE);
        assertEquals("VIBRACION NO", game.menuItems[2]);
        // With both off, playSound does nothing at all.
        assertEquals("", Phone.printed(() -> game.canvas.playSound(1, 1)));
    }
}
