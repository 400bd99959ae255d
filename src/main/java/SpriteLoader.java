/*
 * Subclasses load images by name and index. loadSprite parses named sprite data through
 * SpriteParser and returns null, after printing the name and stack trace, on any exception.
 */
import javax.microedition.lcdui.Image;

public abstract class SpriteLoader {
    public abstract Image loadImage(String name, int index);

    public SpriteData loadSprite(String name) {
        try {
            return SpriteParser.parse(name, false, Loaders.getImageLoader(), this);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("load sprite(").append(name).append(") data error.").toString());
            e.printStackTrace();
            return null;
        }
    }
}
