import javax.microedition.lcdui.Graphics;

/**
 * Free-standing animation at a screen position, such as a dialog frame or the splash. It starts
 * on sequence 0.
 */
public class AnimSprite extends SpriteAnimator {

    private int x;
    private int y;
    private boolean finished;

    public AnimSprite(SpriteData data, int x, int y) {
        super(data);
        this.x = x;
        this.y = y;
        setSequence(0);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Draws the current frame, then advances one tick.
     */
    public void draw(Graphics g) {
        super.draw(g);
        advance();
    }

    /**
     * True once the sequence has reached its end since it was set.
     */
    public boolean isFinished() {
        return finished;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    protected void setOffset(int dx, int dy) {
        x += dx;
        y += dy;
    }

    protected byte getFlipMode() {
        return 0;
    }

    protected void onSequenceChanged() {
        finished = false;
    }

    protected void onSequenceEnd() {
        finished = true;
    }
}
