/*
 * Checks that TiledMapView paints exactly the map's tiles, with wrapping, clamped scrolling and
 * redraws, by comparing every pixel with a colour computed from the map.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TiledMapViewTest {

    /**
     * Tile t is painted in COLOURS[t % 4].
     */
    static final int[] COLOURS = {0xff0000, 0x00ff00, 0x0000ff, 0xffffff};
    static final int MAP_WIDTH = 20, MAP_HEIGHT = 12, VIEW_WIDTH = 60, VIEW_HEIGHT = 44;

    byte[] map = new byte[MAP_WIDTH * MAP_HEIGHT];
    TiledMapView view = new TiledMapView();
    Image screen, tiles;

    @BeforeClass
    public static void startPhone() {
        // images need the phone's device
        Phone.start();
    }

    /** A view over a map of four flat-coloured tiles, on a sheet of 256 tiles four in a row. */
    void setUp() {
        Random random = new Random(1);
        // A fixed seed gives the same map on every run.
        for (int i = 0; i < map.length; i++) map[i] = (byte) random.nextInt(4);
        int[] sheet = new int[32 * 8 * 64];
        // The sheet is 32 pixels wide, so each 8-pixel row holds four tiles, one per colour. Pixel
        // x = 17 falls in 17 / 8 = 2, blue.
        for (int i = 0; i < sheet.length; i++) sheet[i] = 0xff000000 | COLOURS[i % 32 / 8];
        view.setViewSize(VIEW_WIDTH, VIEW_HEIGHT);
        tiles = Image.createRGBImage(sheet, 32, 8 * 64, false);
        view.setMap(map, MAP_WIDTH, MAP_HEIGHT, tiles, 4);
        screen = Image.createImage(VIEW_WIDTH, VIEW_HEIGHT);
    }

    /** Every painted pixel shows the map's tile at that pixel, the map wrapping at its edges. */
    void assertPaintsMapAt(int x, int y) {
        view.paintInto(screen);
        int[] pixels = new int[VIEW_WIDTH * VIEW_HEIGHT];
        screen.getRGB(pixels, 0, VIEW_WIDTH, 0, 0, VIEW_WIDTH, VIEW_HEIGHT);
        for (int py = 0; py < VIEW_HEIGHT; py++) {
            for (int px = 0; px < VIEW_WIDTH; px++) {
                // floorMod wraps negative positions. At x = -5 and px = 0, floorMod(-5, 160) =
                // 155, which is column 19.
                int column = Math.floorMod(x + px, MAP_WIDTH * 8) / 8;
                int row = Math.floorMod(y + py, MAP_HEIGHT * 8) / 8;
                assertEquals("at " + x + "," + y + " pixel " + px + "," + py, COLOURS[map[row * MAP_WIDTH + column] & 3],
                        pixels[py * VIEW_WIDTH + px] & 0xffffff);
            }
        }
    }

    @Test
    public void wrappingScrollPaintsTheMapAcrossTheRingBufferAndTheMapEdges() {
        setUp();
        // steps of 3 pixels pass every ring position and the map's wrap, both ways
        for (int i = 0; i < 70; i++) {
            view.scrollTo(i * 3, i * 2);
            assertPaintsMapAt(i * 3, i * 2);
        }
        for (int i = 0; i < 40; i++) {
            view.scrollTo(-i * 5, 7 - i * 3);
            assertPaintsMapAt(-i * 5, 7 - i * 3);
        }
        view.centerOn(0, 0);
        assertPaintsMapAt(-VIEW_WIDTH / 2, -VIEW_HEIGHT / 2);
    }

    @Test
    public void aChangedTileIsRedrawnOnTheNextScroll() {
        setUp();
        view.scrollTo(13, 9);
        // The tile 3 columns right and 2 rows down of the first visible one: (1 + 2) × 20 + 1 + 3
        // = 64, which is inside the view.
        int tile = (9 / 8 + 2) * MAP_WIDTH + 13 / 8 + 3;
        map[tile] = (byte) ((map[tile] + 1) % 4);
        view.scrollTo(13, 9);
        assertPaintsMapAt(13, 9);
    }

    @Test
    public void tile255IsDrawnWhenAMapIsSet() {
        setUp();
        // Byte 255 is -1, and -1 & 3 = 3, so every tile is expected to be white.
        Arrays.fill(map, (byte) 255);
        view.setMap(map, MAP_WIDTH, MAP_HEIGHT, tiles, 4);
        assertPaintsMapAt(0, 0);
    }

    @Test
    public void boundedScrollKeepsTheViewOnTheMap() {
        setUp();
        // The bounded calls clamp the view to 0..100 across and 0..52 down (160 - 60 and 96 - 44).
        // Centring on (70, 50) gives (40, 28), which needs no clamp.
        view.centerOnBounded(-40, -40);
        assertPaintsMapAt(0, 0);
        view.scrollToBounded(MAP_WIDTH * 8, MAP_HEIGHT * 8);
        assertPaintsMapAt(MAP_WIDTH * 8 - VIEW_WIDTH, MAP_HEIGHT * 8 - VIEW_HEIGHT);
        view.centerOnBounded(70, 50);
        assertPaintsMapAt(70 - VIEW_WIDTH / 2, 50 - VIEW_HEIGHT / 2);
    }
}
