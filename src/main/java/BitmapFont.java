/*
 * Loads a bitmap font resource into a table keyed by character code, then draws text pixel by
 * pixel. load runs once from the constructor and reads a glyph count, a per-glyph byte size, and
 * then that many code and bitmap pairs. drawString steps a fixed glyph width per character and
 * passes each character to drawChar, which looks up the bitmap and plots each set bit as a single
 * pixel.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class BitmapFont {

    private Hashtable glyphs;
    private int[] rowBuffer;
    private int glyphBytes;
    private int glyphWidth;
    private int glyphHeight;
    private boolean cacheGlyphs;

    public BitmapFont(String path, boolean cache) {
        cacheGlyphs = cache;
        glyphs = new Hashtable();
        load(path);
    }

    private void load(String path) {
        InputStream is = getClass().getResourceAsStream(path);
        DataInputStream dis = new DataInputStream(is);
        try {
            int glyphCount = dis.readShort();
            glyphBytes = dis.readByte();
            // Width and height are both half the byte size, so 32 bytes give a 16 by 16 glyph,
            // which matches 16 rows of two bytes each.
            glyphWidth = glyphBytes / 2;
            glyphHeight = glyphBytes / 2;
            if (cacheGlyphs) {
                rowBuffer = new int[16 * glyphHeight];
            }
            for (int i = 0; i < glyphCount; i++) {
                // Codes are read as signed shorts, and drawChar casts each char to short the same
                // way so that lookups match.
                Short key = new Short(dis.readShort());
                byte[] glyphData = new byte[glyphBytes];
                dis.readFully(glyphData);
                glyphs.put(key, glyphData);
            }
            dis.close();
            is.close();
            is = null;
            dis = null;
        } catch (IOException e) {
        }
    }

    public void drawChar(char ch, int x, int y, int color, Graphics g) {
        byte[] glyphData = (byte[]) glyphs.get(new Short((short) ch));
        // a character that the font lacks is left blank
        if (glyphData == null) {
            return;
        }
        g.setColor(color);
        // each glyph row is two bytes, one bit per pixel, most significant bit first
        for (int row = 0; row < glyphHeight; row++) {
            for (int half = 0; half < 2; half++) {
                for (int bit = 0; bit < 8; bit++) {
                    // Example: row 3, half 1, bit 2 reads byte 7 with mask 32 and, if that bit is
                    // set, plots x + 10, y + 3.
                    if ((glyphData[((row << 1) + half)] & 128 >> bit) != 0) {
                        // half picks the left or right 8-pixel half of the row.
                        int px = x + (half << 3) + bit;
                        int py = y + row;
                        g.drawLine(px, py, px, py);
                    }
                }
            }
        }
    }

    public void drawString(String text, int x, int y, int color, Graphics g) {
        if (text == null) {
            return;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            drawChar(chars[i], x, y, color, g);
            // x advances even when a character has no glyph, so missing characters still take a
            // cell.
            x += getGlyphWidth();
        }
        chars = null;
    }

    public int getGlyphWidth() {
        return glyphWidth;
    }

    public int getGlyphHeight() {
        return glyphHeight;
    }
}
