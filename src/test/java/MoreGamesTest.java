/*
 * Checks that the more-games title entry ends the MIDlet and passes the more-games address to the
 * platform. A MicroEmulator message listener appends every message text to one shared buffer, and
 * the test searches that buffer for the address.
 */
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest extends GameHost {

    private static final StringBuffer requests = new StringBuffer();

    @BeforeClass
    public static void boot() {
        bootToTitle();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requests.append(text);
            }
        });
    }

    @Test
    public void moreGamesOpensTheAddressAndEnds() {
        // The entry is set directly and only keyPressed is sent, rather than pickEntry, which
        // would also send a release through press.
        GameScreen.menuIndex = 5;
        display().keyPressed(FIRE); // the game ends on this key
        waitFor("the game ended", () -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
        waitFor("platform request", () -> requests.indexOf("http://portal.example/more-games") >= 0);
        assertTrue(requests.length() > 0);
    }
}
