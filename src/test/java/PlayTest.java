import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest extends GameHost {

    @BeforeClass
    public static void boot() {
        bootToTitle();
    }

    /** Starts the tutorial stage from the title and closes its target message. */
    private static void startTutorial() {
        GameScreen.menuIndex = 0;
        press(FIRE);
        waitFor("tutorial", () -> GameScreen.gameState == 10 && GameScreen.messagePhase == 1);
        press(FIRE);
        waitFor("message closed", () -> GameScreen.messagePhase == -1 && !GameScreen.gamePaused);
    }

    @Test
    public void heroWalksAndBombExplodes() {
        startTutorial();
        Hero hero = GameScreen.hero;
        System.out.println("hero " + hero.pixelX + "," + hero.pixelY + " lives " + Hero.skillLevel);
        hold(DOWN, 10);
        System.out.println("hero " + hero.pixelX + "," + hero.pixelY + " lives " + Hero.skillLevel);
        press(FIRE);
        System.out.println("bomb " + GameScreen.bombs[0]);
        hold(UP, 10);
        hold(RIGHT, 10);
        System.out.println("hero " + hero.pixelX + "," + hero.pixelY + " lives " + Hero.skillLevel);
        sleep(3500);
        System.out.println("hero " + hero.pixelX + "," + hero.pixelY + " lives " + Hero.skillLevel);
    }
}
