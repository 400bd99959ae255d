/**
 * A placed bomb. kind holds Hero.weaponType, plus remote while its owner has remoteControl: kinds 0
 * and 2 explode after the fuse, 1 and 3 wait for key 1, and power kinds (2, 3) reach twice the
 * range. The flames go out in a cross and stop at walls, blocks and other bombs.
 */
public class Bomb extends GameObject {

    /** Ticks from placing to the explosion, 3 s at 20 ticks a second. */
    public static final int FUSE = 60;

    public int kind;
    public int progress = 0;
    public boolean detonated = false;
    private int range;
    private int column;
    private int row;
    private int kickX = 0;
    private int kickY = 0;

    public Bomb(SpriteData data, int x, int y, int range, Hero owner, int slot, int w, int h) {
        super(data, x, y);
        kind = Hero.weaponType | (owner.remoteControl ? 1 : 0);
        this.range = (kind & 2) != 0 ? range * 2 : range;
        column = x / w;
        row = y / h;
        setAnimation(kind);
    }

    public static Bomb bombAt(int col, int r, Bomb except) {
        for (int i = 0; i < GameScreen.bombs.length; i++) {
            Bomb bomb = GameScreen.bombs[i];
            if (bomb != null && bomb != except && bomb.column == col && bomb.row == r) {
                return bomb;
            }
        }
        return null;
    }

    /**
     * True when the tile holds an obstacle or a bomb other than except.
     */
    public static boolean taken(int col, int r, Bomb except) {
        return Level.blockMap[r][col] != 0 || bombAt(col, r, except) != null;
    }

    /**
     * True when the tile already holds a bomb or an obstacle, so this bomb can't be placed.
     */
    public boolean tryPlace() {
        return taken(column, row, this);
    }

    public void kick(int dx, int dy) {
        kickX = dx;
        kickY = dy;
    }

    public void update() {
        advance();
        progress++;
        if (kickX != 0 || kickY != 0) {
            // slides a tile at a time until the next tile is taken
            if (pixelX == column * Level.tileWidth && pixelY == row * Level.tileHeight) {
                if (taken(column + kickX, row + kickY, this)) {
                    kickX = 0;
                    kickY = 0;
                } else {
                    column += kickX;
                    row += kickY;
                }
            }
            pixelX += kickX * 4;
            pixelY += kickY * 4;
            sortY = pixelY;
        }
        if ((kind & 1) == 0 && progress >= FUSE) {
            detonate();
        }
    }

    public void detonate() {
        if (detonated) {
            return;
        }
        detonated = true;
        active = false;
        pixelX = column * Level.tileWidth;
        pixelY = row * Level.tileHeight;
        addFlame(column, row);
        spread(1, 0);
        spread(-1, 0);
        spread(0, 1);
        spread(0, -1);
    }

    private void spread(int dx, int dy) {
        for (int i = 1; i <= range; i++) {
            int col = column + dx * i;
            int r = row + dy * i;
            int cell = Level.blockMap[r][col];
            if (cell < 0) {
                return;
            }
            if (cell > 0) {
                ((BlockSprite) Level.levelSprites[cell - 1]).activate();
                return;
            }
            Bomb other = bombAt(col, r, this);
            if (other != null) {
                other.detonate();
                return;
            }
            if (Level.itemMap[r][col] != 0) {
                GameScreen.pickups[Level.itemMap[r][col] - 1].deactivate();
            }
            addFlame(col, r);
        }
    }

    private void addFlame(int col, int r) {
        for (int i = 0; i < Level.levelSprites.length; i++) {
            if (Level.levelSprites[i] == null) {
                Level.levelSprites[i] = new HeroSprite(Assets.bombData, col * Level.tileWidth, r * Level.tileHeight);
                return;
            }
        }
    }
}
