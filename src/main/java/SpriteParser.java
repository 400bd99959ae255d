import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads an .anu resource: six tables (sequences, frames, partIndex, parts, regions,
 * partPositions), each a short count and that many shorts, then a byte image count and one image
 * name per image index.
 */
public class SpriteParser {

    public static SpriteData parse(String path, boolean mirrored, ImageLoader imageLoader, SpriteLoader loader) throws IOException {
        DataInputStream dis = new DataInputStream(SpriteParser.class.getResourceAsStream(path));
        SpriteData data = new SpriteData(mirrored);
        data.sequences = readTable(dis);
        data.frames = readTable(dis);
        data.partIndex = readTable(dis);
        data.parts = readTable(dis);
        data.regions = readTable(dis);
        data.partPositions = readTable(dis);
        int imageCount = dis.readByte();
        for (int i = 0; i < imageCount; i++) {
            data.images.addElement(imageLoader.loadImages(dis.readUTF(), 1, 0, loader));
        }
        dis.close();
        return data;
    }

    private static short[] readTable(DataInputStream dis) throws IOException {
        short[] table = new short[dis.readShort()];
        for (int i = 0; i < table.length; i++) {
            table[i] = dis.readShort();
        }
        return table;
    }
}
