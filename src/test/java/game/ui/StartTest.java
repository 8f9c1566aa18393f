/*
 * Checks that the startup screens appear in order, by sampling the centre pixel until the title is
 * up.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsLoadingImageThenBothModeBackgroundsThenTitle() {
        Game game = Phone.start();
        // the colours of Loading, PortalMix, Microjocs and the title splash Portada, in order
        List<Integer> expected = Arrays.asList(0x3060c0, 0xc03030, 0x30a040, 0xe0a020);
        List<Integer> seen = new ArrayList<Integer>();
        // The condition runs on every poll, recording each expected colour the first time it
        // appears. Comparing the lists checks their order as well.
        Phone.waitFor(() -> {
            boolean title = game.state == Game.TITLE && game.selectionFrames == 0;
            int pixel = Phone.pixel(game.viewWidth / 2, game.viewHeight / 2);
            if (expected.contains(pixel) && !seen.contains(pixel)) seen.add(pixel);
            return title;
        });
        assertEquals(expected, seen);
    }
}
