import javax.microedition.lcdui.Graphics;

/**
 * Screen effect drawn over the sprites of the play screen.
 */
public interface Effect {
    public void draw(Graphics g);
}
