import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once in the headless MicroEmulator and presses keys on its GameScreen the way
 * the host does, through the display.
 */
public abstract class GameHost {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public interface Condition {
        boolean holds();
    }

    protected static GameScreen screen;

    /** Boots the game and answers the music question with no, up to the title menu. */
    protected static void bootToTitle() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet"});
        waitFor("music question", () -> GameScreen.gameState == 12);
        screen = (GameScreen) Display.getDisplay(GameMIDlet.instance).getCurrent();
        press(SOFT_RIGHT);
        waitFor("title", () -> GameScreen.gameState == 1);
        press(FIRE); // the first key on the title only ends its intro
    }

    protected static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
    }

    protected static void press(int key) {
        display().keyPressed(key);
        sleep(60);
        display().keyReleased(key);
        sleep(60);
    }

    /** Holds a key for the given number of ticks. */
    protected static void hold(int key, int ticks) {
        display().keyPressed(key);
        sleep(ticks * 50);
        display().keyReleased(key);
        sleep(60);
    }

    protected static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameScreen.gameState + ", message " + GameScreen.messagePhase
                        + ", paused " + GameScreen.gamePaused + ", education " + GameScreen.eduState + ", stage event " + GameScreen.stageEventState + ")");
            }
            sleep(20);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Picks a title menu entry with Enter. */
    protected static void pickEntry(int entry) {
        waitFor("title", () -> GameScreen.gameState == 1);
        GameScreen.menuIndex = entry;
        press(FIRE);
    }

    /** Waits until play runs with no dialog open. */
    protected static void waitForPlay() {
        waitFor("play", () -> GameScreen.gameState == 10 && GameScreen.messagePhase == -1 && !GameScreen.gamePaused);
    }

    /** Closes the stage message that opens a story stage. */
    protected static void closeStageMessage() {
        waitFor("stage message", () -> GameScreen.gameState == 10 && GameScreen.messagePhase == 1);
        press(FIRE);
        waitForPlay();
    }

    /** Leaves play through the item menu's return-to-title entry and its prompt. */
    protected static void returnToTitle() {
        waitForPlay();
        press(SOFT_LEFT);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("return prompt", () -> GameScreen.gameState == 19);
        press(FIRE);
        waitFor("title", () -> GameScreen.gameState == 1);
    }
}
