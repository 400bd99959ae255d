/*
 * Static images, animations and texts shared by every screen. Fields start null or empty, and
 * other code fills them: LoadingThread sets the title or play images, and update() loads the
 * dialog images the first time a dialog is open. ImageLoader.loadImage returns null when a
 * resource fails to load, so update() tries that image again on the next frame. stageSchedule is
 * built once, in the static initializer, from the role names and the stage numbers.
 */
import javax.microedition.lcdui.Image;

/**
 * The game's shared images, animations and texts. The loading thread and the screens fill the
 * images; update() loads the dialog images that are still missing.
 */
public class Assets {

    public static Image backgroundImage;
    public static Image quitImage;
    public static Image menuBoom;
    public static Image splashLogo;
    public static Image pauseTop;
    public static Image pauseBottom;
    public static Image menuLayerBack;
    public static Image menuLayerFront;
    public static Image menuLayerFrame;
    public static Image menuLayerEdge;
    public static Image menuLayerTop;
    public static Image menuLayerBottom;
    public static Image menuLayerLeft;
    public static Image menuLayerRight;
    public static Image menuLayerCenter;
    public static Image hudBackImage;
    public static Image iconImage;
    /**
     * One icon per role; LoadingThread fills each slot from role0.png to role3.png.
     */
    public static Image[] roleIcons = new Image[4];
    public static Image[] uiImages = new Image[15];
    public static Image digitImage;
    public static Image panelImage;
    public static Image barImage;
    public static Image tileImage;
    public static Image messageBar;
    public static Image headNameImage;
    public static Image headK1Image;
    public static Image headStatusImage;
    public static Image headPortrait;
    public static Image roleInfoImage;
    public static Image headFrame;
    public static Image headBadge;
    public static Image slotFrame;
    public static Image slotPanel;
    public static Image headBackImage;
    /**
     * Two slots, loaded by update() as ui/hand0.png and ui/hand1.png.
     */
    public static Image[] handImages = new Image[2];
    public static Image sureButton;
    public static Image backButton;
    public static Image victoryImage;
    /**
     * One animation per role, built by update() from /hero/hero0.anu to /hero/hero3.anu; each
     * starts on sequence 0 at position 0, 0.
     */
    public static AnimSprite[] headAnims = new AnimSprite[4];
    public static AnimSprite bombLoadAnim;
    public static AnimSprite introAnim;
    public static AnimSprite introTextAnim;
    public static SpriteData bombData;
    public static SpriteData pickupSpriteData;

    /** Item menu rows; row 1 is the music setting. */
    public static String[] menuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u97f3\u4e50", "\u5e2e\u52a9", "\u8fd4\u56de\u6807\u9898"};

    /** Shop offers: remote bomb, power bomb, life. */
    public static String[] labelTexts = {"\u9065\u63a7\u5f39", "\u5a01\u529b\u5f39", "\u751f\u547d"};

    /** Purchase results: not enough score, not available, bought. */
    public static String[] purchaseTexts = {"\u5206\u6570\u4e0d\u8db3", "\u65e0\u6cd5\u8d2d\u4e70", "\u8d2d\u4e70\u6210\u529f"};

    /** One text for each pickup effect type. */
    public static String[] eduTexts = {
        "\u70b8\u5f39\u52a0\u4e00\uff1a\u53ef\u4ee5\u540c\u65f6\u653e\u7f6e\u66f4\u591a\u7684\u70b8\u5f39\u3002",
        "\u706b\u529b\u52a0\u4e00\uff1a\u70b8\u5f39\u7684\u706b\u7130\u70e7\u5f97\u66f4\u8fdc\u3002",
        "\u901f\u5ea6\u52a0\u4e00\uff1a\u89d2\u8272\u8d70\u5f97\u66f4\u5feb\u3002",
        "\u9065\u63a7\u5668\uff1a\u672c\u5173\u7684\u70b8\u5f39\u6309\uff11\u952e\u5f15\u7206\u3002",
        "\u8e22\u5f39\uff1a\u8d70\u5411\u70b8\u5f39\u53ef\u4ee5\u628a\u5b83\u8e22\u5f00\u3002",
        "\u7a7f\u5899\uff1a\u53ef\u4ee5\u7a7f\u8fc7\u969c\u788d\u7269\u884c\u8d70\u3002",
        "\u51b0\u51bb\uff1a\u6240\u6709\u654c\u4eba\u6682\u65f6\u4e0d\u80fd\u79fb\u52a8\u3002",
        "\u7a7f\u5f39\uff1a\u53ef\u4ee5\u7a7f\u8fc7\u70b8\u5f39\u884c\u8d70\u3002",
        "\u9632\u706b\uff1a\u672c\u5173\u4e0d\u518d\u53d7\u5230\u706b\u7130\u4f24\u5bb3\u3002",
        "\u751f\u547d\u52a0\u4e00\u3002",
        "\u5956\u52b1\u4e94\u5341\u5206\u3002"
    };

    public static String eduFinishText = "\u6559\u5b66\u5b8c\u6210\uff01\u6d88\u706d\u6240\u6709\u654c\u4eba\u5c31\u80fd\u8fc7\u5173\u3002";

    public static String targetDialog = "\u76ee\u6807\uff1a\u70b8\u5f00\u969c\u788d\uff0c\u6d88\u706d\u6240\u6709\u7684\u654c\u4eba\u3002";

    public static String blockedDialog = "\u80fd\u91cf\u5df2\u6ee1\uff0c\u8bf7\u6309\uff13\u952e\u4f7f\u7528\u79d8\u6280\uff01";

    /** The message at the start of each story stage, for each role. */
    public static String[][] stageSchedule = new String[4][17];

    static {
        // Indexed by role 0 to 3, the same as the first index of stageSchedule.
        String[] roleNames = {"\u7ea2\u8272\u52c7\u58eb", "\u84dd\u8272\u52c7\u58eb", "\u7eff\u8272\u52c7\u58eb", "\u9ec4\u8272\u52c7\u58eb"};
        for (int role = 0; role < 4; role++) {
            // Stage numbers run from 1 to 17 but are stored at stage - 1. Because && binds tighter
            // than ||, the first ending goes to stages 3, 6, 9, 12 and 17, the stages Boss lists.
            // Stage 15 gets the second ending, because it fails stage < 13.
            for (int stage = 1; stage <= 17; stage++) {
                stageSchedule[role][stage - 1] = new StringBuffer().append(roleNames[role]).append("\uff1a\u7b2c").append(stage)
                        .append(stage % 3 == 0 && stage < 13 || stage == 17 ? "\u5173\uff0c\u6253\u8d25\u9996\u9886\uff01" : "\u5173\uff0c\u6d88\u706d\u6240\u6709\u654c\u4eba\uff01").toString();
            }
        }
    }

    /**
     * Called every frame while a dialog is open.
     */
    public static void update() {
        // Each null check makes a load run only until it succeeds, so later frames cost only the
        // checks.
        if (headFrame == null) {
            headFrame = ImageLoader.loadImage("ui/headFrame.png");
        }
        if (headBadge == null) {
            headBadge = ImageLoader.loadImage("ui/headBadge.png");
        }
        if (slotFrame == null) {
            slotFrame = ImageLoader.loadImage("ui/slotFrame.png");
        }
        if (slotPanel == null) {
            slotPanel = ImageLoader.loadImage("ui/slotPanel.png");
        }
        if (headPortrait == null) {
            headPortrait = ImageLoader.loadImage("head.png");
        }
        if (headBackImage == null) {
            headBackImage = ImageLoader.loadImage("ui/headBack.png");
        }
        // The loop runs over the array length, so adding slots to handImages adds loads with no
        // other change.
        for (int i = 0; i < handImages.length; i++) {
            if (handImages[i] == null) {
                handImages[i] = ImageLoader.loadImage(new StringBuffer().append("ui/hand").append(i).append(".png").toString());
            }
        }
        for (int i = 0; i < headAnims.length; i++) {
            if (headAnims[i] == null) {
                // The index doubles as the role number in the resource path, so headAnims[2]
                // always shows role 2.
                headAnims[i] = new AnimSprite(GameScreen.resLoader.loadSprite(new StringBuffer().append("/hero/hero").append(i).append(".anu").toString()), 0, 0);
            }
        }
    }
}
