/*
 * Checks that choosing SALIR from the menu stops the loop in run and ends the MIDlet.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void salirEndsTheMidlet() {
        Game game = Phone.menu();
        // Five presses from item 0 would go past item 4.
        for (int i = 0; i < 5; i++) Phone.press(game, Canvas.DOWN);
        // DOWN stops at the last item
        assertEquals(4, game.menuSelection);
        assertEquals("SALIR", game.menuItems[4]);
        Phone.press(game, Canvas.FIRE);
        // The emulator's current MIDlet changes once notifyDestroyed has taken effect.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
        assertFalse(game.running);
    }
}
