import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleTest extends GameHost {

    @BeforeClass
    public static void boot() {
        bootToTitle();
    }

    @Test
    public void menuCyclesThroughSevenEntries() {
        GameScreen.menuIndex = 0;
        press(LEFT);
        assertEquals(6, GameScreen.menuIndex);
        press(RIGHT);
        press(RIGHT);
        assertEquals(1, GameScreen.menuIndex);
    }
}
