/*
 * Moves the player or an enemy unit on the tile grid. targetX and targetY hold the corner of the
 * tile being entered. A new target is chosen only once the pixel position has reached the old one,
 * and step() then slides toward it by at most speed pixels a tick, so every walk ends exactly on a
 * tile. weaponType and lives are static: all instances share them, they outlive the player object,
 * and only reset() clears them. Pickups call the add and enable methods, and most counts stop at
 * 9.
 */
import javax.microedition.lcdui.Canvas;

/**
 * The player (handleKey each tick) or a unit (tick). Both walk from tile to tile; walls, blocks
 * and bombs stop them.
 */
public class Hero extends GameObject {

    /** Bomb kind bits: 1 remote, 2 power. */
    public static int weaponType = 0;

    /** The player's lives. */
    public static int lives = 3;

    public int heroX;
    public int heroWidth = 16;
    public int heroHeight = 16;
    /**
     * The corner of the tile the hero's centre lies on, where a dropped bomb goes.
     */
    public int bombX;
    public int bombY;
    /** Bombs at once. */
    public int bombLimit = 1;
    /** Flame range in tiles. */
    public int flameRange = 1;
    /** Speed: speedLevel + 1 px a tick. */
    public int speedLevel = 1;
    public int energyPercent = 0;
    public boolean shieldOn = false;
    public boolean remoteControl = false;
    /**
     * The tile under the hero's centre, rounded by half a tile in step().
     */
    public int row;
    public int column;
    private boolean player;
    private boolean bombKick = false;
    private boolean wallPass = false;
    private boolean bombPass = false;
    private int startX;
    private int startY;
    /**
     * Equals pixelX and pixelY while standing; the corner of the next tile while walking.
     */
    private int targetX;
    private int targetY;
    /**
     * A unit's heading; both stay 0 until tick() picks the first direction.
     */
    private int dirX = 0;
    private int dirY = 0;
    private int frozenTicks = 0;
    /** Ticks after a hit in which the player can't be hit again. */
    private int graceTicks = 0;
    /**
     * Index 0 is up, 1 down, 2 left and 3 right, matching the key directions in handleKey.
     */
    private static final int[] DIRECTION_X = {0, 0, -1, 1};
    private static final int[] DIRECTION_Y = {-1, 1, 0, 0};

    public Hero(SpriteData data, int x, int y, boolean player) {
        super(data, x, y);
        this.player = player;
        // Only the player resets the shared weaponType and lives, so creating units never touches
        // them.
        if (player) {
            reset();
        }
        moveToStart(x, y);
    }

    public void moveToStart(int x, int y) {
        startX = x;
        startY = y;
        targetX = x;
        targetY = y;
        pixelX = x;
        pixelY = y;
        // A step of 0 moves nothing but sets column, row, bombX, bombY and sortY for the new spot.
        step(0);
    }

    /**
     * Walks the player with the held key: 2/4/6/8 or the arrows.
     */
    public void handleKey(int key) {
        advance();
        // The grace time counts down only here, so only the player's grace time ever runs out.
        if (graceTicks > 0) {
            graceTicks--;
        }
        int dx = 0;
        int dy = 0;
        switch (key) {
            case -1:
            case Canvas.KEY_NUM2:
                dy = -1;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                dy = 1;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                dx = -1;
                flip = 1;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                dx = 1;
                flip = 0;
                break;
        }
        // Keys held during a walk are ignored until the hero stands on its target, so it never
        // leaves the grid.
        if (pixelX == targetX && pixelY == targetY && (dx != 0 || dy != 0)) {
            // The bomb is looked up first because a kick happens only when entry is refused; with
            // bombPass the hero walks onto the bomb instead.
            Bomb ahead = Bomb.bombAt(column + dx, row + dy, null);
            if (canEnter(column + dx, row + dy)) {
                targetX += dx * Level.tileWidth;
                targetY += dy * Level.tileHeight;
            } else if (bombKick && ahead != null) {
                ahead.kick(dx, dy);
            }
        }
        // At speedLevel 1 the hero moves 2 px a tick, which is 8 ticks per 16 px tile; the clamp
        // in step() keeps higher speeds from overshooting.
        step(speedLevel + 1);
    }

    /**
     * A unit's move: it walks on while it can and turns a random free way when blocked.
     */
    public void tick() {
        advance();
        if (frozenTicks > 0) {
            frozenTicks--;
        } else {
            if (pixelX == targetX && pixelY == targetY) {
                // The remainder of a negative nextInt is negative, and abs turns it into 0 to 3.
                int turn = Math.abs(ImageLoader.random.nextInt() % 4);
                for (int i = 0; i < 4 && (dirX == 0 && dirY == 0 || !canEnter(column + dirX, row + dirY)); i++) {
                    dirX = DIRECTION_X[(turn + i) % 4];
                    dirY = DIRECTION_Y[(turn + i) % 4];
                }
                if (canEnter(column + dirX, row + dirY)) {
                    targetX += dirX * Level.tileWidth;
                    targetY += dirY * Level.tileHeight;
                }
            }
            step(1);
        }
        // This check is outside the frozen branch, so frozen units still hurt the player on
        // contact.
        if (collidesWith(GameScreen.hero)) {
            GameScreen.hero.hit();
        }
    }

    private boolean canEnter(int col, int r) {
        int cell = Level.blockMap[r][col];
        // 0 is floor, a positive value is a block that only wallPass lets through, and a negative
        // value is a wall that nothing passes; a bomb blocks unless bombPass is on.
        return (cell == 0 || cell > 0 && wallPass) && (bombPass || Bomb.bombAt(col, r, null) == null);
    }

    private void step(int speed) {
        // The pixel moves toward the target by at most speed: at 30 with target 32 and speed 4 it
        // moves 2 and lands on 32.
        pixelX += Math.max(-speed, Math.min(speed, targetX - pixelX));
        pixelY += Math.max(-speed, Math.min(speed, targetY - pixelY));
        heroX = pixelX;
        sortY = pixelY;
        // Rounding by half a tile: pixelX 24 gives (24 + 8) / 16 = 2, so column changes halfway
        // across a tile.
        column = (pixelX + Level.tileWidth / 2) / Level.tileWidth;
        row = (pixelY + Level.tileHeight / 2) / Level.tileHeight;
        bombX = column * Level.tileWidth;
        bombY = row * Level.tileHeight;
    }

    /**
     * A hit on the player costs a life and puts it back at the start; with no life left the
     * revive prompt shows.
     */
    void hit() {
        if (graceTicks > 0) {
            return;
        }
        // Each hit gives 40 ticks of grace, counted down in handleKey.
        graceTicks = 40;
        lives--;
        moveToStart(startX, startY);
        if (lives <= 0) {
            GameScreen.changeState(16, 0);
        }
    }

    public void onBlastHit() {
        if (!player) {
            // Score is added only while the unit is still active, so later flames on a dead unit
            // add nothing.
            if (active) {
                GameScreen.addScore(100);
            }
            active = false;
        } else if (!shieldOn) {
            hit();
        }
    }

    public void onTimeUp() {
        // Clearing the grace time makes sure running out of time always costs a life.
        graceTicks = 0;
        hit();
    }

    /** Struck by the special skill. */
    public void onSkillHit() {
        onBlastHit();
    }

    public void freeze() {
        frozenTicks = 200;
    }

    public void addEnergy(int points) {
        energyPercent = Math.min(100, energyPercent + points);
        // In the tutorial a full bar asks for the special skill before anything else.
        if (energyPercent == 100 && GameScreen.stageNumber == -1) {
            GameScreen.dialogOpen = true;
        }
    }

    public int getLives() {
        return lives;
    }

    public void onPickupCollected() {
        addEnergy(10);
    }

    public void addBombs(int count) {
        bombLimit = Math.min(9, bombLimit + count);
    }

    public void addFlameRange(int count) {
        flameRange = Math.min(9, flameRange + count);
    }

    public void addSpeed(int count) {
        speedLevel = Math.min(9, speedLevel + count);
    }

    public void enableRemoteControl() {
        remoteControl = true;
    }

    public void enableBombKick() {
        bombKick = true;
    }

    public void enableWallPass() {
        wallPass = true;
    }

    public void enableBombPass() {
        bombPass = true;
    }

    public void enableFireProof() {
        shieldOn = true;
    }

    public void addLife() {
        // This goes through applySkill, so lives stop at 9.
        applySkill(1);
    }

    public void applySkillA() {
        // The bits are ORed, so after both skills weaponType is 3 and Bomb makes power bombs, plus
        // remote ones if remoteControl is on.
        weaponType |= 1;
    }

    public void applySkillB() {
        weaponType |= 2;
    }

    public void applySkill(int count) {
        lives = Math.min(9, lives + count);
    }

    public void reset() {
        weaponType = 0;
        lives = 3;
    }
}
