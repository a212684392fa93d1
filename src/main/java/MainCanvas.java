/*
 * Runs the whole game on one full-screen canvas as a state machine keyed by the byte field state.
 * A background thread started from the constructor ticks every 50 ms, advances frameCounter,
 * forces a repaint and starts or stops music, while paint() hands each frame to one draw routine
 * per state and keyPressed() routes keys by the same state. Draw routines load their images on the
 * first frame they find a field null, and screen changes null those fields again, so a new
 * transition must clear the images and counters the next screen tests. Medal progress is written
 * to and read from a single record in a record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * run() is the frame loop. The constructor starts it once through resetState and startThread, and
 * it shares every field below with the display thread that calls paint() and keyPressed().
 */
public class MainCanvas extends FullCanvas implements Runnable {
	/**
	 * Set to a fixed 240 in the constructor, not read from the device; many drawing offsets below
	 * are hard-coded for 240 by 320.
	 */
	public static int screenWidth;//屏幕宽度
	public static int screenHeight;//屏幕高度

	/** 全局按键枚举值。*/
	private static int keyUp;
	private static int keyDown;
	private static int keyLeft;
	private static int keyRight;
	private static int keyFire;
	private static int keySoftLeft;
	private static int keySoftRight;

	/**
	 * paint() and keyPressed() switch on literal numbers rather than these constants. Besides the
	 * values named here, -1 is the intro, 6 the character picker, 7 a character scene, 8 the clue
	 * summary, 9 the ending and 10 the exit screen.
	 */
	private static final byte STATE_SOUND_PROMPT = 0; // 声音开关界面。
	private static final byte STATE_TITLE = 1; // 标题界面。
	private static final byte STATE_MENU = 2; // 主菜单。
	private static final byte STATE_SELECT = 3;
	private static final byte STATE_GAME = 4; // 游戏主界面。
	private static final byte STATE_STORY = 5; // 故事背景。

	private static final byte MODE_MENU = 0;
	private static final byte MODE_RULES = 1;
	private static final byte MODE_ABOUT = 2;

	/**
	 * Character picker shared by the start sub-menu, state 6 and the clue summary; its index field
	 * picks the chapter. Each owner creates it with its own constructor flags when it finds it
	 * null, so leaving a picker screen must null it.
	 */
	CharacterSelectScreen menuScreen;
	/**
	 * Font.getFont(0, 0, 8) is the system face, plain style, small size; lineHeight and the text
	 * layout below measure with it.
	 */
	private static final Font font = Font.getFont(0, 0, 8);
	/**
	 * Cursor of the main menu column (0 to 5) and of the start sub-menu (0 to 2); both key
	 * handlers wrap it at the ends.
	 */
	private int selectedIndex = 0;
	/**
	 * Panel shown inside state 2. With menuActive false: 0 menu column, 1 medal list, 2 sound
	 * setting, 4 help. With menuActive true: 0 start sub-menu, 1 character picker.
	 */
	private int subState = 0;
	private Thread gameThread;
	/**
	 * While true, run() skips frame counting, repainting and the music check, but keeps its 50 ms
	 * sleep.
	 */
	private boolean paused;
	private byte state;
	/**
	 * Set at the end of each paint() that does not throw; keyPressed() drops keys until the first
	 * frame has been drawn.
	 */
	private boolean ready = false;
	/**
	 * This flag and hasDialog, loading and waiting each stop run() from advancing frameCounter,
	 * which freezes every timer that reads it.
	 */
	private boolean frozen = false;

	private Graphics canvasGraphics;
	private boolean running = true;
	private boolean hasDialog;
	private boolean loading;
	private boolean waiting;
	/**
	 * Advanced once per tick and wrapped to 0 after passing 1000. nextPage() also resets it, so
	 * drawChapterEnd() can wait for it to pass 60 (about 3 s at 50 ms) from the start of a step;
	 * drawArrows() and drawPointer() blink on it.
	 */
	private int frameCounter;// 全局计数器

	/**
	 * Three title rows of two entries each. drawSplash() places the two entries 600 px apart and
	 * wraps each one, so the pair forms a continuous band.
	 */
	private ImageRow[] farSprites;//远景行
	private ImageRow[] nearSprites;//近景行
	private ImageRow[] midSprites;//中景行

	private Image logoImage;
	/**
	 * Title animation counters: scrollY moves the logo, while scrollX is never drawn with and only
	 * times the pauses between logo moves.
	 */
	private int scrollX = 0;//左右动画横坐标
	private int scrollY = 0;//上下动画纵坐标
	private Image splashImage;// 标题界面。
	private BattleScreen gameBoard;
	/**
	 * Shared image array whose length depends on the screen that filled it: 4 on the title, 3 in
	 * the story and the match pause dialog, 2 in the sound prompt. Each screen fills it only when
	 * it is null, so transitions null it to let the next screen load its own set.
	 */
	private Image[] Sprite;
	/**
	 * Flag reused per screen: in state 0 a sound choice was made, in state 1 the title intro
	 * finished and a key is taken, in state 2 the start transition is playing.
	 */
	private boolean Card;
	static int phaseCounter;

	private TheMIDlet midlet = null;//全局midlet实例。

	IntroScreen introScreen;
	/**
	 * 0 or 1 from randomInt, chosen when a scene starts; drawFadeIn() uses it to pick which intro
	 * animation plays.
	 */
	int randomValue;
	private Image backgroundImage;
	private Image footerImage;
	private Image characterImage;
	private Image panelImage;//公共面板图片
	/**
	 * Vertical offset of the scene dialogue panel: 185 keeps it below the screen, 0 shows it in
	 * place. The slide routines move it 37 px per frame, so 185 to 0 takes five frames.
	 */
	int y = 185;
	private int slideOffset;
	/**
	 * Set by allMedalsEarned() and saved. While true, firing in the character picker opens the
	 * clue summary instead of a scene.
	 */
	static boolean allMedals = false;
	/**
	 * One flag per chapter, indexed by chapterIndex 0 to 15; 1 means the chapter's closing note
	 * was reached. Saved after each change and cleared to 0 when the game is lost or finished.
	 */
	static int[] medalStatus = { 0, 0, 0,
			0, 0, 0,
			0, 0, 0,
			0, 0, 0,
			0, 0, 0,
			0 };
	/**
	 * First line shown by the scrolling text panels; key handlers bound it with lastTextLine.
	 */
	private int textScroll;
	private int visibleLines = 10;
	private boolean cluesRead;
	/**
	 * Wrong guesses left in the clue summary. It starts at 3 and each wrong pick takes one; the
	 * panel shown when it reaches 0 wipes medal progress and returns to the menu.
	 */
	private int failedAttempts = 3;
	private boolean showingFailure = false;
	/**
	 * panelSlide raises the failure panel 18 px per frame up to 90 (five frames); panelTimer then
	 * holds it for 30 more frames, about 1.5 s.
	 */
	private int panelSlide;
	private int panelTimer;
	private Image panelBackground;
	boolean transitioning;
	boolean showingText = false;
	private boolean introFinished;
	private int textTick;
	private Image sjImage;
	private boolean fadeOutDone;
	private int fadeX;
	/**
	 * Seven rows of random jitter rewritten every frame by drawCrowdAt(): two x,y pairs per row,
	 * one for each of the two small sprites drawn per row.
	 */
	private int[][] crowdOffsets = {
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 },
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 },
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 },
			{ 0, 0, 0, 0 } };

	private boolean storyFinished;
	/**
	 * Slide-in distance of the story images; drawStoryScreen() adds 26 per frame (0, 26, 52, 78,
	 * 104, 130) and starts the text once it is at least 106.
	 */
	private int storyOffset;
	private int fadeStage;
	private int fadeRadius = 0;
	private Image[] menuImages;
	/**
	 * slideTarget and highlightTimer place the menu graphics. The menu-entry values slideTarget -2
	 * and highlightTimer 363 put the main column at y = -209 + 2 + 363 + 50 - 160 = 46 and the
	 * start sub-menu at -357 + 2 + 363 + 70 = 78. highlightIndex picks the pageLayout row drawn
	 * during the start transition, -1 for none.
	 */
	private int slideTarget = 154;
	private int highlightIndex = 0;
	private int highlightTimer;
	private boolean highlightDone;
	private boolean menuReady;
	private int bgScroll = 0;
	private boolean menuActive = false;
	private int logoOffset = 70;
	private int rowOffset = 50;
	private Image settlementImage;
	private Image[] cardImages;
	private Image lightImage;
	private Image arrowImage;
	private Image yongkImage;
	private int selectedCard;
	/**
	 * Medal list scroll: rows are 69 px apart and scrollPixel is added to every row's y;
	 * moveCardCursor() changes it one row at a time.
	 */
	private int scrollPixel;
	private int scrollBase = 0;
	/**
	 * 38 medal templates built by initCards(). ownedCards holds copies of earned medals in the
	 * order added, and the medal list and the save record both use that order.
	 */
	static Snapshot[] allCards;
	public static Vector ownedCards;

	//静态配置表
	public static int[][] cardData = new int[][] {
			{ 0, 0, 77, 83, 73, 50, 0, 0, 0 }, // 0
			{ 0, 1, 355, 46, 49, 43, 0, 0, 0 }, // 1
			{ 0, 2, 422, 126, 41, 40, 0, 0, 0 }, // 2
			{ 0, 3, 166, 215, 44, 43, 0, 0, 0 }, // 3
			{ 0, 4, 199, 97, 48, 45, 0, 0, 0 }, // 4
			{ 0, 5, 208, 57, 40, 36, 0, 0, 0 }, // 5
			{ 0, 6, 256, 137, 47, 37, 0, 0, 0 }, // 6
			{ 0, 7, 303, 180, 42, 37, 0, 0, 0 }, // 7
			{ 0, 8, 17, 86, 51, 52, 0, 0, 0 }, // 8
			{ 0, 9, 159, 148, 49, 62, 0, 0, 0 }, // 9
			{ 0, 10, 59, 254, 28, 35, 0, 0, 0 }, // 10
			{ 0, 11, 389, 141, 27, 47, 0, 0, 0 }, // 11
			{ 0, 12, 2, 138, 28, 55, 0, 0, 0 }, // 12
			{ 0, 13, 121, 181, 28, 54, 0, 0, 0 }, // 13
			{ 0, 14, 77, 179, 38, 74, 0, 0, 0 }, // 14
			{ 0, 15, 346, 89, 27, 48, 0, 0, 0 }, // 15
			{ 0, 16, 44, 146, 24, 47, 0, 0, 0 }, // 16
			{ 0, 17, 301, 127, 28, 47, 0, 0, 0 }, // 17
			{ 0, 18, 130, 60, 23, 35, 0, 0, 0 }, // 18
			{ 0, 19, 420, 174, 26, 54, 0, 0, 0 }, // 19
			{ 0, 20, 157, 73, 39, 60, 0, 0, 0 }, // 20
			{ 0, 21, 210, 149, 37, 72, 0, 0, 0 }, // 21
			{ 0, 22, 296, 54, 42, 63, 0, 0, 0 }, // 22
			{ 0, 23, 309, 226, 37, 61, 0, 0, 0 }, // 23
			{ 0, 24, 65, 54, 40, 39, 0, 0, 0 }, // 24
			{ 0, 25, 256, 244, 47, 46, 0, 0, 0 }, // 25
			{ 0, 26, 201, 239, 47, 47, 0, 0, 0 }, // 26
			{ 0, 27, 76, 137, 36, 34, 0, 0, 0 }, // 27
			{ 0, 28, 249, 73, 44, 53, 0, 0, 0 }, // 28
			{ 0, 29, 359, 242, 40, 44, 0, 0, 0 }, // 29
			{ 0, 30, 249, 184, 55, 52, 0, 0, 0 }, // 30
			{ 0, 31, 121, 133, 44, 42, 0, 0, 0 }, // 31
			{ 0, 32, 333, 138, 53, 53, 0, 0, 0 }, // 32
			{ 0, 33, 355, 199, 50, 39, 0, 0, 0 }, // 33
			{ 0, 34, 386, 81, 52, 50, 0, 0, 0 }, // 34
			{ 0, 35, 108, 246, 54, 41, 0, 0, 0 }, // 35
			{ 0, 36, 416, 31, 40, 46, 0, 0, 0 }, // 36
			{ 0, 37, 15, 196, 49, 49, 0, 0, 0 } }; // 37

	/**
	 * Medal names indexed by medal id 0 to 37; initCards() copies them into the templates and the
	 * medal list prints them by id.
	 */
	private String[] medalNames = { "魔瓶勋章", "骑士盾勋章",
			"蓝宝石勋章", "金雕勋章", "红十字勋章",
			"圣主勋章", "十字军勋章", "红星王冠勋章",
			"勇士勋章", "亚鲁王勋章", "皇家卫队勋章”。",
			"自由勋章", "战神勋章", "伯爵勋章",
			"女王勋章", "五星勋章", "胜利勋章",
			"五一勋章", "双头鹰勋章", "天蝎勋章",
			"重楼勋章", "顿河勋章", "星辰勋章",
			"武穆勋章", "圣路易勋章", "双剑勋章",
			"绿野勋章", "大力神勋章", "珀尔勋章",
			"工农勋章", "猎人勋章", "青铜勋章",
			"三心石勋章", "荣嘉勋章", "太平军勋章",
			"双刀勋章", "远征军勋章", "双头鹰勋章" };
	/**
	 * Medal descriptions in the same id order; the medal list shows the selected medal's text
	 * below the list.
	 */
	private String[] medalTexts = { "和牌型“十三幺”获得。",
			"和牌型“七星不靠”获得。", "和牌型“组合龙”获得。",
			"和牌型“混一九”获得。", "和牌型“一色四步高”获得。",
			"和牌型“一色四同顺”获得。", "和牌型“一色双龙会”获得。",
			"和牌型“清一色”获得。", "和牌型“九莲宝灯”获得。",
			"和牌型“大三元”获得。", "和牌型“一色三同顺”。",
			"和牌型“单钓将”获得。", "和牌型“无字”获得。",
			"和牌型“缺一门”获得。", "和牌型：“清龙”获得。",
			"和牌型“喜相逢”获得。", "和牌型“断一九”获得。",
			"和牌型“全中”获得", "和牌型“双同刻”获得。",
			"和牌型“门清”获得。", "和牌型“门风刻”获得。",
			"和牌型“不求人”获得。", "和牌型“全求人”获得。",
			"和牌型“混一色”获得。", "和牌型“推不倒”获得。",
			"和牌型“全小”获得。", "和牌型“全大”获得。",
			"和牌型“小于五”获得。", "和牌型“碰碰和”获得。",
			"和牌型“三同刻”获得。", "和牌型“全双刻”获得。",
			"和牌型“三风刻”获得。", "和牌型“三色三同顺”获得。",
			"和牌型“三色三节高”获得。", "和牌型“一色三节高”获得。",
			"和牌型“全带五”获得。", "和牌型“五门齐”获得。",
			"和牌型“三色双龙会”获得。" };
	static int maxTicks = 1000;
	String[] dialogText = null;
	/**
	 * Clue summary text, wrapped once on the first frame and cached until set to null.
	 */
	String[] settlementText = null;
	private boolean leavingTitle;
	private int chapterIndex = 0;
	/**
	 * It also decides where a finished match goes: 1 back to the start sub-menu picker, 2 into the
	 * post-match part of the scene (state 7).
	 */
	private int gameMode = 0;// 1=菜单对局, 2=剧情对局
	private int playerStartScore = 0;
	private int characterStartScore = 0;
	/**
	 * Nine frames of the start transition: destination x, destination y, source x, source y, width
	 * and height of a region of menuImages[6]. drawMenuScreen() draws row highlightIndex at y
	 * minus slideTarget, only for rows 0 to 7; row 0 with slideTarget 158 lands at 419 - 158 =
	 * 261.
	 */
	private int[][] pageLayout = {
			{ 17, 419, 1, 1, 42, 61 }, // 0
			{ 14, 395, 1, 1, 42, 61 }, // 1
			{ 27, 368, 1, 1, 42, 61 }, // 2
			{ 42, 338, 1, 1, 42, 61 }, // 3
			{ 75, 305, 1, 1, 42, 61 }, // 4
			{ 111, 278, 44, 0, 59, 55 }, // 5
			{ 156, 258, 44, 0, 59, 55 }, // 6
			{ 204, 245, 44, 0, 59, 55 }, // 7
			{ 243, 250, 44, 0, 59, 55 } // 8
	};
	/**
	 * Full-screen buffer. The title and the story compose into it and blit it; afterwards
	 * drawMenuScreen() slides the last title frame off in bands and drawFadeOut() dissolves the
	 * last frame into the picker, each nulling it when done.
	 */
	private Image offscreenImage;
	private Graphics offscreenGraphics;
	/**
	 * extraMenu selects the in-match panel (0 menu, 1 medals, 2 sound, 3 help); extraMenuIndex is
	 * the cursor in the five-item menu.
	 */
	private int extraMenu;
	private int extraMenuIndex;
	private Image menuBackground;
	private Image menuPanel;
	/**
	 * Cursor of the match pause dialog (0 restart, 1 back to the picker, 2 main menu); the pointer
	 * sits 40 px lower per item.
	 */
	private int dialogIndex;
	private Random rng = new Random();
	/**
	 * Set by hideNotify() past the title. paint() then shows only the resume prompt and
	 * keyPressed() waits for key code 53, the 5 key.
	 */
	private boolean pausedByHide = false;
	/**
	 * Read by run() every tick: true starts or keeps the music, false closes the player.
	 */
	private boolean soundOn = false;
	static Player musicPlayer = null;
	private InputStream musicStream = null;
	static int musicId = 0;
	/**
	 * Index of the last line of the most recent drawTextLines() call, used as the scroll limit.
	 */
	private int lastTextLine;
	private boolean hasSave = false;
	/**
	 * Typewriter state shared by drawWrappedText(), drawTextRun() and nextPage(). textCut asks for
	 * the rest of the page at once; charIndex is the next character to lay out; lineBreaks holds,
	 * as Strings, the offset where each laid-out line ends; lineOverflow means the page is full
	 * with text left, pageDone that the text has ended; pageStart is the first offset of the
	 * current page.
	 */
	public boolean textCut = false;
	public int charIndex = 0;
	public Vector lineBreaks;
	public boolean lineOverflow = false;
	public boolean pageDone = false;
	public int pageNumber = 0;
	public int pageStart = 0;
	/**
	 * Step within the current scene or story; nextPage() adds one once a text is fully shown, and
	 * the draw routines switch on it.
	 */
	private int subStep = 0;
	public int textY;
	public int textSpeed = 0;
	/**
	 * Row pitch of the typewriter text: font height plus 2 px.
	 */
	public int lineHeight = font.getHeight() + 2;
	private long lastKeyTime = 0;
	private final int maxX = 500;
	// 在对局中快速按下的秘籍按键序列
	private int[][] comboKeys = {
			{ '4', '0', '1', '0' }
	};
	/**
	 * Keys pressed during a match; recordKey() clears it after a gap over 500 ms, so only quick
	 * runs build up.
	 */
	static Vector keyHistory = new Vector();
	private Image logoLast;
	private Image logoOut;
	private Image exitIcons;
	private boolean exitMode = false;
	/**
	 * Quit confirmation opened from the in-match menu; paint() draws it over any state.
	 */
	private boolean showingDialog;

	/**
	 * Fixes the screen at 240 by 320 and the key codes at -1 to -7, creates the intro screen, the
	 * medal templates and the off-screen buffer, then loads saved progress if a record exists.
	 * initCards() must run before loadProgress(), because loading appends copies of the templates
	 * to ownedCards. Any exception is printed and construction carries on.
	 */
	public MainCanvas(TheMIDlet midlet) {
		try {
			setFullScreenMode(true);
			this.midlet = midlet;//全局midlet实例。
			screenWidth = 240;
			screenHeight = 320;
			// Puts state at -1, the intro, and starts the frame thread, which from here runs
			// alongside the rest of this constructor.
			resetState();
			keyUp = -1;
			keyDown = -2;
			keyLeft = -3;
			keyRight = -4;
			keyFire = -5;
			keySoftLeft = -6;// 左软键
			keySoftRight = -7;// 右软键
			// 启动界面。
			if (introScreen == null) {
				introScreen = new IntroScreen(midlet, TheMIDlet.mainCanvas);
			}
			initCards();
			offscreenImage = Image.createImage(screenWidth, screenHeight);
			offscreenGraphics = offscreenImage.getGraphics();
			// Opening with create set to true leaves an empty store when none existed, so hasSave
			// becomes true only when the store holds a record.
			checkSaveExists();
			if (hasSave) {
				loadProgress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetState() {
		state = -1;
		startThread();
	}

	/**
	 * Creates the thread only when none exists, so repeated calls still leave one frame loop.
	 */
	public void startThread() {
		if (null == gameThread) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/**
	 * Draws one frame for the current state. The Graphics is kept in canvasGraphics because most
	 * helpers paint through that field rather than a parameter. The quit confirmation is drawn
	 * last over any state; while pausedByHide the state drawing is skipped and a black resume
	 * prompt covers the screen. Exceptions are printed and the frame is dropped.
	 */
	public void paint(Graphics g) {
		// 设置画布，用于画布绘图。
		canvasGraphics = g;
		try {
			if (!pausedByHide) {
				switch (state) {
				case -1: // 介绍界面。
				{
					introScreen.paint(g);
					// When the intro ends, its sound choice is copied, it is released, and play
					// moves straight to the title (state 1).
					if (!IntroScreen.active) {
						soundOn = IntroScreen.soundOn;
						introScreen.release();
						introScreen = null;
						state = 1;
						if (pausedByHide) {
							pausedByHide = false;
						}
					}
					break;
				}
				case 0: // 声音开关
					drawSoundPrompt(g);
					break;
				case 1: // 标题界面。
					drawSplash(g);
					break;
				case 2: // 主菜单
					drawMenuScreen(g);
					break;
				case 4: // 对局界面
					drawGameBoard(g);
					// The in-match menu overlays the board, so it is drawn after it.
					drawMatchMenu();
					break;
				case 5: // 故事背景
					drawStoryScreen(g);
					break;
				case 6: // 选择人物
					drawSelectScreen(g);
					break;
				case 7: // 人物剧情
					// Before a match (transitioning false) drawFadeIn() returns true while its
					// image is still moving and the scene waits; at 6 px per frame from 0 up to
					// the 320 px height that is 54 frames, about 2.7 s. After a match the scene is
					// drawn at once.
					if (!transitioning) {
						boolean done = drawFadeIn(this.randomValue);
						if (!done)
							drawCharacterScene(g);
					} else {
						drawCharacterScene(g);
					}
					break;
				case 8: // 线索总结
					drawClueSummary(g);
					break;
				case 9:
					drawEnding();
					break;
				case 10: // 退出界面
					drawExitScreen(g);
					break;
				default:
					break;
				}
				if (showingDialog)
					drawQuitConfirm(g);
			}
			if (pausedByHide) {
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(255, 255, 255);
				g.drawString("按5键继续", (screenWidth - font.stringWidth("按5键继续")) / 2, (
						screenHeight - font.getHeight()) / 2, 0);
			}

			ready = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the image and then a mirrored copy (transform 2 is a horizontal mirror) right beside
	 * it, so a half-width panel image fills twice its width; a 120 px image at x 0 covers 0 to
	 * 240.
	 */
	private void drawScrollingImage(Graphics dgr, Image img, int x, int y) {
		final int width = img.getWidth();
		final int height = img.getHeight();

		dgr.drawRegion(img, 0, 0, width, height, 0, x, y, 0);

		// 右半部分为镜像
		dgr.drawRegion(img, 0, 0, width, height, 2, x + width, y, 0);
	}

	/**
	 * Shows one dialogue line of the current chapter. Direction 0 raises panel and background from
	 * the bottom: y falls 37 px per frame from 185 to 0, and the text starts only at 0, at y 247.
	 * Direction 1 first lowers that panel until y reaches 185, then shows a bare panel at y 104
	 * with the text at 124. Scenes mostly alternate the two, so each slide starts from the y the
	 * previous one left.
	 */
	private void drawChapterSlide(int direction, int textIndex) {
		if (direction == 0) {
			this.canvasGraphics.drawImage(this.panelBackground, 0, this.screenHeight - 185 + this.y, 0);
			drawScrollingImage(this.canvasGraphics, this.panelImage, 0, this.screenHeight - 90 + this.y);
			if (this.y > 0) {
				this.y -= 37;
			} else {
				// The line is chosen by chapter and then by textIndex, and typed by
				// drawWrappedText() with cutPage 2 inside the panel.
				drawWrappedText(this.canvasGraphics, InterrogationScript.dialogueLines[this.chapterIndex][textIndex], 28, 247, 8, 2, 0);
			}
		}
		if (direction == 1) {
			if (this.y < 185) {
				this.y += 37;
				this.canvasGraphics.drawImage(this.panelBackground, 0, this.screenHeight - 185 + this.y, 0);
				drawScrollingImage(this.canvasGraphics, this.panelImage, 0, this.screenHeight - 90 + this.y);
			} else {
				drawScrollingImage(this.canvasGraphics, this.panelImage, 0, 104);
				drawWrappedText(this.canvasGraphics, InterrogationScript.dialogueLines[this.chapterIndex][textIndex], 28, 124, 8, 2, 0);
			}
		}
	}

	/**
	 * Runs only while showingFailure is set by a wrong pick in the clue summary. The panel rises
	 * 18 px per frame to 90, waits 30 frames, then either closes when attempts remain or, at zero
	 * attempts, clears medalStatus and allMedals, resets attempts to 3, saves and returns to the
	 * main menu. The message is wrapped once into dialogText and kept until the panel closes.
	 */
	private void drawFailDialog() {
		if (this.showingFailure) {
			if (this.panelImage == null)
				this.panelImage = loadImage("kuangt");
			drawScrollingImage(this.canvasGraphics, this.panelImage, 0, this.screenHeight - this.panelSlide);
			if (this.dialogText == null) {
				if (this.failedAttempts != 0) {
					this.dialogText = wrapText("对不起，您的判断有误！剩余机会" +
							this.failedAttempts + "次！按左软件察看“线索总结”！", this.screenWidth - 60, this.font);
				} else {
					this.dialogText = wrapText("对不起，游戏失败！", this.screenWidth - 60, this.font);
				}
			}
			if (this.failedAttempts != 0) {
				drawTextLines(this.canvasGraphics, this.dialogText, 30, this.screenHeight - this.panelSlide + 15, 0, 4, this.font);
			} else {
				drawTextLines(this.canvasGraphics, this.dialogText, 30, this.screenHeight - this.panelSlide + 25, 0, 4, this.font);
			}
			if (this.panelSlide < 90) {
				this.panelSlide += 18;
			} else if (this.panelTimer < 30) {
				this.panelTimer++;
			} else if (this.failedAttempts != 0) {
				this.panelTimer = 0;
				this.dialogText = null;
				this.panelImage = null;
				this.showingFailure = false;
			} else {
				// Ends on the main menu column: state 2 with menuActive false, subState 0 and the
				// entry values slideTarget -2 and highlightTimer 363, which put the column at y
				// 46.
				allMedals = false;
				this.failedAttempts = 3;
				this.cluesRead = false;
				for (int i = 0; i < medalStatus.length; i++)
					medalStatus[i] = 0;
				saveProgress();
				this.panelTimer = 0;
				this.dialogText = null;
				this.panelImage = null;
				this.showingFailure = false;
				this.menuBackground = null;
				this.arrowImage = null;
				this.menuScreen = null;
				this.Sprite = null;
				this.dialogIndex = 0;
				phaseCounter = 0;
				this.Card = false;
				this.settlementImage = null;
				this.cardImages = null;
				this.state = 2;
				this.subState = 0;
				this.selectedIndex = 0;
				this.menuActive = true;
				this.Sprite = null;
				this.highlightIndex = -1;
				this.slideTarget = -2;
				this.highlightTimer = 363;
				this.menuActive = false;
				this.subState = 0;
				this.selectedIndex = 0;
			}
		}
	}

	/**
	 * State 9: four closing lines from dialogueLines row 16 in alternating slides, each advanced
	 * by a fire key through nextPage(). At subStep 4 it wipes medal progress as a lost game does,
	 * saves and returns to the main menu. A null arrowImage marks the first frame, since the clue
	 * summary nulls it when entering this state, so subStep and y are reset there.
	 */
	private void drawEnding() {
		if (this.menuBackground == null)
			this.menuBackground = loadImage("logo");
		if (this.arrowImage == null) {
			this.arrowImage = loadImage("ren15");
			this.subStep = 0;
			this.y = 185;
		}
		if (this.panelImage == null)
			this.panelImage = loadImage("kuangt");
		if (this.panelBackground == null)
			this.panelBackground = loadImage("JQ3");
		this.canvasGraphics.drawImage(this.menuBackground, 0, 0, 0);
		switch (this.subStep) {
		case 0:
			drawEndingSlide(1, 0);
			break;
		case 1:
			drawEndingSlide(0, 1);
			break;
		case 2:
			drawEndingSlide(1, 2);
			break;
		case 3:
			drawEndingSlide(0, 3);
			break;
		case 4:
			allMedals = false;
			this.subStep = 0;
			this.failedAttempts = 3;
			this.cluesRead = false;
			for (int i = 0; i < medalStatus.length; i++)
				medalStatus[i] = 0;
			saveProgress();
			this.panelTimer = 0;
			this.dialogText = null;
			this.panelImage = null;
			this.showingFailure = false;
			this.menuBackground = null;
			this.arrowImage = null;
			this.menuScreen = null;
			this.Sprite = null;
			this.dialogIndex = 0;
			phaseCounter = 0;
			this.Card = false;
			this.settlementImage = null;
			this.cardImages = null;
			this.state = 2;
			this.subState = 0;
			this.selectedIndex = 0;
			this.menuActive = true;
			this.Sprite = null;
			this.highlightIndex = -1;
			this.slideTarget = -2;
			this.highlightTimer = 363;
			this.menuActive = false;
			this.subState = 0;
			this.selectedIndex = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Like drawChapterSlide() but both directions raise the panel the same way and read row 16;
	 * they differ only in the upper image, the background at x 0 for direction 0 or arrowImage at
	 * screenWidth - 184 for direction 1.
	 */
	private void drawEndingSlide(int direction, int textIndex) {
		if (direction == 0) {
			this.canvasGraphics.drawImage(this.panelBackground, 0, this.screenHeight - 185 + this.y, 0);
			drawScrollingImage(this.canvasGraphics, this.panelImage, 0, this.screenHeight - 90 + this.y);
			if (this.y > 0) {
				this.y -= 37;
			} else {
				drawWrappedText(this.canvasGraphics, InterrogationScript.dialogueLines[16][textIndex], 28, 247, 8, 2, 0);
			}
		}
		if (direction == 1) {
			this.canvasGraphics.drawImage(this.arrowImage, this.screenWidth - 184, this.screenHeight - 185 + this.y, 0);
			drawScrollingImage(this.canvasGraphics, this.panelImage, 0, this.screenHeight - 90 + this.y);
			if (this.y > 0) {
				this.y -= 37;
			} else {
				drawWrappedText(this.canvasGraphics, InterrogationScript.dialogueLines[16][textIndex], 28, 247, 8, 2, 0);
			}
		}
	}

	/**
	 * State 8 in two phases. Until cluesRead, it shows the collected clues as scrolling text
	 * wrapped to screenWidth - 60 = 180 px, with scroll arrows at the bottom; a fire key ends that
	 * phase. Then it shows a character picker over the logo, and drawFailDialog() overlays the
	 * result of a wrong pick. The two phases keep different images in menuBackground and
	 * arrowImage, so the key handler nulls them on every switch.
	 */
	private void drawClueSummary(Graphics g) {
		if (!this.cluesRead) {
			if (this.menuBackground == null)
				this.menuBackground = loadImage("menu7");
			if (this.arrowImage == null)
				this.arrowImage = loadImage("allarrow");
			if (this.settlementText == null) {
				this.textScroll = 0;
				// Each '\n' forces a line break in wrapText(), so each clue starts on its own
				// line.
				String Id = "参赛选手中有人有被穆华抓住把柄了！但是没人知道是谁！\n";
				Id = Id + "莎莉兹.塞隆11：00多去过穆华房间\n";
				Id = Id + "12：00穆华房间有争执的声音\n";
				Id = Id + "千惠送安眠药时雪羽一脸怒气从穆华房间出来\n";
				Id = Id + "凯莉曾和穆华发生口角\n";
				Id = Id + "12：10 时一切正常\n";
				Id = Id + "12：28夏,爱普出屋，西蒂诺哈丽去洗手间。\n";
				Id = Id + "12：30雪羽满头大汗\n";
				Id = Id + "12：35左右西蒂诺哈丽查去穆华房间，发出尖叫声，当时穆华已经被杀。\n";
				Id = Id + "12：35西蒂诺哈丽查正好进屋\n";
				Id = Id + "吉赛尔.邦辰在尖叫声后出去半小时\n";
				Id = Id + "韩彩英在尖叫声之后出去了2，3分钟。\n";
				Id = Id + "信息内容总结：\n";
				Id = Id + "C 、D、X、X、Y、e、i、i、u、u、eng、ng。\n";

				this.settlementText = wrapText(Id, this.screenWidth - 60, this.font);
			}
			this.canvasGraphics.drawImage(this.menuBackground, 0, 0, 0);
			drawShadowTextColor("线索总结", (this.screenWidth - this.font.stringWidth("线索总结")) / 2, 10, 0);
			drawTextLines(this.canvasGraphics, this.settlementText, 20, 35, this.textScroll, this.visibleLines, this.font);

			this.canvasGraphics.drawRegion(this.arrowImage, 1, 0, 13, 7, 0, (this.screenWidth - 28) / 2, this.screenHeight - 10, 0);
			this.canvasGraphics.drawRegion(this.arrowImage, 1, 8, 13, 7, 0, (this.screenWidth - 28) / 2 + 21, this.screenHeight - 10, 0);
		} else {
			if (this.menuBackground == null)
				this.menuBackground = loadImage("logo");
			if (this.menuScreen == null)
				this.menuScreen = new CharacterSelectScreen(false, true);
			if (this.arrowImage == null)
				this.arrowImage = loadImage("biaot");
			this.canvasGraphics.drawImage(this.menuBackground, 0, 0, 0);
			this.canvasGraphics.drawImage(this.arrowImage, (this.screenWidth - this.arrowImage.getWidth()) / 2, 20, 0);
			this.menuScreen.paint(this.canvasGraphics);
			drawFailDialog();
		}
	}

	/**
	 * Acts only when allMedalsEarned() reports a full set: it ends any board and moves to the clue
	 * summary, dropping the scene images. Otherwise the scene carries on to its state 6 step.
	 */
	private void advanceAfterWin() {
		if (allMedalsEarned()) {
			if (this.gameBoard != null) {
				this.gameBoard.resetRound();
				this.gameBoard = null;
			}
			this.state = 8;
			this.backgroundImage = null;
			this.characterImage = null;
			this.footerImage = null;
			this.panelImage = null;
			this.panelBackground = null;
		}
	}

	/**
	 * Counts entries equal to 1; with all 16 set it also sets allMedals and saves before returning
	 * true. With 15 of 16 it returns false and changes nothing.
	 */
	private boolean allMedalsEarned() {
		int completed = 0;
		for (int i = 0; i < medalStatus.length; i++) {
			if (medalStatus[i] == 1)
				completed++;
		}
		if (completed == medalStatus.length) {
			allMedals = true;
			saveProgress();
			return true;
		}
		return false;
	}

	private void drawCharacterScene(Graphics g) {
		// A null backgroundImage marks the first frame of a scene, so showingText is cleared here
		// to let keys through.
		if (this.backgroundImage == null) {
			this.showingText = false;
			this.backgroundImage = loadImage("bei2");
		}
		if (this.characterImage == null)
			this.characterImage = loadImage("ren" + this.chapterIndex);
		if (this.footerImage == null)
			this.footerImage = loadImage("gameback1");
		if (this.panelImage == null)
			this.panelImage = loadImage("kuangt");
		if (this.panelBackground == null)
			this.panelBackground = loadImage("JQ3");
		this.canvasGraphics.drawImage(this.backgroundImage, 0, 0, 0);
		this.canvasGraphics.drawImage(this.characterImage, (this.screenWidth - this.characterImage.getWidth()) / 2, 0, 0);
		this.canvasGraphics.drawImage(this.footerImage, (this.screenWidth - this.footerImage.getWidth()) / 2, this.screenHeight - this.footerImage.getHeight(), 0);
		if (!this.transitioning) {
			switch (this.chapterIndex) {
			case 0:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: drawChapterSlide(0, 4); break;
				case 5: drawChapterSlide(1, 5); break;
				case 6: drawChapterSlide(0, 6); break;
				case 7: drawChapterSlide(1, 7); break;
				// resetGame() also sets subStep to 0, so the post-match branch starts at its own
				// case 0.
				case 8: resetGame(); break;
				default: break;
				}
				break;
			case 1:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: drawChapterSlide(0, 4); break;
				case 5: drawChapterSlide(1, 5); break;
				case 6: resetGame(); break;
				default: break;
				}
				break;
			case 2:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: drawChapterSlide(0, 4); break;
				case 5: drawChapterSlide(1, 5); break;
				case 6: drawChapterSlide(0, 6); break;
				case 7: drawChapterSlide(1, 7); break;
				case 8: drawChapterSlide(0, 8); break;
				case 9: drawChapterSlide(1, 9); break;
				case 10: resetGame(); break;
				default: break;
				}
				break;
			case 3:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: resetGame(); break;
				default: break;
				}
				break;
			case 4:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: drawChapterSlide(0, 4); break;
				case 5: drawChapterSlide(1, 5); break;
				case 6: drawChapterSlide(0, 6); break;
				case 7: drawChapterSlide(1, 7); break;
				case 8: resetGame(); break;
				default: break;
				}
				break;
			case 5:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: resetGame(); break;
				default: break;
				}
				break;
			case 6:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: drawChapterSlide(0, 4); break;
				case 5: drawChapterSlide(1, 5); break;
				case 6: resetGame(); break;
				default: break;
				}
				break;
			case 7:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: drawChapterSlide(0, 4); break;
				case 5: drawChapterSlide(1, 5); break;
				case 6: drawChapterSlide(0, 6); break;
				case 7: drawChapterSlide(1, 7); break;
				case 8: drawChapterSlide(0, 8); break;
				case 9: drawChapterSlide(1, 9); break;
				case 10: resetGame(); break;
				default: break;
				}
				break;
			case 8:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: drawChapterSlide(0, 4); break;
				case 5: drawChapterSlide(1, 5); break;
				case 6: drawChapterSlide(0, 6); break;
				case 7: drawChapterSlide(1, 7); break;
				case 8: resetGame(); break;
				default: break;
				}
				break;
			case 9:
				switch (this.subStep) {
				// Chapter 9 opens on direction 1; y is 185 when a scene starts, so its first line
				// appears in the mid-screen panel without a slide.
				case 0: drawChapterSlide(1, 0); break;
				case 1: drawChapterSlide(0, 1); break;
				case 2: drawChapterSlide(1, 2); break;
				case 3: drawChapterSlide(0, 3); break;
				case 4: drawChapterSlide(1, 4); break;
				case 5: drawChapterSlide(0, 5); break;
				case 6: drawChapterSlide(1, 6); break;
				case 7: drawChapterSlide(0, 7); break;
				case 8: drawChapterSlide(1, 8); break;
				case 9: drawChapterSlide(0, 9); break;
				case 10: drawChapterSlide(1, 10); break;
				case 11: resetGame(); break;
				default: break;
				}
				break;
			case 10:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: drawChapterSlide(0, 4); break;
				case 5: drawChapterSlide(1, 5); break;
				case 6: resetGame(); break;
				default: break;
				}
				break;
			case 11:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: drawChapterSlide(0, 4); break;
				case 5: drawChapterSlide(1, 5); break;
				case 6: resetGame(); break;
				default: break;
				}
				break;
			case 12:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: resetGame(); break;
				default: break;
				}
				break;
			case 13:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: drawChapterSlide(0, 4); break;
				case 5: drawChapterSlide(1, 5); break;
				case 6: resetGame(); break;
				default: break;
				}
				break;
			case 14:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: drawChapterSlide(0, 4); break;
				case 5: drawChapterSlide(1, 5); break;
				case 6: drawChapterSlide(0, 6); break;
				case 7: drawChapterSlide(1, 7); break;
				case 8: drawChapterSlide(0, 8); break;
				case 9: drawChapterSlide(1, 9); break;
				case 10: resetGame(); break;
				default: break;
				}
				break;
			case 15:
				switch (this.subStep) {
				case 0: drawChapterSlide(0, 0); break;
				case 1: drawChapterSlide(1, 1); break;
				case 2: drawChapterSlide(0, 2); break;
				case 3: drawChapterSlide(1, 3); break;
				case 4: resetGame(); break;
				default: break;
				}
				break;
			default:
				break;
			}
		} else {
			switch (this.chapterIndex) {
			case 0:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 8); break;
				case 1: drawChapterSlide(0, 9); break;
				case 2: drawChapterSlide(1, 10); break;
				case 3: drawChapterSlide(0, 11); break;
				case 4: drawChapterSlide(1, 12); break;
				case 5: drawChapterSlide(0, 13); break;
				case 6: drawChapterSlide(1, 14); break;
				case 7: drawChapterEnd(); break;
				// Going back to state 6 leaves subStep as it is; starting the next scene resets it
				// to 0.
				case 8: this.state = 6; break;
				default: break;
				}
				break;
			case 1:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 6); break;
				case 1: drawChapterEnd(); break;
				case 2: this.state = 6; break;
				default: break;
				}
				break;
			case 2:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 10); break;
				case 1: drawChapterSlide(0, 11); break;
				case 2: drawChapterSlide(1, 12); break;
				case 3: drawChapterEnd(); break;
				case 4: this.state = 6; break;
				default: break;
				}
				break;
			case 3:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 4); break;
				case 1: drawChapterSlide(0, 5); break;
				case 2: drawChapterSlide(1, 6); break;
				case 3: drawChapterSlide(0, 7); break;
				case 4: drawChapterSlide(1, 8); break;
				case 5: drawChapterSlide(0, 9); break;
				case 6: drawChapterSlide(1, 10); break;
				case 7: drawChapterSlide(0, 11); break;
				case 8: drawChapterSlide(1, 12); break;
				case 9: drawChapterEnd(); break;
				case 10: this.state = 6; break;
				default: break;
				}
				break;
			case 4:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 8); break;
				case 1: drawChapterSlide(0, 9); break;
				case 2: drawChapterSlide(1, 10); break;
				case 3: drawChapterEnd(); break;
				case 4: this.state = 6; break;
				default: break;
				}
				break;
			case 5:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 4); break;
				case 1: drawChapterSlide(0, 5); break;
				case 2: drawChapterSlide(1, 6); break;
				case 3: drawChapterSlide(0, 7); break;
				case 4: drawChapterEnd(); break;
				case 5: this.state = 6; break;
				default: break;
				}
				break;
			case 6:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 6); break;
				case 1: drawChapterSlide(0, 7); break;
				case 2: drawChapterSlide(1, 8); break;
				case 3: drawChapterSlide(0, 9); break;
				case 4: drawChapterSlide(1, 10); break;
				case 5: drawChapterSlide(0, 11); break;
				case 6: drawChapterSlide(1, 12); break;
				case 7: drawChapterSlide(0, 13); break;
				case 8: drawChapterSlide(1, 14); break;
				case 9: drawChapterEnd(); break;
				case 10: this.state = 6; break;
				default: break;
				}
				break;
			case 7:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 10); break;
				case 1: drawChapterSlide(0, 11); break;
				case 2: drawChapterSlide(1, 12); break;
				case 3: drawChapterSlide(0, 13); break;
				case 4: drawChapterSlide(1, 14); break;
				case 5: drawChapterSlide(0, 15); break;
				case 6: drawChapterEnd(); break;
				case 7: this.state = 6; break;
				default: break;
				}
				break;
			case 8:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 8); break;
				case 1: drawChapterSlide(0, 9); break;
				case 2: drawChapterSlide(1, 10); break;
				case 3: drawChapterSlide(0, 11); break;
				case 4: drawChapterSlide(1, 12); break;
				case 5: drawChapterSlide(0, 13); break;
				case 6: drawChapterEnd(); break;
				case 7: this.state = 6; break;
				default: break;
				}
				break;
			case 9:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 11); break;
				case 1: drawChapterSlide(0, 12); break;
				case 2: drawChapterSlide(1, 13); break;
				case 3: drawChapterSlide(0, 14); break;
				case 4: drawChapterSlide(1, 15); break;
				case 5: drawChapterSlide(0, 16); break;
				case 6: drawChapterEnd(); break;
				case 7: this.state = 6; break;
				default: break;
				}
				break;
			case 10:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 6); break;
				case 1: drawChapterSlide(0, 7); break;
				case 2: drawChapterSlide(1, 8); break;
				case 3: drawChapterSlide(0, 9); break;
				case 4: drawChapterSlide(1, 10); break;
				case 5: drawChapterSlide(0, 11); break;
				case 6: drawChapterSlide(1, 12); break;
				case 7: drawChapterEnd(); break;
				case 8: this.state = 6; break;
				default: break;
				}
				break;
			case 11:
				switch (this.subStep) {
				// Two direction-1 steps in a row: the second finds y at 185 and shows the
				// mid-screen panel without a slide.
				case 0: drawChapterSlide(1, 6); break;
				case 1: drawChapterSlide(1, 7); break;
				case 2: drawChapterSlide(0, 8); break;
				case 3: drawChapterSlide(1, 9); break;
				case 4: drawChapterSlide(0, 10); break;
				case 5: drawChapterSlide(1, 11); break;
				case 6: drawChapterEnd(); break;
				case 7: this.state = 6; break;
				default: break;
				}
				break;
			case 12:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 4); break;
				case 1: drawChapterSlide(0, 5); break;
				case 2: drawChapterSlide(1, 6); break;
				case 3: drawChapterSlide(0, 7); break;
				case 4: drawChapterEnd(); break;
				case 5: this.state = 6; break;
				default: break;
				}
				break;
			case 13:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 6); break;
				case 1: drawChapterSlide(0, 7); break;
				case 2: drawChapterSlide(1, 8); break;
				case 3: drawChapterSlide(0, 9); break;
				case 4: drawChapterSlide(1, 10); break;
				case 5: drawChapterSlide(0, 11); break;
				case 6: drawChapterEnd(); break;
				case 7: this.state = 6; break;
				default: break;
				}
				break;
			case 14:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 10); break;
				case 1: drawChapterEnd(); break;
				case 2: this.state = 6; break;
				default: break;
				}
				break;
			case 15:
				switch (this.subStep) {
				case 0: drawChapterSlide(1, 4); break;
				case 1: drawChapterSlide(0, 5); break;
				case 2: drawChapterSlide(1, 6); break;
				case 3: drawChapterSlide(0, 7); break;
				case 4: drawChapterSlide(1, 8); break;
				case 5: drawChapterEnd(); break;
				case 6: this.state = 6; break;
				default: break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Drops the clue panel from the top, 18 px per frame from -90 to 0 (five frames), then types
	 * the chapter's clue note; showingText blocks keys meanwhile. Once frameCounter passes 60,
	 * about 3 s after the nextPage() that began this step, it calls nextPage() to move on, marks
	 * the chapter's medal and checks for a full set.
	 */
	private void drawChapterEnd() {
		this.showingText = true;
		drawScrollingImage(this.canvasGraphics, this.panelImage, 0, -90 + this.slideOffset);
		if (this.slideOffset < 90) {
			this.slideOffset += 18;
		} else {
			drawWrappedText(this.canvasGraphics, InterrogationScript.clueNotes[this.chapterIndex], 28, 14, 8, 2, 0);
			if (this.frameCounter > 60) {
				this.showingText = false;
				nextPage();
				int chapter = this.chapterIndex;
				// The record is written only when the flag changes from 0 to 1.
				if (medalStatus[chapter] == 0) {
					medalStatus[chapter] = 1;
					saveProgress();
				}
				advanceAfterWin();
				// Reset so the next chapter's note slides in from the top again.
				this.slideOffset = 0;
			}
		}
	}

	/**
	 * Starts a match from a scene. The next paint() builds a new BattleScreen in state 4 with 2000
	 * as both starting scores. The scene images are dropped to free memory.
	 */
	private void resetGame() {
		this.state = 4;
		this.offscreenImage = null;
		this.Sprite = null;
		// subStep 0 makes the post-match branch of drawCharacterScene() start at its first step.
		this.subStep = 0;
		this.panelBackground = null;
		this.playerStartScore = 2000;
		this.characterStartScore = 2000;
		phaseCounter = 0;
		// Clears the typewriter state so the first post-match line starts from its first
		// character; drawWrappedText() recreates lineBreaks when it is null.
		this.textCut = false;
		this.charIndex = 0;
		this.lineBreaks = null;
		this.lineOverflow = false;
		this.pageDone = false;
		this.pageNumber = 0;
		this.pageStart = 0;
		this.backgroundImage = null;
		this.footerImage = null;
		this.characterImage = null;
		this.panelImage = null;
		this.sjImage = null;
	}

	/**
	 * State 5, composed in offscreenImage and blitted at the end. First, two opening paragraphs
	 * are typed over black with a skip label, each turning over by itself once complete. Then
	 * three images slide in and two more paragraphs advance on the fire key. At subStep 2 of the
	 * second part it clears the typewriter state and Sprite and goes to the character picker, and
	 * that frame is not blitted.
	 */
	private void drawStoryScreen(Graphics g) {
		// A null Sprite marks the first frame; the buffer is made afresh here because earlier
		// screens may have released it.
		if (this.Sprite == null) {
			this.Sprite = new Image[3];
			this.Sprite[0] = loadImage("JQ1");
			this.Sprite[1] = loadImage("JQ3");
			this.Sprite[2] = loadImage("kuangt");
			this.offscreenImage = Image.createImage(this.screenWidth, this.screenHeight);
			this.offscreenGraphics = this.offscreenImage.getGraphics();
			this.storyOffset = 0;
			this.textTick = 0;
			phaseCounter = 0;
			this.subStep = 0;
			this.textSpeed = 2;
			this.introFinished = false;
		}
		this.offscreenGraphics.setColor(0, 0, 0);
		this.offscreenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		if (!this.introFinished) {
			switch (this.subStep) {
			case 0:
				drawWrappedText(this.offscreenGraphics, "　　2011年“世界小姐选美大赛”刚刚落下帷幕，就在庆祝会过后意外发生了……", 28, 60, 10, 10, 0);
				break;
			case 1:
				drawWrappedText(this.offscreenGraphics, "　　服务员打扫房间时发现评委穆华已经被谋杀了…国际刑警组织派乐维对此案件展开了调查…", 28, 60, 10, 10, 0);
				break;
			case 2:
				this.subStep = 0;
				this.introFinished = true;
				this.textSpeed = 0;
				// lineBreaks is not null here: the first frame resets subStep to 0, so case 0 has
				// typed through drawWrappedText(), which creates it, before case 2 can run.
				this.lineBreaks.removeAllElements();
				this.charIndex = 0;
				this.pageStart = 0;
				this.pageNumber = 0;
				this.lineOverflow = false;
				this.pageDone = false;
				this.subStep = 0;
				this.frameCounter = 0;
				break;
			default:
				break;
			}
			// 整段显示完毕后自动翻到下一段
			if (this.pageDone)
				if (this.textTick < 15) {
					// Once the paragraph is fully typed, textTick counts 15 frames (0.75 s) and
					// nextPage() then moves to the next subStep.
					this.textTick++;
				} else {
					this.textTick = 0;
					nextPage();
				}
			drawShadowText(this.offscreenGraphics, "跳过", this.screenWidth - this.font.stringWidth("跳过") - 4, this.screenHeight - this.font.getHeight() - 4, 0);
		} else {
			this.offscreenGraphics.drawImage(this.Sprite[0], 0, -126 + this.storyOffset, 0);
			this.offscreenGraphics.drawImage(this.Sprite[1], -106 + this.storyOffset, 75, 0);
			drawScrollingImage(this.offscreenGraphics, this.Sprite[2], 0, this.screenHeight - this.storyOffset);
			if (this.storyOffset < 106) {
				// Holds the second part at its first paragraph while the images slide;
				// keyPressed() ignores keys until storyOffset reaches 106.
				this.subStep = 0;
				this.storyOffset += 26;
			} else {
				switch (this.subStep) {
				case 0:
					drawWrappedText(this.offscreenGraphics, "　　经过我的仔细探查，唯一的不同就是这十六张被刻意留下来的“印有详细介绍的人物照片”，其中十五位是“世界小姐”的参赛选手，昨天都在庆祝会上出现了。凶手是在转移我的视线？还是…宾馆也没能提供线索，或许我该查查死者穆华的通话记录！", 28, this.screenHeight - this.storyOffset + 17, 8, 2, 0);
					break;
				case 1:
					drawWrappedText(this.offscreenGraphics, "　　咦！！怎么？穆华从来都只是发短信！这个月也只发了固定的短信条数，可是只能查出发送的字节数，却看不了内容。短信的内容很简短，这可能是先将完整的内容拆开然后发送出去，或者发出去的只是一个代号，还可能是…奇怪的是手机中除了这十五个联系人之外，再也没有其他的了。但这十五号码的所在地却能和十五张照片中的信息对应起来。那另外一个呢？或许我还是先把每个人调查一下吧！", 28, this.screenHeight - this.storyOffset + 17, 8, 2, 0);
					break;
				case 2:
					this.storyFinished = true;
					break;
				default:
					break;
				}
			}
		}
		if (this.storyFinished) {
			this.state = 6;
			this.storyFinished = false;
			phaseCounter = 0;
			this.subStep = 0;
			this.textCut = false;
			this.charIndex = 0;
			this.lineBreaks = null;
			this.lineOverflow = false;
			this.pageDone = false;
			this.pageNumber = 0;
			this.Sprite = null;
			this.pageStart = 0;
		} else {
			g.drawImage(this.offscreenImage, 0, 0, 0);
		}
	}

	/**
	 * Pre-scene animation picked by index: 0 draws the crowd sprites at y 34, 1 draws the image at
	 * y 120; both move right from x -80 by fadeX, 6 px per frame. Returns true while fadeX is
	 * below screenHeight, so the caller keeps the scene hidden. A null sjImage marks the first
	 * frame and restarts fadeX.
	 */
	private boolean drawFadeIn(int index) {
		this.canvasGraphics.setColor(0, 0, 0);
		this.canvasGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		if (index == 0) {
			if (this.sjImage == null) {
				this.sjImage = loadImage("SJ3");
				this.fadeX = 0;
			}
			drawCrowdAt(this.sjImage, -80 + this.fadeX, 34);
		}
		if (index == 1) {
			if (this.sjImage == null) {
				this.sjImage = loadImage("SJ4");
				this.fadeX = 0;
			}
			this.canvasGraphics.drawImage(this.sjImage, -80 + this.fadeX, 120, 0);
		}
		if (this.fadeX < this.screenHeight) {
			this.fadeX += 6;
			return true;
		}
		return false;
	}

	/**
	 * State 6. A null menuScreen marks entry: the scene images are dropped, a picker is made and
	 * the fade restarts, so drawFadeOut() runs for about ten frames over the picker.
	 */
	private void drawSelectScreen(Graphics g) {
		if (this.menuScreen == null) {
			this.backgroundImage = null;
			this.characterImage = null;
			this.footerImage = null;
			this.panelImage = null;
			this.panelBackground = null;
			this.menuScreen = new CharacterSelectScreen(true, false);
			this.fadeStage = 0;
			this.fadeOutDone = false;
		}
		this.menuScreen.paint(this.canvasGraphics);
		drawShadowTextColor("返回", this.screenWidth - this.font.stringWidth("返回"), this.screenHeight - this.font.getHeight(), 0);
		if (!this.fadeOutDone)
			drawFadeOut(g);
	}

	/**
	 * Draws 14 small 5x8 sprites, two per row of crowdOffsets with offsets re-rolled each frame (0
	 * to 30 and 0 to 20), so they jitter; the two large regions at (x - 60, y + 40) and (x, y) are
	 * drawn over them.
	 */
	private void drawCrowdAt(Image sprite, int x, int y) {
		for (int i = 0; i < this.crowdOffsets.length; i++) {
			this.crowdOffsets[i][0] = randomInt(0, 30);
			this.crowdOffsets[i][1] = randomInt(0, 30);
			this.crowdOffsets[i][2] = randomInt(0, 20);
			this.crowdOffsets[i][3] = randomInt(0, 20);
			this.canvasGraphics.drawRegion(sprite, 0, 15, 5, 8,
					0, x + 2 + this.crowdOffsets[i][0] + 7, y + 28 + this.crowdOffsets[i][1] - 10, 0);
			this.canvasGraphics.drawRegion(sprite, 0, 15, 5, 8,
					0, x + 2 + this.crowdOffsets[i][2] - 60 + 7, y + 28 + this.crowdOffsets[i][3] + 40 - 10, 0);
		}
		this.canvasGraphics.drawRegion(sprite, 5, 4, 42, 26, 0, x - 60, y + 40, 0);
		this.canvasGraphics.drawRegion(sprite, 49, 0, 47, 29, 0, x, y, 0);
	}

	private void startFade() {
		this.fadeRadius = 20;
		this.fadeStage = 1;
	}

	/**
	 * Each frame shrinks fadeRadius by 2, from 20 to 0, and shows offscreenImage only inside a
	 * fadeRadius square centred on each 20 px grid point, so the old frame breaks into shrinking
	 * squares over ten frames. At 0 it marks the fade done and frees the buffer; with no buffer it
	 * only counts down.
	 */
	private void drawFadeOut(Graphics g) {
		if (this.fadeStage == 0)
			startFade();
		this.fadeRadius -= 2;
		if (this.fadeRadius <= 0) {
			this.fadeOutDone = true;
			this.offscreenImage = null;
		}
		g.setColor(0);
		if (this.offscreenImage != null)
			for (int row = 0; row < this.screenHeight / 20 + 1; row++) {
				for (int col = 0; col < this.screenWidth / 20 + 1; col++) {
					g.setClip(col * 20 - this.fadeRadius / 2, row * 20 - this.fadeRadius / 2, this.fadeRadius, this.fadeRadius);
					g.drawImage(this.offscreenImage, 0, 0, 0);
					g.setClip(0, 0, this.screenWidth, this.screenHeight);
				}
			}
	}

	/**
	 * Main menu (state 2). While not active, it shows the six-item column, medals, sound settings
	 * or help, depending on subState. While active, it shows the start sub-menu. The off-screen
	 * image slides away in three bands, top and bottom to the right and the middle to the left, 60
	 * px per frame up to 480 (8 frames). Keys are accepted (menuReady) only after that.
	 */
	private void drawMenuScreen(Graphics g) {
		this.canvasGraphics.setColor(0, 0, 0);
		this.canvasGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		if (this.menuImages != null) {
			this.canvasGraphics.drawImage(this.menuImages[0], 0, 0, 0);
			// The transition frame from pageLayout; highlightIndex -1 draws nothing.
			if (this.highlightIndex != -1 && this.highlightIndex < 8)
				this.canvasGraphics.drawRegion(this.menuImages[6], this.pageLayout[this.highlightIndex][2], this.pageLayout[this.highlightIndex][3], this.pageLayout[this.highlightIndex][4], this.pageLayout[this.highlightIndex][5], 0, this.pageLayout[this.highlightIndex][0], 0 + this.pageLayout[this.highlightIndex][1] - this.slideTarget, 0);
		}
		if (!this.menuActive) {
			switch (this.subState) {
			case 0:
				// Loads menu0, menu2, menu3, menu4 and menu6; indexes 7 and 8 are loaded on demand
				// by the sound and help panels.
				if (this.menuImages == null) {
					this.menuImages = new Image[10];
					for (int i = 0; i < this.menuImages.length; i++) {
						if (i != 5 && i != 7 && i != 8 && i != 9 && i != 1)
							this.menuImages[i] = loadImage("menu" + i);
					}
				}
				drawMenuColumn();
				break;
			case 1:
				// The medal list draws its own backdrop, so the menu images are released here and
				// case 0 reloads them on return.
				this.menuImages = null;
				drawMedalList();
				break;
			case 2:
				// menuImages is set here because sub-states 2 and 4 are entered only from the
				// column, which loaded it.
				if (this.menuImages[7] == null)
					this.menuImages[7] = loadImage("menu7");
				if (this.menuImages[8] == null)
					this.menuImages[8] = loadImage("menu8");
				drawSoundPanel(this.menuImages[7], this.menuImages[8]);
				break;
			case 4:
				if (this.menuImages[7] == null)
					this.menuImages[7] = loadImage("menu7");
				drawHelpPanel(this.menuImages[7], 0);
				break;
			default:
				break;
			}
		} else {
			if (this.menuImages == null) {
				this.menuImages = new Image[10];
				for (int i = 0; i < this.menuImages.length; i++) {
					if (i != 5 && i != 7 && i != 8 && i != 9 && i != 1)
						this.menuImages[i] = loadImage("menu" + i);
				}
			}
			switch (this.subState) {
			case 0:
				drawStartSubMenu();
				break;
			case 1:
				if (this.menuScreen == null)
					this.menuScreen = new CharacterSelectScreen(false, false);
				this.menuScreen.paint(this.canvasGraphics);
				break;
			default:
				break;
			}
		}
		if (this.offscreenImage != null) {
			this.canvasGraphics.drawRegion(this.offscreenImage, 0, 0, this.screenWidth,
					95, 0, 0 + this.bgScroll, 0, 0);
			this.canvasGraphics.drawRegion(this.offscreenImage, 0, 95, this.screenWidth,
					131, 0, 0 - this.bgScroll, 95, 0);
			this.canvasGraphics.drawRegion(this.offscreenImage, 0, 226, this.screenWidth,
					94, 0, 0 + this.bgScroll, 226, 0);
		}
		if (!this.menuActive) {
			if (this.bgScroll < 480) {
				this.bgScroll += 60;
			} else {
				this.offscreenImage = null;
				this.menuReady = true;
			}
		} else if (this.Card) {
			if (!this.highlightDone) {
				if (this.slideTarget < 154) {
					this.slideTarget += 16;
					this.highlightTimer -= 33;
				} else {
					this.highlightDone = true;
					this.highlightIndex = -1;
				}
			} else if (this.highlightTimer < 1) {
				this.highlightTimer++;
			} else {
				this.highlightTimer = 0;
				if (this.highlightIndex < 8) {
					this.highlightIndex++;
				} else {
					this.highlightDone = false;
					this.Card = false;
					this.menuImages = null;
					this.slideTarget = 154;
					this.highlightIndex = -1;
					this.highlightTimer = 0;
					this.highlightDone = false;
					this.menuReady = false;
					this.menuActive = true;
					if (this.selectedIndex == 0) {
						this.state = 5;
					} else if (this.selectedIndex == 1) {
						this.state = 3;
					}
				}
			}
		}
	}

	/**
	 * Centres the panel, then cuts three regions from the button strip: a 222x42 prompt in the
	 * middle and two 66x42 soft-key labels in the bottom corners. The handlers map left soft to
	 * sound on and right soft to off.
	 */
	private void drawSoundPanel(Image panel, Image button) {
		int x = (this.screenWidth - panel.getWidth()) / 2;
		int y = (this.screenHeight - panel.getHeight()) / 2;
		this.canvasGraphics.drawImage(panel, x, y, 0);
		this.canvasGraphics.drawRegion(button, 0, 0, 222, 42, 0, (this.screenWidth - 222) / 2, (this.screenHeight - 42) / 2, 0);
		this.canvasGraphics.drawRegion(button, 225, 0, 66, 42, 0, 0, this.screenHeight - 42, 0);
		this.canvasGraphics.drawRegion(button, 291, 0, 66, 42, 0, this.screenWidth - 66, this.screenHeight - 42, 0);
	}

	/**
	 * Help text is wrapped once to screenWidth - 40 = 200 px and cached in dialogText; the
	 * handlers null dialogText and arrowImage when leaving so the next visit rebuilds them. The
	 * text is drawn last, from line textScroll, over the panel and arrows.
	 */
	private void drawHelpPanel(Image img, int variant) {
		if (this.arrowImage == null)
			this.arrowImage = loadImage("allarrow");
		int panelWidth = this.screenWidth - 40;
		if (this.dialogText == null) {
			this.textScroll = 0;
			String instructions = "游戏名称：\n俏佳人麻将乐翻天\n游戏简介：\n　　欢迎来到《俏佳人麻将乐翻天》，在这里等待你的十六位美女各有特点哦！或妖娆，或妩媚，或温柔或强悍，想要一览各位美女的芳容，你可要加油啦！更有悬疑的谜案等待你的破解。不仅如此，当你取得胜利后还会有意外的惊喜，还在犹豫什么？马上让你的胸前挂满勋章吧！\n操作指南：\n按左软件、导航键中键或数字键“５”打牌\n按数字键“４／６”或导航键左右键移动箭头\n按右软键返回菜单界面\n[公司名称]\n示例游戏工作室\n[客服电话]\n010-55550100\n[客服邮箱]\nsupport@studio.example\n";
			this.dialogText = wrapText(instructions, panelWidth, this.font);
		}
		int x = (this.screenWidth - img.getWidth()) / 2;
		int y = (this.screenHeight - img.getHeight()) / 2;
		this.canvasGraphics.drawImage(img, x, y, 0);
		drawShadowTextColor("返回", this.screenWidth - this.font.stringWidth("返回"), this.screenHeight - this.font.getHeight() - 5,
				0);
		this.canvasGraphics.drawRegion(this.arrowImage, 1, 0, 13, 7, 0, (this.screenWidth - 40) / 2, this.screenHeight - 10, 0);
		this.canvasGraphics.drawRegion(this.arrowImage, 1, 8, 13, 7, 0, (this.screenWidth - 40) / 2 + 40 - 13, this.screenHeight - 10, 0);
		drawTextLines(this.canvasGraphics, this.dialogText, 10, 10, this.textScroll, this.visibleLines, this.font);
	}

	/**
	 * Places the sub-menu image and its cursor arrows. With the entry values the image sits at y
	 * 78 and the arrows at 58 plus the row offset, 45 px per step; during the start transition
	 * slideTarget and highlightTimer move both up together.
	 */
	private void drawStartSubMenu() {
		int rowHeight = 0;
		int totalWidth = 143;
		int yOffset = 20;
		int left = (this.screenWidth - totalWidth) / 2;
		this.canvasGraphics.drawImage(this.menuImages[4], left, -357 - this.slideTarget +
				this.highlightTimer + this.logoOffset - rowHeight, 0);
		int[][] positions = {
				{ 0, 40 }, { 45, 40 }, { 90, 40 }, { 135, 40 } };
		int left2 = (this.screenWidth - 143) / 2;
		drawArrows(left2, -357 +
				positions[this.selectedIndex][0] - this.slideTarget + this.highlightTimer + this.logoOffset - rowHeight - yOffset, 143);
	}

	/**
	 * With the entry values the six-item column sits at y 46 and the arrows at 26 plus the
	 * selected row's offset: y 26 for the first item and 26 + 183 = 209 for the last.
	 */
	private void drawMenuColumn() {
		int yOffset = 160;
		int left = (this.screenWidth - 120) / 2;
		this.canvasGraphics.drawRegion(this.menuImages[3], 0, 0, 120, 219, 0, left, -209 - this.slideTarget +
				this.highlightTimer + this.rowOffset - yOffset, 0);
		int[][] positions = {
				{ 0, 37 }, { 37, 38 }, { 75, 36 }, { 111, 36 }, { 147, 36 }, { 183, 36 } };
		int panelWidth = 121;
		int panelX = (this.screenWidth - panelWidth) / 2;
		drawArrows(panelX, -209 - this.slideTarget + positions[this.selectedIndex][0] +
				this.highlightTimer + this.rowOffset - yOffset - 20, panelWidth);
	}

	/**
	 * Blinking arrow pair around a row of the given width. frameCounter / 2 % 4 is 0 for two ticks
	 * in every eight, showing the 59 px frame; the other six show the 65 px frame, 6 px further
	 * out and 5 px lower. The right arrow is the same region mirrored (transform 2).
	 */
	private void drawArrows(int x, int y, int width) {
		if (this.frameCounter / 2 % 4 == 0) {
			this.canvasGraphics.drawRegion(this.menuImages[2],
					0, 0, 59, 48, 0, x - 59, y, 0);
			this.canvasGraphics.drawRegion(this.menuImages[2],
					0, 0, 59, 48, 2, x + width, y, 0);
		} else {
			this.canvasGraphics.drawRegion(this.menuImages[2],
					59, 0, 65, 48, 0, x - 6 - 59, y + 5, 0);
			this.canvasGraphics.drawRegion(this.menuImages[2],
					59, 0, 65, 48, 2, x + width, y + 5, 0);
		}
	}

	/**
	 * Moves the medal cursor with up/down or keys 2 and 8 (codes 50 and 56), clamped to the owned
	 * list. The window shows row tops at offsets 0 to 138 from scrollBase, three rows 69 px apart,
	 * and the list shifts one row when the cursor leaves it: moving down to row 3 with scrollPixel
	 * 0 gives 207 > 138, so scrollPixel becomes -69.
	 */
	private void moveCardCursor(int key) {
		if ((key == this.keyUp || key == 50) && ownedCards.size() > 0)
			if (this.selectedCard <= 0) {
				this.selectedCard = 0;
			} else {
				this.selectedCard--;
				if (this.scrollPixel + this.selectedCard * 69 < this.scrollBase)
					this.scrollPixel += 69;
			}
		if ((key == this.keyDown || key == 56) && ownedCards.size() > 0)
			if (this.selectedCard >= ownedCards.size() - 1) {
				this.selectedCard = ownedCards.size() - 1;
			} else {
				this.selectedCard++;
				if (this.scrollPixel + this.selectedCard * 69 > this.scrollBase + 138)
					this.scrollPixel -= 69;
			}
	}

	/**
	 * Medal list over the jiesuan image. Rows are drawn inside a clip from y 49 to 251 at y 68 +
	 * 69 * i + scrollPixel, each with its icon centred in a 30x26 box and its name centred in 102
	 * px. The selected row uses the upper half of the yongk frame and the coloured outline text,
	 * the others the lower half and the grey text. After the clip is lifted, the selected medal's
	 * description is centred at y 265.
	 */
	private void drawMedalList() {

		if (this.settlementImage == null)
			this.settlementImage = loadImage("jiesuan");

		if (this.cardImages == null) {
			// All 38 icons are loaded, x0 to x37, because rows index them by medal id.
			this.cardImages = new Image[38];
			for (int i = 0; i < this.cardImages.length; i++)
				this.cardImages[i] = loadImage("x" + i);
		}

		if (this.lightImage == null)
			this.lightImage = loadImage("guangr");
		this.canvasGraphics.drawImage(this.settlementImage, 0, 0, 0);
		this.canvasGraphics.drawImage(this.lightImage, 84, 13, 0);
		this.canvasGraphics.setClip(0, 49, this.screenWidth, 202);
		if (ownedCards.size() <= 0) {
			drawShadowTextColor("您还没有任何勋章", (this.screenWidth - this.font.stringWidth("您还没有任何勋章")) / 2, (
					this.screenHeight - this.font.getHeight() - 5) / 2, 0);
		} else {
			if (this.yongkImage == null)
				this.yongkImage = loadImage("yongk");
			if (this.arrowImage == null)
				this.arrowImage = loadImage("allarrow");
			for (int i = 0; i < ownedCards.size(); i++) {

				Snapshot info = (Snapshot) ownedCards.elementAt(i);
				if (this.selectedCard != i) {
					this.canvasGraphics.drawRegion(this.yongkImage, 0, 26, 151,
							26, 0, 45, 68 + i * 69 + this.scrollPixel, 0);

					this.canvasGraphics.drawImage(this.cardImages[info.id], 45 + (
							30 - this.cardImages[info.id].getWidth()) / 2, 68 + i * 69 + (
							26 - this.cardImages[info.id].getHeight()) / 2 + this.scrollPixel, 0);

					drawShadowTextAt(this.medalNames[info.id], 94 + (102 - this.font.stringWidth(this.medalNames[info.id])) / 2, 68 + i * 69 + 4 +
							this.scrollPixel);
				} else {
					this.canvasGraphics.drawRegion(this.yongkImage, 0, 0, 151,
							26, 0, 45, 68 + i * 69 + this.scrollPixel, 0);

					this.canvasGraphics.drawImage(this.cardImages[info.id], 45 + (
							30 - this.cardImages[info.id].getWidth()) / 2, 68 + i * 69 + (
							26 - this.cardImages[info.id].getHeight()) / 2 + this.scrollPixel, 0);

					drawShadowTextColor(this.medalNames[info.id], 94 + (102 - this.font.stringWidth(this.medalNames[info.id])) / 2, 68 + i * 69 + 4 +
							this.scrollPixel, 0);
				}
			}
		}
		this.canvasGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		for (int i = 0; i < ownedCards.size(); i++) {
			Snapshot info = (Snapshot) ownedCards.elementAt(i);
			if (this.selectedCard == i)
				drawShadowTextColor(info.description, (this.screenWidth - this.font.stringWidth(info.description)) / 2, 265, 0);
		}
		drawShadowTextColor("返回", this.screenWidth - this.font.stringWidth("返回"), this.screenHeight - this.font.getHeight() - 5,
				0);
	}

	/**
	 * Outlined text for unselected medal names: black copies offset 2 px, dark grey copies offset
	 * 1 px, then the centre in (204, 153, 153).
	 */
	private void drawShadowTextAt(String text, int x, int y) {
		this.canvasGraphics.setFont(this.font);
		this.canvasGraphics.setColor(0, 0, 0);
		this.canvasGraphics.drawString(text, x - 2, y, 0);
		this.canvasGraphics.drawString(text, x + 2, y, 0);
		this.canvasGraphics.drawString(text, x, y - 2, 0);
		this.canvasGraphics.drawString(text, x, y + 2, 0);
		this.canvasGraphics.setColor(51, 51, 51);
		this.canvasGraphics.drawString(text, x - 1, y, 0);
		this.canvasGraphics.drawString(text, x + 1, y, 0);
		this.canvasGraphics.drawString(text, x, y - 1, 0);
		this.canvasGraphics.drawString(text, x, y + 1, 0);
		this.canvasGraphics.setColor(204, 153, 153);
		this.canvasGraphics.drawString(text, x, y, 0);
	}

	/**
	 * Builds the 38 medal templates. The field id carries the medal id, which also indexes
	 * cardImages and medalNames. The owned list starts out empty.
	 */
	private void initCards() {
		allCards = new Snapshot[38];
		for (int i = 0; i < allCards.length; i++) {
			allCards[i] = new Snapshot();
			allCards[i].id = i;
			allCards[i].name = this.medalNames[i];
			allCards[i].description = this.medalTexts[i];
		}
		ownedCards = new Vector();
	}

	/**
	 * Appends a fresh copy of template id to ownedCards. Nothing checks for an id already owned,
	 * so a second call lists it twice, and an id outside 0 to 37 throws.
	 */
	public static void addCard(int id) {
		Snapshot info = new Snapshot();
		info.copyFrom(allCards[id]);
		ownedCards.addElement(info);
	}

	/**
	 * Each tick advances frameCounter unless a blocking flag is set, paints synchronously
	 * (repaint, then serviceRepaints, so paint finishes before the checks below), tests the key
	 * combo and applies the sound setting, then sleeps the rest of 50 ms. A tick that took 20 ms
	 * sleeps 30; one over 50 ms sleeps 0.
	 */
	public void run() {

		long tempTime1 = 0L;
		long tempTime2 = 0L;
		int refreshInterval = 50;

		while (this.running) {
			tempTime1 = System.currentTimeMillis();

			if (!this.paused) {

				if (!this.frozen && !this.hasDialog && !this.loading && !this.waiting) {

					this.frameCounter++;
					if (this.frameCounter > 1000)
						this.frameCounter = 0;
				}
				repaint();
				serviceRepaints();

				// 秘籍按键序列直接结束对局
				// The board is read once, since a key on the display thread may clear gameBoard.
				BattleScreen board = this.gameBoard;
				// A match of the combo marks the board finished, and the history is replaced so
				// the same presses are not matched again.
				if (board != null && !board.paused &&
						matchKeyCombo(0)) {
					if (!board.finished) {
						board.finished = true;
					}
					keyHistory = null;
					keyHistory = new Vector();
				}

				// Music follows soundOn on every tick, except while the hide pause holds.
				if (!pausedByHide) {
					if (!soundOn) {
						pauseMusic();
					} else {
						playMusic();
					}
				}
			}

			tempTime2 = System.currentTimeMillis();
			refreshInterval = 50;

			long sleepTime = refreshInterval - (tempTime2 - tempTime1);
			try {
				Thread.sleep((sleepTime > 0L) ? sleepTime : 0L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads /IMGE/ plus the name plus .png; any failure returns null instead of throwing.
	 */
	private Image loadImage(String name) {
		try {
			return Image.createImage("/IMGE/" + name + ".png");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Title (state 1), composed in offscreenImage: three clipped rows scroll 10 px per frame, top
	 * and bottom to the left and middle to the right, under a logo that drops in. The logo moves
	 * 92 px per frame until scrollY is 368, then scrollX counts 102 per frame to 510 as a pause,
	 * and Card is set so a key is taken. A key sets leavingTitle: scrollX counts on to 1010,
	 * scrollY carries the logo down to 968, then the title is released and the main menu starts
	 * with its entry values.
	 */
	private void drawSplash(Graphics g) {
		if (this.splashImage == null)
			this.splashImage = loadImage("logo");
		if (this.logoImage == null)
			this.logoImage = loadImage("pingshen");
		if (this.Sprite == null) {
			this.Sprite = new Image[4];
			for (int i = 0; i < this.Sprite.length; i++) {
				this.Sprite[i] = loadImage("ren" + i);
				System.out.println("&&" + i);
			}
		}
		if (this.farSprites == null) {
			this.farSprites = new ImageRow[2];
			for (int i = 0; i < this.farSprites.length; i++) {
				this.farSprites[i] = new ImageRow(this.Sprite, 0);
				this.farSprites[i].scrollX = 0 + i * 600;
				this.farSprites[i].y = 7;
				this.farSprites[i].scrollSpeed = -10;
			}
		}
		if (this.nearSprites == null) {
			this.nearSprites = new ImageRow[2];
			for (int i = 0; i < this.nearSprites.length; i++) {
				this.nearSprites[i] = new ImageRow(this.Sprite, 2);
				this.nearSprites[i].scrollX = 0 + i * 600;
				this.nearSprites[i].y = 232;
				this.nearSprites[i].scrollSpeed = -10;
			}
		}
		if (this.midSprites == null) {
			this.midSprites = new ImageRow[2];
			for (int i = 0; i < this.midSprites.length; i++) {
				this.midSprites[i] = new ImageRow(this.Sprite, 1);
				this.midSprites[i].scrollX = 0 + i * 600;
				this.midSprites[i].y = 96;
				this.midSprites[i].scrollSpeed = 10;
			}
		}
		this.offscreenGraphics.drawImage(this.splashImage, 0, 0, 0);
		this.offscreenGraphics.setClip(0, 7, this.screenWidth, 81);
		if (this.farSprites != null)
			for (int i = 0; i < this.farSprites.length; i++) {
				// Entries wrap by 1200 px: a far-row entry at -600 jumps to 600, and it is painted
				// only while its x lies from -600 to the screen width.
				if (this.farSprites[i].scrollX <= -600)
					this.farSprites[i].scrollX = 600;
				this.farSprites[i].scroll();
				if (this.farSprites[i].scrollX <= this.screenWidth &&
						this.farSprites[i].scrollX >= -600)
					this.farSprites[i].paint(this.offscreenGraphics);
			}
		this.offscreenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		this.offscreenGraphics.setClip(0, 96, this.screenWidth, 130);
		if (this.midSprites != null)
			for (int i = 0; i < this.midSprites.length; i++) {
				if (this.midSprites[i].scrollX >= 600)
					this.midSprites[i].scrollX = -600;
				this.midSprites[i].scroll();
				if (this.midSprites[i].scrollX <= this.screenWidth &&
						this.midSprites[i].scrollX >= -600)
					this.midSprites[i].paint(this.offscreenGraphics);
			}
		this.offscreenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		this.offscreenGraphics.setClip(0, 232, this.screenWidth, 81);
		if (this.nearSprites != null)
			for (int i = 0; i < this.nearSprites.length; i++) {
				if (this.nearSprites[i].scrollX <= -600)
					this.nearSprites[i].scrollX = 600;
				this.nearSprites[i].scroll();
				if (this.nearSprites[i].scrollX <= this.screenWidth &&
						this.nearSprites[i].scrollX >= -600)
					this.nearSprites[i].paint(this.offscreenGraphics);
			}
		this.offscreenGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		// The logo's top is at scrollY - 140 minus its height: fully above the screen while
		// scrollY is 0, at 228 minus its height once scrollY reaches 368.
		this.offscreenGraphics.drawImage(this.logoImage, (this.screenWidth - this.logoImage.getWidth()) / 2, -this.logoImage.getHeight() + this.scrollY - 140, 0);
		drawShadowText(this.offscreenGraphics, "按任意键继续", (this.screenWidth - this.font.stringWidth("按任意键继续")) / 2, this.screenHeight - this.font.getHeight() - 5, 0);
		g.drawImage(this.offscreenImage, 0, 0, 0);
		if (!this.Card) {
			if (this.scrollY < 368) {
				this.scrollY += 92;
			} else if (this.scrollX < 510) {
				this.scrollX += 102;
			} else {
				this.Card = true;
			}
		} else if (this.leavingTitle) {
			if (this.scrollX < 1010) {
				this.scrollX += 102;
			} else if (this.scrollY < 968) {
				this.scrollY += 92;
			} else {
				this.leavingTitle = false;
				this.farSprites = null;
				this.nearSprites = null;
				this.midSprites = null;
				this.logoImage = null;
				this.scrollX = 0;
				this.scrollY = 0;
				this.splashImage = null;
				this.Sprite = null;
				this.state = 2;
				this.Card = false;
				phaseCounter = 0;
				this.highlightIndex = -1;
				this.slideTarget = -2;
				this.highlightTimer = 363;
			}
		}
	}

	/**
	 * Draws the in-match panel picked by extraMenu while the board's menu is open. Each panel
	 * fills menuImages in its own shape (length 3 with only index 2 for the menu, length 2 for
	 * sound and help), so the key handler nulls menuImages when moving between panels.
	 */
	private void drawMatchMenu() {
		if (this.gameBoard != null && this.gameBoard.menuOpen)
			switch (this.extraMenu) {
			case 0:
				if (this.menuBackground == null)
					this.menuBackground = loadImage("menu7");
				if (this.menuPanel == null)
					this.menuPanel = loadImage("menu3");
				if (this.menuImages == null) {
					this.menuImages = new Image[3];
					this.menuImages[2] = loadImage("menu2");
				}
				this.canvasGraphics.drawImage(this.menuBackground, (this.screenWidth - this.menuBackground.getWidth()) / 2, (this.screenHeight - this.menuBackground.getHeight()) / 2, 0);
				// The five-item panel is cut from menu3 in two parts, source rows 0 to 112 and 149
				// to 218, joined at 113 px.
				this.canvasGraphics.drawRegion(this.menuPanel, 0, 0, 120, 113, 0, (this.screenWidth - this.menuPanel.getWidth()) / 2, (this.screenHeight - this.menuPanel.getHeight()) / 2, 0);
				this.canvasGraphics.drawRegion(this.menuPanel, 0, 149, 120, 70, 0, (this.screenWidth - this.menuPanel.getWidth()) / 2, (this.screenHeight - this.menuPanel.getHeight()) / 2 + 113, 0);
				{
					int[][] positions = {
							{ 0, 37 },
							{ 37, 38 },
							{ 75, 36 },
							{ 111, 36 },
							{ 147, 36 } };
					int panelWidth = 121;
					int panelX = (this.screenWidth - panelWidth) / 2;
					drawArrows(panelX, (this.screenHeight - this.menuPanel.getHeight()) / 2 +
							positions[this.extraMenuIndex][0] - 20, panelWidth);
				}
				break;
			case 1:
				drawMedalList();
				break;
			case 2:
				if (this.menuImages == null) {
					this.menuImages = new Image[2];
					this.menuImages[0] = loadImage("menu7");
					this.menuImages[1] = loadImage("menu8");
				}
				drawSoundPanel(this.menuImages[0], this.menuImages[1]);
				break;
			case 3:
				if (this.menuImages == null) {
					this.menuImages = new Image[2];
					this.menuImages[0] = loadImage("menu7");
				}
				drawHelpPanel(this.menuImages[0], 0);
				break;
			default:
				break;
			}
	}

	/**
	 * Outlined text on any Graphics, used where drawing goes to the off-screen buffer: black at 2
	 * px offsets, (250, 43, 131) at 1 px, white in the centre.
	 */
	private void drawShadowText(Graphics dgr, String text, int x, int y, int anchor) {
		dgr.setFont(this.font);
		dgr.setColor(0, 0, 0);

		dgr.drawString(text, x - 2, y, anchor);
		dgr.drawString(text, x + 2, y, anchor);
		dgr.drawString(text, x, y - 2, anchor);
		dgr.drawString(text, x, y + 2, anchor);

		dgr.setColor(250, 43, 131);

		dgr.drawString(text, x - 1, y, anchor);
		dgr.drawString(text, x + 1, y, anchor);
		dgr.drawString(text, x, y - 1, anchor);
		dgr.drawString(text, x, y + 1, anchor);

		dgr.setColor(255, 255, 255);

		dgr.drawString(text, x, y, anchor);
	}

	/**
	 * Same outline and colours as drawShadowText(), but always on canvasGraphics.
	 */
	private void drawShadowTextColor(String text, int x, int y, int anchor) {
		this.canvasGraphics.setFont(this.font);
		this.canvasGraphics.setColor(0, 0, 0);

		this.canvasGraphics.drawString(text, x - 2, y, anchor);
		this.canvasGraphics.drawString(text, x + 2, y, anchor);
		this.canvasGraphics.drawString(text, x, y - 2, anchor);
		this.canvasGraphics.drawString(text, x, y + 2, anchor);

		this.canvasGraphics.setColor(250, 43, 131);

		this.canvasGraphics.drawString(text, x - 1, y, anchor);
		this.canvasGraphics.drawString(text, x + 1, y, anchor);
		this.canvasGraphics.drawString(text, x, y - 1, anchor);
		this.canvasGraphics.drawString(text, x, y + 1, anchor);

		this.canvasGraphics.setColor(255, 255, 255);

		this.canvasGraphics.drawString(text, x, y, anchor);
	}

	/**
	 * State 4. Builds the board on first use from chapterIndex, gameMode and the two start scores,
	 * and draws it. While the board is paused it adds the three-item pause dialog. When the board
	 * is finished it is reset and dropped: mode 1 returns to the start sub-menu picker, mode 2 to
	 * the post-match part of the scene (state 7, transitioning true).
	 */
	private void drawGameBoard(Graphics g) {

		if (this.gameBoard == null)
			this.gameBoard = new BattleScreen(this.chapterIndex, this.gameMode, this.playerStartScore, this.characterStartScore);

		this.gameBoard.paint(g);
		if (this.gameBoard.paused) {
			if (this.Sprite == null) {
				this.Sprite = new Image[3];
				this.Sprite[0] = loadImage("menu7");
				this.Sprite[1] = loadImage("menu11");
				this.Sprite[2] = loadImage("menu2");
			}
			this.canvasGraphics.drawImage(this.Sprite[0], (this.screenWidth - this.Sprite[0].getWidth()) / 2, (this.screenHeight - this.Sprite[0].getHeight()) / 2, 0);
			this.canvasGraphics.drawImage(this.Sprite[1], (this.screenWidth - 143) / 2, (this.screenHeight - 124) / 2, 0);
			// The pointer row moves 40 px per dialogIndex step.
			drawPointer((this.screenWidth - 143) / 2, (this.screenHeight - 124) / 2 - 20 + this.dialogIndex * 40, 150);
		}
		if (this.gameBoard.finished) {
			if (this.gameMode == 1) {
				this.gameBoard.resetRound();
				this.gameBoard = null;
				this.Sprite = null;
				this.state = 2;
				this.menuActive = true;
				this.subState = 1;
				this.dialogIndex = 0;
			}
			if (this.gameMode == 2) {
				this.gameBoard.resetRound();
				this.gameBoard = null;
				this.Sprite = null;
				this.state = 7;
				this.menuActive = true;
				this.dialogIndex = 0;
				this.transitioning = true;
			}
		}
	}

	/**
	 * Same blink as drawArrows(), but cut from Sprite[2], which the match pause dialog loads with
	 * the arrow strip.
	 */
	private void drawPointer(int x, int y, int width) {
		if (this.frameCounter / 2 % 4 == 0) {
			this.canvasGraphics.drawRegion(this.Sprite[2],
					0, 0, 59, 48, 0, x - 59, y, 0);
			this.canvasGraphics.drawRegion(this.Sprite[2],
					0, 0, 59, 48, 2, x + width, y, 0);
		} else {
			this.canvasGraphics.drawRegion(this.Sprite[2],
					59, 0, 65, 48, 0, x - 6 - 59, y + 5, 0);
			this.canvasGraphics.drawRegion(this.Sprite[2],
					59, 0, 65, 48, 2, x + width, y + 5, 0);
		}
	}

	/**
	 * Sound prompt (state 0) in the same layout as drawSoundPanel(); once a soft key has set Card,
	 * the next frame goes to the title.
	 */
	private void drawSoundPrompt(Graphics g) {
		if (this.Sprite == null) {
			this.Sprite = new Image[2];
			this.Sprite[0] = loadImage("menu7");
			this.Sprite[1] = loadImage("menu8");
		}
		this.canvasGraphics.drawImage(this.Sprite[0], 0, 0, 0);
		this.canvasGraphics.drawRegion(this.Sprite[1], 0, 0, 222, 42, 0, (this.screenWidth - 222) / 2, (this.screenHeight - 42) / 2, 0);
		this.canvasGraphics.drawRegion(this.Sprite[1], 225, 0, 66, 42, 0, 0, this.screenHeight - 42, 0);
		this.canvasGraphics.drawRegion(this.Sprite[1], 291, 0, 66, 42, 0, this.screenWidth - 66, this.screenHeight - 42, 0);
		if (this.Card) {
			this.state = 1;
			this.Sprite = null;
			this.Card = false;
			phaseCounter = 0;
		}
	}

	/**
	 * nextInt() >>> 1 clears the sign bit, so the remainder is never negative; randomInt(0, 1)
	 * gives 0 or 1 and randomInt(0, 30) any of 0 to 30.
	 */
	private int randomInt(int min, int max) {
		return (this.rng.nextInt() >>> 1) % (max - min + 1) + min;
	}

	/**
	 * Main menu keys (state 2, menuActive false). Items: 0 start sub-menu, 1 medal list, 2 sound,
	 * 3 website, 4 help, 5 exit screen. A branch that changes subState returns at once so the
	 * block for the new panel does not see the same key; item 0 keeps subState 0, so the later
	 * blocks do not match.
	 */
	private void handleMainMenuKey(int key) {
		if (this.subState == 0) {
			if (key == this.keyUp || key == 50) {
				this.selectedIndex--;
				if (this.selectedIndex < 0)
					this.selectedIndex = 5;
			}
			if (key == this.keyDown || key == 56)
				this.selectedIndex = (this.selectedIndex + 1) % 6;
			// Fire, the 5 key (code 53) and the left soft key all select.
			if (key == this.keyFire || key == 53 || key == this.keySoftLeft) {
				if (this.selectedIndex == 0) {
					this.menuActive = true;
					this.selectedIndex = 0;
					this.subState = 0;
				}
				if (this.selectedIndex == 1) {
					this.subState = 1;
					return;
				}
				if (this.selectedIndex == 2) {
					this.subState = 2;
					return;
				}
				if (this.selectedIndex == 4) {
					this.subState = 4;
					this.dialogText = null;
					this.arrowImage = null;
					return;
				}
				if (this.selectedIndex == 3) {
					openWebsite();
					return;
				}
				if (this.selectedIndex == 5) {
					this.state = 10;
					this.menuImages = null;
					return;
				}
			}
		}
		if (this.subState == 1) {
			if (key == this.keySoftRight) {
				this.subState = 0;
				this.settlementImage = null;
				this.cardImages = null;
				this.lightImage = null;
				this.yongkImage = null;
				this.selectedCard = 0;
				this.scrollPixel = 0;
				this.scrollBase = 0;
				return;
			}
			moveCardCursor(key);
		}
		// Both soft keys leave the sound panel; indexes 7, 8 and 9 are cleared so they load again
		// next time.
		if (this.subState == 2) {
			if (key == this.keySoftLeft) {
				this.soundOn = true;
				this.subState = 0;
				this.menuImages[7] = null;
				this.menuImages[8] = null;
				this.menuImages[9] = null;
			}
			if (key == this.keySoftRight) {
				this.soundOn = false;
				this.subState = 0;
				this.menuImages[7] = null;
				this.menuImages[8] = null;
				this.menuImages[9] = null;
			}
		}
		if (this.subState == 4) {
			if ((key == this.keyUp || key == 50) &&
					this.textScroll > 0)
				this.textScroll--;
			if ((key == this.keyDown || key == 56) &&
					this.lastTextLine >= this.visibleLines &&
					this.textScroll < this.lastTextLine - this.visibleLines + 5)
				this.textScroll++;
			if (key == this.keySoftRight) {
				this.subState = 0;
				this.menuImages[7] = null;
				this.menuImages[8] = null;
				this.arrowImage = null;
				this.menuImages[9] = null;
			}
		}
	}

	/**
	 * Start sub-menu keys (menuActive true, Card clear). Item 0 starts the transition to the
	 * story, item 1 opens the picker for a single match, item 2 returns to the main column with
	 * the entry values. In the picker, fire starts a match for the chosen chapter with gameMode 1
	 * and 2000 points each, and right soft goes back.
	 */
	private void handleStartMenuKey(int key) {
		if (this.subState == 0) {
			if (key == this.keyUp || key == 50) {
				this.selectedIndex--;
				if (this.selectedIndex < 0)
					this.selectedIndex = 2;
			}
			if (key == this.keyDown || key == 56)
				this.selectedIndex = (this.selectedIndex + 1) % 3;
			if (key == this.keyFire || key == 53 || key == this.keySoftLeft) {
				if (this.selectedIndex == 0) {
					this.Card = true;
					this.highlightDone = false;
					return;
				}
				if (this.selectedIndex == 1) {
					this.subState = 1;
					return;
				}
				if (this.selectedIndex == 2) {
					this.menuActive = false;
					this.selectedIndex = 0;
					this.subState = 0;
					this.highlightIndex = -1;
					this.slideTarget = -2;
					this.highlightTimer = 363;
					this.highlightDone = true;
					return;
				}
			}
		}
		if (this.subState == 1) {
			if (key == this.keySoftRight) {
				this.subState = 0;
				this.settlementImage = null;
				this.dialogText = null;
				this.menuScreen = null;
				return;
			}
			if (key == this.keyFire || key == 53 || key == this.keySoftLeft) {

				this.menuImages = null;
				// The chapter is read before menuScreen is nulled below.
				this.chapterIndex = this.menuScreen.index;
				this.gameMode = 1;
				this.playerStartScore = 2000;
				this.characterStartScore = 2000;
				this.state = 4;
				this.Sprite = null;
				this.dialogText = null;
				this.settlementImage = null;
				this.menuScreen = null;
				return;
			}
			if (key == this.keyLeft || key == 52) {
				this.menuScreen.handleKey(4);
				return;
			}
			if (key == this.keyRight || key == 54) {
				this.menuScreen.handleKey(6);
				return;
			}
		}
	}

	/**
	 * Routes a key by state. While the hide pause holds only key code 53 acts: it ends the pause
	 * and closes the player, so run() starts the music afresh if sound is on. Keys arriving before
	 * the first painted frame are ignored, and exceptions are printed.
	 */
	public void keyPressed(int key) {
		try {

			if (this.pausedByHide) {
				if (key == 53) {
					this.pausedByHide = false;
					stopMusic(0);
				}
				return;
			}
			if (!this.ready)
				return;
			switch (this.state) {

			case -1: // 介绍界面按键处理。
			{
				if (key == this.keySoftLeft)
					introScreen.keyPressed(-6);
				if (key == this.keySoftRight)
					introScreen.keyPressed(-7);
				return;
			}
			case 0:
				if (key == this.keySoftLeft && !this.Card) {
					this.Card = true;
					this.soundOn = true;
				} else if (key == this.keySoftRight && !this.Card) {
					this.Card = true;
					this.soundOn = false;
				}
				return;

			case 1: // 标题界面按键处理。
				if (this.Card)
					this.leavingTitle = true;
				return;
			case 2:
				if (!this.menuActive) {
					if (this.menuReady)
						handleMainMenuKey(key);
					return;
				}
				if (!this.Card)
					handleStartMenuKey(key);
				return;

			case 4:
				if (this.gameBoard != null) {
					// Every key in a match is recorded for the combo check in run(), even while
					// the board's menu or pause is open.
					recordKey(key);

					// Keys reach the board as keypad digits (2, 8, 4, 6, 5) or -7.
					if (!this.gameBoard.paused) {
						if (key == this.keyUp || key == 50)
							this.gameBoard.processScreen(2);
						if (key == this.keyDown || key == 56)
							this.gameBoard.processScreen(8);
						if (key == this.keyLeft || key == 52)
							this.gameBoard.processScreen(4);
						if (key == this.keyRight || key == 54)
							this.gameBoard.processScreen(6);
						if (key == this.keyFire || key == 53 || key == this.keySoftLeft)
							this.gameBoard.processScreen(5);
						if (key == this.keySoftRight)
							this.gameBoard.processScreen(-7);
					}
					if (this.gameBoard.paused) {
						if (key == this.keyUp || key == 50) {
							this.dialogIndex--;
							if (this.dialogIndex < 0)
								this.dialogIndex = 2;
						}
						if (key == this.keyDown || key == 56)
							this.dialogIndex = (this.dialogIndex + 1) % 3;
						if (key == this.keyFire || key == 53 || key == this.keySoftLeft) {
							// Restart: the board is dropped with state still 4, so the next frame
							// builds a new one with the same chapter, mode and scores.
							if (this.dialogIndex == 0) {
								this.gameBoard.resetRound();
								this.gameBoard = null;
								this.Sprite = null;
								this.dialogIndex = 0;
								this.state = 4;
							}
							if (this.dialogIndex == 1) {

								// Back: mode 1 to the start sub-menu picker, mode 2 to the
								// character picker of state 6.
								if (this.gameMode == 1) {
									this.gameBoard.resetRound();
									this.gameBoard = null;
									this.Sprite = null;
									this.state = 2;
									this.menuActive = true;
									this.subState = 1;
									this.dialogIndex = 0;
								}
								if (this.gameMode == 2) {
									this.gameBoard.resetRound();
									this.gameBoard = null;
									this.Sprite = null;
									this.state = 6;
									this.menuActive = true;
									this.dialogIndex = 0;
								}
								return;
							}
							if (this.dialogIndex == 2) {
								this.gameBoard.resetRound();
								this.gameBoard = null;
								this.Sprite = null;
								this.dialogIndex = 0;
								phaseCounter = 0;
								this.Card = false;
								this.settlementImage = null;
								this.cardImages = null;
								this.state = 2;
								this.subState = 0;
								this.selectedIndex = 0;
								this.menuActive = true;
								this.Sprite = null;
								this.highlightIndex = -1;
								this.slideTarget = -2;
								this.highlightTimer = 363;
								this.menuActive = false;
								this.subState = 0;
								this.selectedIndex = 0;
							}
						}
					}
					// handleMatchMenuKey() tests gameBoard for null, which the branches above may
					// have set.
					handleMatchMenuKey(key);
				}
				return;

			case 5:
				// During the story's first part only the right soft key acts, jumping to its end;
				// during the image slide no key acts.
				if (!this.introFinished) {
					if (key == this.keySoftRight)
						this.subStep = 2;
					return;
				}
				if (this.storyOffset < 106)
					return;
				if (key == this.keyFire || key == 53)
					nextPage();
				return;

			case 6:
				if (key == this.keySoftRight) {
					this.state = 2;
					this.menuScreen = null;
					this.gameBoard = null;
					this.dialogIndex = 0;
					phaseCounter = 0;
					this.Card = false;
					this.settlementImage = null;
					this.cardImages = null;
					this.subState = 0;
					this.selectedIndex = 0;
					this.Sprite = null;
					this.highlightIndex = -1;
					this.slideTarget = -2;
					this.highlightTimer = 363;
					this.menuActive = false;
					return;
				}
				if (key != this.keyFire && key != 53 && key != this.keySoftLeft) {
					if (key == this.keyLeft || key == 52) {
						this.menuScreen.handleKey(4);
						return;
					}
					if (key == this.keyRight || key == 54)
						this.menuScreen.handleKey(6);
					return;
				}
				// A chapter whose medal is set ignores fire. A new scene resets its step, panel
				// position and fade (sjImage null, random variant) and sets 2000 as both match
				// scores. With allMedals set, fire opens the clue summary instead.
				if (!allMedals) {
					if (medalStatus[this.menuScreen.index] == 0) {
						this.randomValue = randomInt(0, 1);
						this.sjImage = null;
						this.offscreenImage = null;
						this.state = 7;
						this.menuImages = null;
						this.chapterIndex = this.menuScreen.index;
						this.gameMode = 2;
						this.playerStartScore = 2000;
						this.characterStartScore = 2000;
						this.menuScreen = null;
						this.subStep = 0;
						this.transitioning = false;
						this.y = 185;
					}
					return;
				}
				this.menuScreen = null;
				this.state = 8;
				this.backgroundImage = null;
				this.characterImage = null;
				this.footerImage = null;
				this.panelImage = null;
				this.panelBackground = null;
				this.y = 185;
				return;

			case 7:
				// Keys are ignored while the clue note is on screen.
				if (this.showingText)
					return;
				if (key == this.keyFire || key == 53)
					nextPage();
				return;

			case 8:
				// Fire ends the clue text and nulls its images so the picker phase loads its own.
				if (!this.cluesRead) {
					if (key == this.keyFire || key == 53) {
						this.cluesRead = true;
						this.menuBackground = null;
						this.arrowImage = null;
						this.dialogText = null;
					}
					if ((key == this.keyUp || key == 50) &&
							this.textScroll > 0)
						this.textScroll--;
					if ((key == this.keyDown || key == 56) &&
							this.lastTextLine >= this.visibleLines &&
							this.textScroll < this.lastTextLine - this.visibleLines + 5)
						this.textScroll++;
					return;
				}
				if (!this.showingFailure) {
					if (key == this.keyFire || key == 53) {
						// Only picker index 15 leads to the ending; any other pick takes an
						// attempt (never below 0) and shows the failure panel, during which no key
						// acts.
						if (this.menuScreen.index != 15) {
							if (this.failedAttempts != 0)
								this.failedAttempts--;
							this.panelSlide = 0;
							this.dialogText = null;
							this.panelTimer = 0;
							this.showingFailure = true;
						} else {
							this.state = 9;
							this.menuBackground = null;
							this.menuScreen = null;
							this.arrowImage = null;
						}
					}
					if (key == this.keyLeft || key == 52) {
						this.menuScreen.handleKey(4);
						return;
					}
					if (key == this.keyRight || key == 54) {
						this.menuScreen.handleKey(6);
						return;
					}
					// Left soft returns to the clue text, nulling the picker and images so both
					// reload.
					if (key == this.keySoftLeft) {
						this.menuBackground = null;
						this.menuScreen = null;
						this.arrowImage = null;
						this.cluesRead = false;
					}
					return;
				}
				return;

			case 9:
				// Fire or 5 advances the ending by one line through nextPage().
				if (key != this.keyFire && key != 53)
					return;
				nextPage();
				return;
			case 10:
				handleExitKey(key);
				return;
			default:
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void keyReleased(int key) {

	}

	/**
	 * Keys for the in-match menu, only while the board reports it open. In panel 0 an open quit
	 * confirmation comes first: left soft leaves for the main menu, right soft closes it.
	 * Otherwise up/down wrap over five items, and selecting clears the panel images before
	 * resuming (closing the menu) or opening medals, sound, help or the quit confirmation.
	 */
	private void handleMatchMenuKey(int key) {
		if (this.gameBoard != null && this.gameBoard.menuOpen) {
			if (this.extraMenu == 0) {
				if (this.showingDialog) {
					if (key == this.keySoftLeft) {
						this.showingDialog = false;
						this.extraMenu = 0;
						this.extraMenuIndex = 0;
						this.gameBoard.resetRound();
						this.gameBoard = null;
						this.Sprite = null;
						this.dialogIndex = 0;
						phaseCounter = 0;
						this.Card = false;
						this.settlementImage = null;
						this.cardImages = null;
						this.state = 2;
						this.subState = 0;
						this.selectedIndex = 0;
						this.menuActive = true;
						this.Sprite = null;
						this.highlightIndex = -1;
						this.slideTarget = -2;
						this.highlightTimer = 363;
						this.menuActive = false;
						this.subState = 0;
						this.selectedIndex = 0;
						this.menuImages = null;
						return;
					}
					if (key == this.keySoftRight) {
						this.showingDialog = false;
						return;
					}
				}
				if (!this.showingDialog) {
					if (key == this.keyUp || key == 50) {
						this.extraMenuIndex--;
						if (this.extraMenuIndex < 0)
							this.extraMenuIndex = 4;
					}
					if (key == this.keyDown || key == 56)
						this.extraMenuIndex = (this.extraMenuIndex + 1) % 5;
					if (key == this.keyFire || key == 53 || key == this.keySoftLeft) {
						this.menuBackground = null;
						this.menuPanel = null;
						this.menuImages = null;
						if (this.extraMenuIndex == 0) {
							this.gameBoard.menuOpen = false;
							this.extraMenuIndex = 0;
							return;
						}
						if (this.extraMenuIndex == 1) {
							this.extraMenu = 1;
							return;
						}
						if (this.extraMenuIndex == 2) {
							this.extraMenu = 2;
							return;
						}
						if (this.extraMenuIndex == 3) {
							this.extraMenu = 3;
							return;
						}
						if (this.extraMenuIndex == 4) {
							this.showingDialog = true;
							return;
						}
					}
				}
			}
			if (this.extraMenu == 1) {
				if (key == this.keySoftRight) {
					this.extraMenu = 0;
					this.settlementImage = null;
					this.cardImages = null;
					this.lightImage = null;
					this.yongkImage = null;
					this.selectedCard = 0;
					this.scrollPixel = 0;
					this.scrollBase = 0;
					return;
				}
				moveCardCursor(key);
			}
			if (this.extraMenu == 3) {
				if ((key == this.keyUp || key == 50) && this.textScroll > 0)
					this.textScroll--;
				if ((key == this.keyDown || key == 56) && this.lastTextLine >= this.visibleLines && this.textScroll < this.lastTextLine - this.visibleLines + 5)
					this.textScroll++;
				if (key == this.keySoftRight) {
					this.extraMenu = 0;
					this.menuImages = null;
					this.arrowImage = null;
					this.dialogText = null;
				}
				return;
			}
			if (this.extraMenu == 2) {
				if (key == this.keySoftLeft) {
					this.soundOn = true;
					this.menuImages = null;
					this.extraMenu = 0;
				}
				if (key == this.keySoftRight) {
					this.soundOn = false;
					this.menuImages = null;
					this.extraMenu = 0;
				}
				return;
			}
		}
	}

	/**
	 * Only states past the title pause on hide; the intro and title keep running. The music is
	 * stopped once, when the pause begins.
	 */
	protected void hideNotify() {
		if (this.state > 1) {
			if (!this.pausedByHide) {
				this.pausedByHide = true;
				pauseMusic();
			}
			this.pausedByHide = true;
		}
	}

	/**
	 * Creates a MIDI player from /sound0.mid on first use, then on each call sets endless looping
	 * (-1), realizes, prefetches and starts it; run() calls this on every tick while sound is on.
	 * Errors are ignored.
	 */
	private void playMusic() {
		try {
			if (musicPlayer == null) {
				this.musicStream = getClass().getResourceAsStream("/sound0.mid");
				musicPlayer = Manager.createPlayer(this.musicStream, "audio/midi");
			}

			musicPlayer.setLoopCount(-1);
			musicPlayer.realize();
			musicPlayer.prefetch();

			musicPlayer.start();
		} catch (Exception ex) {}
	}

	/**
	 * Closes and drops the player so the next playMusic() builds a new one, and records id in
	 * musicId.
	 */
	public static void stopMusic(int id) {
		try {
			if (musicPlayer != null) {
				musicPlayer.close();
				musicPlayer = null;
			}
		} catch (Exception ex) {}

		musicId = id;
	}

	/**
	 * Stops, rewinds and closes the player rather than pausing it, so the music later starts again
	 * from the beginning.
	 */
	private void pauseMusic() {
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.setMediaTime(0L);
				musicPlayer.close();
				musicPlayer = null;
			}
		} catch (MediaException mediaException) {}
	}

	/**
	 * Draws up to maxLines lines from startLine, with startLine clamped to the array. It also sets
	 * lastTextLine, the last line index, which the scroll handlers use as their limit. An empty
	 * array throws on the first access.
	 */
	private int drawTextLines(Graphics g, String[] lines, int x, int y, int startLine, int maxLines, Font f) {
		int i = startLine;
		// Extra gap between rows: each row sits the font height plus 2 px below the last.
		int step = 2;

		g.setFont(f);
		if (i <= 0)
			i = 0;
		this.lastTextLine = lines.length - 1;
		if (i >= lines.length - 1)
			i = lines.length - 1;
		for (int j = 0; j < maxLines && j + i < lines.length; j++)
			drawShadowTextColor(lines[j + i], x, y + j * (f.getHeight() + step), 0);
		return i;
	}

	/**
	 * Splits text into lines no wider than viewWidth in font f. A '\n' is appended so the last
	 * line is flushed; a '\n' ends a line and is dropped, while a width break starts the next line
	 * at the character that crossed the limit. '*' and '#' are measured as a wide CJK glyph. Empty
	 * text throws at charAt(0).
	 */
	private String[] wrapText(String text, int viewWidth, Font f) {
		int pos = 0;

		String[] lines;

		int addWide = 1;

		int w;

		int numLines = 0;

		Vector strVec = new Vector();

		int seek = 0;

		pos = 0;
		w = -f.charWidth(text.charAt(0));

		text = new StringBuffer(String.valueOf(text)).append('\n').toString();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '*' || text.charAt(i) == '#') {
				addWide = f.charWidth('陶');
			} else {
				addWide = f.charWidth(text.charAt(i));
			}

			w += addWide;
			if (w >= viewWidth || text.charAt(i) == '\n') {
				strVec.addElement(new String(text.substring(pos, i)));

				pos = i;
				if (text.charAt(i) == '\n') {
					pos++;
				}
				w = 0;
				numLines++;
			}
		}

		lines = new String[strVec.size()];

		for (int i = 0; i < strVec.size(); i++) {
			lines[i] = (String) strVec.elementAt(i);
		}

		return lines;
	}

	/**
	 * Writes all progress as one record: the 38 x 9 ints of cardData, the owned medal count and
	 * one byte per owned id, the 16 medalStatus ints, then allMedals. loadProgress() reads the
	 * same order, so both must change together. Errors are ignored and the store is closed in
	 * finally.
	 */
	public static void saveProgress() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("datafemsRs2", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < cardData.length; i++) {
				for (int j = 0; j < (cardData[i]).length; j++)
					dos.writeInt(cardData[i][j]);
			}
			dos.writeInt(ownedCards.size());
			for (int k = 0; k < ownedCards.size(); k++)
				dos.writeByte(((Snapshot) ownedCards.elementAt(k)).id);
			for (int l = 0; l < medalStatus.length; l++)
				dos.writeInt(medalStatus[l]);
			dos.writeBoolean(allMedals);
			byte[] data = baos.toByteArray();
			// Record 1 is overwritten when the store holds any record; otherwise the first
			// addRecord creates id 1.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			dos.close();
			baos.close();
		} catch (Exception exception) {
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception exception) {}
		}
	}

	/**
	 * Reads the record written by saveProgress() in the same order. Owned medals are appended
	 * through addCard(), so ownedCards must still be empty, as it is right after initCards() in
	 * the constructor. A short or broken record stops reading partway, keeping what was already
	 * read.
	 */
	public void loadProgress() {
		try {
			RecordStore rs = RecordStore.openRecordStore("datafemsRs2", true);
			if (rs.getNumRecords() > 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
				DataInputStream dis = new DataInputStream(bais);
				for (int i = 0; i < cardData.length; i++) {
					for (int j = 0; j < (cardData[i]).length; j++)
						cardData[i][j] = dis.readInt();
				}
				int count = dis.readInt();
				for (int k = 0; k < count; k++)
					addCard(dis.readByte());
				for (int l = 0; l < medalStatus.length; l++)
					medalStatus[l] = dis.readInt();
				allMedals = dis.readBoolean();
				dis.close();
				bais.close();
			}
			rs.closeRecordStore();
		} catch (Exception exception) {}
	}

	private void checkSaveExists() {
		try {
			RecordStore rs = RecordStore.openRecordStore("datafemsRs2", true);
			if (rs.getNumRecords() > 0) {
				this.hasSave = true;
			} else {
				this.hasSave = false;
			}
			rs.closeRecordStore();
		} catch (Exception exception) {}
	}

	/**
	 * Advances the typewriter in three cases: text done, so reset its state, move to the next
	 * subStep and restart frameCounter; page full, so start the next page at charIndex; still
	 * typing, so set textCut and let drawWrappedText() lay out the rest of the page at once. On a
	 * page still typing, the first fire press completes it and the next one turns it.
	 */
	public void nextPage() {
		if (this.pageDone) {
			this.lineBreaks.removeAllElements();
			this.charIndex = 0;
			this.pageStart = 0;
			this.pageNumber = 0;
			this.lineOverflow = false;
			this.pageDone = false;
			this.subStep++;
			this.frameCounter = 0;
		} else if (this.lineOverflow) {
			this.pageNumber++;
			this.pageStart = this.charIndex;
			this.lineBreaks.removeAllElements();
			this.lineOverflow = false;
			this.pageDone = false;
		} else {
			this.textCut = true;
		}
	}

	/**
	 * Typewriter renderer driven by the frame loop. Each call first redraws the lines already laid
	 * out on this page from the offsets in lineBreaks. It then lays out one more character, or,
	 * while textCut is set, keeps going until the page is full or the text ends. cutPage is the
	 * maximum number of lines on one page. color is passed on to drawTextRun. State
	 * lives in the fields charIndex, lineBreaks, pageStart, pageNumber, pageDone and lineOverflow.
	 * Callers must reset these fields before showing a new sentence.
	 */
	public void drawWrappedText(Graphics g, String sentence, int x, int y, int lineGap, int cutPage, int color) {
		// Wrap width: 240 - 80 = 160 px.
		int limitWidth = screenWidth - 80;
		int pageCount = cutPage;

		if (this.lineBreaks == null)
			this.lineBreaks = new Vector();
		int totalLength = sentence.length();

		int lineY = 0;
		int lineX = 0;
		try {
			// 先重绘本页已经排好的行
			for (int line = 0; line < this.lineBreaks.size(); line++) {
				int label;
				if (line == 0) {
					label = 0;
				} else {
					label = Integer.parseInt((String) this.lineBreaks.elementAt(line - 1));
				}
				if (line == 0 && this.pageNumber != 0)
					label = this.pageStart;
				int end;
				if (line == 0) {
					end = Integer.parseInt((String) this.lineBreaks.elementAt(line));
				} else {
					end = Integer.parseInt((String) this.lineBreaks.elementAt(line));
				}
				String drawString = sentence.substring(label, end);

				int drawWidth = drawTextRun(g, drawString, x, y, color);
				y += this.lineHeight;
			}

		} catch (Exception exception) {}

		// With textCut clear one character is added per call, so a 40-character line takes 40
		// frames, 2 s. With textCut set the loop runs until the page ends or fills, and
		// drawTextRun() only measures while textCut is set, so no half-laid-out state is drawn.
		if (!this.pageDone && !this.lineOverflow) {
			while (!this.pageDone && !this.lineOverflow) {
				int width = 0;
				if (this.lineBreaks.size() > 0) {
					width = drawTextRun(g, sentence.substring(Integer.parseInt((String) this.lineBreaks.elementAt(this.lineBreaks.size() - 1)), this.charIndex), x, y, color);
					this.charIndex++;
				} else {
					width = drawTextRun(g, sentence.substring(this.pageStart, this.charIndex), x, y, color);
					this.charIndex++;
				}
				// Past the last character: the text end is recorded as the final break and the
				// text is marked done.
				if (this.charIndex > totalLength) {
					this.lineBreaks.addElement("" + (this.charIndex - 1));
					this.textCut = false;
					this.pageDone = true;
				}
				// A run reaching 160 px ends the line. Breaks are added normally while lineBreaks
				// holds fewer than cutPage entries; the next one also sets lineOverflow. With
				// cutPage 2 that is the third break, and the redraw loop then shows three lines on
				// the page.
				if (width >= limitWidth)
					if (this.lineBreaks.size() - 1 >= pageCount - 1) {
						this.lineBreaks.addElement("" + this.charIndex);
						this.textCut = false;
						this.lineOverflow = true;
					} else {
						this.lineBreaks.addElement("" + this.charIndex);
					}
				if (!this.textCut) {
					return;
				}
			}
		}
	}

	/**
	 * Draws text one character at a time with the same outline as drawShadowText(), unless textCut
	 * is set, when it only measures. Returns the summed character widths, which drawWrappedText()
	 * compares with its limit.
	 */
	public int drawTextRun(Graphics g, String text, int x, int y, int color) {
		int length = text.length();
		int width = 0;
		for (int textCounter = 0; textCounter < length; textCounter++) {
			g.setColor(color);
			if (!this.textCut) {
				g.setFont(font);
				g.setColor(0, 0, 0);

				g.drawChar(text.charAt(textCounter), x - 2, y, 0);
				g.drawChar(text.charAt(textCounter), x + 2, y, 0);
				g.drawChar(text.charAt(textCounter), x, y - 2, 0);
				g.drawChar(text.charAt(textCounter), x, y + 2, 0);

				g.setColor(250, 43, 131);

				g.drawChar(text.charAt(textCounter), x - 1, y, 0);
				g.drawChar(text.charAt(textCounter), x + 1, y, 0);
				g.drawChar(text.charAt(textCounter), x, y - 1, 0);
				g.drawChar(text.charAt(textCounter), x, y + 1, 0);

				g.setColor(255, 255, 255);

				g.drawChar(text.charAt(textCounter), x, y, 0);
			}
			x += font.charWidth(text.charAt(textCounter));
			width += font.charWidth(text.charAt(textCounter));
		}
		return width;
	}

	/**
	 * A gap over 500 ms since the previous key starts a fresh history.
	 */
	private void recordKey(int key) {
		long now = System.currentTimeMillis();
		if (now - this.lastKeyTime > 500L)
			keyHistory.removeAllElements();
		keyHistory.addElement(new Integer(key));
		this.lastKeyTime = now;
	}

	/**
	 * Compares the combo with the first recorded keys only; keys after them do not matter. With 4,
	 * 0, 1, 0 pressed less than 500 ms apart it returns true after the fourth press.
	 */
	private boolean matchKeyCombo(int comboIndex) {
		int[] combo = this.comboKeys[comboIndex];
		if (keyHistory.size() >= combo.length) {
			for (int i = 0; i < combo.length; i++) {
				if (((Integer) keyHistory.elementAt(i)).intValue() != combo[i])
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Like loadImage() but from the resource root.
	 */
	private Image loadLogo(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Exit screen in two pages chosen by exitMode, each a centred image with two 39x19 soft-key
	 * frames and their icons in the bottom corners.
	 */
	private void drawExitScreen(Graphics g) {
		if (this.exitIcons == null)
			this.exitIcons = loadLogo("logo/exit");
		if (!this.exitMode) {
			if (this.logoLast == null)
				this.logoLast = loadLogo("logo/last");
			g.drawImage(this.logoLast, (this.screenWidth - this.logoLast.getWidth()) / 2, (this.screenHeight - this.logoLast.getHeight()) / 2, 0);
			g.drawRegion(this.exitIcons, 0, 0, 39, 19, 0, 10, this.screenHeight - 40, 0);
			g.drawRegion(this.exitIcons, 39, 0, 39, 19, 0, this.screenWidth - 49, this.screenHeight - 40, 0);
			g.drawRegion(this.exitIcons, 78, 5, 13, 13, 0, 10 + 13, this.screenHeight - 40 + 3, 0);
			g.drawRegion(this.exitIcons, 92, 6, 12, 12, 0, this.screenWidth - 49 + 13, this.screenHeight - 40 + 3, 0);
		} else {
			if (this.logoOut == null)
				this.logoOut = loadLogo("logo/out");

			g.drawImage(this.logoOut, (this.screenWidth - this.logoOut.getWidth()) / 2, (this.screenHeight - this.logoOut.getHeight()) / 2, 0);
			g.drawRegion(this.exitIcons, 0, 0, 39, 19, 0, 10, this.screenHeight - 40, 0);
			g.drawRegion(this.exitIcons, 39, 0, 39, 19, 0, this.screenWidth - 49, this.screenHeight - 40, 0);
			g.drawRegion(this.exitIcons, 104, 4, 29, 14, 0, 10 + 5, this.screenHeight - 40 + 3, 0);
			g.drawRegion(this.exitIcons, 133, 4, 29, 13, 0, this.screenWidth - 49 + 5, this.screenHeight - 40 + 3, 0);
		}
	}

	/**
	 * First page: left soft returns to the main menu, right soft opens the second page and returns
	 * at once so the same key is not taken there. Second page: left soft calls openWebsite(),
	 * right soft stops the music and destroys the MIDlet.
	 */
	private void handleExitKey(int key) {
		if (!this.exitMode) {
			if (key == this.keySoftLeft) {
				this.state = 2;
				this.logoLast = null;
				this.logoOut = null;
				this.exitIcons = null;
				return;
			}
			if (key == this.keySoftRight) {
				this.exitMode = true;
				this.logoLast = null;
				return;
			}
		}
		if (this.exitMode) {
			if (key == this.keySoftLeft)
				openWebsite();

			if (key == this.keySoftRight)
				try {
					if (musicPlayer != null)
						musicPlayer.stop();
					this.midlet.destroyApp(false);
				} catch (Exception exception) {}
		}
	}

	/**
	 * Asks the platform to open a fixed address, then destroys the MIDlet; errors are ignored.
	 */
	public void openWebsite() {
		String jid = "jpgd";
		String url = "http://portal.example/gamecms/go/" + jid;
		try {
			this.midlet.platformRequest(url);
			this.midlet.destroyApp(false);
		} catch (Exception e) {

		}
	}

	/**
	 * Full-screen grey overlay with the question centred and yes/no labels over the left and right
	 * soft keys, which handleMatchMenuKey() maps to leaving and staying.
	 */
	private void drawQuitConfirm(Graphics g) {
		g.setFont(this.font);
		g.setColor(98, 98, 98);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(255, 255, 255);
		g.drawString("是否返回主菜单", (this.screenWidth - this.font.stringWidth("是否返回主菜单")) / 2, (
				this.screenHeight - this.font.getHeight()) / 2, 0);
		g.drawString("是", 3, this.screenHeight - this.font.getHeight() - 4, 0);
		g.drawString("否", this.screenWidth - this.font.stringWidth("否") - 3, this.screenHeight - this.font.getHeight() - 4, 0);
	}

}
