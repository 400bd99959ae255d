/*
 * Animated hit area that starts sequence 5. On each update it hits the hero and every unit it
 * overlaps, and calls damage(1) on an overlapping boss. It deactivates when its animation
 * finishes.
 */
import javax.microedition.lcdui.Graphics;

public class HeroSprite extends GameObject {

    public HeroSprite(SpriteData data, int x, int y) {
        super(data, x, y);
        setAnimation(5);
    }

    public void update() {
        advance();
        if (collidesWith(GameScreen.hero)) {
            GameScreen.hero.onBlastHit();
        }
        for (int i = 0; i < GameScreen.units.length; i++) {
            if (GameScreen.units[i] != null && collidesWith(GameScreen.units[i])) {
                GameScreen.units[i].onBlastHit();
            }
        }
        if (GameScreen.boss != null && collidesWith(GameScreen.boss)) {
            GameScreen.boss.damage(1);
        }
        if (animationDone) {
            active = false;
        }
    }

    public void draw(Graphics g) {
        syncPosition();
        animator.draw(g);
    }
}
