/*
 * Drives the title menu's exit entry twice through GameHost. On the confirm dialog (state 4), the
 * left soft key goes back to the title. The right soft key moves to state 99, and one more key
 * press ends the MIDlet, so the emulator's current MIDlet and its screen are no longer the game's.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHost {

    @BeforeClass
    public static void boot() {
        bootToTitle();
    }

    @Test
    public void exitAsksFirstThenShowsTheQuitScreenAndEnds() {
        pickEntry(6);
        waitFor("confirm", () -> GameScreen.gameState == 4);
        press(SOFT_LEFT);
        waitFor("title", () -> GameScreen.gameState == 1);
        pickEntry(6);
        waitFor("confirm", () -> GameScreen.gameState == 4);
        press(SOFT_RIGHT);
        // Checked straight after press returns, with no waitFor, so the change to 99 has to happen
        // within press's two 60 ms sleeps.
        assertEquals(99, GameScreen.gameState);
        display().keyPressed(SOFT_RIGHT); // the game ends on this key
        waitFor("the game ended", () -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
        assertNotSame(screen, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
    }
}
