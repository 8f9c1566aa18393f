package game.ui;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

    /** Holds the key down until the player has moved one step. */
    static void step(Game game, int action) {
        int x = game.playerX, y = game.playerY, key = game.canvas.getKeyCode(action);
        game.canvas.keyPressed(key);
        Phone.waitFor(() -> game.playerX != x || game.playerY != y);
        game.canvas.keyReleased(key);
    }

    @Test
    public void playerWalksTheMapTakesItemsAndTheNextLevelFollows() {
        Game game = Phone.level();
        // digit d is drawn in grey 0x101010 * (d + 1)
        // HUD: items 0, the level's icon, points 0, the character's icon, 3 lives
        Phone.waitFor(() -> Phone.pixel(20, 5) == 0x101010 && Phone.pixel(game.viewWidth - 8, 8) == 0xffff00
                && Phone.pixel(game.viewWidth - 20, 5) == 0x101010 && Phone.pixel(8, game.viewHeight - 8) == 0xff0000
                && Phone.pixel(20, game.viewHeight - 8) == 0x404040);
        // the camera follows the player, whose sprite stands at the middle of the view
        assertEquals(0xff4040, Phone.pixel(game.viewWidth / 2 - 5, game.viewHeight / 2 - 3));

        // five items lie up the player's column; the camera stops at the map's top
        while (game.itemCount < 5) step(game, Canvas.UP);
        assertEquals(50, game.points);
        assertEquals(0, game.entities[0].frameOffset);
        Phone.waitFor(() -> Phone.pixel(20, 5) == 0x606060 && Phone.pixel(game.viewWidth - 20, 5) == 0x101010
                && Phone.pixel(game.viewWidth - 30, 5) == 0x606060
                && Phone.pixel(game.playerX - 50 + 5, game.playerY + 5) == 0xff4040);

        // and five along its row to the right
        while (game.state == Game.PLAY) step(game, Canvas.RIGHT);
        assertEquals(100, game.points);
        assertEquals(Game.MESSAGE, game.state);
        assertEquals(1, game.messageIndex);
        assertEquals(0, game.hudFrames);
    }
}
