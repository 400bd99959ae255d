/**
 * What a ProxySprite reads from and reports to the object it animates.
 */
public interface SpriteState {
    public void onAnimationEnd();

    public byte getFlip();

    public int getX();

    public int getY();

    public void move(int dx, int dy);
}
