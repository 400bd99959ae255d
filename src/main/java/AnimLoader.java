import javax.microedition.lcdui.Image;

/**
 * Sprite loader that takes each animation image from the resources.
 */
public class AnimLoader extends SpriteLoader {
    public Image loadImage(String name, int index) {
        return ImageLoader.loadImage(name);
    }
}
