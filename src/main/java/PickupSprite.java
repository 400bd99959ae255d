/*
 * Pickup item that sits on one tile, registers itself in Level.itemMap, and applies its effect
 * when the hero touches it. Collection then moves it through states: 1 rises 8 px per tick until
 * its y is at most 20, 2 slides 8 px per tick toward x 19, and 3 triggers the UI shine and
 * deactivates. markUsed opens the education screen the first time a type is applied.
 */
import javax.microedition.lcdui.Graphics;

public class PickupSprite extends GameObject {

    public int effectType = 0;
    private int column;
    private int row;
    public int slotIndex = 0;
    public int state = 0;
    private byte slideTicks = 0;
    private byte slideDir = 0;

    public PickupSprite(SpriteData data, int x, int y, int effectType, int slot) {
        super(data, x, y);
        this.effectType = effectType;
        setAnimation(effectType);
        column = x / Level.tileWidth;
        row = y / Level.tileHeight;
        // slot is 1-based so itemMap can use 0 for an empty cell, while slotIndex is the 0-based
        // pickups array index.
        slotIndex = slot - 1;
        Level.itemMap[row][column] = slot;
    }

    public void update() {
        advance();
        animateMotion();
        // Only state 0 collects, so the hero cannot pick it up again while it flies away.
        if (state == 0 && collidesWith(GameScreen.hero)) {
            applyEffect();
            GameScreen.hero.onPickupCollected();
            startCollect();
        }
    }

    /**
     * Types 0 to 10 each apply one effect and then call markUsed; any other type does nothing.
     */
    public void applyEffect() {
        switch (effectType) {
            case 0:
                GameScreen.hero.addBombs(1);
                markUsed();
                break;
            case 1:
                GameScreen.hero.addFlameRange(1);
                markUsed();
                break;
            case 2:
                GameScreen.hero.addSpeed(1);
                markUsed();
                break;
            case 3:
                GameScreen.hero.enableRemoteControl();
                markUsed();
                break;
            case 4:
                GameScreen.hero.enableBombKick();
                markUsed();
                break;
            case 5:
                GameScreen.hero.enableWallPass();
                markUsed();
                break;
            case 6:
                // Type 6 freezes every unit present, not the hero.
                for (int i = 0; i < GameScreen.units.length; i++) {
                    if (GameScreen.units[i] != null) {
                        GameScreen.units[i].freeze();
                    }
                }
                markUsed();
                break;
            case 7:
                GameScreen.hero.enableBombPass();
                markUsed();
                break;
            case 8:
                GameScreen.hero.enableFireProof();
                markUsed();
                break;
            case 9:
                GameScreen.hero.addLife();
                markUsed();
                break;
            case 10:
                GameScreen.addScore(50);
                markUsed();
                break;
        }
    }

    public void draw(Graphics g) {
        syncPosition();
        animator.draw(g);
    }

    public void deactivate() {
        active = false;
        Level.itemMap[row][column] = 0;
    }

    public void startCollect() {
        state = 1;
        // Unlike deactivate, this keeps the sprite active so the fly-off motion can run.
        Level.itemMap[row][column] = 0;
    }

    public void animateMotion() {
        switch (state) {
            case 1:
                pixelY -= 8;
                if (animator.getY() <= 20) {
                    state = 2;
                }
                break;
            case 2:
                // The slide direction is fixed on the first state 2 tick only, when slideTicks is
                // still 0.
                if (slideTicks++ == 0) {
                    if (animator.getX() > 19) {
                        slideDir = 1;
                    } else {
                        slideDir = 0;
                    }
                }
                if (slideDir == 1) {
                    // The check comes before the step, so the 8 px move still runs on the tick
                    // that sets state 3.
                    if (animator.getX() <= 19) {
                        state = 3;
                    }
                    pixelX -= 8;
                } else {
                    if (animator.getX() >= 19) {
                        state = 3;
                    }
                    pixelX += 8;
                }
                break;
            case 3:
                // itemMap is left alone here, since startCollect already cleared it.
                GameScreen.startUiShine();
                active = false;
                break;
        }
    }

    /**
     * Opens the education screen only the first time each effect type is used. eduShown needs an
     * entry for every effect type.
     */
    public void markUsed() {
        if (GameScreen.eduShown[effectType] == 0) {
            GameScreen.eduShown[effectType]++;
            GameScreen.openEducation(effectType);
        }
    }
}
