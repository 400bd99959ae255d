/*
 * Places a block on the level grid and drives its animation and removal. The constructor works out
 * the block's tile cell from its pixel position and stamps its value into Level.blockMap over a
 * footprint chosen by stage range and kind. It also sets the hit box size. activate starts phase
 * 1: kinds below 6 then play the kind + 12 sequence and return to idle, while kind 6 plays it once
 * and is removed, gives the hero energy and may release a hidden pickup. draw culls against the
 * scrolled screen.
 */
import javax.microedition.lcdui.Graphics;

public class BlockSprite extends GameObject {

    public int originX = 0;
    public int originY = 0;
    /**
     * kind picks both the footprint and the animation: sequence kind when idle, kind + 12 while
     * hit.
     */
    public int kind = 0;
    private int column;
    private int row;
    public int hitWidth = 0;
    public int hitHeight = 0;
    /**
     * phase 0 is idle, 1 plays the hit animation, and 2 (kind 6 only) removes the block.
     */
    private int phase = 0;
    public int hiddenPickup = 0;
    private int state = 0;
    public int value = 0;
    /**
     * Set to 1 once the hit animation has started, so setAnimation runs only on the first phase 1
     * tick.
     */
    private int animTicks = 0;

    public BlockSprite(SpriteData data, int x, int y, int kind, int value) {
        super(data, x, y);
        this.kind = kind;
        setAnimation(kind);
        // originX and originY hold the animator's X and Y. draw uses them as the world
        // position for culling.
        originX = animator.getX();
        originY = animator.getY();
        // Cell of the top-left corner; with 16-pixel tiles, x 50 and y 40 give column 3, row 2.
        column = x / Level.tileWidth;
        row = y / Level.tileHeight;
        this.value = value;
        // Stages 1 to 3: kind 0 covers 4 by 4 tiles, kinds 1 to 3 cover 2 by 2, and the rest stamp
        // one or two cells. The pixel hit box follows each case.
        if (GameScreen.stageNumber > 0 && GameScreen.stageNumber < 4) {
            switch (this.kind) {
                case 0:
                    fillTiles(4, 4);
                    hitWidth = 64;
                    hitHeight = 64;
                    break;
                case 1:
                    fillTiles(2, 2);
                    hitWidth = 32;
                    hitHeight = 32;
                    break;
                case 2:
                    fillTiles(2, 2);
                    hitWidth = 32;
                    hitHeight = 32;
                    break;
                case 3:
                    fillTiles(2, 2);
                    hitWidth = 32;
                    hitHeight = 32;
                    break;
                case 4:
                    // Only the cell two rows down is stamped, though the hit box is 16 by 48.
                    Level.blockMap[row + 2][column] = value;
                    hitWidth = 16;
                    hitHeight = 48;
                    break;
                case 5:
                    Level.blockMap[row + 1][column + 1] = value;
                    hitWidth = 16;
                    hitHeight = 32;
                    break;
                case 7:
                    Level.blockMap[row + 1][column] = value;
                    hitWidth = 16;
                    hitHeight = 32;
                    break;
                case 8:
                    Level.blockMap[row][column] = value;
                    Level.blockMap[row][column + 1] = value;
                    hitWidth = 32;
                    hitHeight = 16;
                    break;
                default:
                    // Kind 6 lands here in stages 1 to 3, so it occupies its own cell, and update
                    // clears that same cell.
                    Level.blockMap[row][column] = value;
                    hitWidth = 16;
                    hitHeight = 16;
                    break;
            }
        } else if (GameScreen.stageNumber > 3 && GameScreen.stageNumber < 7) {
            switch (this.kind) {
                case 0:
                case 1:
                    fillTiles(2, 2);
                    hitWidth = 32;
                    hitHeight = 32;
                    break;
                case 2:
                    Level.blockMap[row + 1][column + 1] = value;
                    hitWidth = 16;
                    hitHeight = 16;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 3:
                    Level.blockMap[row + 1][column] = value;
                    hitWidth = 16;
                    hitHeight = 16;
                    break;
                case 8:
                    Level.blockMap[row][column] = value;
                    Level.blockMap[row][column + 1] = value;
                    hitWidth = 32;
                    hitHeight = 16;
                    break;
                default:
                    Level.blockMap[row][column] = value;
                    hitWidth = 16;
                    hitHeight = 16;
                    break;
            }
        } else if (GameScreen.stageNumber > 6 && GameScreen.stageNumber < 10 || GameScreen.stageNumber < 1) {
            switch (this.kind) {
                case 0:
                    fillTiles(3, 4);
                    hitWidth = 48;
                    hitHeight = 64;
                    break;
                case 1:
                    fillTiles(3, 3);
                    hitWidth = 48;
                    hitHeight = 48;
                    break;
                case 2:
                case 3:
                    fillTiles(2, 2);
                    hitWidth = 32;
                    hitHeight = 32;
                    break;
                case 4:
                    Level.blockMap[row + 2][column] = value;
                    hitWidth = 16;
                    hitHeight = 48;
                    break;
                case 5:
                case 6:
                case 7:
                    Level.blockMap[row + 1][column] = value;
                    hitWidth = 16;
                    hitHeight = 32;
                    break;
                case 8:
                    Level.blockMap[row][column] = value;
                    Level.blockMap[row][column + 1] = value;
                    hitWidth = 32;
                    hitHeight = 16;
                    break;
                default:
                    Level.blockMap[row][column] = value;
                    hitWidth = 16;
                    hitHeight = 16;
                    break;
            }
        } else if (GameScreen.stageNumber > 9 && GameScreen.stageNumber < 13) {
            switch (this.kind) {
                case 0:
                    fillTiles(2, 3);
                    hitWidth = 32;
                    hitHeight = 48;
                    break;
                case 1:
                case 3:
                    Level.blockMap[row + 1][column + 1] = value;
                    hitWidth = 48;
                    hitHeight = 32;
                    break;
                case 2:
                    fillTiles(2, 2);
                    hitWidth = 32;
                    hitHeight = 32;
                    break;
                case 4:
                case 5:
                    Level.blockMap[row + 2][column] = value;
                    hitWidth = 16;
                    hitHeight = 48;
                    break;
                case 6:
                case 7:
                    Level.blockMap[row + 1][column] = value;
                    hitWidth = 16;
                    hitHeight = 32;
                    break;
                case 8:
                    Level.blockMap[row][column] = value;
                    Level.blockMap[row][column + 1] = value;
                    hitWidth = 32;
                    hitHeight = 16;
                    break;
                default:
                    Level.blockMap[row][column] = value;
                    hitWidth = 16;
                    hitHeight = 16;
                    break;
            }
        } else {
            switch (this.kind) {
                case 0:
                    Level.blockMap[row + 1][column] = value;
                    Level.blockMap[row + 2][column] = value;
                    Level.blockMap[row + 3][column] = value;
                    hitWidth = 16;
                    hitHeight = 54;
                    break;
                case 1:
                    Level.blockMap[row][column] = value;
                    Level.blockMap[row][column + 1] = value;
                    Level.blockMap[row][column + 2] = value;
                    Level.blockMap[row + 1][column + 1] = value;
                    hitWidth = 48;
                    hitHeight = 32;
                    break;
                case 2:
                    fillTiles(2, 2);
                    hitWidth = 32;
                    hitHeight = 32;
                    break;
                case 3:
                    Level.blockMap[row + 1][column] = value;
                    Level.blockMap[row + 1][column + 1] = value;
                    hitWidth = 32;
                    hitHeight = 16;
                    break;
                case 6:
                    Level.blockMap[row + 1][column] = value;
                    hitWidth = 16;
                    hitHeight = 32;
                    break;
                default:
                    Level.blockMap[row][column] = value;
                    hitWidth = 16;
                    hitHeight = 16;
                    break;
            }
        }
        // A box taller than 16 px gets hitOffset set to the extra height, so 48 gives 32 and 54
        // gives 38. Shorter boxes keep the inherited value.
        if (hitHeight > 16) {
            hitOffset = hitHeight - 16;
        }
    }

    /**
     * Stored one higher so that 0 means no pickup. setHiddenPickup(0) later spawns a pickup of
     * effect type 0.
     */
    public void setHiddenPickup(int type) {
        hiddenPickup = type + 1;
    }

    /**
     * Ticks the animation, then runs the phase logic. Kind 6 can be removed, kinds below 6 use
     * tick, and higher kinds only animate.
     */
    public void update() {
        advance();
        if (kind == 6) {
            switch (phase) {
                case 1:
                    if (animTicks == 0) {
                        animTicks++;
                        setAnimation(kind + 12);
                    }
                    // Removal waits for animationDone, so the full hit sequence plays before a
                    // later update clears the block.
                    if (animationDone) {
                        phase = 2;
                    }
                    break;
                case 2:
                    // Clears the cell the constructor stamped for kind 6: its own cell in stages 1
                    // to 3, the cell below it otherwise.
                    if (GameScreen.stageNumber > 0 && GameScreen.stageNumber < 4) {
                        Level.blockMap[row][column] = 0;
                    } else {
                        Level.blockMap[row + 1][column] = 0;
                    }
                    active = false;
                    GameScreen.hero.addEnergy(3);
                    if (hiddenPickup != 0) {
                        // The pickup goes into the first free pickups slot. If every slot is
                        // taken, no pickup appears.
                        for (int i = 0; i < GameScreen.pickups.length; i++) {
                            if (GameScreen.pickups[i] == null) {
                                if (GameScreen.stageNumber > 0 && GameScreen.stageNumber < 4) {
                                    // Placed on the cleared cell. The slot is passed 1-based so
                                    // PickupSprite can store it in itemMap with 0 meaning empty,
                                    // and the type is taken back out of hiddenPickup.
                                    GameScreen.pickups[i] = new PickupSprite(Assets.pickupSpriteData, column * Level.tileWidth, row * Level.tileHeight, hiddenPickup - 1, i + 1);
                                } else {
                                    GameScreen.pickups[i] = new PickupSprite(Assets.pickupSpriteData, column * Level.tileWidth, (row + 1) * Level.tileHeight, hiddenPickup - 1, i + 1);
                                }
                                return;
                            }
                        }
                    }
                    break;
            }
        } else if (kind < 6) {
            tick();
        }
    }

    /**
     * A block is drawn only if its hit box overlaps the screen after scrolling. Example: originX
     * 100, scrollX 120 and hitWidth 32 give -20 + 32 = 12, which is not below 0, so it is drawn.
     */
    public void draw(Graphics g) {
        if (originX - GameScreen.scrollX + hitWidth >= 0 && originX - GameScreen.scrollX <= GameScreen.screenWidth &&
                originY - GameScreen.scrollY + hitHeight >= 0 && originY - GameScreen.scrollY <= GameScreen.screenHeight) {
            setScreenPosition(originX, originY);
            animator.draw(g);
        }
    }

    /**
     * Plays the hit sequence once and returns to idle when the frame index reaches 10, so that
     * sequence needs at least 11 frames for the block to reset. In phase 0 it does nothing.
     */
    public void tick() {
        switch (phase) {
            case 1:
                if (animTicks == 0) {
                    animTicks++;
                    setAnimation(kind + 12);
                }
                if (animator.getFrame() == 10) {
                    // Resetting animTicks lets the next activate start the hit sequence again.
                    animTicks = 0;
                    phase = 0;
                    setAnimation(kind);
                }
                break;
        }
    }

    /**
     * Calling this again while phase 1 runs changes nothing.
     */
    public void activate() {
        phase = 1;
    }

    /**
     * Stamps value into width columns by height rows from the block's cell, so fillTiles(3, 4)
     * covers columns column to column + 2 and rows row to row + 3.
     */
    public void fillTiles(int width, int height) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                Level.blockMap[row + y][column + x] = value;
            }
        }
    }
}
