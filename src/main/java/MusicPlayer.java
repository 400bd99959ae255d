/*
 * Plays one looping MIDI resource at a time through the Mobile Media API. playMusic closes the
 * current player, builds a new one, and records in musicOn whether that worked. play, setVolume,
 * stop and close do nothing while musicOn is false.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {

    private Player player;
    public boolean musicOn;

    public boolean createPlayer(String resourcePath, String mediaType) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resourcePath), mediaType);
            return true;
        } catch (IOException e) {
            return false;
        } catch (MediaException e) {
            return false;
        }
    }

    public void play() {
        if (musicOn) {
            try {
                // The loop count is set before start; -1 loops without end.
                player.setLoopCount(-1);
                player.realize();
                player.prefetch();
                player.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public void setVolume(int level) {
        if (musicOn && player != null) {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
        }
    }

    public void stop() {
        if (musicOn && player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
            }
        }
    }

    public void close() {
        if (musicOn && player != null) {
            player.close();
            player = null;
            musicOn = false;
        }
    }

    public void playMusic(String path) {
        close();
        System.gc();
        // musicOn doubles as the success flag, so after a failed load play and setVolume do
        // nothing.
        musicOn = createPlayer(path, "audio/midi");
        play();
        setVolume(50);
    }
}
