import javax.microedition.lcdui.Graphics;

/**
 * The boss of stages 3, 6, 9, 12 and 17. It paces its row, turning at obstacles, hurts the
 * player on touch and is beaten once flames have taken its strength.
 */
public class Boss extends GameObject {

    private int strength = 30;
    private int direction = 1;
    private int ticks = 0;
    private int rageTicks = 0;

    public Boss(SpriteData data, int x, int y) {
        super(data, x, y);
    }

    /**
     * The special move: the boss runs at double speed for 3 s.
     */
    public static void triggerSpecial() {
        if (GameScreen.boss != null) {
            GameScreen.boss.rageTicks = 60;
        }
    }

    public void tick() {
        if (!active) {
            return;
        }
        advance();
        if (++ticks % 200 == 0) {
            triggerSpecial();
        }
        int speed = 1;
        if (rageTicks > 0) {
            rageTicks--;
            speed = 2;
        }
        for (int i = 0; i < speed; i++) {
            if (pixelX % Level.tileWidth == 0) {
                if (blocked(pixelX / Level.tileWidth + direction)) {
                    direction = -direction;
                }
                if (blocked(pixelX / Level.tileWidth + direction)) {
                    break;
                }
            }
            pixelX += direction;
        }
        if (collidesWith(GameScreen.hero)) {
            GameScreen.hero.hit();
        }
    }

    private boolean blocked(int col) {
        return Bomb.taken(col, pixelY / Level.tileHeight, null);
    }

    public void damage(int amount) {
        if (active) {
            strength -= amount;
            if (strength <= 0) {
                active = false;
                GameScreen.addScore(1000);
            }
        }
    }

    public void draw(Graphics g) {
        if (active) {
            super.draw(g);
        }
    }
}
