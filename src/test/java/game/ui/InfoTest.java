package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InfoTest {

    @Test
    public void infoImageRisesOnWhiteThenTheMenuComesBack() {
        Game game = Phone.menu();
        for (int i = 0; i < 3; i++) Phone.press(game, Canvas.DOWN);
        Phone.press(game, Canvas.FIRE);
        // the image (a blue block) comes in at the bottom of a white screen
        Phone.waitFor(() -> game.menuState == 11 && Phone.pixel(0, 0) == 0xffffff
                && Phone.pixel(game.viewWidth / 2, game.viewHeight - 1) == 0x4080ff);
        Phone.waitFor(() -> Phone.pixel(game.viewWidth / 2, game.viewHeight - 11) == 0x4080ff);
        assertEquals(0xffffff, Phone.pixel(0, game.viewHeight - 1));

        // the whole rise takes about a minute: the test skips most of it
        game.infoScrollY = -game.canvas.infoImage.getHeight() * 2 + 4;
        Phone.waitFor(() -> game.state == Game.MENU);
        assertEquals(1, game.menuState);
        assertNull(game.canvas.infoImage);
    }
}
