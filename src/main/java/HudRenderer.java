/*
 * Draws HUD pieces: rows of a strip image, numbers from a digit strip, and text split into
 * fixed-width lines and pages with the game's bitmap font.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HudRenderer
{
  private GameScreen game;

  public HudRenderer(GameScreen game)
  {
    this.game = game;
  }

  /**
   * Strip image with rows 22 px tall in an 82 px window. Row 2 draws the image 44 px higher.
   */
  public void drawImageRow(Graphics g, Image img, int row, int x, int y)
  {
    g.setClip(x, y, 82, 22);
    g.drawImage(img, x, y - row * 22, Graphics.TOP | Graphics.LEFT);
  }

  public void drawNumber(Graphics g, int number, int x, int y) {
    // Digits are cut from the decimal string, so number must be zero or more, since a minus sign
    // would not parse as a digit.
    String str = number+"";
    String[] digits = new String[str.length()];
    for (int i = 0; i < digits.length; i++) {
      digits[i] = str.substring(i, i + 1);
    }
    for (int i = 0; i < digits.length; i++){
      drawDigit(g, Integer.parseInt(digits[i]), x + i * 9, y);
    }
  }

  public void drawDigit(Graphics g, int digit, int x, int y)
  {
    g.setClip(x, y, 8, 13);
    // The digit strip shifts left 8 px per digit value under an 8 by 13 clip, so digit 3 shows
    // columns 24 to 31.
    g.drawImage(Assets.digitImage, x - digit * 8, y, 0);
  }

  public boolean drawWrappedText(String text, int x, int y, int width, int height, int page, Graphics g)
  {
    int charWidth = this.game.fontCharWidth;
    int lineHeight = this.game.fontCharHeight + 3;
    int linesPerPage = height / lineHeight;
    int charsPerLine = width / charWidth;
    String[] lines = new String[linesPerPage];
    // True when the page's first character index lies past the end of text. Example: with 12 chars
    // per line, 3 lines and 30 chars, page 1 starts at 36 and returns false.
    if ((page + 1) * charsPerLine * linesPerPage - text.length() > charsPerLine * linesPerPage) {
      return false;
    }
    for (int i = 0; i < linesPerPage; i++) {
      // The line holding the last character runs to the end of text and ends the page early. On
      // page 0 of that example it is chars 24 to 29.
      if (i * charsPerLine + charsPerLine + page * linesPerPage * charsPerLine >= text.length()) {
        lines[i] = text.substring(i * charsPerLine + page * linesPerPage * charsPerLine, text.length());
        this.game.bitmapFont.drawString(lines[i], x, y + i * lineHeight, 16777215, g);
        return true;
      }
      lines[i] = text.substring(i * charsPerLine + page * linesPerPage * charsPerLine, i * charsPerLine + charsPerLine + page * linesPerPage * charsPerLine);

      this.game.bitmapFont.drawString(lines[i], x, y + i * lineHeight, 16777215, g);
    }
    return true;
  }
}
