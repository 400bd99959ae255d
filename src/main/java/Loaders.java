/**
 * Holds the one image loader that sprite parsing uses.
 */
public class Loaders {
    private static ImageLoader imageLoader = new ImageLoader();

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
}
