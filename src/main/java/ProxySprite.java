/**
 * Animator that reads position and flip from a SpriteState and passes offsets and sequence ends to
 * it. Sequence changes are ignored.
 */
public class ProxySprite extends SpriteAnimator {
    private SpriteState state;

    public ProxySprite(SpriteData data, SpriteState state) {
        super(data);
        this.state = state;
    }

    public void onSequenceChanged() {
    }

    public void onSequenceEnd() {
        state.onAnimationEnd();
    }

    public byte getFlipMode() {
        return state.getFlip();
    }

    public int getX() {
        return state.getX();
    }

    public int getY() {
        return state.getY();
    }

    public void setOffset(int x, int y) {
        state.move(x, y);
    }
}
