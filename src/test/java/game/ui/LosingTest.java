/*
 * Checks that running out of time costs a life and restarts the level, and that losing the last
 * life returns to the menu.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LosingTest {

    @Test
    public void timeOutCostsALifeAndTheLastLifeEndsAtTheMenu() {
        Game game = Phone.level();
        // a time limit of 20 frames, from the next level on
        game.timeLimit = 20;
        // timer is set as well, so the level already running ends after 20 frames.
        game.timer = 20;
        Phone.waitFor(() -> game.state == Game.MESSAGE);
        assertEquals(2, game.lives);
        assertEquals(6, game.messageIndex);
        assertEquals(0, game.hudFrames);

        // the same level again
        Phone.waitFor(() -> game.state == Game.PLAY);
        assertEquals(0, game.statusIcon);
        assertEquals(0, game.itemCount);
        // The item at row 6, column 17 is back because startLevel reads the map again.
        assertEquals(1, game.mapData[6 * 32 + 17]);

        // With one life left, the next time-out is the last.
        game.lives = 1;
        Phone.waitFor(() -> game.state == Game.MESSAGE);
        assertEquals(0, game.lives);
        assertEquals(7, game.messageIndex);
        Phone.waitFor(() -> game.state == Game.MENU);
        assertEquals(1, game.menuState);
    }
}
