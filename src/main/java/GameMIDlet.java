/*
 * Lifecycle entry point: the first startApp builds the single GameScreen and restores saved
 * progress. Every startApp shows that screen, pauseApp hides it, and destroyApp stops both music
 * players.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it shows the one GameScreen.
 */
public class GameMIDlet extends MIDlet {

    public static GameMIDlet instance;

    private GameScreen screen;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after each resume, so this guard keeps the screen and the progress
        // load to the first call.
        if (screen == null) {
            screen = new GameScreen(this);
            ImageLoader.loadProgress();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
        screen.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        ImageLoader.stopPlayback();
    }

    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
