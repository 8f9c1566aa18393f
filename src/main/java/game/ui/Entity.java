package game.ui;

/** A sprite on the map: its position and the frame drawCharacterFrame draws for it. */
public class Entity {

    int x, y, baseFrame, frameOffset;
}
