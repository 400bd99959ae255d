import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Loads images from the resources, keeps the story progress (GameScreen.stageFlags) in a record
 * store, and stops the music players.
 */
public class ImageLoader {

    public static Random random = new Random();

    private static final String STORE = "progress";

    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("load image(").append(name).append(") error.").toString());
            return null;
        }
    }

    /**
     * Loads Image arrays by name, or from a path with column and row counts.
     */
    public Image[] loadImages(String name, int count, int test, SpriteLoader loader) {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = loader.loadImage(name, i);
        }
        return images;
    }

    /**
     * Cuts the image into columns by rows cells and returns the first count of them, row by row.
     */
    public Image[] loadImageGrid(String path, int columns, int rows, int test, int total, int total2, int count) {
        Image source = loadImage(path);
        int cellWidth = source.getWidth() / columns;
        int cellHeight = source.getHeight() / rows;
        Image[] cells = new Image[count];
        for (int i = 0; i < count; i++) {
            cells[i] = Image.createImage(source, i % columns * cellWidth, i / columns * cellHeight, cellWidth, cellHeight, 0);
        }
        return cells;
    }

    /**
     * Saves the story: stageFlags[0] marks that a save exists, [5] holds the stage to continue
     * from and [6] the role.
     */
    public static void saveProgress() {
        GameScreen.stageFlags[0] = 1;
        GameScreen.stageFlags[5] = GameScreen.stageNumber;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bytes);
            for (int i = 0; i < GameScreen.stageFlags.length; i++) {
                dos.writeInt(GameScreen.stageFlags[i]);
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the saved progress back into GameScreen.stageFlags, if there is any.
     */
    public static void loadProgress() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < GameScreen.stageFlags.length; i++) {
                    GameScreen.stageFlags[i] = dis.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopPlayback() {
        GameScreen.musicPlayer.stop();
        GameScreen.sfxPlayer.stop();
    }
}
