/*
 * Checks that LEFT and RIGHT move the selection outline within the three characters, and that FIRE
 * frees the selection image, loads the portrait and opens the menu.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SelectionTest {

    /** The outline over a name blinks white and black; elsewhere row 55 shows the image. */
    static boolean outlined(int x) {
        // Row 55 crosses the three names. The outline is at x = 10, 50 or 85 for characters 0, 1
        // and 2.
        int pixel = Phone.pixel(x, 55);
        return pixel == 0xffffff || pixel == 0;
    }

    @Test
    public void arrowsMoveTheOutlineAndFirePicksTheCharacter() {
        Game game = Phone.title();
        // any key leaves the title
        Phone.press(game, Canvas.UP);
        Phone.waitFor(() -> game.selectionState == 10 && outlined(10) && !outlined(50));
        // LEFT at character 0 stays at 0. Three RIGHT presses stop at 2.
        Phone.press(game, Canvas.LEFT);
        assertEquals(0, game.character);
        for (int i = 0; i < 3; i++) Phone.press(game, Canvas.RIGHT);
        assertEquals(2, game.character);
        Phone.waitFor(() -> outlined(85) && !outlined(10) && !outlined(50));

        Phone.press(game, Canvas.FIRE);
        Phone.waitFor(() -> game.state == Game.MENU);
        assertEquals(0, game.selectionFrames);
        assertNull(game.canvas.selectionImage);
        assertNotNull(game.canvas.portraitImage);
    }
}
