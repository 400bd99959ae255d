/*
 * Plays stages of the one booted game through GameHost key presses and through direct writes to
 * GameScreen, Hero and Level statics. It covers walking, bombs, flames, blocks, pickups, the
 * clock, lives, bosses, stage clear in each mode, the shop, the item menu and the special skill.
 * Most tests begin with startStage, which closes leftover dialogs, loads a stage by mode and
 * number, closes any opening message and freezes every unit so positions stay predictable. The
 * tests share the game's static state, so each leaves it in play or on the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest extends GameHost {

    @BeforeClass
    public static void boot() {
        bootToTitle();
    }

    /** Loads a stage the way the menus do, closes its message and holds the units still. */
    private static Hero startStage(int mode, int stage) {
        // Up to 20 FIRE presses close a message or education panel that an earlier test left open;
        // the cap stops the loop if a dialog never closes.
        for (int i = 0; i < 20 && (GameScreen.messagePhase != -1 || GameScreen.eduState != 0); i++) {
            press(FIRE);
        }
        loadStage(mode, stage);
        waitFor("stage", () -> GameScreen.gameState == 10);
        // Gives the new stage time to open its message, if it has one, before messagePhase is
        // read.
        sleep(300);
        if (GameScreen.messagePhase != -1) {
            // As in closeStageMessage, FIRE is sent only once the message has reached phase 1.
            waitFor("message", () -> GameScreen.messagePhase == 1);
            press(FIRE);
        }
        waitForPlay();
        // Slots in units can be null, for example after a unit has died, so each one is checked
        // before it is frozen.
        for (int i = 0; i < GameScreen.units.length; i++) {
            if (GameScreen.units[i] != null) {
                GameScreen.units[i].freeze();
            }
        }
        return GameScreen.hero;
    }

    /** Waits until the hero has reached the tile it walks to. */
    private static void settle() {
        Hero hero = GameScreen.hero;
        int x;
        int y;
        do {
            x = hero.pixelX;
            y = hero.pixelY;
            sleep(200);
        } while (x != hero.pixelX || y != hero.pixelY);
    }

    private static void putHeroAt(int column, int row) {
        // Tiles are 16 pixels, so column 2, row 3 is pixel (32, 48).
        GameScreen.hero.moveToStart(column * 16, row * 16);
    }

    /** A free tile beside the given one. */
    private static int[] freeBeside(int column, int row) {
        // The sides are tried left, right, up, then down, and the first whose blockMap entry is 0
        // is returned; blockMap is indexed row first, then column.
        int[][] sides = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        for (int[] side : sides) {
            if (Level.blockMap[row + side[1]][column + side[0]] == 0) {
                return new int[] {column + side[0], row + side[1]};
            }
        }
        throw new AssertionError("no free tile beside " + column + "," + row);
    }

    private static int flamesAt(int column, int row) {
        int count = 0;
        for (int i = 0; i < Level.levelSprites.length; i++) {
            GameObject sprite = Level.levelSprites[i];
            // A flame counts when it is a HeroSprite in levelSprites whose pixel position is
            // exactly the tile's corner.
            if (sprite instanceof HeroSprite && sprite.pixelX == column * 16 && sprite.pixelY == row * 16) {
                count++;
            }
        }
        return count;
    }

    private static void killUnits() {
        for (int i = 0; i < GameScreen.units.length; i++) {
            if (GameScreen.units[i] != null) {
                // A blast hit on every living unit clears the stage's units, which the stage-clear
                // tests rely on.
                GameScreen.units[i].onBlastHit();
            }
        }
    }

    @Test
    public void tutorialShowsItsTargetAndTheHud() {
        // Forces the title state so pickEntry's wait passes at once; entry 0 then starts the
        // tutorial, which the asserts show as stage -1 with role 1.
        GameScreen.changeState(1, 1);
        GameScreen.sceneCounter = 1; // as an earlier tutorial leaves it
        pickEntry(0);
        waitFor("target message", () -> GameScreen.gameState == 10 && GameScreen.messagePhase == 1);
        assertEquals(-1, GameScreen.stageNumber);
        assertEquals(1, GameScreen.roleIndex);
        assertEquals(Assets.targetDialog, GameScreen.messageText);
        assertTrue(GameScreen.gamePaused);
        press(FIRE);
        waitForPlay();
        assertNotNull(GameScreen.stageObjects);
        assertNotNull(Assets.hudBackImage);
        assertEquals(3, GameScreen.hero.getLives());
        // Only a lower bound is checked, because the clock keeps running while the test waits.
        assertTrue(GameScreen.countdownSeconds > 85);
    }

    @Test
    public void storyStageOpensWithItsScheduleMessage() {
        // With role 2 and stage 4, the expected text is stageSchedule[2][3]: the table is indexed
        // by role, then by stage number minus one.
        GameScreen.roleIndex = 2;
        loadStage(1, 4);
        waitFor("message", () -> GameScreen.gameState == 10 && GameScreen.messagePhase == 1);
        assertEquals(Assets.stageSchedule[2][3], GameScreen.messageText);
        // SOFT_RIGHT closes the message as well as FIRE.
        press(SOFT_RIGHT);
        waitForPlay();
    }

    /** Loads a stage for a new hero through the loading screen, as the menus do. */
    private static void loadStage(int mode, int stage) {
        GameScreen.stageMode = mode;
        GameScreen.stageNumber = stage;
        // stageMode 0 is the tutorial, 1 is story and 2 is stage select, as this test and
        // TitleTest assert; hero is cleared before changeState starts the load.
        GameScreen.hero = null;
        GameScreen.changeState(10, 1);
    }

    @Test
    public void heroWalksAndStopsAtWallsBlocksAndBombs() {
        Hero hero = startStage(0, -1);
        // stage -1: the hero starts at column 1, row 3; a block stands at column 5
        hold(RIGHT, 40);
        // Forty ticks of 50 ms is two seconds, enough to walk from column 1 until the block at
        // column 5 stops the hero at column 4, pixel 64.
        settle();
        assertEquals(4 * 16, hero.pixelX);
        // UP at column 4 leaves pixelY at 48, so the tile above is not walkable.
        press(UP);
        settle();
        assertEquals(3 * 16, hero.pixelY);
        // The bomb is laid at column 4; after the hero steps left to column 3, RIGHT cannot take
        // it back onto the bomb's tile.
        press(FIRE);
        press(LEFT);
        settle();
        assertEquals(3 * 16, hero.pixelX);
        press(RIGHT);
        settle();
        assertEquals("a bomb stops the hero", 3 * 16, hero.pixelX);
    }

    @Test
    public void bombsNeedAFreeTileAndStayWithinAmmo() {
        Hero hero = startStage(0, -1);
        // Fire-proof lets the hero stand in its own flames while its bombs go off.
        hero.enableFireProof();
        press(FIRE);
        press(FIRE);
        assertNotNull(GameScreen.bombs[0]);
        assertNull("one bomb a tile", GameScreen.bombs[1]);
        // Moving down puts the hero on a free tile, so an empty bombs[1] after the next FIRE comes
        // from the limit and not from the tile.
        press(DOWN);
        settle();
        press(FIRE);
        assertNull("bombLimit is 1", GameScreen.bombs[1]);
        // addBombs(1) raises the limit to two, and the same FIRE then fills slot 1.
        hero.addBombs(1);
        press(FIRE);
        assertNotNull(GameScreen.bombs[1]);
        waitFor("explosions", () -> GameScreen.bombs[0] == null && GameScreen.bombs[1] == null);

        // with kick, walking into a bomb sends it sliding until the block at column 5 stops it
        hero.enableBombKick();
        // Remote bombs wait for key 1, as remoteBombsWaitForKeyOne shows, so the kicked bomb
        // cannot go off while it slides.
        hero.enableRemoteControl();
        putHeroAt(2, 3);
        press(FIRE);
        Bomb kicked = GameScreen.bombs[0];
        // Back at column 1, RIGHT walks the hero into the bomb at column 2; the bomb slides until
        // it stops at column 4, pixel 64, beside the block.
        putHeroAt(1, 3);
        press(RIGHT);
        sleep(1000);
        assertEquals(4 * 16, kicked.pixelX);
        // a key held for more than one tick walks the hero on after the bomb
        assertTrue("the hero stays behind the bomb", hero.pixelX < kicked.pixelX);
    }

    @Test
    public void flamesBreakABlockShowItsPickupAndSetOffBombs() {
        Hero hero = startStage(0, -1);
        hero.enableFireProof();
        BlockSprite block = null;
        // The search wants a kind-6 block that hides a pickup and has a free tile left of the tile
        // below its origin; for a block at pixel (96, 32), that tile is column 5, row 3.
        for (int i = 0; i < Level.levelSprites.length && block == null; i++) {
            if (Level.levelSprites[i] instanceof BlockSprite && ((BlockSprite) Level.levelSprites[i]).kind == 6
                    && ((BlockSprite) Level.levelSprites[i]).hiddenPickup > 0 && Level.blockMap[Level.levelSprites[i].pixelY / 16 + 1][Level.levelSprites[i].pixelX / 16 - 1] == 0) {
                block = (BlockSprite) Level.levelSprites[i];
            }
        }
        // the block marks the tile below its origin; the hero stands left of that tile
        int column = block.pixelX / 16 - 1;
        int row = block.pixelY / 16 + 1;
        putHeroAt(column, row);
        press(FIRE);
        Bomb first = GameScreen.bombs[0];
        // detonated turns true when the bomb explodes; the flames then reach the hero's tile but
        // stop before column + 2.
        waitFor("flames", () -> first.detonated);
        assertTrue(flamesAt(column, row) > 0);
        assertEquals("flames stop at the block", 0, flamesAt(column + 2, row));
        BlockSprite hit = block;
        waitFor("block broken", () -> !hit.isAlive());
        assertEquals("fire-proof", 3, hero.getLives());
        // The block's marked tile, column + 1, is free in blockMap once the block breaks.
        assertEquals(0, Level.blockMap[row][column + 1]);
        PickupSprite pickup = GameScreen.pickups[0];
        assertNotNull(pickup);
        // hiddenPickup holds the effect plus one, so a value of 3 gives a pickup with effectType
        // 2; the search skips blocks whose value is 0.
        assertEquals(block.hiddenPickup - 1, pickup.effectType);
        waitFor("flames out", () -> flamesAt(column, row) == 0);

        // a remote bomb waits until another bomb's flames reach it
        hero.addBombs(1);
        hero.enableRemoteControl();
        putHeroAt(1, 4);
        press(FIRE);
        Bomb remote = GameScreen.bombs[0];
        assertEquals(1, remote.kind);
        // With remote control off, the bomb at (1, 3) is a timed one, and its flame reaches the
        // remote bomb one tile below at (1, 4).
        hero.remoteControl = false;
        putHeroAt(1, 3);
        press(FIRE);
        waitFor("chain", () -> remote.detonated);
        // A progress below FUSE + 5 shows the remote bomb went off with the chain, within five
        // ticks past the fuse length.
        assertTrue(remote.progress < Bomb.FUSE + 5);
    }

    @Test
    public void clockCountsDownAndTimeUpCostsALife() {
        Hero hero = startStage(0, -1);
        int lives = hero.getLives();
        int start = GameScreen.countdownSeconds;
        waitFor("a second", () -> GameScreen.countdownSeconds < start);
        // With one second left, the next clock tick runs out the time.
        GameScreen.countdownSeconds = 1;
        hero.onBlastHit(); // the grace after this hit does not spare the time-up
        waitFor("time up", () -> GameScreen.countdownSeconds == 0);
        sleep(200);
        // Two lives are gone: one for the blast hit and one for the time-up.
        assertEquals(lives - 2, hero.getLives());
    }

    @Test
    public void unitsWalkDieInFlamesAndHurtOnTouch() {
        Hero hero = startStage(1, 1);
        Hero unit = GameScreen.units[0];
        unit.freeze();
        int x = unit.pixelX;
        int y = unit.pixelY;
        sleep(300);
        assertEquals("a frozen unit stays", x, unit.pixelX);
        // the other unit walks once it thaws
        Hero walker = GameScreen.units[1];
        int startX = walker.pixelX;
        int startY = walker.pixelY;
        // Ticking the unit by hand 260 times runs it past its freeze without waiting for the game
        // loop.
        for (int i = 0; i < 260; i++) {
            walker.tick();
        }
        assertTrue(walker.pixelX != startX || walker.pixelY != startY);

        int lives = hero.getLives();
        press(RIGHT);
        settle();
        // Placing the frozen unit on the hero's tile costs one life and sends the hero back to its
        // start at pixel 16 across.
        unit.moveToStart(hero.pixelX, hero.pixelY);
        waitFor("touch", () -> hero.getLives() == lives - 1);
        assertEquals("back at the start", 16, hero.pixelX);
        unit.moveToStart(x, y);

        int score = GameScreen.targetScore;
        hero.enableFireProof();
        // The hero lays a bomb beside the unit; fire-proof keeps the hero alive, and the unit's
        // slot in units becomes null when it burns.
        int[] beside = freeBeside(unit.column, unit.row);
        putHeroAt(beside[0], beside[1]);
        press(FIRE);
        waitFor("unit burnt", () -> GameScreen.units[0] == null);
        // The second blast hit on a dead unit must not add its 100 points again.
        unit.onBlastHit(); // as a second flame under it in the same tick
        assertEquals(score + 100, GameScreen.targetScore);
    }

    @Test
    public void noLifeLeftShowsRevivePrompt() {
        Hero hero = startStage(1, 2);
        // lives is static, so setting it to 1 makes the next hit the last.
        Hero.lives = 1;
        hero.onBlastHit();
        waitFor("revive prompt", () -> GameScreen.gameState == 16);
        // FIRE on the revive prompt (state 16) returns to play with three lives.
        press(FIRE);
        waitFor("play", () -> GameScreen.gameState == 10);
        assertEquals(3, hero.getLives());

        Hero.lives = 1;
        sleep(2200); // past the grace after the last hit
        hero.onTimeUp();
        waitFor("revive prompt", () -> GameScreen.gameState == 16);
        // SOFT_RIGHT declines: the game goes back to the title, drops the hero and resets the
        // static lives to 3.
        press(SOFT_RIGHT);
        waitFor("title", () -> GameScreen.gameState == 1);
        assertNull(GameScreen.hero);
        assertEquals(3, Hero.lives);
    }

    @Test
    public void bossStageClearsOnlyOnceTheBossIsBeaten() {
        startStage(1, 3);
        assertNotNull(GameScreen.boss);
        killUnits(); // three units: the score counter chases a gap of 300 down to 10
        // Once the counter has caught up with the units' points, stageEventState is still 0, so
        // the stage does not end while the boss lives.
        waitFor("the counter reaches the score", () -> GameScreen.score == GameScreen.targetScore);
        assertEquals(0, GameScreen.stageEventState);
        for (int i = 0; i < 30; i++) {
            // Thirty single points of damage beat the boss, and the game moves on to stage 4.
            GameScreen.boss.damage(1);
        }
        waitFor("next stage", () -> GameScreen.stageNumber == 4);
        assertEquals(4, GameScreen.stageFlags[5]);
        assertEquals("stage 3 cleared", 1, GameScreen.stageFlags[7]);
    }

    @Test
    public void stageClearFollowsTheMode() {
        // In mode 0, clearing stage -1 leads to stage 0, and clearing stage 0 ends at the title.
        startStage(0, -1);
        killUnits();
        waitFor("stage 0", () -> GameScreen.stageNumber == 0 && GameScreen.gameState == 10);
        waitForPlay();
        killUnits();
        waitFor("title", () -> GameScreen.gameState == 1);

        // Story stage 17 with its boss beaten shows the victory screen (state 15); FIRE then leads
        // to the title with no hero.
        startStage(1, 17);
        killUnits();
        GameScreen.boss.damage(30);
        waitFor("victory", () -> GameScreen.gameState == 15);
        assertEquals(1, GameScreen.stageFlags[5]);
        press(FIRE);
        waitFor("title", () -> GameScreen.gameState == 1);
        assertNull(GameScreen.hero);

        // In mode 2, beating stage 12 moves to stage 13 but opens the stage dialog (state 7)
        // instead of playing on.
        startStage(2, 12);
        killUnits();
        GameScreen.boss.damage(30);
        waitFor("stage 13", () -> GameScreen.stageNumber == 13);
        waitFor("stage dialog", () -> GameScreen.gameState == 7);
        press(SOFT_RIGHT);
        waitFor("title", () -> GameScreen.gameState == 1);
    }

    @Test
    public void eachPickupDoesWhatItsEffectNames() {
        Hero hero = startStage(0, -1);
        // Clearing eduShown makes the first pickup of every effect open its education panel.
        for (int i = 0; i < GameScreen.eduShown.length; i++) {
            GameScreen.eduShown[i] = 0;
        }
        int[] before = {hero.bombLimit, hero.flameRange, hero.speedLevel};
        for (int effect = 0; effect <= 10; effect++) {
            int score = GameScreen.targetScore;
            int lives = hero.getLives();
            // A pickup placed on the hero's tile is collected, and the panel that opens has
            // eduIndex equal to the effect.
            GameScreen.pickups[0] = new PickupSprite(Assets.pickupSpriteData, hero.pixelX, hero.pixelY, effect, 1);
            int type = effect;
            waitFor("education panel " + effect, () -> GameScreen.eduState == 2 && GameScreen.eduIndex == type);
            press(FIRE);
            waitFor("panel closed", () -> GameScreen.eduState == 0);
            // Effect 6 stops the units: after one tick the x reading holds through 20 more ticks.
            if (effect == 6) {
                GameScreen.units[0].tick();
                int x = GameScreen.units[0].pixelX;
                for (int i = 0; i < 20; i++) {
                    GameScreen.units[0].tick();
                }
                assertEquals(x, GameScreen.units[0].pixelX);
            }
            if (effect == 9) {
                assertEquals(lives + 1, hero.getLives());
            }
            // Effect 10 adds 50 points and then shows the finishing message, which needs one more
            // FIRE.
            if (effect == 10) {
                assertEquals(score + 50, GameScreen.targetScore);
                waitFor("finishing message", () -> GameScreen.messagePhase == 1);
                assertEquals(Assets.eduFinishText, GameScreen.messageText);
                press(FIRE);
            }
        }
        // Effects 0 to 10, one pickup each, raised bombLimit, flameRange and speedLevel by one and
        // turned on remote control and the shield.
        assertEquals(before[0] + 1, hero.bombLimit);
        assertEquals(before[1] + 1, hero.flameRange);
        assertEquals(before[2] + 1, hero.speedLevel);
        assertTrue(hero.remoteControl && hero.shieldOn);
        // ten pickups filled the bar, which in the tutorial asks for the skill: a direction key
        // only says so, then the bar is emptied again
        waitForPlay();
        int x = hero.pixelX;
        press(RIGHT);
        waitFor("blocked message", () -> GameScreen.messagePhase == 1);
        assertEquals(Assets.blockedDialog, GameScreen.messageText);
        press(FIRE);
        waitForPlay();
        settle();
        assertEquals(x, hero.pixelX);
        hero.energyPercent = 0;
        GameScreen.dialogOpen = false;

        // wall pass and bomb pass: the hero walks through the block at column 5 and over a bomb
        waitForPlay();
        // Wall pass: RIGHT from column 4 enters the block's tile at pixel 80.
        putHeroAt(4, 3);
        press(RIGHT);
        settle();
        assertEquals(5 * 16, hero.pixelX);
        press(LEFT);
        settle();
        // The bomb is laid at column 4; LEFT goes to column 3, and RIGHT then walks back onto the
        // bomb, ending at pixel 64.
        press(FIRE);
        assertNotNull(GameScreen.bombs[0]);
        press(LEFT);
        settle();
        press(RIGHT);
        settle();
        assertEquals("bomb pass", 4 * 16, hero.pixelX);
        // a second pickup of a type opens no panel
        GameScreen.pickups[0] = new PickupSprite(Assets.pickupSpriteData, hero.pixelX, hero.pixelY, 0, 1);
        // Effect 0 is picked up a second time: the slot empties and eduState stays 0.
        waitFor("collected", () -> GameScreen.pickups[0] == null);
        assertEquals(0, GameScreen.eduState);
    }

    @Test
    public void remoteBombsWaitForKeyOneAndPowerBombsReachTwice() {
        Hero hero = startStage(1, 2);
        hero.enableFireProof();
        // applySkillA makes the next bomb a remote one, kind 1.
        hero.applySkillA();
        putHeroAt(1, 4);
        press(FIRE);
        Bomb remote = GameScreen.bombs[0];
        assertEquals(1, remote.kind);
        // The fuse length in 50 ms ticks plus half a second passes without an explosion, while key
        // 1 sets the bomb off at once.
        sleep(Bomb.FUSE * 50 + 500);
        assertFalse(remote.detonated);
        press('1');
        assertTrue(remote.detonated);
        waitFor("flames out", () -> flamesAt(1, 4) == 0);

        // a column with four free tiles: range 1 doubled reaches two of them
        int column = 1;
        int row = 3;
        // The scan walks down from row 3 and, past row 13, on to the next column until four tiles
        // in a column are all 0; if column 1 rows 3 to 6 are free, it stops at once.
        while (Level.blockMap[row][column] != 0 || Level.blockMap[row + 1][column] != 0 || Level.blockMap[row + 2][column] != 0
                || Level.blockMap[row + 3][column] != 0) {
            if (++row > 13) {
                row = 3;
                column++;
            }
        }
        // With weapon type 2 and range 1, the flame reaches row + 2 but not row + 3.
        Hero.weaponType = 2;
        putHeroAt(column, row);
        press(FIRE);
        Bomb power = GameScreen.bombs[0];
        waitFor("power flames", () -> power.detonated);
        assertEquals(1, flamesAt(column, row + 2));
        assertEquals(0, flamesAt(column, row + 3));
    }

    @Test
    public void shopSellsWithEnoughScoreOnly() {
        Hero hero = startStage(1, 1);
        // 2000 is less than the first item's price: FIRE starts a purchase, purchaseResult stays
        // 0, and LEFT cancels it.
        GameScreen.score = GameScreen.targetScore = 2000;
        press(SOFT_RIGHT);
        waitFor("shop", () -> GameScreen.gameState == 11 && GameScreen.mainDialogState == 2);
        press(FIRE);
        assertTrue(GameScreen.purchaseBusy);
        assertEquals(0, GameScreen.purchaseResult);
        press(LEFT);
        assertFalse(GameScreen.purchaseBusy);

        GameScreen.score = GameScreen.targetScore = 13000;
        press(FIRE);
        // Result 2 means bought: the weapon costs 3000, leaving 13000 − 3000 = 10000.
        assertEquals(2, GameScreen.purchaseResult);
        assertEquals(1, Hero.weaponType);
        assertEquals(10000, GameScreen.score);
        // The first FIRE dismisses the result and the second tries to buy the weapon again, which
        // gives result 1.
        press(FIRE);
        press(FIRE);
        assertEquals("already owned", 1, GameScreen.purchaseResult);
        // FIRE closes that answer, and UP moves to the extra life, which costs the remaining
        // 10000.
        press(FIRE);
        press(UP);
        int lives = hero.getLives();
        press(FIRE);
        assertEquals(2, GameScreen.purchaseResult);
        assertEquals(lives + 1, hero.getLives());
        assertEquals(0, GameScreen.score);
        press(FIRE);
        press(SOFT_RIGHT);
        waitFor("play", () -> GameScreen.gameState == 10);
    }

    @Test
    public void itemMenuContinuesTogglesMusicAndAsksBeforeTheTitle() {
        startStage(1, 1);
        // SOFT_LEFT opens the item menu; its first entry continues play and unpauses.
        press(SOFT_LEFT);
        assertTrue(GameScreen.itemMenuOpen);
        press(FIRE);
        assertFalse(GameScreen.itemMenuOpen);
        assertFalse(GameScreen.gamePaused);

        press(SOFT_LEFT);
        // DOWN selects the music entry, and each FIRE flips musicEnabled while the menu stays
        // open.
        press(DOWN);
        boolean music = GameScreen.musicEnabled;
        press(FIRE);
        waitFor("music toggled", () -> GameScreen.musicEnabled != music);
        press(FIRE);
        waitFor("music toggled back", () -> GameScreen.musicEnabled == music);
        // Two more DOWN presses reach the return-to-title entry; SOFT_RIGHT on its prompt (state
        // 19) goes back to play.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor("return prompt", () -> GameScreen.gameState == 19);
        press(SOFT_RIGHT);
        waitFor("play", () -> GameScreen.gameState == 10 && !GameScreen.gamePaused);
    }

    @Test
    public void specialSkillNeedsAFullBarAndStrikesTheHerosBand() {
        Hero hero = startStage(1, 1);
        // At 99 percent, key 3 does nothing and transitionState stays 0.
        hero.energyPercent = 99;
        press('3');
        assertEquals(0, GameScreen.transitionState);

        // role 0 strikes the six rows under its effect, drawn from 45 px above the hero's centre:
        // rows 5 to 10 for a hero at row 8
        GameScreen.roleIndex = 0;
        putHeroAt(1, 8);
        // Both units are at column 13; unit 0 is at row 10, inside the band, and unit 1 is at row
        // 4, outside it.
        GameScreen.units[0].moveToStart(13 * 16, 10 * 16);
        GameScreen.units[1].moveToStart(13 * 16, 4 * 16);
        hero.energyPercent = 100;
        press('3');
        // transitionState stays above 0 while the skill plays and returns to 0 when it is done,
        // with the bar emptied.
        assertTrue(GameScreen.transitionState > 0);
        waitFor("skill done", () -> GameScreen.transitionState == 0);
        assertEquals(0, hero.energyPercent);
        assertNotNull("row 4 is outside the band", GameScreen.units[1]);
        // The struck unit is waited for briefly before its slot is checked.
        sleep(200);
        assertNull("row 10 is inside the band", GameScreen.units[0]);
    }
}
