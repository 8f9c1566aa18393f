/*
 * Runs the game as a frame loop on its own thread: startApp builds the canvas once and starts run,
 * which calls update and then has the canvas repaint, about every 80 ms. update reads at most one
 * key press and switches on state, moving through loading, two mode backgrounds, title, character
 * selection, menu, info, level messages and play. GameCanvas reads the shared fields here to draw,
 * and it also writes some of them (messageState, menuState) to tell update that an animation has
 * finished. startLevel fills mapData and the player before state becomes PLAY, because play
 * indexes mapData on every frame.
 */
package game.ui;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It holds the state that GameCanvas draws and moves it from screen to screen, one
 * step every frame.
 */
public class Game extends MIDlet implements Runnable {

    // what update does on this frame
    static final int LOADING = 0, LOAD = 1, MODES = 2, TITLE = 3, SELECTION = 4, MENU = 5, INFO = 6,
            MESSAGE = 7, PLAY = 8;

    GameCanvas canvas;
    boolean running;
    // items is how many the level's map holds
    int state, timer, level, items;
    // about 60 seconds of 80 ms frames
    int timeLimit = 750;

    /**
     * active is 1 between startApp and pauseApp. While it is 0, run skips update but keeps
     * repainting.
     */
    int active, viewWidth, viewHeight, offsetX, offsetY, clearScreen, clearColor;
    int modeBackgroundFrames, selectionFrames, menuFrames, messageFrames, hudFrames;
    int gameMode, selectionState, menuState, menuSelection, infoScrollY, messageState, messageIndex;
    String[] menuItems;
    byte[] mapData;
    /**
     * The map is 32 by 32 tiles. The clamps in play treat each tile as 8 pixels, so the map is 256
     * pixels across.
     */
    int mapWidth = 32, mapHeight = 32, playerX, playerY;
    /**
     * entities[0] is the player, and visibleEntities starts with only that index.
     */
    Entity[] entities = {new Entity()};
    int[] visibleEntities = {0};
    int visibleCount, animFrame;
    /**
     * soundEnabled and vibraEnabled are 0 or 1, flipped by pick with ^= 1.
     */
    int itemCount, statusIcon, points, character, lives, soundEnabled = 1, vibraEnabled = 1;

    public void startApp() {
        // startApp runs again after each pauseApp. The null check keeps it to one canvas and one
        // thread, and later calls only set active.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            viewWidth = canvas.getWidth();
            viewHeight = canvas.getHeight();
            running = true;
            new Thread(this).start();
        }
        active = 1;
    }

    public void pauseApp() {
        active = 0;
        // Pausing stops update and any playing sound. The thread keeps running.
        canvas.stopSound();
    }

    public void destroyApp(boolean unconditional) {
        // The loop in run ends only after the frame it is on.
        running = false;
    }

    /** One frame about every 80 ms: the state moves first, then the canvas draws it. */
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (active != 0) update();
            canvas.repaint();
            canvas.serviceRepaints();
            // The wait subtracts the frame's own time from 80 ms. A frame that took 90 ms gives
            // -10, so the thread sleeps 1 ms instead.
            long wait = 80 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** A press acts once, so it is cleared here. -1 means no key was pressed. */
    int press() {
        // keyState 1 is a press not yet handled. Clearing it means a held key acts once, and
        // Phone.press waits for this 0.
        if (canvas.keyState != 1) return -1;
        canvas.keyState = 0;
        return canvas.getGameAction(canvas.lastKey);
    }

    void update() {
        // PLAY reads canvas.keyState itself without clearing it, so a held key keeps moving the
        // player every frame.
        int key = state == PLAY ? -1 : press();

        switch (state) {
            case LOADING:
                // the loading image shows on the first frame, before anything loads
                state = LOAD;
                break;

            case LOAD:
                canvas.loadImages();
                canvas.loadSounds();
                // Mode 1's background shows first, then mode 3's. Each gets 25 frames, 25 × 80 ms
                // = 2 s.
                gameMode = 1;
                modeBackgroundFrames = 1;
                timer = 25;
                state = MODES;
                break;

            case MODES:
                // each mode background stays about two seconds
                if (--timer > 0) break;
                if (gameMode == 1) {
                    gameMode = 3;
                    modeBackgroundFrames = 1;
                    timer = 25;
                } else {
                    selectionState = 1;
                    selectionFrames = 1;
                    state = TITLE;
                }
                break;

            case TITLE:
                // Any press leaves the title. A key with no game action returns 0, which is not
                // -1.
                if (key == -1) break;
                selectionState = 10;
                selectionFrames = -1;
                state = SELECTION;
                break;

            case SELECTION:
                // character stays in 0..2. startLevel turns it into the player's baseFrame, so
                // character 2 gives 36.
                if (key == Canvas.LEFT && character > 0) character--;
                if (key == Canvas.RIGHT && character < 2) character++;
                if (key == Canvas.FIRE) {
                    selectionFrames = 0;
                    canvas.unloadSelection();
                    canvas.loadPortrait();
                    openMenu();
                }
                break;

            case MENU:
                // menuSelection stays in 0..4. openMenu does not reset it, so the menu reopens on
                // the last choice.
                if (key == Canvas.UP && menuSelection > 0) menuSelection--;
                if (key == Canvas.DOWN && menuSelection < menuItems.length - 1) menuSelection++;
                if (key == Canvas.FIRE) pick();
                break;

            case INFO:
                // the canvas clears to white on state 10, scrolls on 11 and moves on to 12
                if (menuState == 10) {
                    menuState = 11;
                    // The scroll starts at twice the view height, for example 320 on a 160-pixel
                    // view.
                    infoScrollY = viewHeight * 2;
                } else if (menuState == 12) {
                    canvas.unloadInfo();
                    openMenu();
                }
                break;

            case MESSAGE:
                // the canvas sets messageState to -1 once the second text has passed
                if (messageState != -1) break;
                messageFrames = 0;
                // After a win, level has already moved on. After a lost life it has not, so the
                // same level restarts.
                if (lives > 0) {
                    startLevel();
                } else {
                    openMenu();
                }
                break;

            case PLAY:
                play();
                break;
        }
    }

    void openMenu() {
        clearScreen = 1;
        menuState = 1;
        menuFrames = -1;
        setMenuItems();
        canvas.playSound(0, 1);
        state = MENU;
    }

    /** drawText draws capitals and spaces only. */
    void setMenuItems() {
        // The order must match the cases in pick: 0 play, 1 sound, 2 vibra, 3 info, 4 exit.
        menuItems = new String[] {"JUGAR", soundEnabled != 0 ? "SONIDO SI" : "SONIDO NO",
                vibraEnabled != 0 ? "VIBRACION SI" : "VIBRACION NO", "INFO", "SALIR"};
    }

    void pick() {
        switch (menuSelection) {
            case 0:
                menuFrames = 0;
                // A new game resets lives, points and level. The level itself starts only once
                // message 0 has finished.
                lives = 3;
                points = 0;
                level = 0;
                showMessage(0);
                break;
            case 1:
                soundEnabled ^= 1;
                setMenuItems();
                break;
            case 2:
                vibraEnabled ^= 1;
                setMenuItems();
                break;
            case 3:
                canvas.loadInfo();
                menuState = 10;
                state = INFO;
                break;
            case 4:
                destroyApp(true);
                notifyDestroyed();
                break;
        }
    }

    /** Level L shows pair L, a lost life pair 6 and the last life lost pair 7. */
    void showMessage(int index) {
        messageIndex = index;
        messageState = 1;
        messageFrames = -1;
        canvas.playSound(1, 1);
        state = MESSAGE;
    }

    void startLevel() {
        // The map is read again for every level start, so items taken before a lost life come
        // back.
        mapData = new byte[mapWidth * mapHeight];
        // If the resource is missing, the new buffer stays all zeros. items is then 0, and the
        // first play frame counts the level as cleared.
        readResource(mapData, "/Gfx/Mapa.map");
        // tile 1 is an item
        items = 0;
        for (int i = 0; i < mapData.length; i++) {
            if (mapData[i] == 1) items++;
        }
        itemCount = 0;
        statusIcon = level;
        Entity player = entities[0];
        player.baseFrame = character * 18;
        player.frameOffset = 0;
        // The player starts at the map's middle: 32 × 4 = 128 pixels on each axis.
        player.x = playerX = mapWidth * 4;
        player.y = playerY = mapHeight * 4;
        animFrame = 0;
        visibleCount = 1;
        canvas.loadWorld();
        hudFrames = -1;
        // timer restarts from timeLimit, so a changed timeLimit takes effect from the next level
        // start.
        timer = timeLimit;
        state = PLAY;
    }

    void play() {
        Entity player = entities[0];
        if (canvas.keyState == 1) {
            // directions 0 to 3 are up, down, left and right; each has three walking frames
            int direction = -1;
            switch (canvas.getGameAction(canvas.lastKey)) {
                case Canvas.UP:
                    direction = 0;
                    player.y = Math.max(0, player.y - 4);
                    break;
                case Canvas.DOWN:
                    direction = 1;
                    // Moves are 4 pixels a frame. y stays in 0..240 (256 - 16) and x in 0..236
                    // (256 - 20).
                    player.y = Math.min(mapHeight * 8 - 16, player.y + 4);
                    break;
                case Canvas.LEFT:
                    direction = 2;
                    player.x = Math.max(0, player.x - 4);
                    break;
                case Canvas.RIGHT:
                    direction = 3;
                    player.x = Math.min(mapWidth * 8 - 20, player.x + 4);
                    break;
            }
            if (direction != -1) {
                // Right gives offset 9. animFrame steps 0, 1, 2 and only on a move.
                player.frameOffset = direction * 3;
                animFrame = (animFrame + 1) % 3;
            }
            // playerX and playerY only change when a key is held.
            playerX = player.x;
            playerY = player.y;
        }

        // the item taken is the one under the point the camera follows
        int tile = (playerY + 8) / 8 * mapWidth + (playerX + 10) / 8;
        // At the start position (128, 128) the tile is (136 / 8) × 32 + 138 / 8 = 17 × 32 + 17 =
        // 561.
        if (mapData[tile] == 1) {
            mapData[tile] = 0;
            itemCount++;
            points += 10;
            canvas.playSound(3, 1);
        }

        // Items are checked before the timer, so taking the last item on the last frame still
        // clears the level.
        if (itemCount == items) {
            hudFrames = 0;
            canvas.releaseWorld();
            canvas.playSound(2, 1);
            level++;
            // Levels 0 to 5 are played. Clearing level 5 makes level 6 and goes straight to the
            // menu, with no message.
            if (level > 5) {
                openMenu();
            } else {
                showMessage(level);
            }
        } else if (--timer == 0) {
            hudFrames = 0;
            canvas.releaseWorld();
            lives--;
            // Lives after the decrement: 2 or 1 show pair 6, 0 shows pair 7.
            showMessage(lives > 0 ? 6 : 7);
        }
    }

    /** Fills buffer from the resource at path. A missing resource leaves it as it was. */
    public void readResource(byte[] buffer, String path) {
        try {
            // A missing resource gives null, and the exception from in.read is swallowed below.
            InputStream in = getClass().getResourceAsStream(path);
            int n = 0, read = 0;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends. Bytes past the buffer's length are not read.
            while (n < buffer.length && (read = in.read(buffer, n, buffer.length - n)) > 0) {
                n += read;
            }
            in.close();
        } catch (Exception e) {
        }
    }
}
