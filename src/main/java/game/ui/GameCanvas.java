/*
 * Draws every screen of a full-screen game on Nokia phones and plays its tones, driven by flags
 * and counters kept in the shared Game object. Each paint calls runFrame, which can clear the
 * screen and show a pending centred image, and then runs each screen layer whose frame counter in
 * Game is nonzero: mode background, character selection, menu, scrolling message and in-game HUD.
 * The load methods must run before the draws that use their images, such as loadImages before
 * drawHud and drawMenu, loadInfo before menu state 11 and loadPortrait before the message states.
 * Letters and digits are cut from strips in the symbols image through drawTiled, and loadSounds
 * turns hex strings into Sound objects once.
 */
package game.ui;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {

    Game game;
    Graphics graphics;
    long startTime, lastTick;
    /**
     * keyState is 1 after a press and 2 after a release, and lastKey holds the key code of that
     * event; repeats leave both unchanged.
     */
    int score, scrollX, keyState = 0, lastKey;
    Image backgroundImage, symbolsImage, tileSheet, spriteSheet, characterImage;
    /**
     * 648 bytes hold 108 six-byte entries, which is three groups of 36 and so frames 0 to 53 for
     * drawCharacterFrame.
     */
    byte[] spriteData = new byte[648];
    TiledMapView renderer;
    int fillColor;
    Image pendingImage;
    /**
     * Pixel advance of each digit glyph, indexed by digit value; the HUD uses it to place the next
     * digit.
     */
    final int[] digitWidths = {10, 5, 10, 10, 10, 10, 10, 8, 10, 10, 10, 5, 10, 10, 10, 10, 10, 8, 10, 10};
    /**
     * Start x of each letter glyph in the symbols image, built by loadImages as running sums of
     * letterWidths.
     */
    int[] letterOffsets;
    /**
     * Glyph widths for 'A' to 'Z', indexed by character minus 'A'.
     */
    int[] letterWidths = {6, 6, 6, 6, 5, 5, 6, 6, 3, 5, 5, 5, 7, 6, 6, 6, 6, 6, 5, 5, 6, 5, 7, 5, 5, 5};
    Image infoImage, selectionImage;
    int blinkCounter;
    Image portraitImage;
    String[] characterNames = {"Ainoa", "Carrasco", "Beth"};
    int textX = 100, textWidth, textTimer, frameCounter, phase;
    /**
     * currentText and nextText are one pair from messages, and secondaryText is the fixed line
     * shown between them.
     */
    String currentText, secondaryText, nextText;
    /**
     * Pairs of lines: entry 2n is scrolled first and entry 2n+1 after the pause, where n is
     * game.messageIndex.
     */
    String[] messages = {
            "Bienvenid@ a La Academia. Puedes triunfar...",
            "No eres conocid@. Consigue las estrellas de la popularidad",
            "Sabemos que has dado todo y más, que has estado casi perfect@...",
            "Todavía no tienes el corazón del público. ¡¡ADELANTE!!",
            "Sabemos que has dado todo y más, que has estado casi perfect@...",
            "Tienes que mejorar tu técnica de canto. ¡¡A POR TODAS!!",
            "Sabemos que has dado todo y más, que has estado casi perfect@...",
            "Ahora tocan las emisoras de radio. GRABA TU DISCO",
            "Sabemos que has dado todo y más, que has estado casi perfect@...",
            "El público tiene que darte su apoyo. ¡¡CONVÉNCELOS!!",
            "Sabemos que has dado todo y más, que has estado casi perfect@...",
            "Tienes que hacerlo todo más rápido. ¡¡Tú puedes!!",
            "Sabemos que has dado todo y más, que has estado casi perfect@...",
            "El jurado te propone para abandonar La Academia",
            "Sabemos que has dado todo y más, que has estado casi perfect@...",
            "Tienes que abandonar La Academia"
    };
    String[] soundData = {
         "024A3A59CDBD89C994C804006528650650A24422824024449C41921A01A21C22891127085D06406486086106106486D06C870A7006C86D06DA7086D07007087106106106486D06C87007086C86D06D07086D070000",
         "024A3A7D8DC185C9D1A5BD7D99C9BDB5D1BDB80400552861A69A6DA69A6C869A6DA6926CA6126986DA69A6DA69A6DA69A6C868A59A61A69A6DA69A61A69A61A69261A68A59261A69A6DA61A59A61859A61259A608000",
         "024A3A558995D120C804005B1E6186186186186186186D8650518518518518598618618580A22849B41841641861861861861861861B6194146146146146146136146130288A126D0610590000",
         "024A3A59D985C9A5BDCC04000B1E4E05A06206E000"
    };
    Sound[] sounds;
    /**
     * Index of the sound playing now; stopSound treats -1 as no sound.
     */
    int currentSound;

    public GameCanvas(Game game) {
        this.game = game;
        System.gc();
        init();
        System.gc();
    }

    /**
     * Each repaint keeps the Graphics so that all draw helpers use it during this frame.
     */
    public void paint(Graphics graphics) {
        this.graphics = graphics;
        runFrame();
    }

    public void keyPressed(int key) {
        lastKey = key;
        keyState = 1;
    }

    public void keyRepeated(int key) {
    }

    public void keyReleased(int key) {
        lastKey = key;
        keyState = 2;
    }

    /**
     * Draws cell index from a sheet with cols columns by clipping to the cell size and shifting
     * the sheet; with cols 4 and index 6 the cell is column 2, row 1, so the sheet moves 2*width
     * left and 1*height up.
     */
    public void drawClipped(Image image, int cols, int x, int y, int width, int height, int index) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - (index % cols) * width, y - (index / cols) * height, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Clips to the view plus renderer.spare, then to the destination box widened by spare, and
     * offsets the image so that source point (srcX, srcY) lands at (dstX, dstY).
     */
    public void drawImageRegion(Image image, int srcX, int srcY, int width, int height, int dstX, int dstY) {
        graphics.setClip(0, 0, game.viewWidth + renderer.spare, game.viewHeight + renderer.spare);
        graphics.clipRect(dstX, dstY, width + renderer.spare, height + renderer.spare);
        graphics.drawImage(image, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Regions up to 48x32 are drawn in one call, and larger ones are cut once into halves or
     * quarters. A 96x64 image gives four 48x32 pieces, while a 200x20 one gives two 100x20 pieces,
     * because the halves are not split again.
     */
    public void drawTiled(Image image, int srcX, int srcY, int width, int height, int dstX, int dstY) {
        graphics.setClip(0, 0, game.viewWidth + renderer.spare, game.viewHeight + renderer.spare);

        if (width <= 48 && height <= 32) {
            drawImageRegion(image, srcX, srcY, width, height, dstX, dstY);
        } else if (width <= 48) {
            int h1 = height / 2;
            drawImageRegion(image, srcX, srcY, width, h1, dstX, dstY);
            drawImageRegion(image, srcX, srcY + h1, width, height - h1, dstX, dstY + h1);
        } else if (height <= 32) {
            int w1 = width / 2;
            drawImageRegion(image, srcX, srcY, w1, height, dstX, dstY);
            drawImageRegion(image, srcX + w1, srcY, width - w1, height, dstX + w1, dstY);
        } else {
            int w1 = width / 2;
            int h1 = height / 2;
            drawImageRegion(image, srcX, srcY, w1, h1, dstX, dstY);
            drawImageRegion(image, srcX + w1, srcY, width - w1, h1, dstX + w1, dstY);
            drawImageRegion(image, srcX, srcY + h1, w1, height - h1, dstX, dstY + h1);
            drawImageRegion(image, srcX + w1, srcY + h1, width - w1, height - h1, dstX + w1, dstY + h1);
        }
    }

    /**
     * Frames come in groups of 18 that take 36 table entries, the first parts first and the second
     * parts after them. Frame 20 starts at ((1*18*2)+2)*6 = byte 228, and its second part is at
     * byte 336.
     */
    public void drawCharacterFrame(Image image, int x, int y, int frame, byte[] data) {
        int idx = ((frame / 18) * 18 * 2 + frame % 18) * 6;
        int dx, dy, sw, sh, sx, sy;

        for (int l = 0; l < 2; l++) {
            // Each entry holds offset x and y as signed bytes, width, height, and source x and y.
            dx = data[idx++];
            dy = data[idx++];
            sw = data[idx++];
            sh = data[idx++];

            sx = data[idx++];
            // Source coordinates are read as unsigned 0 to 255 so that sheets wider than 127
            // pixels can be reached.
            if (sx < 0) sx += 256;
            sy = data[idx++];
            if (sy < 0) sy += 256;

            renderer.drawSpriteInView(image, sx, sy, sw, sh, graphics, x + dx, y + dy);
            // the second part of a frame is stored 18 entries after the first
            idx += 36 * 3 - 6;
        }
    }

    /**
     * Draws one six-byte entry of the same layout, and an entry whose width and height are both
     * zero draws nothing.
     */
    public void drawSprite(Image image, int x, int y, int spriteIndex, byte[] data) {
        int idx = spriteIndex * 6;
        int dx = data[idx++] + x;
        int dy = data[idx++] + y;
        int sw = data[idx++];
        int sh = data[idx++];

        if (sw != 0 || sh != 0) {
            int sx = data[idx++];
            if (sx < 0) sx += 256;
            int sy = data[idx++];
            if (sy < 0) sy += 256;

            renderer.drawSpriteInView(image, sx, sy, sw, sh, graphics, dx, dy);
        }
    }

    public void loadImages() {
        // All images share one try block, so if one fails to load, the ones after it stay null,
        // but the sprite table is still read.
        try {
            System.gc();
            backgroundImage = Image.createImage("/Gfx/Fondo.png");
            System.gc();
            spriteSheet = Image.createImage("/Gfx/SprProt.png");
            System.gc();
            tileSheet = Image.createImage("/Gfx/Tiles.png");
            System.gc();
            characterImage = Image.createImage("/Gfx/Lorenzo.png");
            System.gc();
            symbolsImage = Image.createImage("/Gfx/Simbolos.png");
            System.gc();
        } catch (IOException e) {
        }
        game.readResource(spriteData, "/Gfx/SprProt.cor");
        letterOffsets = new int[letterWidths.length];
        int offset = 0;
        // Running sum of widths: 'A' starts at 0, 'B' at 6 and 'C' at 12.
        for (int i = 0; i < letterOffsets.length; i++) {
            letterOffsets[i] = offset;
            offset += letterWidths[i];
        }
    }

    public void init() {
        // Queues the loading image, which the first active runFrame then draws on white.
        loadBackground("/Gfx/Loading.png", 0xFFFFFFFF);
        renderer = new TiledMapView();
    }

    public void onHide() {
    }

    public void onShow() {
    }

    /**
     * Does not draw; it stores the image and fill colour for the next runFrame, which centres the
     * image and then drops it.
     */
    public void loadBackground(String path, int color) {
        fillColor = color;
        try {
            System.gc();
            pendingImage = Image.createImage(path);
            System.gc();
        } catch (IOException e) {
        }
    }

    /**
     * Unlike loadBackground, this fills and draws the centred image at once, then releases it.
     */
    public void showSplash(String path, int color) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(color);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        System.gc();
        try {
            pendingImage = Image.createImage(path);
        } catch (IOException e) {
        }
        System.gc();
        if (pendingImage != null) {
            drawTiled(pendingImage, 0, 0, pendingImage.getWidth(), pendingImage.getHeight(), (getWidth() - pendingImage.getWidth()) / 2, (getHeight() - pendingImage.getHeight()) / 2);
            pendingImage = null;
            System.gc();
        }
    }

    public void runFrame() {
        // While game.active is 0, nothing is drawn and no counters are decremented.
        if (game.active == 0) return;

        if (game.clearScreen != 0) {
            game.clearScreen = 0;
            graphics.setClip(0, 0, getWidth(), getHeight());
            graphics.setColor(game.clearColor);
            graphics.fillRect(0, 0, getWidth(), getHeight());
        }

        // The clear and the pending image are drawn before the translate below, so they cover the
        // whole canvas in screen coordinates.
        if (pendingImage != null) {
            graphics.setClip(0, 0, getWidth(), getHeight());
            graphics.setColor(fillColor);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            drawTiled(pendingImage, 0, 0, pendingImage.getWidth(), pendingImage.getHeight(), (getWidth() - pendingImage.getWidth()) / 2, (getHeight() - pendingImage.getHeight()) / 2);
            pendingImage = null;
            System.gc();
        }

        graphics.translate(game.offsetX, game.offsetY);

        // For each layer counter, a positive value runs the layer that many more frames and then
        // stops at 0, while a negative value runs it every frame until Game changes it.
        if (game.modeBackgroundFrames != 0) {
            loadModeBackground();
            if (game.modeBackgroundFrames > 0) game.modeBackgroundFrames--;
        }

        if (game.selectionFrames != 0) {
            drawSelection();
            if (game.selectionFrames > 0) game.selectionFrames--;
        }

        if (game.menuFrames != 0) {
            drawMenu();
            if (game.menuFrames > 0) game.menuFrames--;
        }

        if (game.messageFrames != 0) {
            drawMessage();
            if (game.messageFrames > 0) game.messageFrames--;
        }

        if (game.hudFrames != 0) {
            drawHud();
            if (game.hudFrames > 0) game.hudFrames--;
        }
    }

    public void loadWorld() {
        System.gc();
        // The view size is set before the map so that the renderer knows its window when it gets
        // the map, with tiles of 16 pixels.
        renderer.setViewSize(game.viewWidth, game.viewHeight);
        System.gc();
        renderer.setMap(game.mapData, game.mapWidth, game.mapHeight, tileSheet, 16);
        System.gc();
    }

    public void releaseWorld() {
        System.gc();
        renderer.release();
        System.gc();
    }

    public void drawHud() {
        int id;

        // Centres the camera on the point 10 right of and 8 below the player position, then paints
        // the tile map under the sprites.
        renderer.centerOnBounded(game.playerX + 10, game.playerY + 8);
        renderer.paint(graphics);

        for (int i = 0; i < game.visibleCount; i++) {
            id = game.visibleEntities[i];
            // The frame drawn adds the entity base frame, its offset and the shared animation
            // frame.
            drawCharacterFrame(spriteSheet, game.entities[id].x, game.entities[id].y, game.entities[id].baseFrame + game.entities[id].frameOffset + game.animFrame, spriteData);
        }

        drawTiled(symbolsImage, 3 * 16, 0, 16, 16, 0, 0);

        // Item count as one or two digits from row 16 of the symbols strip, where each digit is 15
        // pixels apart. For 23, the digit 2 goes at x 16 and 3 at 16 + digitWidths[2] = 26.
        if (game.itemCount / 10 != 0) {
            drawTiled(symbolsImage, (game.itemCount / 10) * 15, 16, 10, 10, 16, 3);
            drawTiled(symbolsImage, (game.itemCount % 10) * 15, 16, 10, 10, 16 + digitWidths[game.itemCount / 10], 3);
        } else {
            drawTiled(symbolsImage, (game.itemCount % 10) * 15, 16, 10, 10, 16, 3);
        }

        drawTiled(symbolsImage, (game.statusIcon + 3) * 16, 0, 16, 16, game.viewWidth - 16, 0);

        // Points are shown right-aligned as three digits at most, without leading zeros: 47 draws
        // 7 and then 4 to its left, 5 draws only 5, and 105 draws 5, 0 and 1, because a nonzero
        // hundreds digit forces the tens digit.
        int d0 = game.points % 10;
        int d1 = (game.points % 100) / 10;
        int d2 = (game.points % 1000) / 100;

        drawTiled(symbolsImage, d0 * 15, 16, 10, 10, game.viewWidth - 16 - digitWidths[d0], 3);
        if (d2 != 0 || d1 != 0) {
            drawTiled(symbolsImage, d1 * 15, 16, 10, 10, game.viewWidth - 16 - digitWidths[d0] - digitWidths[d1], 3);
            if (d2 != 0) {
                drawTiled(symbolsImage, d2 * 15, 16, 10, 10, game.viewWidth - 16 - digitWidths[d0] - digitWidths[d1] - digitWidths[d2], 3);
            }
        }

        // Bottom-left shows the icon of the chosen character and the lives digit.
        drawTiled(symbolsImage, game.character * 16, 0, 16, 16, 0, game.viewHeight - 16);
        drawTiled(symbolsImage, game.lives * 15, 16, 10, 10, 16, game.viewHeight - 16 + 3);
    }

    public void collectGarbage() {
        System.gc();
    }

    public void collectGarbageQuietly() {
        System.gc();
    }

    public void loadModeBackground() {
        // Only modes 1 and 3 have a screen image, which is queued for the next frame.
        if (game.gameMode == 1) {
            loadBackground("/Gfx/PortalMix.png", 0xFFFFFFFF);
        } else if (game.gameMode == 3) {
            loadBackground("/Gfx/Microjocs.png", 0xFFFFFFFF);
        }
    }

    public void drawMenu() {
        int y;

        switch (game.menuState) {
            case 1:
                drawTiled(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, (getHeight() - backgroundImage.getHeight()) / 2);
                // Menu items are 10 pixels apart and centred vertically; the selected one uses the
                // glyph row 7 pixels lower.
                y = (game.viewHeight - game.menuItems.length * 10) / 2;
                for (int i = 0; i < game.menuItems.length; i++) {
                    drawText(game.menuItems[i], y, game.menuSelection == i ? 7 : 0);
                    y += 10;
                }
                break;

            case 10:
                // Asks runFrame to fill the screen white on the next frame.
                game.clearColor = 0xFFFFFFFF;
                game.clearScreen = 1;
                break;

            case 11:
                // The image y is infoScrollY / 2, so it rises one pixel every two frames, and the
                // state moves on once it has gone above twice its height.
                drawTiled(infoImage, 0, 0, infoImage.getWidth(), infoImage.getHeight(), (game.viewWidth - infoImage.getWidth()) / 2, game.infoScrollY / 2);
                game.infoScrollY -= 1;
                if (game.infoScrollY < -infoImage.getHeight() * 2) {
                    game.menuState++;
                }
                break;
        }
    }

    /**
     * Measures the string first so that it can be centred in the view, then draws each glyph.
     * Bytes below 'A', such as spaces and digits, are not drawn and only move x on by 5.
     */
    public void drawText(String text, int y, int frame) {
        byte[] chars = text.getBytes();
        int x = 0;
        int charIndex;

        for (int i = 0; i < chars.length; i++) {
            charIndex = chars[i] - 'A';
            x += charIndex < 0 ? 5 : letterWidths[charIndex];
        }

        x = (game.viewWidth - x) / 2;

        for (int i = 0; i < chars.length; i++) {
            charIndex = chars[i] - 'A';

            if (charIndex < 0) {
                x += 5;
            } else {
                // Glyph rows start at y 26 of the symbols image and are 7 pixels high; frame moves
                // to another row.
                drawTiled(symbolsImage, letterOffsets[charIndex], 26 + frame, letterWidths[charIndex], 7, x, y);
                x += letterWidths[charIndex];
            }
        }
    }

    public void loadInfo() {
        try {
            System.gc();
            infoImage = Image.createImage("/Gfx/Info.png");
            System.gc();
        } catch (IOException e) {
        }
    }

    public void unloadInfo() {
        System.gc();
        infoImage = null;
        System.gc();
    }

    public void onUpdate() {
    }

    public void unloadSelection() {
        System.gc();
        selectionImage = null;
        System.gc();
    }

    public void drawSelection() {
        if (game.selectionState == 1) {
            showSplash("/Gfx/Portada.png", 0x00000000);
            try {
                System.gc();
                selectionImage = Image.createImage("/Gfx/Seleccion.png");
                System.gc();
            } catch (IOException e) {
            }
        } else if (game.selectionState == 10) {
            drawTiled(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, 0);
            drawTiled(selectionImage, 0, 0, selectionImage.getWidth(), 65, 0, 0);
            blinkCounter++;
            blinkCounter &= 7;
            if ((blinkCounter & 4) == 0) {
                graphics.setColor(0xFFFFFFFF);
            } else {
                graphics.setColor(0x00000000);
            }
            graphics.setClip(0, 0, getWidth(), getHeight());

            if (game.character == 0) {
                graphics.drawRect(0, 55, 29, 8);
            } else if (game.character == 1) {
                graphics.drawRect(31, 55, 41, 8);
            } else if (game.character == 2) {
                graphics.drawRect(75, 55, 20, 8);
            }
        }
    }

    public void onPaused() {
    }

    public void loadPortrait() {
        try {
            System.gc();
            portraitImage = null;
            System.gc();
            portraitImage = Image.createImage("/Gfx/" + characterNames[game.character] + ".png");
            System.gc();
        } catch (IOException e) {
        }
    }

    public void unloadPortrait() {
        System.gc();
        portraitImage = null;
        System.gc();
    }

    public void drawMessage() {
        // From state 2 on, each frame redraws the background, the character image, whose row
        // changes every 2 frames, and the portrait row chosen by phase.
        if (game.messageState > 1) {
            game.clearColor = 0x00000000;
            game.clearScreen = 1;
            drawTiled(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, (getHeight() - backgroundImage.getHeight()) / 2);
            drawTiled(characterImage, 0, (frameCounter >> 1 & 1) * 52, 35, 52, 0, 0);
            drawTiled(portraitImage, 0, phase * 64, 48, 64, 48, -2);
        }

        switch (game.messageState) {
            // Setup: picks message pair messageIndex and starts the text just right of the screen.
            // With no break it goes on into case 2, so scrolling starts on the same frame.
            case 1:
                currentText = messages[game.messageIndex * 2 + 0];
                secondaryText = "... PERO...";
                nextText = messages[game.messageIndex * 2 + 1];
                frameCounter = 0;
                phase = 0;
                textX = getWidth() + 4;
                textWidth = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(currentText);
                game.messageState++;
            
            case 2:
                // Keeps frameCounter between 1 and 256 so that its bit 1 keeps toggling the
                // character image.
                frameCounter &= 0xFF;
                frameCounter++;
                if (scrollText(currentText)) {
                    textTimer = 0;
                    // Once the first line has scrolled out, the portrait moves to row 1.
                    phase = 1;
                    game.messageState++;
                }
                break;
            
            case 3:
                // The middle line is centred again every frame and stays for 40 frames before the
                // second line is set up off-screen right.
                textX = (getWidth() - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(secondaryText)) / 2;
                scrollText(secondaryText);
                if (++textTimer < 40) break;
                textX = getWidth() + 4;
                textWidth = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(nextText);
                game.messageState++;
                break;
            
            case 4:
                frameCounter &= 0xFF;
                frameCounter++;
                if (scrollText(nextText)) {
                    // -1 leaves the switch and the background block alone, so the message layer
                    // draws nothing after this.
                    game.messageState = -1;
                }
        }
    }

    /**
     * Draws a white bar 14 pixels high with a border at the bottom, clips the text inside it, then
     * moves textX 2 pixels left. It returns true once the text is past the left edge; at a width
     * of 128 and a text width of 200 that takes 167 calls, from 132 down to below -200.
     */
    public boolean scrollText(String text) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(0xFF, 0xFF, 0xFF);
        graphics.fillRect(0, getHeight() - 14, getWidth(), 14);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(0, getHeight() - 14, getWidth() - 1, 13);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setClip(3, getHeight() - 12, getWidth() - 6, 12);
        graphics.drawString(text, textX, getHeight() - 12, Graphics.TOP | Graphics.LEFT);
        textX -= 2;
        if (textX < -textWidth) return true;
        return false;
    }

    public void loadSounds() {
        try {
            sounds = new Sound[soundData.length];
            for (int i = 0; i < soundData.length; i++) {
                // Each tone is built from its decoded bytes with format code 1 and then
                // initialised again with the same bytes. Any exception stops the loop and leaves
                // the later entries null.
                sounds[i] = new Sound(hexToBytes(soundData[i]), 1);
                sounds[i].init(hexToBytes(soundData[i]), 1);
            }
        } catch (Exception e) {}
        // The hex strings are dropped once converted.
        soundData = null;
    }

    /**
     * Plays one sound at a time by stopping the current one first. With sound off and vibration
     * on, it vibrates instead, and a failing play is ignored.
     */
    public void playSound(int soundIndex, int loopCount) {
        if (game.soundEnabled != 0) {
            stopSound();
            try {
                sounds[soundIndex].play(loopCount);
            } catch (Exception e) {}
            currentSound = soundIndex;
        } else if (game.vibraEnabled != 0) {
            vibrate();
        }
    }

    public void stopSound() {
        if (currentSound != -1) {
            try {
                sounds[currentSound].stop();
            } catch (Exception e) {}
            currentSound = -1;
        }
    }

    /**
     * Vibrates with frequency 32 for 20 units of duration whenever vibration is enabled.
     */
    public void vibrate() {
        if (game.vibraEnabled != 0) {
            try {
                DeviceControl.startVibra(32, 20);
            } catch (Exception e) {}
        }
    }

    /**
     * Turns pairs of hex characters into bytes, taking the first character as the high nibble, so
     * "4A" gives 4*16+10 = 74. Only 0 to 9 and upper-case A to F map right, and the length must be
     * even because charAt(i + 1) is read.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        int a, b;
        for (int i = 0; i < hex.length(); i = i + 2) {
            char hv = hex.charAt(i + 1);
            if (hv <= '9' && hv >= '0') {
                b = hv - '0';
            } else {
                b = hv - 'A' + 10;
            }
            hv = hex.charAt(i);
            if (hv <= '9' && hv >= '0') {
                a = hv - '0';
            } else {
                a = hv - 'A' + 10;
            }
            b += a * 16;
            result[i / 2] = (byte) b;
        }
        return result;
    }
}
