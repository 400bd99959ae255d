import javax.microedition.lcdui.Graphics;

/**
 * Object of the play field, animated by a ProxySprite. pixelX and pixelY are the world position;
 * the hit box is one tile at the bottom of the object, hitOffset below pixelY.
 */
public abstract class GameObject implements SpriteState {

    public ProxySprite animator;
    public boolean active = true;
    public boolean animationDone = false;
    public int pixelX;
    public int pixelY;
    public int sortY;
    public int sortHeight = 16;
    public int hitOffset = 0;
    public byte flip = 0;
    private int screenX;
    private int screenY;

    public GameObject(SpriteData data, int x, int y) {
        pixelX = x;
        pixelY = y;
        screenX = x;
        screenY = y;
        sortY = y;
        animator = new ProxySprite(data, this);
    }

    /**
     * Starts a sequence; it counts as not done until the animator reports its end.
     */
    public void setAnimation(int sequence) {
        animationDone = false;
        animator.setSequence(sequence);
    }

    public void advance() {
        animator.advance();
    }

    public void update() {
        advance();
    }

    public void draw(Graphics g) {
        syncPosition();
        animator.draw(g);
    }

    public boolean isAlive() {
        return active;
    }

    public boolean collidesWith(GameObject o) {
        return pixelX < o.pixelX + Level.tileWidth && o.pixelX < pixelX + Level.tileWidth
                && pixelY + hitOffset < o.pixelY + o.hitOffset + Level.tileHeight
                && o.pixelY + o.hitOffset < pixelY + hitOffset + Level.tileHeight;
    }

    public void syncPosition() {
        setScreenPosition(pixelX, pixelY);
    }

    public void setScreenPosition(int wx, int wy) {
        screenX = wx - GameScreen.scrollX;
        screenY = wy - GameScreen.scrollY;
    }

    public void onAnimationEnd() {
        animationDone = true;
    }

    public byte getFlip() {
        return flip;
    }

    public int getX() {
        return screenX;
    }

    public int getY() {
        return screenY;
    }

    public void move(int dx, int dy) {
        pixelX += dx;
        pixelY += dy;
    }
}
