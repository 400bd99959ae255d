import javax.microedition.lcdui.Image;

/**
 * Loads Image arrays by name, or from a path with column and row counts.
 */
public interface ImageLoader2 {
    public Image[] loadImages(String name, int count, int test, SpriteLoader loader);

    public Image[] loadImageGrid(String path, int columns, int rows, int test, int total, int total2, int count);
}
