/*
 * Checks the title menu and the screens reached from it in the one booted game: menu wrapping,
 * help paging and text drawing, the music setting, pause and resume, a new story through role
 * select, stage select, and saved progress. The tests read and write GameScreen statics directly
 * and reach private fields through reflection. Each test ends on the title (state 1) so the next
 * one can use pickEntry.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleTest extends GameHost {

    @BeforeClass
    public static void boot() {
        bootToTitle();
    }

    @Test
    public void menuCyclesThroughSevenEntriesAndTheLabelRowFollows() {
        // Index 0 wraps left to 6, and two RIGHT presses go 6, 0, 1; the logo holds one 22-pixel
        // row per entry, 154 pixels in all.
        GameScreen.menuIndex = 0;
        press(LEFT);
        assertEquals(6, GameScreen.menuIndex);
        press(RIGHT);
        press(RIGHT);
        assertEquals(1, GameScreen.menuIndex);
        assertNotNull(Assets.splashLogo);
        assertEquals(7 * 22, Assets.splashLogo.getHeight());
    }

    @Test
    public void helpTurnsFourPagesBothWaysAndASoftKeyReturns() throws Exception {
        pickEntry(4);
        waitFor("help", () -> GameScreen.gameState == 2);
        // helpPage is private, so it is set and read through reflection.
        Field page = GameScreen.class.getDeclaredField("helpPage");
        page.setAccessible(true);
        page.setInt(screen, 0);
        // UP on page 0 wraps to 3; four DOWN presses go 0, 1, 2, 3, and one more wraps to 0.
        press(UP);
        assertEquals(3, page.getInt(screen));
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        assertEquals(3, page.getInt(screen));
        press(DOWN);
        assertEquals(0, page.getInt(screen));
        // the last page draws the text's last lines, 12 characters a line as the text breaks them
        String text = screen.helpText;
        Image shown = blank();
        screen.hud.drawWrappedText(text, 0, 0, 150, 100, 3, shown.getGraphics());
        Image expected = blank();
        for (int line = 0; line < 3; line++) {
            // Line n of the expected image is characters 216 + 12n up to 228 + 12n, cut at the
            // text's end, drawn 15 pixels apart: 216–228, 228–240, 240–252.
            String part = text.substring(216 + line * 12, Math.min(text.length(), 228 + line * 12));
            screen.bitmapFont.drawString(part, 0, line * 15, 0xFFFFFF, expected.getGraphics());
        }
        assertArrayEquals(pixels(expected), pixels(shown));
        // a character that the font lacks leaves its slot blank, and the rest still draws
        shown = blank();
        screen.bitmapFont.drawString("A\u4f60B", 0, 0, 0xFFFFFF, shown.getGraphics());
        expected = blank();
        screen.bitmapFont.drawString("A", 0, 0, 0xFFFFFF, expected.getGraphics());
        // B is expected at x 24, where it lands if the missing character keeps its slot.
        screen.bitmapFont.drawString("B", 24, 0, 0xFFFFFF, expected.getGraphics());
        assertArrayEquals(pixels(expected), pixels(shown));
        press(SOFT_RIGHT);
        waitFor("title", () -> GameScreen.gameState == 1);
    }

    /** A black image, as white text needs. */
    private static Image blank() {
        Image image = Image.createImage(150, 100);
        // A new mutable image is white and a new Graphics draws in black, so this fill turns the
        // image black.
        image.getGraphics().fillRect(0, 0, 150, 100);
        return image;
    }

    private static int[] pixels(Image image) {
        int[] rgb = new int[150 * 100];
        // With a scan length of 150, row y starts at offset y × 150.
        image.getRGB(rgb, 0, 150, 0, 0, 150, 100);
        return rgb;
    }

    @Test
    public void musicSettingTogglesAndGoesBack() {
        pickEntry(3);
        waitFor("music settings", () -> GameScreen.gameState == 5);
        boolean before = GameScreen.musicEnabled;
        press(FIRE);
        waitFor("music toggled", () -> GameScreen.musicEnabled != before);
        press(FIRE);
        waitFor("music toggled back", () -> GameScreen.musicEnabled == before);
        press(SOFT_RIGHT);
        waitFor("title", () -> GameScreen.gameState == 1);
    }

    @Test
    public void pauseShowsAndResumesWhereItWas() {
        waitFor("title", () -> GameScreen.gameState == 1);
        // the host pauses the MIDlet when its window is minimised
        MIDletBridge.getMIDletAccess(GameMIDlet.instance).pauseApp();
        // pauseApp moves the game to state 20; after hideNotify, SOFT_LEFT resumes to the title
        // where it was.
        assertEquals(20, GameScreen.gameState);
        screen.hideNotify();
        press(SOFT_LEFT);
        assertEquals(1, GameScreen.gameState);
    }

    @Test
    public void newStoryGoesThroughRoleSelectToStageOne() throws Exception {
        // With stageFlags[0] at 0, entry 1 goes straight to role select instead of the continue
        // prompt.
        GameScreen.stageFlags[0] = 0;
        GameScreen.musicEnabled = true;
        pickEntry(1); // stops all music
        waitFor("role select", () -> GameScreen.gameState == 6 && GameScreen.headState == 2);
        // Two RIGHT presses from role 0 give role 2, and LEFT goes back to role 1 before FIRE.
        press(RIGHT);
        press(RIGHT);
        assertEquals(2, GameScreen.roleIndex);
        press(LEFT);
        press(FIRE);
        waitFor("loading", () -> GameScreen.gameState == 9);
        closeStageMessage();
        assertEquals(1, GameScreen.stageNumber);
        assertEquals(1, GameScreen.stageMode);
        assertEquals(1, GameScreen.stageFlags[6]);
        // player is private in MusicPlayer; reflection reaches the Player so its state can be
        // compared with Player.STARTED.
        Field player = MusicPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        assertEquals("the background tune plays", Player.STARTED, ((Player) player.get(GameScreen.musicPlayer)).getState());
        returnToTitle();
    }

    @Test
    public void stageSelectStartsTheChosenStageAndSoftKeyGoesBack() {
        pickEntry(2);
        waitFor("role select", () -> GameScreen.gameState == 6 && GameScreen.headState == 2);
        press(FIRE);
        waitFor("stage dialog", () -> GameScreen.gameState == 7 && GameScreen.stageState == 2);
        GameScreen.stageCursor = 0;
        // Cursor 0 wraps left to 4; three RIGHT presses go 0, 1, 2, and FIRE there starts stage 7
        // in mode 2.
        press(LEFT);
        assertEquals(4, GameScreen.stageCursor);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        closeStageMessage();
        assertEquals(7, GameScreen.stageNumber);
        assertEquals(2, GameScreen.stageMode);
        returnToTitle();

        pickEntry(2);
        waitFor("role select", () -> GameScreen.gameState == 6 && GameScreen.headState == 2);
        press(FIRE);
        waitFor("stage dialog", () -> GameScreen.gameState == 7 && GameScreen.stageState == 2);
        press(SOFT_RIGHT);
        waitFor("title", () -> GameScreen.gameState == 1);
    }

    @Test
    public void savedStoryIsReadBackAndContinuesOrRestarts() {
        GameScreen.stageNumber = 5;
        GameScreen.stageFlags[6] = 2;
        // The progress is saved to the record store, the flags are cleared, and loading brings
        // stageFlags[0] back as 1.
        ImageLoader.saveProgress();
        // a new start reads the record store back
        screen.clearStageFlags();
        ImageLoader.loadProgress();
        assertEquals(1, GameScreen.stageFlags[0]);

        // With a save, entry 1 asks to continue (state 17); FIRE resumes stage 5 with role 2, the
        // value stored in stageFlags[6].
        pickEntry(1);
        waitFor("continue prompt", () -> GameScreen.gameState == 17);
        press(FIRE);
        closeStageMessage();
        assertEquals(5, GameScreen.stageNumber);
        assertEquals(2, GameScreen.roleIndex);
        returnToTitle();

        pickEntry(1);
        waitFor("continue prompt", () -> GameScreen.gameState == 17);
        // SOFT_RIGHT on the continue prompt opens the restart prompt (state 18), where SOFT_RIGHT
        // returns to the title and FIRE restarts.
        press(SOFT_RIGHT);
        waitFor("restart prompt", () -> GameScreen.gameState == 18);
        press(SOFT_RIGHT);
        waitFor("title", () -> GameScreen.gameState == 1);
        pickEntry(1);
        waitFor("continue prompt", () -> GameScreen.gameState == 17);
        press(SOFT_RIGHT);
        waitFor("restart prompt", () -> GameScreen.gameState == 18);
        GameScreen.stageMode = 2; // as a stage-select visit leaves it
        // Restarting resets the stage to 1 and the mode to 1 with no hero, but leaves
        // stageFlags[0] at 1.
        press(FIRE);
        waitFor("role select", () -> GameScreen.gameState == 6);
        assertEquals(1, GameScreen.stageNumber);
        assertEquals(1, GameScreen.stageMode);
        assertNull(GameScreen.hero);
        press(SOFT_RIGHT);
        waitFor("title", () -> GameScreen.gameState == 1);
        assertEquals(1, GameScreen.stageFlags[0]);
    }
}
