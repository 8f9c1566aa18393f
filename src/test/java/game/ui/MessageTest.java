package game.ui;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MessageTest {

    /** Whether the bottom band, white in a black border, holds text. */
    static boolean bandShowsText(Game game) {
        int y = game.viewHeight - 14;
        if (Phone.pixel(0, y) != 0 || Phone.pixel(1, y + 1) != 0xffffff) return false;
        for (int x = 3; x < game.viewWidth - 3; x++) {
            for (int row = y + 2; row < y + 14; row++) {
                if (Phone.pixel(x, row) == 0) return true;
            }
        }
        return false;
    }

    @Test
    public void levelMessageAnimatesAndScrollsBothTextsThenThePlayStarts() {
        Game game = Phone.menu();
        Phone.press(game, Canvas.FIRE);
        assertEquals(0, game.messageIndex);
        // the character image switches between its two frames; the first portrait frame shows
        Phone.waitFor(() -> game.messageState == 2 && Phone.pixel(10, 10) == 0xd04080);
        Phone.waitFor(() -> Phone.pixel(10, 10) == 0x4080d0 && Phone.pixel(60, 20) == 0xf0c0a0
                && bandShowsText(game));
        // "... PERO..." with the second portrait frame, then the second text
        Phone.waitFor(() -> game.messageState == 3 && Phone.pixel(60, 20) == 0xc0a080 && bandShowsText(game));
        Phone.waitFor(() -> game.messageState == 4 && bandShowsText(game));
        Phone.waitFor(() -> game.state == Game.PLAY);
        assertEquals(0, game.messageFrames);
    }
}
