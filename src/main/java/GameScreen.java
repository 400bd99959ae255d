/*
 * Runs the whole game on one full-screen canvas: a loop on its own thread calls updateGame, asks
 * for a repaint and sleeps 50 ms, while paint and keyPressed each switch on the static gameState
 * to draw or handle input for the current screen. Nearly all state is static and shared by these
 * three paths. changeState moves between screens, either at once with mode 0 or with mode 1
 * through the loading screen (state 9), which waits on a LoadingThread before entering
 * resumeState. Each pop-up dialog keeps its own phase counter (opening animation, shown, closing
 * animation, idle), locks play through gamePaused while up and unlocks it when closed. During play
 * (state 10) updateGame ticks units, bombs, pickups, level sprites, boss and hero, and paint draws
 * them depth-sorted under the HUD and overlays.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * paint and the key and pointer callbacks are called by the platform, while updateGame runs on
 * gameThread, so both sides read and write the same static fields. The screen numbers held in
 * gameState are the case labels shared by paint, updateGame and keyPressed.
 */
public class GameScreen extends Canvas implements Runnable {

	/**
	 * Post-incremented on every update tick in state 10 while stageNumber is -1; the goal message
	 * is queued only on the tick that finds it at 0.
	 */
	public static int sceneCounter = 0;
	/**
	 * Twenty effect slots, drawn in state 10 after the sprites and before the HUD; null slots are
	 * skipped.
	 */
	public static Effect[] effects = new Effect[20];
	/**
	 * While set, keyPressed in unpaused play accepts only key 3, and acts on it only with full
	 * energy; it is cleared when that key starts the skill sequence.
	 */
	static public boolean dialogOpen = false;

	/** 场景滚动坐标x */
	public static int scrollX;

	/** 场景滚动坐标Y */
	public static int scrollY;

	/** 屏幕宽度 */
	public static int screenWidth = 240;

	/** 屏幕高度 */
	public static int screenHeight = 320;

	public static int tickOffset = 0;

	public static int bottomBarHeight = 48;

	/** 当前游戏场景对象 */
	public static Level stageObjects;

	/**
	 * Owner MIDlet; the quit screen (state 99) calls its exitGame.
	 */
	public GameMIDlet midlet;

	/** 按键编码 */
	public int keyCode = 0;

	/** 帧开始时间 */
	private long frameStartTime = 0L;

	private long lastFrameTime = 0L;

	/** 游戏角色编号 */
	public static int roleIndex = 0;

	public static int selectedItemA = 0;

	public static int selectedItemB = 0;

	public static int defaultPower = 50;

	public static int defaultEnergy = 100;

	/** 游戏线程 */
	public Thread gameThread;

	/**
	 * Twelve progress slots. As used here: slot 0 picks between a new game (0) and the continue
	 * prompt (1) from the title menu, slots 5 and 6 hold the stage and role the continue prompt
	 * restores, slots 7 to 10 are set after stages 3, 6, 9 and 12 in mode 1, and slot 11 after
	 * stage 17.
	 */
	public static int[] stageFlags = new int[12];

	private int idleTickA = 0;

	private int idleTickB = 0;

	/**
	 * Set to the new stage number each time a mode 1 stage is cleared and the next one begins.
	 */
	public static int savedStage = 0;

	/**
	 * State entered when the loading screen (state 9) finishes; written by changeState with mode
	 * 1.
	 */
	public static int resumeState = 0;

	/** 上一个游戏状态 */
	public static int previousState = 0;

	/**
	 * Current screen. The constructor replaces this 10 with -1, so the first paint builds the HUD
	 * renderer before any other screen draws.
	 */
	public static int gameState = 10;

	private int idleTickC = 0;

	/** 主菜单光标位置 */
	public static int menuIndex = 0;

	/**
	 * Created and started by changeState with mode 1, polled through its loaded flag by updateGame
	 * in state 9, and dropped once loading ends.
	 */
	private static LoadingThread loadingThread;

	public static int spareIndex = 0;

	public static boolean frameLocked = false;

	/**
	 * Counts update ticks on the loading screen; the screen is left only after at least 10 ticks,
	 * about half a second at the 50 ms loop, even if loading finished sooner.
	 */
	private int loadTicks = 0;

	/**
	 * Counts update ticks and wraps to 0 at 100, so it stays within 0 to 99.
	 */
	public static int globalFrame = 0;

	/**
	 * Glyph width and height are read once from this font right after it loads.
	 */
	public BitmapFont bitmapFont;

	public int fontCharWidth;

	public int fontCharHeight;

	/** 帮助文本页码 */
	private int helpPage = 0;

	/** 暂停前的游戏状态 */
	private int savedState = 0;

	/**
	 * Seven enemy slots, ticked in state 10 and emptied when a unit is no longer alive; the stage
	 * ends once all seven slots are empty and no active boss remains.
	 */
	public static Hero[] units = new Hero[7];

	public static Boss boss = null;

	/**
	 * Set by each dialog while it is open and by the skill sequence. While set, updateGame skips
	 * all object updates in state 10, and keyPressed sends keys to the item menu or the message
	 * handling instead of play.
	 */
	public static boolean gamePaused = false;

	public static boolean firstStage = true;

	public static boolean stageCleared = false;

	/**
	 * Help-screen bob: bobOffset gains 2 on ticks where bobTicks % bobPeriod is 0 and loses 2
	 * where it is 3, so with a period of 5 it alternates between 0 and 2.
	 */
	private int bobOffset = 0;

	private int bobTicks = 0;

	private int bobPeriod = 5;

	/** 游戏帮助文本 */
	String helpText = "\u3000\u3000\u6309\u3000\u952e\u3000\u63a7\u3000\u5236\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uff12\u3001\uff14\u3001\uff16\u3001\uff18\u3001\u5bfc\u822a\u952e\uff1a\u79fb\u52a8\u89d2\u8272\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uff15\u952e\u548c\u5bfc\u822a\u786e\u8ba4\u952e\uff1a\u3000\u3000\u3000\u653e\u7f6e\u70b8\u5f39\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u5de6\u8f6f\u952e\uff1a\u7cfb\u7edf\u83dc\u5355\u3000\u3000\u3000\u3000\u53f3\u8f6f\u952e\uff1a\u9053\u5177\u5546\u5e97\u3000\u3000\u3000\u3000\uff11\u952e\uff1a\u5f15\u7206\u9065\u63a7\u70b8\u5f39\uff0f\u9065\u63a7\u5a01\u529b\u70b8\u5f39\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uff13\u952e\uff1a\u4f7f\u7528\u79d8\u6280\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u5173\u3000\u4e8e\u3000\u3000\u3000\u3000\u3000\u7248\u672c\uff1a\uff11\uff0e\uff10\u3000\u3000\u3000\u3000\u3000\u3000\u84dd\u6d77\u793a\u4f8b\u4e92\u52a8\u5a31\u4e50\u5f00\u53d1\u56e2\u961f\u5ba2\u670d\u7535\u8bdd\uff1a\u3000\u3000\u3000\u3000\u3000\u3000\u3000\uff10\uff10\uff10\u2014\uff11\uff12\uff13\uff14\uff15\uff16\uff17\uff18\u5ba2\u670d\uff25\uff4d\uff41\uff49\uff4c\uff1a\u3000\u3000\u3000\u3000\uff53\uff55\uff50\uff50\uff4f\uff52\uff54\u3000\u3000\uff20\uff53\uff54\uff55\uff44\uff49\uff4f\uff0e\uff45\uff58\uff41\uff4d\uff50\uff4c\uff45\u3000\u3000\u3000";

	public boolean showHint = true;

	/**
	 * The player, read by the HUD, key handling, the skill sequence and stage-end code during
	 * play. It is set to null while the role dialog opens, after the mode 0 run ends, and when
	 * leaving the victory or return-to-title screens.
	 */
	public static Hero hero;

	/**
	 * 18 slots cap the bombs on the field, whatever hero.bombLimit allows.
	 */
	public static Bomb[] bombs = new Bomb[18];

	/**
	 * Shown score. drawScore moves it toward targetScore once per paint, and the shop spends from
	 * it.
	 */
	public static int score = 0;

	/**
	 * Score the display is heading toward; addScore caps it at 999999, the largest value that fits
	 * the six digits drawScore draws.
	 */
	public static int targetScore = 0;

	/**
	 * Stage timer in seconds. tickCountdown lowers it by one every 26 update ticks and calls
	 * hero.onTimeUp when it reaches 0.
	 */
	public static int countdownSeconds = 90;

	public int stepValue = 1;

	public static boolean musicEnabled = false;

	/**
	 * The title menu acts on selections only when this is set; drawSplash sets it after 45 paints,
	 * and any key press sets it at once.
	 */
	public static boolean introDone = false;

	/**
	 * Chooses what follows a cleared stage in updateStageEvents: 0 is set by the first title-menu
	 * item (starting at stage -1), 1 by a new or continued game, and 2 by the third item, which
	 * goes through stage selection.
	 */
	public static int stageMode = 1;

	/**
	 * Current stage: -1 for the first title-menu item's run, otherwise numbered from 1. State 10
	 * indexes the stage message table with stageNumber - 1 for stages 1 to 17.
	 */
	public static int stageNumber = 0;

	/**
	 * Draw list for state 10. Both 200-slot arrays are cleared and rebuilt on every paint by
	 * sortSpritesForDraw.
	 */
	public static GameObject[] activeSprites = new GameObject[200];

	public static GameObject[] sortedSprites = new GameObject[200];

	/**
	 * Skill sequence phase run by drawStagePhase: 1 plays the intro animation, 2 the text
	 * animation over the hero's band, 3 applies hits to units, 0 idle.
	 */
	public static int transitionState = 0;

	public static byte[] eduShown = new byte[11];

	/**
	 * Fifteen pickup slots; pickups in state 0 are depth-sorted with the other sprites, the rest
	 * are drawn above the HUD.
	 */
	public static PickupSprite[] pickups = new PickupSprite[15];

	public GameObject hoverSprite = null;

	/**
	 * Built on the first paint (state -1), not in the constructor, so drawing code that uses hud
	 * is reached only after that paint.
	 */
	public HudRenderer hud = null;

	/** 背景音乐播放器 */
	public static MusicPlayer musicPlayer;

	/** 音效播放器 */
	public static MusicPlayer sfxPlayer;

	/**
	 * Shared loader for every .anu sprite except the splash, which has its own loader so it can be
	 * dropped once the splash ends.
	 */
	public static AnimLoader resLoader = new AnimLoader();

	/**
	 * Shine animation phase: 1 requested, 2 playing until frame 7, 0 idle.
	 */
	public static byte uiAnimState = 0;

	public AnimSprite shineAnim = null;

	public static AnimSprite tempAnim = null;

	/**
	 * Open flag for the in-play item menu. The game is paused while it is set, so menu keys arrive
	 * only through the paused branch of keyPressed.
	 */
	public static boolean itemMenuOpen = false;

	/** 弹框背景图 */
	public static Image menuBackground = null;

	/** 光标位置 */
	int menuCursor = 0;

	/** 弹出菜单布局Y坐标 */
	int menuY = 222;

	/**
	 * Shop row 0 to 2, wrapping in both directions; also sets the row of the cursor image in the
	 * shop dialog.
	 */
	public static int shopCursor = 0;

	/**
	 * Shop dialog phase: 1 opening animation, 2 shown, 3 closing animation, 0 idle. openMainDialog
	 * starts it only from 0.
	 */
	public static int mainDialogState = 0;

	/**
	 * Post-incremented on every paint in state 10; the stage message is queued only on the paint
	 * that finds it at 0.
	 */
	public static int firstFrameFlag = 0;

	/**
	 * Counts title-screen paints and is held at 45 once it gets there.
	 */
	public static int splashCounter = 0;

	public boolean debugFlag = false;

	private int spareLimit = 15;

	private int spareTick = 0;

	/** 主对话框动画 */
	public static AnimSprite mainDialog = null;

	public static Image edTextImage;

	public static Image edPicImage;

	public static Image eduImage;

	/**
	 * Which tutorial page is shown; it picks both the text entry and the image file
	 * edu/<index>.png.
	 */
	public static byte eduIndex = 0;

	/**
	 * Education dialog phase: 1 opening, 2 shown, 3 closing, 0 idle. keyPressed moves it from 2 to
	 * 3.
	 */
	public static byte eduState = 0;

	/**
	 * Role dialog phase: 1 opening, 2 shown, 3 closing, 0 idle.
	 */
	public static int headState = 0;

	public static AnimSprite stageDialog = null;

	/**
	 * Counts calls to beginStageEntry, which paint makes on every frame of state 7; only the call
	 * that finds it at 0 opens the stage dialog. It is reset when the dialog closes or is left.
	 */
	public static int stageEntryCount = 0;

	/**
	 * Stage dialog phase: 1 opening, 2 shown, 3 closing, 0 idle.
	 */
	public static int stageState = 0;

	public static Image stageTxtImage = null;

	public static Image stagePicImage = null;

	public static Image stageNameImage = null;

	public static Image mapImage = null;

	/**
	 * Stage-group cursor 0 to 4; it picks a cell of the stage strips and becomes stage cursor * 3
	 * + 1 on confirm.
	 */
	public static int stageCursor = 0;

	/**
	 * Hand-image offset shared by the role and stage dialogs; each advances it on every frame it
	 * is shown.
	 */
	public static int sideAnimOffset = 0;

	public static Image stageInfoImage = null;

	public static AnimSprite dialogBox = null;

	/**
	 * Base sequence of the message box: 0, 1 or 2 for screen heights 240, 208 or 176. Other
	 * heights keep the previous value, 0 at start. The open, shown and close sequences are base,
	 * base + 3 and base + 6.
	 */
	private static int dialogVariant = 0;

	/**
	 * Message box phase: -1 idle, 0 opening, 1 shown, 2 closing. Requests made while it is not -1
	 * are ignored, not queued.
	 */
	public static int messagePhase = -1;

	/**
	 * 0 shows messageLines one entry at a time, stepped by messageIndex; 1 shows messageText until
	 * a key closes the box.
	 */
	public static int messageMode = 0;

	public int messageIndex = 0;

	public static String[] messageLines = null;

	static String messageText = null;

	/**
	 * 0 means the current skill phase still has to set up its animation; it goes to 1 after setup
	 * and back to 0 when the phase ends.
	 */
	public int phaseStep = 0;

	/**
	 * First tile row or column of the band the skill hits. It is computed in phase 2 and read in
	 * phase 3.
	 */
	public int bandTile = 0;

	AnimSprite splashAnim;

	AnimLoader splashLoader = new AnimLoader();

	byte unusedByte = 0;

	int tempTick = 0;

	/**
	 * Lets drawHeadScene open the role dialog once per visit to state 6; changeState clears it on
	 * entering state 6, and the role dialog clears it on close.
	 */
	public static int menuInitFlag = 0;

	/**
	 * What follows the role dialog: 0 goes on to play through the loading screen, 1 goes to stage
	 * selection.
	 */
	public static int headAfterMode = 0;

	public boolean paintLock = false;

	/** 背景滚动Y坐标 */
	int bgY0 = -64;

	/** 背景滚动Y坐标 */
	int bgY1 = 0;

	/** 背景滚动Y坐标 */
	int bgY2 = 64;

	/** 背景滚动Y坐标 */
	int bgY3 = 128;

	/** 背景滚动Y坐标 */
	int bgY4 = 192;

	/** 背景滚动Y坐标 */
	int bgY5 = 256;

	private int idleTickD = 0;

	/**
	 * While set, the shop shows the result panel, and the next nonzero key only clears it.
	 */
	public static boolean purchaseBusy = false;

	/**
	 * Index into Assets.purchaseTexts for the result panel.
	 */
	public static int purchaseResult = 0;

	/** 已消灭的单位数 */
	public static int deadUnitCount = 0;

	/**
	 * Stage-end phase: 0 waits for every unit slot to be empty, 1 plays fireworks, 2 moves to the
	 * next stage or screen.
	 */
	public static int stageEventState = 0;

	public int frameMark = 0;

	/**
	 * Fireworks sprite for stage-end phase 1. It is drawn last in state 10 and dropped in phase 2.
	 */
	public AnimSprite fireworks = null;

	int auxTick = 0;

	int auxLimit = 10;

	int auxPhase = 0;

	/**
	 * Minutes and seconds for drawClock, taken from countdownSeconds before it is lowered, so the
	 * clock shows the value from the start of the tick.
	 */
	private int minutesLeft = 0;

	private int secondsLeft = 0;

	/**
	 * Counts ticks between countdown steps.
	 */
	private int tickDivider = 0;

	/**
	 * Loads images, font, players and the splash sprite, then starts the game thread last, so
	 * updateGame and paint only ever see a set-up screen.
	 */
	public GameScreen(GameMIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		// Scroll starts at the screen size; resetScroll sets it to 0 when a stage ends.
		scrollX = screenWidth;
		scrollY = screenHeight;
		// Every flag is set to 1 here, but clearStageFlags below zeroes all twelve, so the screen
		// starts with every flag at 0.
		for (int idx = 0; idx < stageFlags.length; idx++) {
			stageFlags[idx] = 1;
		}
		Assets.backgroundImage = ImageLoader.loadImage("colourfulgame.png");
		Assets.quitImage = ImageLoader.loadImage("quitApp.png");
		bitmapFont = new BitmapFont("/font.dat", true);
		fontCharWidth = bitmapFont.getGlyphWidth();
		fontCharHeight = bitmapFont.getGlyphHeight();
		gameThread = new Thread(this);
		clearStageFlags();
		musicPlayer = new MusicPlayer();
		sfxPlayer = new MusicPlayer();
		// Places the item menu so its last row sits 38 px above the bottom, with rows 20 px apart.
		// With four items on a 320-px screen: 320 - 38 - 60 = 222.
		menuY = screenHeight - 38 - 20 * (Assets.menuItems.length - 1);
		// -1 makes the first paint create hud and then switch to state 0.
		gameState = -1;
		SpriteData data = splashLoader.loadSprite("/game.anu");
		splashAnim = new AnimSprite(data, 0, 0);
		// Centres the splash as a 176 by 210 px sprite. Subtraction binds tighter than the shift,
		// so on 240 by 320 this gives (32, 55).
		splashAnim.setPosition(screenWidth - 176 >> 1, screenHeight - 210 >> 1);
		gameThread.start();
	}

	/**
	 * Zeroes all twelve progress slots.
	 */
	public void clearStageFlags() {
		for (int idx = 0; idx < stageFlags.length; idx++) {
			stageFlags[idx] = 0;
		}
	}

	/**
	 * Only clears gamePaused; each dialog resets its own phase field in its close code.
	 */
	public static void unlockGame() {
		gamePaused = false;
	}

	public static void lockGame() {
		gamePaused = true;
	}

	/**
	 * Called at stage end, before the next stage or screen is entered.
	 */
	public static void resetScroll() {
		scrollX = 0;
		scrollY = 0;
	}

	/**
	 * Draws the top HUD: background, score, lives, timer and item icons, and the shield, remote
	 * and weapon icons.
	 */
	public void drawStatusBar(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(Assets.hudBackImage, 0, 0, 0);
		drawScore(graphics);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// Two icon frames at x 200 and 219; when on, the shield and remote icons are drawn over
		// them at 201 and 220.
		for (int idx = 0; idx < 2; idx++) {
			graphics.drawImage(Assets.iconImage, 181 + 19 * idx + 19, 24, 0);
		}
		// Role icon, then the lives count as one digit at (30, 3).
		graphics.drawImage(Assets.roleIcons[roleIndex], 5, 5, 0);
		hud.drawDigit(graphics, hero.getLives(), 30, 3);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// The ui/N.png images are loaded on the first call, with slot 0 as the already-loaded
		// test. They stay loaded for the other HUD and dialog code that draws them.
		if (Assets.uiImages[0] == null) {
			for (int idx = 0; idx < Assets.uiImages.length; idx++) {
				Assets.uiImages[idx] = ImageLoader.loadImage(new StringBuffer().append("ui/").append(idx).append(".png").toString());
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(Assets.uiImages[0], 68, 25, 0);
		graphics.drawImage(Assets.uiImages[1], 94, 25, 0);
		if (hero.shieldOn) {
			graphics.drawImage(Assets.uiImages[2], 201, 25, 0);
		}
		if (hero.remoteControl) {
			graphics.drawImage(Assets.uiImages[3], 220, 25, 0);
		}
		// Weapon icon at uiImages index weaponType + 4, so type 0 uses slot 4 and type 3 slot 7.
		graphics.drawImage(Assets.uiImages[Hero.weaponType + 4], 42, 25, 0);
	}

	/**
	 * 开始界面闪光动画
	 */
	public static void startUiShine() {
		uiAnimState = 1;
	}

	/**
	 * 绘制界面闪光动画
	 */
	public void drawUiShine(Graphics graphics) {
		// Called on every paint in state 10; it does nothing while uiAnimState is 0.
		switch (uiAnimState) {
			case 1:
				if (shineAnim == null) {
					SpriteData data = resLoader.loadSprite("/ui/UI-shine.anu");
					// Built once and kept; each later shine reuses the sprite and restarts
					// sequence 0.
					shineAnim = new AnimSprite(data, 2, 3);
				}
				shineAnim.setSequence(0);
				uiAnimState = 2;
				break;

			case 2:
				shineAnim.draw(graphics);
				// Frame 7 is taken as the last frame of the shine.
				if (shineAnim.getFrame() == 7) uiAnimState = 0;
				break;
		}
	}

	/**
	 * 绘制底部状态栏
	 */
	public void drawBottomPanel(Graphics graphics) {
		// Draws the bottom panel centred on the bottom edge, the energy bar, the bomb, flame and
		// speed digits, and two corner images.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(Assets.panelImage, screenWidth - Assets.panelImage.getWidth() >> 1, screenHeight - Assets.panelImage.getHeight(), 0);
		// The clip width shows the bar in proportion to energy: a 150-px bar at 40% shows 150 * 40
		// / 100 = 60 px. Integer division rounds down.
		graphics.setClip((screenWidth - Assets.panelImage.getWidth() >> 1) + 13, screenHeight - Assets.panelImage.getHeight() + 5, Assets.barImage.getWidth() * hero.energyPercent / 100, screenHeight);
		graphics.drawImage(Assets.barImage, (screenWidth - Assets.panelImage.getWidth() >> 1) + 13, screenHeight - Assets.panelImage.getHeight() + 5, 0);
		hud.drawDigit(graphics, hero.bombLimit, 59, 28);
		hud.drawDigit(graphics, hero.flameRange, 85, 28);
		// Speed is shown as speedLevel - 1, so level 1 shows 0.
		hud.drawDigit(graphics, hero.speedLevel - 1, 111, 28);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(Assets.uiImages[8], 4, (screenHeight - Assets.uiImages[8].getHeight()) - 1, 0);
		graphics.drawImage(Assets.uiImages[9], (screenWidth - Assets.uiImages[9].getWidth()) - 4, (screenHeight - Assets.uiImages[9].getHeight()) - 1, 0);
		if (hero.energyPercent == 100) {
			// At full energy the bar is covered each frame with a random colour: nextInt() % 255
			// lies in -254..254, so abs + 1 gives 1 to 255 per channel.
			graphics.setColor(Math.abs(ImageLoader.random.nextInt() % 255) + 1, Math.abs(ImageLoader.random.nextInt() % 255) + 1, Math.abs(ImageLoader.random.nextInt() % 255) + 1);
			graphics.fillRect((screenWidth - Assets.panelImage.getWidth() >> 1) + 13, screenHeight - Assets.panelImage.getHeight() + 5, 150, 5);
		}
	}

	/**
	 * Opens only while play is not paused, so it cannot stack over another dialog or the skill
	 * sequence; opening pauses play.
	 */
	public void showItemMenu() {
		if (!gamePaused) {
			itemMenuOpen = true;
			menuCursor = 0;
			gamePaused = true;
		}
	}

	/** 隐藏菜单项 */
	public void hideItemMenu() {
		// Unpauses without checking whether anything else had paused play.
		itemMenuOpen = false;
		menuCursor = 0;
		gamePaused = false;
	}

	/**
	 * Drawn near the end of state 10's paint, over the play field and HUD. The cursor image sits
	 * at x 69 beside the row under menuCursor, and rows run 20 px apart from menuY.
	 */
	public void drawItemMenu(Graphics graphics) {
		if (itemMenuOpen) {
			graphics.drawImage(Assets.uiImages[14], 69, menuY + menuCursor * 20, 0);
			for (int idx = 0; idx < Assets.menuItems.length; idx++) {
				graphics.drawImage(menuBackground, 0, menuY + idx * 20, 0);
				hud.drawWrappedText(Assets.menuItems[idx], 2, menuY + idx * 20 + 2, 67, 19, 0, graphics);
			}
			// Row 1 gets one of two labels picked by musicEnabled, matching the item that toggles
			// music.
			hud.drawWrappedText(musicEnabled ? "\u5f00" : "\u5173", 35, menuY + 20 + 2, 50, 50, 0, graphics);
		}
	}

	/**
	 * Starts at row 0 each time; it is ignored while the dialog is already in any phase.
	 */
	public static void openMainDialog() {
		if (mainDialogState == 0) {
			mainDialogState = 1;
			shopCursor = 0;
		}
	}

	public void drawMainDialog(Graphics graphics) {
		// Called on every paint in state 11, with mainDialogState as the phase.
		switch (mainDialogState) {
			case 1:
				// Created on first use; lockGame runs on every frame of the opening.
				ensureMainDialog();
				lockGame();
				if (Assets.headNameImage == null) {
					Assets.headNameImage = ImageLoader.loadImage("headName.png");
				}
				mainDialog.draw(graphics);
				// Once the opening sequence ends, sequence 1 holds the open dialog.
				if (mainDialog.isFinished()) {
					mainDialog.setSequence(1);
					mainDialogState = 2;
				}
				break;

			case 2:
				mainDialog.draw(graphics);
				Assets.update();
				graphics.drawImage(Assets.headFrame, mainDialog.getX() + 15, mainDialog.getY() + 10, 0);
				graphics.setClip(mainDialog.getX() + 18, mainDialog.getY() + 32, 61, 61);
				// The portrait image is a strip of 61-px cells. Shifting it left by roleIndex * 61
				// inside a 61-px clip shows one cell; for example, role 2 shifts it by 122.
				graphics.drawImage(Assets.headPortrait, mainDialog.getX() + 18 - roleIndex * 61, mainDialog.getY() + 32, 0);
				graphics.setClip(mainDialog.getX() + 16, mainDialog.getY() + 82, 68, 18);
				// The name image uses 68-px cells, selected the same way.
				graphics.drawImage(Assets.headNameImage, mainDialog.getX() + 16 - roleIndex * 68, mainDialog.getY() + 82, 0);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawImage(Assets.headBadge, mainDialog.getX() + 95, mainDialog.getY() + 17, 0);
				graphics.drawImage(Assets.uiImages[4], (mainDialog.getX() + 99) + 5, mainDialog.getY() + 30, 0);
				graphics.drawImage(Assets.uiImages[0], (mainDialog.getX() + 99) + 5, mainDialog.getY() + 48, 0);
				graphics.drawImage(Assets.uiImages[1], (mainDialog.getX() + 99) + 5, mainDialog.getY() + 66, 0);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				hud.drawDigit(graphics, hero.bombLimit, (mainDialog.getX() + 151) - 5, mainDialog.getY() + 30);
				hud.drawDigit(graphics, hero.flameRange, (mainDialog.getX() + 151) - 5, mainDialog.getY() + 48);
				hud.drawDigit(graphics, hero.speedLevel - 1, (mainDialog.getX() + 151) - 5, mainDialog.getY() + 66);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				for (int idx = 0; idx < 3; idx++) {
					graphics.drawImage(Assets.slotFrame, mainDialog.getX() + 18, mainDialog.getY() + 107 + idx * 25, 0);
					graphics.drawImage(Assets.slotPanel, mainDialog.getX() + 43, mainDialog.getY() + 107 + idx * 25, 0);
				}
				graphics.drawImage(Assets.uiImages[5], mainDialog.getX() + 22, mainDialog.getY() + 111, 0);
				graphics.drawImage(Assets.uiImages[6], mainDialog.getX() + 22, mainDialog.getY() + 136, 0);
				graphics.drawImage(Assets.uiImages[10], mainDialog.getX() + 22, mainDialog.getY() + 161, 0);
				bitmapFont.drawString(Assets.labelTexts[0], mainDialog.getX() + 51, mainDialog.getY() + 113, 0, graphics);
				bitmapFont.drawString(Assets.labelTexts[1], mainDialog.getX() + 51, mainDialog.getY() + 138, 0, graphics);
				bitmapFont.drawString(Assets.labelTexts[2], mainDialog.getX() + 51, mainDialog.getY() + 163, 0, graphics);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				hud.drawNumber(graphics, 3000, mainDialog.getX() + 110, mainDialog.getY() + 113);
				hud.drawNumber(graphics, 3000, mainDialog.getX() + 110, mainDialog.getY() + 138);
				hud.drawNumber(graphics, 10000, mainDialog.getX() + 110, mainDialog.getY() + 163);
				hud.drawNumber(graphics, score, mainDialog.getX() + 69, mainDialog.getY() + 185);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawImage(Assets.uiImages[12], mainDialog.getX() + 51, mainDialog.getY() + 183, 0);
				// The cursor image moves 25 px per shop row, matching the rows that start at y +
				// 110.
				graphics.drawImage(Assets.uiImages[13], mainDialog.getX() + 5, mainDialog.getY() + 110 + shopCursor * 25, 0);
				graphics.drawImage(Assets.sureButton, mainDialog.getX() + 0, mainDialog.getY() + 183, 0);
				graphics.drawImage(Assets.backButton, mainDialog.getX() + 157, mainDialog.getY() + 183, 0);
				break;

			case 3:
				mainDialog.draw(graphics);
				// When the close sequence ends, play resumes at once with mode 0, skipping the
				// loading screen.
				if (mainDialog.isFinished()) {
					mainDialogState = 0;
					mainDialog = null;
					unlockGame();
					changeState(10, 0);
				}
				break;
		}
	}

	/**
	 * Plays sequence 2, the closing; mainDialog must exist, as it does while the shop is in phase
	 * 2.
	 */
	public void closeMainDialog() {
		mainDialogState = 3;
		mainDialog.setSequence(2);
	}

	/** 开始场景转换 */
	public void startStageTransition() {
		// Phase 1 of drawStagePhase; locking play freezes units and hero while the sequence plays.
		transitionState = 1;
		lockGame();
	}

	/**
	 * Drops the menu images so they can be collected; changeState calls this on entering states 6,
	 * 7 and 17. System.gc only asks the VM to collect.
	 */
	public static void releaseResources() {
		Assets.menuLayerBack = null;
		Assets.menuLayerFront = null;
		Assets.menuLayerFrame = null;
		Assets.menuLayerEdge = null;
		Assets.splashLogo = null;
		Assets.menuLayerTop = null;
		Assets.menuLayerBottom = null;
		Assets.menuLayerLeft = null;
		Assets.menuLayerRight = null;
		Assets.menuLayerCenter = null;
		System.gc();
	}

	/**
	 * Releases the role-dialog images and the shared dialog sprite, and resets the role dialog
	 * phase. updateGame calls it on every tick of state 7, which leaves the stage dialog alone
	 * because that dialog uses stageDialog.
	 */
	public static void releaseDialogResources() {
		edTextImage = null;
		edPicImage = null;
		Assets.roleInfoImage = null;
		Assets.headNameImage = null;
		mainDialog = null;
		Assets.headK1Image = null;
		Assets.headStatusImage = null;
		headState = 0;
	}

	/**
	 * Used when backing out of stage selection: drops its images and resets its phase and entry
	 * counter.
	 */
	public static void releaseStageResources() {
		stagePicImage = null;
		stageNameImage = null;
		stageInfoImage = null;
		Assets.menuBoom = null;
		stageState = 0;
		stageEntryCount = 0;
		stageTxtImage = null;
		mapImage = null;
	}

	/**
	 * Called when changeState enters state 1 with mode 0; entering state 1 through loading (mode
	 * 1) does not call it.
	 */
	public static void releaseMainResources() {
		mainDialog = null;
		edPicImage = null;
		edTextImage = null;
		Assets.backButton = null;
		Assets.sureButton = null;
	}

	/**
	 * Title screen: the backdrop plus the menu row, with menuIndex passed to hud.drawImageRow.
	 */
	public void drawSplash(Graphics graphics) {
		splashCounter++;
		// Holds at 45 and marks the intro done, so after about 45 paints the menu takes
		// selections.
		if (splashCounter > 45) {
			splashCounter = 45;
			introDone = true;
		}
		// Loads the backdrop if it was released; it draws nothing itself.
		loadMenuBackdrop(graphics);
		graphics.drawImage(Assets.menuBoom, 0, 0, 0);
		hud.drawImageRow(graphics, Assets.splashLogo, menuIndex, 83, 278);
	}

	/**
	 * Builds the shared dialog, centred for a 176 by 204 box, for example at (32, 58) on 240 by
	 * 320, and starts sequence 0. The dialog code uses sequence 1 as the open pose and 2 as the
	 * closing.
	 */
	public static void ensureMainDialog() {
		if (mainDialog == null) {
			SpriteData data = resLoader.loadSprite("/ui/mainDialog.anu");
			mainDialog = new AnimSprite(data, screenWidth / 2 - 88, screenHeight / 2 - 102);
			mainDialog.setSequence(0);
		}
	}

	public static void releaseEdResources() {
		edTextImage = null;
		edPicImage = null;
		eduImage = null;
	}

	/**
	 * Education dialog, drawn on every paint in state 10, with eduState as the phase.
	 */
	public void drawEducation(Graphics graphics) {
		switch (eduState) {
			case 1:
				ensureMainDialog();
				if (edTextImage == null) {
					edTextImage = ImageLoader.loadImage("ui/ed-txt.png");
				}
				if (edPicImage == null) {
					edPicImage = ImageLoader.loadImage("ui/ed-pic.png");
				}
				if (Assets.backButton == null) {
					Assets.backButton = ImageLoader.loadImage("ui/back.png");
				}
				if (Assets.sureButton == null) {
					Assets.sureButton = ImageLoader.loadImage("ui/sure.png");
				}
				lockGame();
				mainDialog.draw(graphics);
				if (mainDialog.isFinished()) {
					mainDialog.setSequence(1);
					eduState = 2;
				}
				break;

			case 2:
				mainDialog.draw(graphics);
				Assets.update();
				graphics.drawImage(edTextImage, mainDialog.getX() + 10, mainDialog.getY() + 120, 0);
				graphics.drawImage(edPicImage, mainDialog.getX() + 10, mainDialog.getY() + 9, 0);
				graphics.drawImage(Assets.sureButton, mainDialog.getX() + 0, mainDialog.getY() + 183, 0);
				graphics.drawImage(Assets.backButton, mainDialog.getX() + 157, mainDialog.getY() + 183, 0);
				// Centres eduImage on the dialog point (x + 88, y + 63), inside the picture drawn
				// at (x + 10, y + 9).
				graphics.drawImage(eduImage, ((mainDialog.getX() + 10) + 78) - (eduImage.getWidth() / 2), ((mainDialog.getY() + 9) + 54) - (eduImage.getHeight() / 2), 0);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				hud.drawWrappedText(Assets.eduTexts[eduIndex], (mainDialog.getX() + 10) + 5, (mainDialog.getY() + 120) + 15, 147, 65, 0, graphics);
				break;

			case 3:
				mainDialog.draw(graphics);
				// After closing, page 10 in the stage numbered -1 leads on to the finish message.
				if (mainDialog.isFinished()) {
					eduState = 0;
					mainDialog = null;
					eduImage = null;
					unlockGame();
					if (stageNumber == -1 && eduIndex == 10) {
						showMessageText(Assets.eduFinishText);
					}
					edTextImage = null;
					edPicImage = null;
				}
				break;
		}
	}

	/**
	 * Role dialog for state 6, with headState as the phase.
	 */
	public void drawHeadDialog(Graphics graphics) {
		switch (headState) {
			case 1:
				ensureMainDialog();
				lockGame();
				mainDialog.draw(graphics);
				if (Assets.headK1Image == null) {
					Assets.headK1Image = ImageLoader.loadImage("headK1.png");
				}
				if (Assets.headPortrait == null) {
					Assets.headPortrait = ImageLoader.loadImage("head.png");
				}
				if (Assets.roleInfoImage == null) {
					Assets.roleInfoImage = ImageLoader.loadImage("roleInfo.png");
				}
				if (Assets.headNameImage == null) {
					Assets.headNameImage = ImageLoader.loadImage("headName.png");
				}
				if (Assets.headStatusImage == null) {
					Assets.headStatusImage = ImageLoader.loadImage("headStuts1.png");
				}
				if (Assets.backButton == null) {
					Assets.backButton = ImageLoader.loadImage("ui/back.png");
				}
				if (Assets.sureButton == null) {
					Assets.sureButton = ImageLoader.loadImage("ui/sure.png");
				}
				if (mainDialog.isFinished()) {
					mainDialog.setSequence(1);
					headState = 2;
				}
				// hero is cleared on every frame of the opening.
				hero = null;
				break;

			case 2:
				mainDialog.draw(graphics);
				Assets.update();
				graphics.drawImage(Assets.headBackImage, mainDialog.getX() + 11, mainDialog.getY() + 101, 0);
				graphics.drawImage(Assets.headK1Image, mainDialog.getX() + 8, mainDialog.getY() + 12, 0);
				graphics.setClip(mainDialog.getX() + 26, mainDialog.getY() + 35, 62, 61);
				// roleIndex picks 62-px portrait cells and 68-px name cells, as in the shop
				// dialog.
				graphics.drawImage(Assets.headPortrait, mainDialog.getX() + 26 - roleIndex * 62, mainDialog.getY() + 35, 0);
				graphics.setClip(mainDialog.getX() + 97, mainDialog.getY() + 15, 68, 18);
				graphics.drawImage(Assets.headNameImage, mainDialog.getX() + 97 - roleIndex * 68, mainDialog.getY() + 13, 0);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawImage(Assets.headStatusImage, mainDialog.getX() + 115, mainDialog.getY() + 33, 0);
				graphics.drawImage(Assets.sureButton, mainDialog.getX() + 0, mainDialog.getY() + 183, 0);
				graphics.drawImage(Assets.backButton, mainDialog.getX() + 157, mainDialog.getY() + 183, 0);
				graphics.drawImage(Assets.handImages[0], (mainDialog.getX() + 7) - sideAnimOffset, mainDialog.getY() + 66, 0);
				graphics.drawImage(Assets.handImages[1], (mainDialog.getX() + 79) + sideAnimOffset, mainDialog.getY() + 66, 0);
				Assets.headAnims[roleIndex].setPosition(mainDialog.getX() + 130, mainDialog.getY() + 47);
				Assets.headAnims[roleIndex].draw(graphics);
				graphics.setClip(mainDialog.getX() + 16, mainDialog.getY() + 115, 145, 57);
				graphics.drawImage(Assets.roleInfoImage, mainDialog.getX() + 16, (mainDialog.getY() + 115) - (roleIndex * 57), 0);
				// The offset cycles 0 to 9, moving the two hand images apart and back.
				sideAnimOffset++;
				if (sideAnimOffset >= 10) {
					sideAnimOffset = 0;
				}
				break;

			case 3:
				mainDialog.draw(graphics);
				// On close, mode 0 from openHeadDialog goes to play through loading; otherwise it
				// goes straight to stage selection.
				if (mainDialog.isFinished()) {
					headState = 0;
					mainDialog = null;
					Assets.menuBoom = null;
					menuInitFlag = 0;
					Assets.headK1Image = null;
					Assets.headStatusImage = null;
					Assets.roleInfoImage = null;
					unlockGame();
					if (headAfterMode == 0) {
						changeState(10, 1);
					} else {
						changeState(7, 0);
					}
				}
				break;
		}
	}

	/**
	 * Starts the closing sequence; drawHeadDialog picks the next screen once it ends.
	 */
	public void closeHeadDialog() {
		mainDialog.setSequence(2);
		headState = 3;
	}

	/**
	 * mode is the title-menu index: 1 (new game) leads to play after the role is chosen, and any
	 * other value leads to stage selection. The role cursor starts at 0 each time.
	 */
	public static void openHeadDialog(int mode) {
		if (headState == 0) {
			headState = 1;
			headAfterMode = mode == 1 ? 0 : 1;
			roleIndex = 0;
		}
	}

	/**
	 * Called on every paint in state 7; the post-increment means only the first call since the
	 * last reset opens the dialog.
	 */
	public void beginStageEntry() {
		if (stageEntryCount++ != 0) {
			return;
		} else {
			if (stageState == 0) {
				stageState = 1;
			}
		}
	}

	/**
	 * Loads whichever stage dialog sprite and images are missing, and resets messageIndex.
	 */
	public void loadStageDialog() {
		messageIndex = 0;
		if (stageDialog == null) {
			SpriteData data = resLoader.loadSprite("/ui/mainDialog.anu");
			stageDialog = new AnimSprite(data, screenWidth / 2 - 88, screenHeight / 2 - 102);
			stageDialog.setSequence(0);
		}
		if (stageTxtImage == null) {
			stageTxtImage = ImageLoader.loadImage("ui/ed-txt.png");
		}
		if (stagePicImage == null) {
			stagePicImage = ImageLoader.loadImage("stagePic.png");
		}
		if (stageNameImage == null) {
			stageNameImage = ImageLoader.loadImage("stageName.png");
		}
		if (mapImage == null) {
			mapImage = ImageLoader.loadImage("mapK.png");
		}
		if (Assets.backButton == null) {
			Assets.backButton = ImageLoader.loadImage("ui/back.png");
		}
		if (Assets.sureButton == null) {
			Assets.sureButton = ImageLoader.loadImage("ui/sure.png");
		}
	}

	/**
	 * Stage selection dialog, with stageState as the phase.
	 */
	public void drawStageDialog(Graphics graphics) {
		switch (stageState) {
			case 1:
				loadStageDialog();
				lockGame();
				stageInfoImage = ImageLoader.loadImage("stageInfoI.png");
				stageDialog.draw(graphics);
				if (stageDialog.isFinished()) {
					stageDialog.setSequence(1);
					stageState = 2;
				}
				break;

			case 2:
				stageDialog.draw(graphics);
				Assets.update();
				graphics.setClip(stageDialog.getX() + 5, stageDialog.getY() + 5, 78, 25);
				// Name cells are 78 by 25, picture cells 120 by 88 and info cells 145 by 55;
				// stageCursor selects each one by shifting the image inside its clip.
				graphics.drawImage(stageNameImage, stageDialog.getX() + 5 - stageCursor * 78, stageDialog.getY() + 5, 0);
				graphics.setClip(stageDialog.getX() + 28, stageDialog.getY() + 30, 120, 88);
				graphics.drawImage(stagePicImage, stageDialog.getX() + 28, (stageDialog.getY() + 30) - (stageCursor * 88), 0);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawImage(stageTxtImage, stageDialog.getX() + 10, stageDialog.getY() + 120, 0);
				graphics.drawImage(Assets.handImages[0], (stageDialog.getX() + 3) - sideAnimOffset, stageDialog.getY() + 57, 0);
				graphics.drawImage(Assets.handImages[1], (stageDialog.getX() + 145) + sideAnimOffset, stageDialog.getY() + 57, 0);
				graphics.setClip(stageDialog.getX() + 15, stageDialog.getY() + 125, 145, 55);
				graphics.drawImage(stageInfoImage, stageDialog.getX() + 15, (stageDialog.getY() + 125) - (stageCursor * 55), 0);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawImage(Assets.sureButton, stageDialog.getX() + 0, stageDialog.getY() + 183, 0);
				graphics.drawImage(Assets.backButton, stageDialog.getX() + 157, stageDialog.getY() + 183, 0);
				// Because of the post-increment test, offsets 0 to 5 are drawn before it wraps, a
				// 6-frame cycle.
				if (sideAnimOffset++ >= 5) {
					sideAnimOffset = 0;
				}
				break;

			case 3:
				stageDialog.draw(graphics);
				if (stageDialog.isFinished()) {
					stageState = 0;
					stageEntryCount = 0;
					stageDialog = null;
					Assets.menuBoom = null;
					stageInfoImage = null;
					unlockGame();
					// Cursor 0 to 4 maps to stages 1, 4, 7, 10 and 13.
					stageNumber = stageCursor * 3 + 1;
					changeState(10, 1);
				}
				break;
		}
	}

	/**
	 * Starts the closing; drawStageDialog then starts the chosen stage through loading.
	 */
	public void closeStageDialog() {
		stageDialog.setSequence(2);
		stageState = 3;
	}

	/**
	 * Ignored while an education dialog is active. The picture is loaded only while eduImage is
	 * null, and drawEducation clears it on close.
	 */
	public static void openEducation(int eduIdx) {
		if (eduState == 0) {
			eduState = 1;
			eduIndex = (byte) eduIdx;
			if (eduImage == null) {
				eduImage = ImageLoader.loadImage(new StringBuffer().append("edu/").append(eduIndex).append(".png").toString());
			}
		}
	}

	/**
	 * The box is a 48-px band at the bottom; its sprite, messageIndex and variant are set only
	 * when the box is first created.
	 */
	public void loadDialogBox() {
		if (Assets.messageBar == null) {
			Assets.messageBar = ImageLoader.loadImage("messageBar.png");
		}
		if (dialogBox == null) {
			messageIndex = 0;
			SpriteData data = resLoader.loadSprite("/dialog.anu");
			dialogBox = new AnimSprite(data, 0, screenHeight - 48);
			if (screenHeight == 240) {
				dialogVariant = 0;
			} else {
				if (screenHeight == 208) {
					dialogVariant = 1;
				} else {
					if (screenHeight == 176) {
						dialogVariant = 2;
					}
				}
			}
			dialogBox.setSequence(dialogVariant);
		}
	}

	/**
	 * Message box, drawn on every paint in state 10, with messagePhase as the phase.
	 */
	public void drawDialogBox(Graphics graphics) {
		switch (messagePhase) {
			case 0:
				loadDialogBox();
				lockGame();
				dialogBox.draw(graphics);
				// Frame 4 is taken as the end of the opening; the shown sequence is then base + 3.
				if (dialogBox.getFrame() == 4) {
					messagePhase = 1;
					dialogBox.setSequence(dialogVariant + 3);
				}
				break;

			case 1:
				dialogBox.draw(graphics);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (messageMode == 0) {
					// keyPressed advances messageIndex. Once it passes the last line the box
					// starts closing by itself, and an empty array closes at once.
					if (messageIndex < messageLines.length) {
						hud.drawWrappedText(messageLines[messageIndex], 10, (screenHeight - 48) + 8, screenWidth - 20, 40, 0, graphics);
					} else {
						messagePhase = 2;
						dialogBox.setSequence(dialogVariant + 6);
					}
				} else {
					// Text mode also draws the message bar above the band, and stays up until
					// closeDialogBox.
					hud.drawWrappedText(messageText, 10, (screenHeight - 48) + 8, screenWidth - 20, 40, 0, graphics);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.drawImage(Assets.messageBar, 0, ((screenHeight - 48) - Assets.messageBar.getHeight()), 0);
				}
				break;

			case 2:
				dialogBox.draw(graphics);
				// At frame 4 of the closing sequence the box is removed and play unlocked;
				// messageText is kept, but messageMode returns to 0.
				if (dialogBox.getFrame() == 4) {
					messagePhase = -1;
					dialogBox = null;
					messageLines = null;
					Assets.messageBar = null;
					unlockGame();
					messageMode = 0;
				}
				break;
		}
	}

	/**
	 * Starts the closing sequence; dialogBox must exist when this is called.
	 */
	public static void closeDialogBox() {
		messagePhase = 2;
		dialogBox.setSequence(dialogVariant + 6);
	}

	/**
	 * Starts the box in line mode; ignored while a box is in any phase.
	 */
	public static void showMessageLines(String lines[]) {
		if (messagePhase == -1) {
			messagePhase = 0;
			messageLines = lines;
			messageMode = 0;
		}
	}

	public static void showMessageText(String rows) {
		if (messagePhase == -1) {
			messagePhase = 0;
			messageText = rows;
			messageMode = 1;
		}
	}

	/**
	 * Skill sequence, drawn on every paint in state 10. The three phases run in order, and phase 3
	 * completes within a single frame.
	 */
	public void drawStagePhase(Graphics graphics) {
		switch (transitionState) {
			case 1:
				if (phaseStep == 0) {
					Assets.introAnim.setSequence(0);
					phaseStep++;
				}
				Assets.introAnim.draw(graphics);
				if (Assets.introAnim.isFinished()) {
					transitionState = 2;
					phaseStep = 0;
				}
				break;

			case 2:
				if (phaseStep == 0) {
					if (roleIndex == 0 || roleIndex == 3) {
						// For roles 0 and 3, whose band is rows, the effect is placed 45 px above
						// the hero's vertical centre, in screen space (minus scrollY). bandTile
						// is that position in 16-px tiles.
						Assets.introTextAnim.setPosition(0, (hero.sortY - (45 - hero.heroHeight / 2)) - scrollY);
						bandTile = (hero.sortY - (45 - hero.heroHeight / 2)) / Level.tileHeight;
					} else {
						// For roles 1 and 2, whose band is columns, the effect is placed 45 px left of the hero's
						// horizontal centre. For example, a centre at x = 100 gives 55, which is
						// tile 3.
						Assets.introTextAnim.setPosition((hero.heroX - (45 - hero.heroWidth / 2)) - scrollX, 0);
						bandTile = (hero.heroX - (45 - hero.heroWidth / 2)) / Level.tileWidth;
					}
					Assets.introTextAnim.setSequence(0);
					phaseStep++;
				}
				Assets.introTextAnim.draw(graphics);
				if (Assets.introTextAnim.isFinished()) {
					transitionState = 3;
					phaseStep = 0;
				}
				break;

			case 3:
				// Selects units whose row (roles 0 and 3) or column (roles 1 and 2) falls in a
				// window starting at bandTile. The window is six tiles wide, or five for role 2.
				// Role 1 in the tutorial stage (-1) takes every unit.
				switch (roleIndex) {
					case 0:
						for (int idx = 0; idx < units.length; idx++) {
							if (units[idx] != null && units[idx].row >= bandTile && units[idx].row < bandTile + 6) {
								units[idx].onSkillHit();
							}
						}
						break;

					case 1:
						if (stageNumber == -1) {
							for (int idx = 0; idx < units.length; idx++) {
								if (units[idx] != null) {
									units[idx].onSkillHit();
								}
							}
						} else {
							for (int idx = 0; idx < units.length; idx++) {
								if (units[idx] != null && units[idx].column >= bandTile && units[idx].column < bandTile + 6) {
									units[idx].onSkillHit();
								}
							}
						}
						break;

					case 2:
						for (int idx = 0; idx < units.length; idx++) {
							if (units[idx] != null && units[idx].column >= bandTile && units[idx].column < bandTile + 5) {
								units[idx].onSkillHit();
							}
						}
						break;

					case 3:
						for (int idx = 0; idx < units.length; idx++) {
							if (units[idx] != null && units[idx].row >= bandTile && units[idx].row < bandTile + 6) {
								units[idx].onSkillHit();
							}
						}
						break;
				}
				// Energy is spent only after the hits are applied, and it is spent even if no unit
				// was in the band.
				hero.energyPercent = 0;
				transitionState = 0;
				unlockGame();
				break;
		}
	}

	/**
	 * 增加分数
	 */
	public static void addScore(int newScore) {
		// Adds to the target only; drawScore moves the shown score toward it.
		targetScore += newScore;
		if (targetScore >= 999999) {
			targetScore = 999999;
		}
	}

	/**
	 * 绘制入口
	 */
	protected void paint(Graphics graphics) {
		// Each state redraws the whole screen, most of them starting with a black fill.
		switch (gameState) {
			case -1:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				// hud is built here; state 0 then shows the start image until updateGame moves on
				// to state 12 on its next tick.
				hud = new HudRenderer(this);
				changeState(0, 0);
				break;

			case 0:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setClip(0, 0, screenWidth, 240);
				graphics.drawImage(Assets.backgroundImage, (screenWidth - Assets.backgroundImage.getWidth()) >> 1, (screenHeight - Assets.backgroundImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(Assets.backgroundImage, 0, 0, 0);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				break;

			case 1:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawSplash(graphics);
				break;

			case 2:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawHelpText(graphics);
				break;

			case 4:
				graphics.setColor(0);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				// Quit confirmation. In keyPressed state 4, key -7 goes to the quit screen (99)
				// and -6 goes back to the title.
				bitmapFont.drawString("\u786e\u5b9a\u9000\u51fa\uff1f", (screenWidth - 96) / 2, (screenHeight - 12) / 2, 0xffffff, graphics);
				bitmapFont.drawString("\u5426", 5, screenHeight - 20, -1, graphics);
				bitmapFont.drawString("\u662f", screenWidth - 17, screenHeight - 20, -1, graphics);
				break;

			case 5:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawMusicSettings(graphics);
				break;

			case 6:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawHeadScene(graphics);
				break;

			case 7:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				beginStageEntry();
				loadMenuBackdrop(graphics);
				drawStageDialog(graphics);
				break;

			case 9:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// Loading animation, built on first use and centred for a 123 by 22 px sprite;
				// changeState restarts its sequence on each load.
				if (Assets.bombLoadAnim == null) {
					SpriteData data = resLoader.loadSprite("/bombload.anu");
					Assets.bombLoadAnim = new AnimSprite(data, (screenWidth - 123) >> 1, (screenHeight - 22) >> 1);
				}
				Assets.bombLoadAnim.draw(graphics);
				break;

			case 10:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				// Queues the message for the current role and stage on the first paint of play,
				// for stages 1 to 17 only.
				if (firstFrameFlag++ == 0 && stageNumber > 0 && stageNumber <= 17) {
					showMessageText(Assets.stageSchedule[roleIndex][stageNumber - 1]);
				}
				// Draw order runs back to front: scrolling background, level, sorted sprites,
				// effects, top HUD and clock, pickups in flight, bottom panel, then the overlays,
				// with the fireworks last.
				sortSpritesForDraw();
				drawBackground(graphics);
				if (stageObjects != null) {
					stageObjects.draw(graphics);
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// activeSprites is the copy made by sortSpritesForDraw on this paint.
				for (int idx = 0; idx < activeSprites.length; idx++) {
					if (activeSprites[idx] != null) {
						activeSprites[idx].draw(graphics);
					}
				}
				for (int idx = 0; idx < effects.length; idx++) {
					if (effects[idx] != null) {
						effects[idx].draw(graphics);
					}
				}
				drawStatusBar(graphics);
				drawClock(graphics);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// Pickups with a nonzero state are drawn over the HUD. State 0 pickups are
				// depth-sorted with the other sprites in sortSpritesForDraw.
				for (int idx = 0; idx < pickups.length; idx++) {
					if (pickups[idx] != null && pickups[idx].state != 0) {
						pickups[idx].draw(graphics);
					}
				}
				drawBottomPanel(graphics);
				drawUiShine(graphics);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawStagePhase(graphics);
				drawDialogBox(graphics);
				drawEducation(graphics);
				drawItemMenu(graphics);
				if (fireworks != null) {
					fireworks.draw(graphics);
				}
				break;

			// Shop screen; the purchase result panel is drawn over the dialog.
			case 11:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				loadMenuBackdrop(graphics);
				drawMainDialog(graphics);
				drawPurchaseResult(graphics);
				break;

			// Start image while waiting for the sound choice: -6 turns music on, -7 turns it off,
			// and both go to the splash (31).
			case 12:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.drawImage(Assets.backgroundImage, (screenWidth - Assets.backgroundImage.getWidth()) >> 1, (screenHeight - Assets.backgroundImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
				break;

			case 15:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawVictory(graphics);
				break;

			case 16:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawRevivePrompt(graphics);
				break;

			case 17:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawContinuePrompt(graphics);
				break;

			case 18:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawRestartGamePrompt(graphics);
				break;

			case 19:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawReturnTitlePrompt(graphics);
				break;

			// Pause screen set by hideNotify; in keyPressed only -6 leaves it.
			case 20:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0xffffff);
				bitmapFont.drawString("\u6e38\u620f\u6682\u505c\u4e2d\u3002\u3002\u3002", (screenWidth - 96) / 2, (screenHeight - 12) / 2, 0xffffff, graphics);
				bitmapFont.drawString("\u7ee7\u7eed\u6e38\u620f", 10, screenHeight - 24, 0xffffff, graphics);
				break;

			case 31:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				splashAnim.draw(graphics);
				break;

			// The quit screen draws over the previous frame without a fill.
			case 99:
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawImage(Assets.quitImage, 0, 0, 0);
				break;
		}
	}

	/**
	 * openHeadDialog receives menuIndex as its mode, so title item 1 leads on to play and item 2
	 * to stage selection.
	 */
	public void drawHeadScene(Graphics graphics) {
		loadMenuBackdrop(graphics);
		if (menuInitFlag == 0) {
			openHeadDialog(menuIndex);
			menuInitFlag++;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		drawHeadDialog(graphics);
	}

	/**
	 * Moves a background row 2 px down per paint and wraps it at 320 to -64: 318 becomes 320,
	 * which wraps to -64. Six rows 64 px apart keep the band from -64 to 320 covered.
	 */
	public int scrollRow(int value) {
		value += 2;
		return value >= 320 ? -64 : value;
	}

	public void loadMenuBackdrop(Graphics graphics) {
		if (Assets.menuBoom == null) {
			Assets.menuBoom = ImageLoader.loadImage("menu/colourful_boom.png");
		}
	}

	/**
	 * Drawn only once a tile image is loaded. Five 64-px tiles per row cover 320 px, and the rows
	 * move on every paint.
	 */
	public void drawBackground(Graphics graphics) {
		if (Assets.tileImage != null) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			for (int idx = 0; idx < 5; idx++) {
				graphics.drawImage(Assets.tileImage, 64 * idx, bgY0, 0);
			}
			for (int idx = 0; idx < 5; idx++) {
				graphics.drawImage(Assets.tileImage, 64 * idx, bgY1, 0);
			}
			for (int idx = 0; idx < 5; idx++) {
				graphics.drawImage(Assets.tileImage, 64 * idx, bgY2, 0);
			}
			for (int idx = 0; idx < 5; idx++) {
				graphics.drawImage(Assets.tileImage, 64 * idx, bgY3, 0);
			}
			for (int idx = 0; idx < 5; idx++) {
				graphics.drawImage(Assets.tileImage, 64 * idx, bgY4, 0);
			}
			for (int idx = 0; idx < 5; idx++) {
				graphics.drawImage(Assets.tileImage, 64 * idx, bgY5, 0);
			}
			bgY0 = scrollRow(bgY0);
			bgY1 = scrollRow(bgY1);
			bgY2 = scrollRow(bgY2);
			bgY3 = scrollRow(bgY3);
			bgY4 = scrollRow(bgY4);
			bgY5 = scrollRow(bgY5);
		}
	}

	/**
	 * Creates the dialog directly in sequence 1, already open, for the prompt screens that have no
	 * opening animation. The images are loaded here only when the dialog is created.
	 */
	public void ensureDialogFrame(Graphics graphics) {
		if (mainDialog == null) {
			SpriteData data = resLoader.loadSprite("/ui/mainDialog.anu");
			mainDialog = new AnimSprite(data, screenWidth / 2 - 88, screenHeight / 2 - 102);
			mainDialog.setSequence(1);
			if (edPicImage == null) {
				edPicImage = ImageLoader.loadImage("ui/ed-pic.png");
			}
			if (Assets.backButton == null) {
				Assets.backButton = ImageLoader.loadImage("ui/back.png");
			}
			if (Assets.sureButton == null) {
				Assets.sureButton = ImageLoader.loadImage("ui/sure.png");
			}
		}
	}

	/**
	 * Music settings screen; keyPressed state 5 toggles music or returns to the title.
	 */
	public void drawMusicSettings(Graphics graphics) {
		ensureDialogFrame(graphics);
		loadMenuBackdrop(graphics);
		mainDialog.draw(graphics);
		if (edPicImage == null) {
			edPicImage = ImageLoader.loadImage("ui/ed-pic.png");
		}
		graphics.drawImage(edPicImage, mainDialog.getX() + 9, mainDialog.getY() + 45, 0);
		bitmapFont.drawString("\u97f3\u4e50\u8bbe\u7f6e", mainDialog.getX() + 60, mainDialog.getY() + 70, 0xffffff, graphics);
		if (musicEnabled) {
			bitmapFont.drawString("\u5f00", mainDialog.getX() + 78, mainDialog.getY() + 120, 0xffffff, graphics);
		} else {
			bitmapFont.drawString("\u5173", mainDialog.getX() + 78, mainDialog.getY() + 120, 0xffffff, graphics);
		}
		if (Assets.backButton == null) {
			Assets.backButton = ImageLoader.loadImage("ui/back.png");
		}
		if (Assets.sureButton == null) {
			Assets.sureButton = ImageLoader.loadImage("ui/sure.png");
		}
		graphics.drawImage(Assets.sureButton, mainDialog.getX() + 0, mainDialog.getY() + 183, 0);
		graphics.drawImage(Assets.backButton, mainDialog.getX() + 157, mainDialog.getY() + 183, 0);
	}

	/** 绘制帮助文本 */
	public void drawHelpText(Graphics graphics) {
		ensureDialogFrame(graphics);
		loadMenuBackdrop(graphics);
		mainDialog.draw(graphics);
		if (edPicImage == null) edPicImage = ImageLoader.loadImage("ui/ed-pic.png");
		graphics.drawImage(edPicImage, mainDialog.getX() + 9, mainDialog.getY() + 45, 0);
		// The text is wrapped into a 150 by 100 box centred on screen; helpPage, 0 to 3, is passed
		// to pick the page.
		hud.drawWrappedText(helpText, (screenWidth - 150) / 2, (screenHeight - 100) / 2, 150, 100, helpPage, graphics);
		graphics.setColor(0xffffff);
		if (Assets.backButton == null) Assets.backButton = ImageLoader.loadImage("ui/back.png");
		if (Assets.sureButton == null) Assets.sureButton = ImageLoader.loadImage("ui/sure.png");
		graphics.drawImage(Assets.sureButton, mainDialog.getX() + 0, mainDialog.getY() + 183, 0);
		graphics.drawImage(Assets.backButton, mainDialog.getX() + 157, mainDialog.getY() + 183, 0);
		// The two decorations move apart and together by bobOffset, which updateGame alternates
		// between 0 and 2.
		graphics.drawImage(Assets.pauseTop, (screenWidth - Assets.pauseTop.getWidth()) / 2, (screenHeight - edPicImage.getHeight()) / 2 - 20 + bobOffset, 0);
		graphics.drawImage(Assets.pauseBottom, (screenWidth - Assets.pauseBottom.getWidth()) / 2, (screenHeight + edPicImage.getHeight()) / 2 + 6 - bobOffset, 0);
	}

	/** 绘制复活提示 */
	public void drawRevivePrompt(Graphics graphics) {
		// Revive prompt (state 16): confirm sets three lives and resumes play, and -7 goes to the
		// title.
		ensureDialogFrame(graphics);
		loadMenuBackdrop(graphics);
		mainDialog.draw(graphics);
		if (edPicImage == null) edPicImage = ImageLoader.loadImage("ui/ed-pic.png");
		graphics.drawImage(edPicImage, mainDialog.getX() + 9, mainDialog.getY() + 45, 0);
		bitmapFont.drawString("\u662f\u5426\u9700\u8981\u590d\u6d3b\uff1f", mainDialog.getX() + 45, mainDialog.getY() + 65, 0xffffff, graphics);
		bitmapFont.drawString("\u590d\u6d3b", mainDialog.getX() + 20, mainDialog.getY() + 130, 0xffffff, graphics);
		bitmapFont.drawString("\u8fd4\u56de", mainDialog.getX() + 130, mainDialog.getY() + 130, 0xffffff, graphics);
		if (Assets.backButton == null) Assets.backButton = ImageLoader.loadImage("ui/back.png");
		if (Assets.sureButton == null) Assets.sureButton = ImageLoader.loadImage("ui/sure.png");
		graphics.drawImage(Assets.sureButton, mainDialog.getX() + 0, mainDialog.getY() + 183, 0);
		graphics.drawImage(Assets.backButton, mainDialog.getX() + 157, mainDialog.getY() + 183, 0);
	}

	/** 绘制是否继续游戏的提示 */
	public void drawContinuePrompt(Graphics graphics) {
		// Continue prompt (state 17): confirm restores stage and role from stageFlags slots 5 and
		// 6, and -7 goes to the restart prompt.
		ensureDialogFrame(graphics);
		loadMenuBackdrop(graphics);
		mainDialog.draw(graphics);
		if (edPicImage == null) edPicImage = ImageLoader.loadImage("ui/ed-pic.png");
		graphics.drawImage(edPicImage, mainDialog.getX() + 9, mainDialog.getY() + 45, 0);
		bitmapFont.drawString("\u662f\u5426\u7ee7\u7eed\u6e38\u620f\uff1f", mainDialog.getX() + 45, mainDialog.getY() + 65, 0xffffff, graphics);
		bitmapFont.drawString("\u662f", mainDialog.getX() + 20, mainDialog.getY() + 130, 0xffffff, graphics);
		bitmapFont.drawString("\u5426", mainDialog.getX() + 140, mainDialog.getY() + 130, 0xffffff, graphics);
		if (Assets.backButton == null) Assets.backButton = ImageLoader.loadImage("ui/back.png");
		if (Assets.sureButton == null) Assets.sureButton = ImageLoader.loadImage("ui/sure.png");
		graphics.drawImage(Assets.sureButton, mainDialog.getX() + 0, mainDialog.getY() + 183, 0);
		graphics.drawImage(Assets.backButton, mainDialog.getX() + 157, mainDialog.getY() + 183, 0);
	}

	/** 绘制是否重新开始游戏的提示 */
	public void drawRestartGamePrompt(Graphics graphics) {
		// Restart prompt (state 18): confirm starts role selection for stage 1, and -7 goes to the
		// title.
		ensureDialogFrame(graphics);
		loadMenuBackdrop(graphics);
		mainDialog.draw(graphics);
		if (edPicImage == null) edPicImage = ImageLoader.loadImage("ui/ed-pic.png");
		graphics.drawImage(edPicImage, mainDialog.getX() + 9, mainDialog.getY() + 45, 0);
		bitmapFont.drawString("\u662f\u5426\u91cd\u5f00\u6e38\u620f\uff1f", mainDialog.getX() + 45, mainDialog.getY() + 65, 0xffffff, graphics);
		bitmapFont.drawString("\u662f", mainDialog.getX() + 20, mainDialog.getY() + 130, 0xffffff, graphics);
		bitmapFont.drawString("\u5426", mainDialog.getX() + 140, mainDialog.getY() + 130, 0xffffff, graphics);
		if (Assets.backButton == null) Assets.backButton = ImageLoader.loadImage("ui/back.png");
		if (Assets.sureButton == null) Assets.sureButton = ImageLoader.loadImage("ui/sure.png");
		graphics.drawImage(Assets.sureButton, mainDialog.getX() + 0, mainDialog.getY() + 183, 0);
		graphics.drawImage(Assets.backButton, mainDialog.getX() + 157, mainDialog.getY() + 183, 0);
	}

	/** 绘制是否返回标题的提示 */
	public void drawReturnTitlePrompt(Graphics graphics) {
		// Return-to-title prompt (state 19): -7 resumes play, and confirm goes to the title and
		// resets the hero.
		ensureDialogFrame(graphics);
		loadMenuBackdrop(graphics);
		mainDialog.draw(graphics);
		if (edPicImage == null) edPicImage = ImageLoader.loadImage("ui/ed-pic.png");
		graphics.drawImage(edPicImage, mainDialog.getX() + 9, mainDialog.getY() + 45, 0);
		bitmapFont.drawString("\u662f\u5426\u8fd4\u56de\u6807\u9898\uff1f", mainDialog.getX() + 45, mainDialog.getY() + 65, 0xffffff, graphics);
		bitmapFont.drawString("\u662f", mainDialog.getX() + 20, mainDialog.getY() + 130, 0xffffff, graphics);
		bitmapFont.drawString("\u5426", mainDialog.getX() + 140, mainDialog.getY() + 130, 0xffffff, graphics);
		if (Assets.backButton == null) Assets.backButton = ImageLoader.loadImage("ui/back.png");
		if (Assets.sureButton == null) Assets.sureButton = ImageLoader.loadImage("ui/sure.png");
		graphics.drawImage(Assets.sureButton, mainDialog.getX() + 0, mainDialog.getY() + 183, 0);
		graphics.drawImage(Assets.backButton, mainDialog.getX() + 157, mainDialog.getY() + 183, 0);
	}

	/** 停止或播放音乐 */
	public static void toggleMusic() {
		// Enabling calls playMusic with the background track; disabling closes the music player.
		musicEnabled = !musicEnabled;
		if (musicEnabled) {
			musicPlayer.playMusic("/midi/background.mid");
		} else {
			musicPlayer.close();
		}
	}

	/** 绘制胜利画面 */
	public void drawVictory(Graphics graphics) {
		// The victory image is per role and loaded only while the field is null.
		if (Assets.victoryImage == null) {
			Assets.victoryImage = ImageLoader.loadImage(new StringBuffer().append("roleVictory").append(roleIndex).append(".png").toString());
		}
		loadMenuBackdrop(graphics);
		// The image's bottom edge sits 123 px above the screen bottom.
		graphics.drawImage(Assets.victoryImage, (screenWidth - Assets.victoryImage.getWidth()) / 2, (screenHeight - 123) - Assets.victoryImage.getHeight(), 0);
		if (Assets.backButton == null) Assets.backButton = ImageLoader.loadImage("ui/back.png");
		if (Assets.sureButton == null) Assets.sureButton = ImageLoader.loadImage("ui/sure.png");
		graphics.drawImage(Assets.sureButton, 10, screenHeight - 30, 0);
		graphics.drawImage(Assets.backButton, screenWidth - 25, screenHeight - 30, 0);
	}

	/** 购买技能 */
	public void purchaseSkill() {
		// A purchase made while the result panel is up is ignored.
		if (!purchaseBusy) {
			purchaseResult = 0;
			// purchaseResult indexes Assets.purchaseTexts: 0 means not enough score, 1 means the
			// option is unavailable for the current weapon or lives, and 2 means bought. The
			// costs 3000, 3000 and 10000 match the figures drawn in drawMainDialog.
			switch (shopCursor) {
				case 0:
					if (Hero.weaponType == 1) {
						purchaseResult = 1;
						break;
					}
					if (Hero.weaponType == 3) {
						purchaseResult = 1;
						break;
					}
					if (score >= 3000) {
						score -= 3000;
						// Shown and target score both drop by the cost, so the display changes at
						// once without the chase in drawScore.
						targetScore -= 3000;
						hero.applySkillA();
						purchaseResult = 2;
					} else {
						purchaseResult = 0;
					}
					break;

				case 1:
					if (Hero.weaponType >= 2) {
						purchaseResult = 1;
						break;
					}
					if (score >= 3000) {
						score -= 3000;
						targetScore -= 3000;
						purchaseResult = 2;
						hero.applySkillB();
					} else {
						purchaseResult = 0;
					}
					break;

				case 2:
					if (Hero.lives >= 9) {
						purchaseResult = 1;
						break;
					}
					if (score >= 10000) {
						score -= 10000;
						targetScore -= 10000;
						hero.applySkill(1);
						purchaseResult = 2;
					} else {
						purchaseResult = 0;
					}
					break;
			}
			// Set for every outcome, so a result panel always appears and the next key dismisses
			// it.
			purchaseBusy = true;
		}
	}

	/** 绘制是否购买成功的提示 */
	public void drawPurchaseResult(Graphics graphics) {
		if (purchaseBusy) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(Assets.slotPanel, screenWidth / 2 - Assets.slotPanel.getWidth() / 2, screenHeight / 2 - Assets.slotPanel.getHeight() / 2, 0);
			bitmapFont.drawString(Assets.purchaseTexts[purchaseResult], (screenWidth / 2 - Assets.slotPanel.getWidth() / 2) + 5, (screenHeight / 2 - Assets.slotPanel.getHeight() / 2) + 5, 0xffffff, graphics);
		}
	}

	/** 清除购买锁定 */
	public void clearPurchaseLock() {
		purchaseBusy = false;
	}

	/** 更新游戏 */
	public void updateGame() {
		// Runs once per loop of run; the state switch decides what advances.
		globalFrame++;
		switch (gameState) {
			case 0:
				// State 0 lasts one tick and goes straight on to the sound choice (12).
				changeState(12, 0);
				break;

			case 1:
				if (introDone) {
					splashCounter = 45;
				}
				break;

			case 2:
				bobTicks++;
				if (bobTicks % bobPeriod == 0) {
					bobOffset += 2;
				}
				if (bobTicks % bobPeriod == 3) {
					bobOffset -= 2;
				}
				break;

			case 7:
				// Role dialog resources are released on every tick of stage selection.
				releaseDialogResources();
				break;

			case 9:
				try {
					loadTicks++;
					// If loadingThread is null or the check throws, the exception is caught and
					// only reported, and the screen stays in state 9.
					if (loadingThread.loaded && loadTicks >= 10) {
						// Switches straight to resumeState without changeState, so previousState
						// still holds the screen from before loading.
						gameState = resumeState;
						loadingThread = null;
						loadTicks = 0;
					}
				} catch (Exception e) {
					System.out.println("LOADING\u51fa\u9519\uff01");
				}
				break;

			case 10:
				// Queues the goal message on the first tick of stage -1.
				if (stageNumber == -1 && sceneCounter++ == 0) {
					showMessageText(Assets.targetDialog);
				}
				if (!gamePaused) {
					deadUnitCount = 0;
					// deadUnitCount counts slots that were already empty at the start of this
					// tick, so a unit removed now is counted on the next tick.
					for (int idx = 0; idx < units.length; idx++) {
						if (units[idx] != null) {
							units[idx].tick();
							if (!units[idx].isAlive()) {
								units[idx] = null;
							}
						} else {
							deadUnitCount++;
						}
					}
					// An exception from any bomb ends the bomb loop for this tick and is
					// discarded; later slots wait for the next tick.
					try {
						for (int idx = 0; idx < bombs.length; idx++) {
							if (bombs[idx] != null) {
								bombs[idx].update();
								if (!bombs[idx].isAlive()) {
									bombs[idx] = null;
								}
							}
						}
					} catch (Exception e) {
					}
					for (int idx = 0; idx < pickups.length; idx++) {
						if (pickups[idx] != null) {
							pickups[idx].update();
							if (!pickups[idx].isAlive()) {
								pickups[idx] = null;
							}
						}
					}
					for (int idx = 0; idx < Level.levelSprites.length; idx++) {
						if (Level.levelSprites[idx] != null) {
							Level.levelSprites[idx].update();
							if (!Level.levelSprites[idx].isAlive()) {
								Level.levelSprites[idx] = null;
							}
						}
					}
					if (boss != null) {
						boss.tick();
					}
					// keyCode stays set until release, so the hero sees a held key on every tick.
					hero.handleKey(keyCode);
					// The return value is not used; the call keeps the clock and countdown
					// running.
					if (tickCountdown()) {
					}
				}
				// Stage-end checks run even while paused, so the fireworks phase advances while
				// play is locked.
				updateStageEvents();
				break;

			case 19:
				if (Assets.menuBoom == null) {
					Assets.menuBoom = ImageLoader.loadImage("menu/boom1.png");
				}
				break;

			case 31:
				// changeState sets state 9 before the splash sprite is dropped, so paint no longer
				// reaches state 31 and its null sprite.
				if (splashAnim.isFinished()) {
					changeState(1, 1);
					sfxPlayer.stop();
					splashLoader = null;
					splashAnim = null;
				}
				break;
		}
		if (globalFrame >= 100) {
			globalFrame = 0;
		}
	}

	/**
	 * Stage-end steps, run on every tick of state 10.
	 */
	public void updateStageEvents() {
		switch (stageEventState) {
			case 0:
				// All seven slots are empty; a boss, if present, must also be inactive.
				if (deadUnitCount == units.length) {
					if (boss != null) {
						if (!boss.active) {
							startStageAdvance();
						}
					} else {
						startStageAdvance();
					}
				}
				break;

			case 1:
				// Fireworks are created on first entry to phase 1. Phase 2 begins once their
				// animation finishes, and at that point shield and remote control are cleared.
				if (fireworks == null) {
					SpriteData data = resLoader.loadSprite("/yanhua/yanhua.anu");
					fireworks = new AnimSprite(data, 0, 80);
				}
				if (fireworks.isFinished()) {
					stageEventState = 2;
					hero.shieldOn = false;
					hero.remoteControl = false;
				}
				break;

			case 2:
				stageEventState = 0;
				fireworks = null;
				unlockGame();
				resetScroll();
				switch (stageMode) {
					// In mode 0 the run that starts at -1 moves on to stage 0, and clearing stage
					// 0 returns to the title.
					case 0:
						if (stageNumber == 0) {
							hero = null;
							changeState(1, 1);
						} else {
							stageNumber++;
							changeState(10, 1);
						}
						break;

					case 1:
						// Stages 3, 6, 9 and 12 set slots 7 to 10; for example, stage 9 gives (9 -
						// 1) / 3 + 7 = 9.
						if ((stageNumber - 1) % 3 == 2 && stageNumber > 0 && stageNumber < 13) {
							stageFlags[(stageNumber - 1) / 3 + 7] = 1;
						} else {
							if (stageNumber == 17) {
								stageFlags[11] = 1;
							}
						}
						// After stage 17 the victory screen shows, the saved stage goes back to 1
						// and progress is saved; otherwise the next stage loads with bombLimit 1.
						if (stageNumber == 17) {
							changeState(15, 0);
							stageNumber = 1;
							stageFlags[5] = stageNumber;
							stageCleared = true;
							hero.bombLimit = 0;
							ImageLoader.saveProgress();
						} else {
							stageNumber++;
							hero.bombLimit = 1;
							ImageLoader.saveProgress();
							firstStage = false;
							stageCleared = false;
							if (stageMode == 1) {
								savedStage = stageNumber;
							}
							changeState(10, 1);
						}
						break;

					case 2:
						stageNumber++;
						// Each group of three returns to stage selection: a run starting at stage
						// 4 clears 6, becomes 7 and goes to state 7. The last group runs 13 to 17
						// and returns at 18.
						if (stageNumber < 14 && stageNumber % 3 == 1) {
							LoadingThread.reset();
							changeState(7, 0);
						} else {
							if (stageNumber == 18) {
								LoadingThread.reset();
								changeState(7, 0);
							} else {
								changeState(10, 1);
							}
						}
						break;
				}
				stageEventState = 0;
				break;
		}
	}

	/**
	 * Sleeps a fixed 50 ms after each update and repaint request, so a tick takes 50 ms plus the
	 * work. repaint only queues a paint, which the platform runs on its own thread. The loop never
	 * ends; interruptions are printed and ignored.
	 */
	public void run() {
		while (true) {
			frameStartTime = System.currentTimeMillis();
			updateGame();
			this.repaint();
			try {
				Thread.sleep(1000 / 20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * mode 0 switches at once and records previousState; mode 1 enters the loading screen and
	 * keeps the target in resumeState; any other mode changes nothing. Exceptions are caught and
	 * printed.
	 */
	public static void changeState(int newState, int mode) {
		try {
			if (mode == 0) {
				previousState = gameState;
				gameState = newState;
				// Entering role selection, stage selection or the continue prompt frees the menu
				// images.
				if (newState == 6 || newState == 7 || newState == 17) {
					releaseResources();
				}
				if (newState == 1) {
					releaseMainResources();
				}
				if (newState == 6) {
					menuInitFlag = 0;
				}
			} else {
				if (mode == 1) {
					previousState = gameState;
					resumeState = newState;
					gameState = 9;
					if (Assets.bombLoadAnim != null) {
						Assets.bombLoadAnim.setSequence(0);
					}
					// The menu backdrop is dropped, so the next menu screen loads it again.
					Assets.menuBoom = null;
					loadingThread = new LoadingThread();
					loadingThread.init();
					loadingThread.start();
				}
			}
		} catch (Exception e) {
			System.out.println("\u8f6c\u6362\u72b6\u6001\u51fa\u9519");
		}
	}

	/**
	 * Releasing a touch clears the held key, as keyReleased does.
	 */
	protected void pointerReleased(int pointerX, int pointerY) {
		keyCode = 0;
	}

	/**
	 * Asks the platform to open the address, ignores any failure, then exits the game; the result
	 * is always false.
	 */
	public static boolean openUrl(String url) {
		try {
			GameMIDlet.instance.platformRequest(url);
		} catch (Exception e) {
		}
		GameMIDlet.instance.exitGame();
		return false;
	}

	/**
	 * keyCode is stored before the state switch so that hero.handleKey sees the held key on the
	 * next tick. As the pairings show, -1 and -2 act as 2 and 8, -3 and -4 as 4 and 6, and -5 as
	 * 5; -6 confirms and -7 backs out, matching the sure and back buttons drawn at left and right.
	 */
	public void keyPressed(int key) {
		keyCode = key;
		switch (gameState) {
			case 11:
				// While a result is shown, any key only dismisses it.
				if (purchaseBusy) {
					if (key != 0) {
						clearPurchaseLock();
					}
					break;
				}
				switch (key) {
					case -7:
						closeMainDialog();
						break;

					case -6:
					case -5:
					case KEY_NUM5:
						purchaseSkill();
						break;

					case -2:
					case KEY_NUM8:
						shopCursor++;
						if (shopCursor > 2) {
							shopCursor = 0;
						}
						break;

					case -1:
					case KEY_NUM2:
						shopCursor--;
						if (shopCursor < 0) {
							shopCursor = 2;
						}
						break;
				}
				break;

			case 1:
				// Selections are acted on only after the intro is done; because introDone is set
				// below, the key that ends the intro is not also taken as a selection.
				if (introDone) {
					switch (key) {
						case -5:
						case KEY_NUM5:
							switch (menuIndex) {
								case 0:
									stageMode = 0;
									stageNumber = -1;
									changeState(10, 1);
									// This item plays stage -1 with role 1 in mode 0; play starts
									// after the loading screen.
									roleIndex = 1;
									break;

								case 1:
									ImageLoader.stopPlayback();
									// Slot 0 of stageFlags chooses between a fresh start through
									// role selection (0) and the continue prompt (1).
									switch (stageFlags[0]) {
										case 0:
											changeState(6, 0);
											stageMode = 1;
											stageNumber = 1;
											break;

										case 1:
											changeState(17, 0);
											break;
									}
									break;

								case 2:
									changeState(6, 0);
									stageMode = 2;
									break;

								case 3:
									changeState(5, 0);
									break;

								case 4:
									changeState(2, 0);
									break;

								case 5:
									openUrl("http://portal.example/more-games");
									break;

								case 6:
									changeState(4, 0);
									break;
							}
							break;

						case -4:
						case KEY_NUM6:
							if (++menuIndex > 6) {
								menuIndex = 0;
							}
							break;

						case -3:
						case KEY_NUM4:
							if (--menuIndex < 0) {
								menuIndex = 6;
							}
							break;
					}
				}
				if (key != 0) {
					introDone = true;
				}
				break;

			case 2:
				switch (key) {
					case -7:
					case -6:
						// Returns to the screen help was opened from: the title, or play through
						// the item menu.
						changeState(previousState, 0);
						break;

					case -2:
					case KEY_NUM8:
						if (++helpPage > 3) {
							helpPage = 0;
						}
						break;

					case -1:
					case KEY_NUM2:
						if (--helpPage < 0) {
							helpPage = 3;
						}
						break;
				}
				break;

			case 4:
				switch (key) {
					case -7:
						changeState(99, 0);
						break;

					case -6:
						changeState(1, 1);
						break;
				}
				break;

			case 5:
				switch (key) {
					case -7:
						changeState(1, 1);
						break;

					case -6:
					case -5:
					case KEY_NUM5:
						toggleMusic();
						break;
				}
				break;

			case 6:
				switch (key) {
					case -7:
						changeState(1, 1);
						releaseDialogResources();
						break;

					case -6:
					case -5:
					case KEY_NUM5:
						// Records stage 1 and the chosen role, resets the score and slot 7, and
						// closes the dialog; the next screen is chosen when the closing animation
						// ends.
						stageFlags[5] = 1;
						stageFlags[6] = roleIndex;
						score = 0;
						targetScore = 0;
						stageFlags[7] = 0;
						closeHeadDialog();
						break;

					case -4:
					case KEY_NUM6:
						if (++roleIndex > 3) {
							roleIndex = 0;
						}
						break;

					case -3:
					case KEY_NUM4:
						if (--roleIndex < 0) {
							roleIndex = 3;
						}
						break;
				}
				break;

			case 7:
				switch (key) {
					case -7:
						changeState(1, 1);
						releaseStageResources();
						break;

					case -6:
					case -5:
					case KEY_NUM5:
						closeStageDialog();
						break;

					case -4:
					case KEY_NUM6:
						if (++stageCursor > 4) {
							stageCursor = 0;
						}
						break;

					case -3:
					case KEY_NUM4:
						if (--stageCursor < 0) {
							stageCursor = 4;
						}
						break;
				}
				break;

			case 10:
				if (!gamePaused) {
					if (dialogOpen) {
						// While dialogOpen is set, only key 3 with full energy is accepted. Any
						// other key only shows the blocked message, and is not held.
						if (key == KEY_NUM3) {
							if (hero.energyPercent >= 100) {
								startStageTransition();
								dialogOpen = false;
							}
							return;
						}
						keyCode = 0;
						showMessageText(Assets.blockedDialog);
						return;
					}
					switch (key) {
						case -7:
							// State 11 is entered first so that its paint draws the dialog opened
							// next.
							changeState(11, 0);
							openMainDialog();
							break;

						case -6:
							showItemMenu();
							break;

						case -5:
						case KEY_NUM5:
							int placed = 0;
							// Counts occupied slots to compare with hero.bombLimit.
							for (int idx = 0; idx < bombs.length; idx++) {
								if (bombs[idx] != null) {
									placed++;
								}
							}
							// hero.bombLimit is the limit on bombs on the field at once. Only one bomb
							// is placed per key press, in the first free slot of the 18.
							if (placed < hero.bombLimit) {
								for (int idx = 0; idx < bombs.length; idx++) {
									if (bombs[idx] == null) {
										bombs[idx] = new Bomb(Assets.bombData, hero.bombX, hero.bombY, hero.flameRange, hero, idx, Level.tileWidth, Level.tileHeight);
										// If tryPlace returns true, the new bomb is removed from
										// its slot again.
										if (bombs[idx].tryPlace()) {
											bombs[idx] = null;
										}
										break;
									}
								}
							}
							break;

						case KEY_NUM1:
							fireSelectedBomb();
							break;

						case KEY_NUM3:
							if (hero.energyPercent >= 100) {
								startStageTransition();
							}
							break;
					}
					break;
				}
				// Paused branch: keys go to the item menu if it is open, otherwise to the message
				// box and education dialog.
				if (itemMenuOpen) {
					switch (key) {
						case -7:
							hideItemMenu();
							break;

						case -5:
						case KEY_NUM5:
							switch (menuCursor) {
								case 0:
									hideItemMenu();
									break;

								case 1:
									toggleMusic();
									break;

								case 2:
									changeState(2, 0);
									break;

								case 3:
									// Last item: triggers the boss special, locks play, drops the
									// backdrop, opens the return-to-title prompt and hides the
									// menu.
									Boss.triggerSpecial();
									lockGame();
									Assets.menuBoom = null;
									changeState(19, 0);
									hideItemMenu();
									break;
							}
							break;

						case -2:
						case KEY_NUM8:
							if (++menuCursor > Assets.menuItems.length - 1) {
								menuCursor = 0;
							}
							break;

						case -1:
						case KEY_NUM2:
							if (--menuCursor < 0) {
								menuCursor = Assets.menuItems.length - 1;
							}
							break;
					}
					break;
				}
				switch (key) {
					case -7:
					case -6:
					case -5:
					case KEY_NUM5:
						// A confirm or soft key steps a line-mode message, closes a shown
						// education page and closes a text message; any of these that are active
						// happen on the same press.
						messageIndex++;
						if (eduState == 2) {
							eduState = 3;
							mainDialog.setSequence(2);
						}
						if (messageMode == 1) {
							closeDialogBox();
						}
						break;
				}
				break;

			case 12:
				switch (key) {
					case -7:
						// -7 starts without music and -6 with it, playing the logo tune on the
						// effect player; both go on to the splash.
						musicPlayer.stop();
						sfxPlayer.stop();
						musicEnabled = false;
						changeState(31, 0);
						break;

					case -6:
						musicEnabled = true;
						sfxPlayer.playMusic("/midi/logo.mid");
						changeState(31, 0);
						break;
				}
				break;

			case 15:
				switch (key) {
					case -7:
					case -6:
					case -5:
					case KEY_NUM5:
						changeState(1, 1);
						if (hero != null) {
							hero.reset();
							hero = null;
						}
						break;
				}
				break;

			case 16:
				switch (key) {
					case -7:
						changeState(1, 1);
						hero.reset();
						LoadingThread.reset();
						break;

					case -6:
					case -5:
					case KEY_NUM5:
						// Revive sets lives to 3 and returns to play directly, without the
						// loading screen.
						Hero.lives = 3;
						changeState(10, 0);
						break;
				}
				break;

			case 17:
				switch (key) {
					case -7:
						changeState(18, 0);
						break;

					case -6:
					case -5:
					case KEY_NUM5:
						ImageLoader.stopPlayback();
						// Restores the saved stage and role from slots 5 and 6.
						stageNumber = stageFlags[5];
						roleIndex = stageFlags[6];
						stageMode = 1;
						changeState(10, 1);
						edPicImage = null;
						break;
				}
				break;

			case 18:
				switch (key) {
					case -7:
						changeState(1, 1);
						edPicImage = null;
						break;

					case -6:
					case -5:
					case KEY_NUM5:
						// New game from stage 1 through role selection.
						stageNumber = 1;
						stageMode = 1;
						changeState(6, 0);
						edPicImage = null;
						break;
				}
				break;

			case 19:
				switch (key) {
					case -7:
						unlockGame();
						changeState(10, 0);
						break;

					case -6:
					case -5:
					case KEY_NUM5:
						changeState(1, 1);
						if (hero != null) {
							hero.reset();
							hero = null;
						}
						LoadingThread.reset();
						break;
				}
				break;

			case 20:
				switch (key) {
					case -6:
						if (musicEnabled) {
							musicPlayer.playMusic("/midi/background.mid");
						}
						// Returns straight to the state saved by hideNotify, without changeState.
						gameState = savedState;
						break;
				}
				break;

			case 99:
				switch (key) {
					case -7:
						// exitGame is called before the quit image is dropped.
						midlet.exitGame();
						Assets.quitImage = null;
						break;

					case -6:
						openUrl("http://portal.example/more-games");
						break;
				}
				break;
		}
	}

	/**
	 * Starts stage-end phase 1. Stage numbers up to 17, which include -1 and 0, also lock play
	 * while the fireworks run.
	 */
	public static void startStageAdvance() {
		stageEventState = 1;
		if (stageNumber <= 17) {
			lockGame();
		} else if (stageNumber == 17) {
			lockGame();
			changeState(15, 0);
			stageNumber = 1;
		}
	}

	/**
	 * Clears both 200-slot lists, then builds the draw order: level sprites first, then units,
	 * boss, hero, bombs and resting pickups inserted by bottom edge. activeSprites receives the
	 * result for paint.
	 */
	public void sortSpritesForDraw() {
		for (int idx = 0; idx < sortedSprites.length; idx++) {
			sortedSprites[idx] = null;
			activeSprites[idx] = null;
		}
		int count = 0;
		for (int idx = 0; idx < Level.levelSprites.length; idx++) {
			if (Level.levelSprites[idx] != null) {
				// Level sprites are copied to the front in array order, without sorting. Units,
				// boss, hero, bombs and pickups that follow are then inserted relative to them
				// by addSprite.
				sortedSprites[count] = Level.levelSprites[idx];
				count++;
			}
		}
		for (int idx = 0; idx < units.length; idx++) {
			if (units[idx] != null) {
				addSprite(units[idx]);
			}
		}
		if (boss != null) {
			addSprite(boss);
		}
		addSprite(hero);
		for (int idx = 0; idx < bombs.length; idx++) {
			if (bombs[idx] != null) {
				addSprite(bombs[idx]);
			}
		}
		for (int idx = 0; idx < pickups.length; idx++) {
			if (pickups[idx] != null && pickups[idx].state == 0) {
				addSprite(pickups[idx]);
			}
		}
		for (int idx = 0; idx < activeSprites.length; idx++) {
			activeSprites[idx] = sortedSprites[idx];
		}
	}

	/** 按底边位置插入绘制队列，之后的元素依次后移 */
	public void addSprite(GameObject sprite) {
		// Inserts by bottom edge (sortY + sortHeight). The new sprite takes the first slot whose
		// sprite has a larger bottom, and each later sprite is carried one slot on until a null
		// slot takes the last. Example: bottoms 10 and 30 plus a new 20 give 10, 20, 30. Equal
		// bottoms go after existing ones, and if all 200 slots are full the last carried sprite is
		// dropped.
		boolean inserted = false;
		GameObject carried = sprite;
		for (int idx = 0; idx < sortedSprites.length; idx++) {
			if (sortedSprites[idx] == null) {
				sortedSprites[idx] = carried;
				break;
			}
			if (!inserted) {
				if (carried.sortY + carried.sortHeight < sortedSprites[idx].sortY + sortedSprites[idx].sortHeight) {
					GameObject displaced = sortedSprites[idx];
					sortedSprites[idx] = carried;
					carried = displaced;
					inserted = true;
				}
			} else {
				GameObject displaced = sortedSprites[idx];
				sortedSprites[idx] = carried;
				carried = displaced;
			}
		}
	}

	/**
	 * Detonates one bomb per press: among undetonated bombs of kind 1 or 3, the one with the
	 * largest progress, with the lower slot winning a tie. Nothing happens if none qualify.
	 */
	public void fireSelectedBomb() {
		Bomb selected = null;
		for (int idx = 0; idx < bombs.length; idx++) {
			if (bombs[idx] != null && (bombs[idx].kind == 1 || bombs[idx].kind == 3) && !bombs[idx].detonated) {
				if (selected == null) {
					selected = bombs[idx];
				} else {
					if (selected.progress < bombs[idx].progress) {
						selected = bombs[idx];
					}
				}
			}
		}
		if (selected != null) {
			selected.detonate();
		}
	}

	/**
	 * Called on each unpaused tick of play. tickDivider is compared before it is incremented, so a
	 * second passes every 26 ticks, about 1.3 s at 50 ms per tick. The timer stops at 0, and
	 * onTimeUp fires on the step that reaches it.
	 */
	public boolean tickCountdown() {
		minutesLeft = countdownSeconds / 60;
		secondsLeft = countdownSeconds % 60;
		if (tickDivider++ >= 25) {
			tickDivider = 0;
			if (countdownSeconds > 0) {
				countdownSeconds--;
				if (countdownSeconds == 0) {
					hero.onTimeUp();
				}
			}
		}
		return false;
	}

	/**
	 * Draws M:SS as four digit glyphs 9 px apart from x 73, glyph 10 being the separator. Minutes
	 * take one digit, so 90 s shows 1:30.
	 */
	public void drawClock(Graphics graphics) {
		int pos = 0;
		hud.drawDigit(graphics, minutesLeft, 73 + (pos++ * 9), 5); // 分钟
		hud.drawDigit(graphics, 10, 73 + (pos++ * 9), 5); // :
		hud.drawDigit(graphics, secondsLeft / 10, 73 + (pos++ * 9), 5); // 秒10位
		hud.drawDigit(graphics, secondsLeft % 10, 73 + (pos++ * 9), 5); // 秒个位
	}

	/** 绘制分数 */
	public void drawScore(Graphics graphics) {
		// The displayed score chases targetScore. A gap over 10 is halved each frame, and a gap
		// of 10 or less (including a negative gap) snaps straight to the target. Example: 0
		// toward 100 gives 50, 75, 87, 93, then 100.
		if (score != targetScore) {
			if (targetScore - score <= 10) {
				score = score + (targetScore - score);
			} else {
				if (targetScore - score > 10) {
					score = score + (targetScore - score) / 2;
				}
			}
		}
		String text = new StringBuffer().append(score).append("").toString();
		String[] digits = new String[text.length()];
		for (int idx = 0; idx < digits.length; idx++) {
			digits[idx] = text.substring(idx, idx + 1);
		}
		// Zero-pads to six places: 1234 draws zeros at positions 0 and 1 (x 185 and 194) and its
		// own digits at positions 2 to 5.
		for (int idx = 0; idx < 6 - text.length(); idx++) hud.drawDigit(graphics, 0, 183 + 2 + idx * 9, 5);
		for (int idx = 6 - text.length(); idx < 6; idx++) hud.drawDigit(graphics, Integer.parseInt(digits[idx - (6 - text.length())]), 183 + 2 + idx * 9, 5);
	}

	/**
	 * Clearing keyCode stops the hero's held movement on the next tick.
	 */
	public void keyReleased(int key) {
		keyCode = 0;
	}

	protected void showNotify() {
	}

	/**
	 * Saves the current screen unless already paused, so repeated hides keep the original, then
	 * shows the pause screen and stops music. showNotify does nothing, so resuming waits for key
	 * -6.
	 */
	public void hideNotify() {
		if (gameState != 20) {
			savedState = gameState;
		}
		gameState = 20;
		if (musicEnabled) {
			musicPlayer.stop();
		}
	}

	/**
	 * Puts role, menu cursor, item selections and the default power and energy back to their
	 * starting values.
	 */
	public static void resetCounters() {
		roleIndex = 0;
		selectedItemA = 0;
		selectedItemB = 0;
		defaultPower = 50;
		defaultEnergy = 100;
		menuIndex = 0;
	}
}
