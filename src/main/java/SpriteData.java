/*
 * Holder for the sprite tables and image list that SpriteAnimator indexes; the constructor sets
 * only the mirrored flag.
 */
import java.util.Vector;

public class SpriteData {

    public short[] sequences;
    public short[] frames;
    public short[] parts;
    public short[] regions;
    public int[] pointX;
    public int[] pointY;
    public int[] pointFlags;
    public int[] pointLimits;
    public short[] partPositions;
    public short[] partSizes;
    short[] partIndex;
    boolean mirrored;
    Vector images = new Vector();

    protected SpriteData(boolean flag) {
        mirrored = flag;
    }
}
