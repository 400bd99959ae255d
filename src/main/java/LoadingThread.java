/**
 * Loads, behind the loading screen, what the target screen (GameScreen.resumeState) draws and no
 * other screen loads: the title images, or the play images and the stage for
 * GameScreen.stageNumber. With music on, the background tune then starts.
 */
public class LoadingThread extends Thread {

    public boolean loaded = false;

    private int target;

    public void init() {
        target = GameScreen.resumeState;
        loaded = false;
    }

    public void run() {
        try {
            if (target == 10) {
                loadPlay();
            } else {
                Assets.splashLogo = ImageLoader.loadImage("menu/logo.png");
                Assets.pauseTop = ImageLoader.loadImage("ui/pauseTop.png");
                Assets.pauseBottom = ImageLoader.loadImage("ui/pauseBottom.png");
            }
            if (GameScreen.musicEnabled) {
                GameScreen.musicPlayer.playMusic("/midi/background.mid");
            }
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPlay() throws Exception {
        Assets.hudBackImage = ImageLoader.loadImage("hud.png");
        Assets.iconImage = ImageLoader.loadImage("icon.png");
        for (int i = 0; i < Assets.roleIcons.length; i++) {
            Assets.roleIcons[i] = ImageLoader.loadImage("role" + i + ".png");
        }
        Assets.digitImage = ImageLoader.loadImage("digits.png");
        Assets.panelImage = ImageLoader.loadImage("panel.png");
        Assets.barImage = ImageLoader.loadImage("bar.png");
        Assets.tileImage = ImageLoader.loadImage("tile.png");
        GameScreen.menuBackground = ImageLoader.loadImage("ui/menuRow.png");
        Assets.introAnim = new AnimSprite(GameScreen.resLoader.loadSprite("/intro.anu"), 0, 0);
        Assets.introTextAnim = new AnimSprite(GameScreen.resLoader.loadSprite("/introText.anu"), 0, 0);
        Assets.bombData = GameScreen.resLoader.loadSprite("/bomb.anu");
        Assets.pickupSpriteData = GameScreen.resLoader.loadSprite("/pickup.anu");
        // a fresh field
        for (int i = 0; i < GameScreen.bombs.length; i++) {
            GameScreen.bombs[i] = null;
        }
        for (int i = 0; i < GameScreen.pickups.length; i++) {
            GameScreen.pickups[i] = null;
        }
        for (int i = 0; i < GameScreen.units.length; i++) {
            GameScreen.units[i] = null;
        }
        GameScreen.boss = null;
        Level level = new Level(GameScreen.stageNumber);
        GameScreen.stageObjects = level;
        if (GameScreen.hero == null) {
            GameScreen.hero = new Hero(GameScreen.resLoader.loadSprite("/hero/hero" + GameScreen.roleIndex + ".anu"), level.startX, level.startY, true);
        }
        GameScreen.hero.moveToStart(level.startX, level.startY);
        GameScreen.resetScroll();
        GameScreen.countdownSeconds = 90;
        GameScreen.firstFrameFlag = 0;
        GameScreen.sceneCounter = 0;
        GameScreen.deadUnitCount = 0;
        GameScreen.dialogOpen = false;
        // a dialog left on the way here (role or stage select) leaves play locked
        GameScreen.unlockGame();
    }

    /**
     * Forgets the stage and the hero, so the next play load starts anew.
     */
    public static void reset() {
        GameScreen.stageObjects = null;
        GameScreen.hero = null;
    }
}
