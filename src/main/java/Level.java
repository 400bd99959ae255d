/*
 * Builds a stage from its layout resource and publishes it through static maps that Bomb, Hero and
 * Boss read. The constructor reads the whole resource into bytes, replaces the maps, reads one
 * byte per grid cell, then reads the block list with readInt. Units and the boss go straight into
 * GameScreen, and LoadingThread clears those before creating a Level. draw() paints only the floor
 * and the walls.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The stage field of 16 px tiles. blockMap marks obstacles: -1 a wall, a block its index in
 * levelSprites + 1. The layout resource /stage/N.txt holds ROWS grid lines ('#' wall, 'H' hero
 * start, 'U' unit, 'B' boss, anything else floor), then a block count and, per block, its kind,
 * column, row and hidden pickup (-1 for none).
 */
public class Level {

    public static final int COLUMNS = 15;
    public static final int ROWS = 20;
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    /**
     * Indexed [row][col]: 0 floor, -1 wall, or block index + 1.
     */
    public static int[][] blockMap = new int[ROWS][COLUMNS];
    /**
     * Holds a pickup index + 1; Bomb reads it to find the entry in GameScreen.pickups.
     */
    public static int[][] itemMap = new int[ROWS][COLUMNS];
    /**
     * Blocks fill slots 0 to blockCount - 1, and Bomb puts each flame in the first null slot.
     */
    public static GameObject[] levelSprites = new GameObject[150];

    public int startX;
    public int startY;
    private byte[] layout;
    /**
     * One cursor runs through the grid bytes and then through the numbers after them.
     */
    private int readPos;

    public Level(int stage) throws IOException {
        // New arrays for each stage, so blocks, flames and items from an earlier stage are gone.
        blockMap = new int[ROWS][COLUMNS];
        itemMap = new int[ROWS][COLUMNS];
        levelSprites = new GameObject[150];
        InputStream is = getClass().getResourceAsStream("/stage/" + stage + ".txt");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = is.read(); b != -1; b = is.read()) {
            bytes.write(b);
        }
        is.close();
        layout = bytes.toByteArray();
        SpriteData unitData = GameScreen.resLoader.loadSprite("/unit.anu");
        int unitCount = 0;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                // Each cell takes exactly one byte, so each grid line must have COLUMNS characters
                // before its line end.
                switch (layout[readPos++]) {
                    case '#':
                        blockMap[row][col] = -1;
                        break;
                    case 'H':
                        startX = col * tileWidth;
                        startY = row * tileHeight;
                        break;
                    case 'U':
                        GameScreen.units[unitCount++] = new Hero(unitData, col * tileWidth, row * tileHeight, false);
                        break;
                    case 'B':
                        GameScreen.boss = new Boss(GameScreen.resLoader.loadSprite("/boss.anu"), col * tileWidth, row * tileHeight);
                        break;
                }
            }
            // skips the line end
            while (layout[readPos] == '\r' || layout[readPos] == '\n') {
                readPos++;
            }
        }
        // Block art follows BlockSprite's stage ranges: 1-3, 4-6, 7-9 and below 1, 10-12, 13 up.
        int range = stage < 1 ? 2 : Math.min(4, (stage - 1) / 3);
        SpriteData blockData = GameScreen.resLoader.loadSprite("/block/block" + range + ".anu");
        int blockCount = readInt();
        for (int i = 0; i < blockCount; i++) {
            int kind = readInt();
            int x = readInt() * tileWidth;
            int y = readInt() * tileHeight;
            // i + 1 follows the blockMap rule that a block is its levelSprites index + 1.
            BlockSprite block = new BlockSprite(blockData, x, y, kind, i + 1);
            int pickup = readInt();
            if (pickup >= 0) {
                block.setHiddenPickup(pickup);
            }
            levelSprites[i] = block;
        }
    }

    private int readInt() {
        // Any byte that is not a digit or a minus sign is skipped, so numbers may be separated by
        // spaces, line ends or punctuation; "-1" reads as -1, the value for no pickup.
        while (layout[readPos] != '-' && (layout[readPos] < '0' || layout[readPos] > '9')) {
            readPos++;
        }
        int sign = 1;
        if (layout[readPos] == '-') {
            sign = -1;
            readPos++;
        }
        int value = 0;
        while (readPos < layout.length && layout[readPos] >= '0' && layout[readPos] <= '9') {
            value = value * 10 + layout[readPos++] - '0';
        }
        return sign * value;
    }

    /**
     * Draws the floor and the walls; blocks are sprites of their own.
     */
    public void draw(Graphics g) {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(0x6b8e4e);
        // The whole field is filled in the floor colour, shifted by the scroll, before the walls
        // are drawn.
        g.fillRect(-GameScreen.scrollX, -GameScreen.scrollY, COLUMNS * tileWidth, ROWS * tileHeight);
        g.setColor(0x555555);
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                if (blockMap[row][col] == -1) {
                    g.fillRect(col * tileWidth - GameScreen.scrollX, row * tileHeight - GameScreen.scrollY, tileWidth, tileHeight);
                }
            }
        }
    }
}
