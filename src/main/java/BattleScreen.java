import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen {

/*
 * Holds the state of a tile-game battle screen and draws parts of it. The constructor copies the
 * screen size and fixed layout spacing, then calls resetState, which sets mode2 to 2 and hands off
 * to startRound. loadImages fills any null image field and wraps some images in Sprites; the clear
 * methods null chosen fields so that the next loadImages call reloads only those. paint stores its
 * Graphics in a field before paintState runs, and addMessage and drawOutlinedText draw through
 * that field, so they depend on paint having set it first.
 */

    private int screenWidth;
    private int screenHeight;
    /**
     * Arguments follow the MIDP Font constants: system face (0), plain style (0), small size (8).
     */
    private Font font = Font.getFont(0, 0, 8);
    private int tileGap;
    private int tileInset;
    private int rowGap;
    private int columnGap;
    private int edgePad;
    private int baseOffset;
    /**
     * Field initializers run in textual order, so font must stay declared above this line or
     * getHeight would be called on null; the 5 extra pixels are the spacing between log lines.
     */
    private int lineHeight = font.getHeight() + 5;
    private int displayOffset = 0;
    private Image arrowImage;
    private Image backgroundImage;
    private byte mode2;
    public boolean paused = false;
    private int step = 0;
    private boolean waiting = false;
    private Image coverImage;
    private int[][] tileGrid;
    private int gridSize;
    private Image handImage;
    private Image highlightImage;
    private Image boardImage;
    private Image handImage2;
    private Image hostFangImage;
    private Sprite hostSprite;
    private Sprite hostFangSprite;
    private Sprite discardSprite;
    private Sprite boardPanel;
    private Image hudImage;
    private Sprite currentTile;
    private Image chupaiImage;
    private int turn;
    private Image gridImage;
    private int animFrame = 0;
    private boolean animating = false;
    private int animDelay = 0;
    private Image handArrowImage;
    private Image dimImage;
    private Sprite characterSprite;
    private Image backgroundImage3;
    private Sprite buttonBar;

    /**
     * True when the player row is the one gaining, which chooses whether wonCount is added to or
     * subtracted from each displayed score.
     */
    private boolean playerGaining = false;
    private boolean redrawPending = false;
    private boolean playerDiscarded = false;
    private boolean ended = false;
	/**
	 * Starts true, so the first frames show the band wipe before any dealing.
	 */
	private boolean idle = true;

    /**
     * When true, each settlement frame marks up to maxListedFans scored patterns as 2 so that they get
     * a row. It is set true at frames 1 and 3 and again after teardown.
     */
    private boolean active = true;
    /**
     * Static, so the value is shared by every BattleScreen instance rather than reset per screen.
     */
    static int lastKey = -1;
    private Image selectedImage;
	private int cursorPos = 0;
    private boolean highlighted = false;
    /**
     * Two running scores: index 0 is drawn on the player row and index 1 on the character row of
     * the panel. Both are changed in place when the round's points are transferred, and they
     * decide the outcome after teardown.
     */
    public int[] matchScores;
    /**
     * Selected combination, 1 to 3, while flashing is set; comboPicsNum[k] equal to 1 marks level
     * k + 1 as selectable.
     */
    private int level = 1;
	/**
	 * The wall: indexes 1..136 hold tiles, drawn forward through deckPos and backward through
	 * deckPosBack.
	 */
    private int[] handTiles;
    private int[] hostTiles;
    private Image backImage2;
    private Image effectImage;
    private boolean discarding = false;
	/**
	 * Phase selector: 2 runs the deal, 3 draws the table, and 4 draws the table for 30 ticks.
	 */
    public int roundState = 0;
	/**
	 * Count per tile value, indexed directly by the value, so it needs room for the values up to
	 * 37.
	 */
    private int[] tileCounts;
    private int[] pairCounts;
    private int[] meldCounts;
	/**
	 * Next free history index in claimedTiles; index 0 holds the pending tile, so counting starts
	 * at 1.
	 */
	private int claimedTileCount = 1;
	/**
	 * Next free history index in discardTiles, with index 0 reserved in the same way as
	 * claimedTiles.
	 */
	private int discardCount = 1;
    private int scoreFactor = 1;
    private int hostFactor = 1;
    private int npcFactor = 1;
    private boolean winning = false;
    private int discardPos = 0;
    private int deckPos = 0;
    private int[] deckTiles;
    private int[] deckTiles2;
    private int[] board;
    private int[] rows;
    private int[] cardKinds;
    private int[] tableTiles;
    private int[] grid;
    private int[] memo;

    /**
     * Set when a mode 1 transfer drives matchScores[1] below 0; during the panel it makes the logo
     * appear after a delay.
     */
    public boolean characterBusted = false;

    public boolean soundOn = false;
    private boolean flashing = false;
    private boolean showHint = false;
    private boolean autoPlay = false;
    private Graphics graphics;
    private int cardIndex;
    private int startY;
    private int startX;
    private int timeLimit = 100;
    private Image logo;
    private Image backdrop;
    private Image longZiImage;
    private int[][] queenRects = {{0, 1, 36, 47, 26, 0}};
    private int[][] rectsB = {{37, 4, 39, 44, 62, 4}};
    private int[][] rainbows = {{76, 1, 39, 47, 100, 0}};
    private int[][] rectsD = {{115, 0, 43, 43, 137, 0}};
    private int[][] rectsE = {{159, 0, 36, 48, 178, -2}};
    private int[][] rectsA = {{195, 0, 47, 48, 214, -3}};
    /**
     * Starts at -1 so the first stored message makes it 0; it always equals the number of stored
     * messages minus one, which is the highest slot addMessage has revealed up to.
     */
    private int messageCount = -1;
    private int flashTimer;
    private int tickCounter;
    private int boardTop;

    /**
     * Character-row score captured just before the transfer.
     */
    private int characterScoreBefore;
    private int scrollTotal;
    private int lineStep;
    private boolean scrollDone;

    /**
     * Sequence step: 0 to 24 is the animation, 25 the pause, 27 to 69 the panel (entered at 40),
     * and 71 to 89 the settle screen or teardown, after which it returns to 0.
     */
    private int frame = 0;
    private int frameCount = 8;
    private Image overlayTop;
    Image cursorImage;
    private Image longIcon;
	private int returnDelay = 20;
    private Image doImage;
    private int fadeStep;

    /**
     * Panel progress: 1 counts the fan up, 2 counts the points, and 3 to 15 holds the final
     * numbers. It is reset to 0 in teardown.
     */
    private int phase;

    /**
     * Sub-step counter of the win animation, set to 1 on frame 9 and advanced together with frame.
     * It picks the sprite cell and the banner ticks, and is zeroed while the panel is shown.
     */
    private int animTick;
    private Image aimImage;

    /**
     * Frames the roundResult 5 image has been shown; once it passes 20 the animation ends by
     * forcing frame to 25.
     */
    private int count;
    private int hoverIndex;
    private int elapsed;
	/**
	 * Starts equal to the 20-pixel band spacing, so the first wipe frame is almost fully black.
	 */
	private int bandHeight = 20;
/**
 * Set by playSingleMove when it picked a discard; tryLinkRow refuses claims while it is set.
 */
private boolean foundTriple = false;
    /**
     * Fixed at 80 slots; a slot index of 80 or more passed to addMessage throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] messages = new String[80];
    public boolean visible;
    public boolean confirmed = false;
    public boolean cancelled = false;
    private int[] randomCounts;
    private int[] tempIndexes;
    private boolean pairFound;
    private boolean visibleCheck;
    private int chickenFlag;
    private boolean idleStatus;
    private int rowHeight = 20;
    private int followFlag;
    private boolean waveActive;
    private int waveState;
    private int columnWidth = 20;
    private int playerStartScore;
    private int characterStartScore;
    static int barTop = 275;
    static int barStep = 5;
    /**
     * A frame counter that drawClaimMenu increments. Its parity moves the character up and down by 2
     * pixels.
     */
    int extraPoints;
    private Image characterImage;
    static int keyState;

    private int selectedIndex = 0;

	/**
	 * Pair of half-banners for a claim effect, built at the start of the effect and set back to
	 * null when it finishes; being null is what lets the build step run again.
	 */
    private Sprite[] effectSprites;
    private Image caseImage;
    private Image byteImage;
    private Image panelImage;
    private Image cardImage;
    private Image chiImage;
    private Image altImage;
    private int[] scores;

    /**
     * Layout values are fixed pixel constants and do not scale with the screen size read from
     * MainCanvas.
     */
    public BattleScreen(int cardIndex, int variant, int playerStartScore, int characterStartScore) {
        try {
            screenWidth = MainCanvas.screenWidth;
            screenHeight = MainCanvas.screenHeight;
            this.cardIndex = cardIndex;
            this.playerStartScore = playerStartScore;
            this.characterStartScore = characterStartScore;
            startX = 270;
            startY = 50;
            tileGap = 2;
            tileInset = 8;
            rowGap = 4;
            columnGap = 6;
            edgePad = 5;
            baseOffset = -7;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Allocated before resetState so the array already exists when startRound runs.
        matchScores = new int[2];
        resetState();
    }

    private void resetState() {
        mode2 = 2;
        startRound();
    }

    /**
     * Each resource loads only while its field is null, so calling this every frame costs nothing
     * once everything is loaded. A Sprite is built only inside its image's null branch, and
     * construction failures are swallowed: if a Sprite constructor throws, the image stays set and
     * the Sprite stays null, and it is not retried until a clear method nulls the image again.
     */
    private void loadImages() {
        if (backgroundImage == null) {
            backgroundImage = loadImage("gameback1");
        }
        if (arrowImage == null) {
            arrowImage = loadImage("allarrow");
        }
        if (highlightImage == null) {
            highlightImage = loadImage("kopaitype3");
            if (boardPanel == null) {
                try {
                    boardPanel = new Sprite(highlightImage, 3);
                } catch (Exception exception) {}
            }
        }
        if (handImage2 == null) {
            handImage2 = loadImage("host3");
            if (hostSprite == null) {
                try {
                    hostSprite = new Sprite(handImage2, 9);
                } catch (Exception exception) {}
            }
        }
        if (hostFangImage == null) {
            hostFangImage = loadImage("hostfang3");
            if (hostFangSprite == null) {
                try {
                    hostFangSprite = new Sprite(hostFangImage, 9);
                } catch (Exception exception) {}
            }
        }
        if (boardImage == null) {
            boardImage = loadImage("npcpai3");
            if (discardSprite == null) {
                try {
                    discardSprite = new Sprite(boardImage, 9);
                } catch (Exception exception) {}
            }
        }
        if (hudImage == null) {
            hudImage = loadImage("sarrow");
            if (currentTile == null) {
                try {
                    currentTile = new Sprite(hudImage, 1);
                } catch (Exception exception) {}
            }
        }
        if (chupaiImage == null) {
            chupaiImage = loadImage("chupai");
        }
        if (handArrowImage == null) {
            handArrowImage = loadImage("handarrow");
            if (characterSprite == null) {
                try {
                    characterSprite = new Sprite(handArrowImage, 2);
                    // Each frame row's column 0 equals the previous row's column 0 plus its column
                    // 2, so the two 25-pixel-wide frames sit side by side in the image.
                    characterSprite.frames[0][0] = 0;
                    characterSprite.frames[0][1] = 0;
                    characterSprite.frames[0][2] = 25;
                    characterSprite.frames[0][3] = 33;
                    characterSprite.frames[1][0] = 25;
                    characterSprite.frames[1][1] = 0;
                    characterSprite.frames[1][2] = 25;
                    characterSprite.frames[1][3] = 33;
                } catch (Exception exception) {}
            }
        }
        if (backgroundImage3 == null) {
            backgroundImage3 = loadImage("long_");
            // longZiImage is tied to the backgroundImage3 null check, so it reloads only when
            // backgroundImage3 has been cleared.
            longZiImage = loadImage("longzi_");
            if (buttonBar == null) {
                try {
                    buttonBar = new Sprite(longZiImage, 5);
                    // The same side-by-side layout holds for all five frames: 0+24=24, 24+28=52,
                    // 52+24=76, 76+24=100.
                    buttonBar.frames[0][1] = 0;
                    buttonBar.frames[0][0] = 0;
                    buttonBar.frames[0][3] = 30;
                    buttonBar.frames[0][2] = 24;
                    buttonBar.frames[1][1] = 0;
                    buttonBar.frames[1][0] = 24;
                    buttonBar.frames[1][3] = 30;
                    buttonBar.frames[1][2] = 28;
                    buttonBar.frames[2][1] = 0;
                    buttonBar.frames[2][0] = 52;
                    buttonBar.frames[2][3] = 30;
                    buttonBar.frames[2][2] = 24;
                    buttonBar.frames[3][1] = 0;
                    buttonBar.frames[3][0] = 76;
                    buttonBar.frames[3][3] = 30;
                    buttonBar.frames[3][2] = 24;
                    buttonBar.frames[4][1] = 0;
                    buttonBar.frames[4][0] = 100;
                    buttonBar.frames[4][3] = 30;
                    buttonBar.frames[4][2] = 27;
                } catch (Exception exception) {}
            }
        }
    }

    private void clearCachedImages() {
        backImage2 = null;
        selectedImage = null;
        dimImage = null;
    }

    /**
     * Same as clearCachedImages except that backImage2 is kept.
     */
    private void clearOverlayImages() {
        selectedImage = null;
        dimImage = null;
    }

    /**
     * Of these fields, only arrowImage is reloaded by loadImages; the rest are simply dropped.
     */
    private void clearBoardImages() {
        gridImage = null;
        backImage2 = null;
        arrowImage = null;
        selectedImage = null;
        dimImage = null;
    }

    /**
     * handArrowImage and characterSprite are nulled together, so loadImages rebuilds the sprite
     * and reapplies its frame patch. Nulling backgroundImage3 and buttonBar makes longZiImage
     * reload and buttonBar rebuild as well.
     */
    private void clearHandImages() {
        handImage = null;
        handArrowImage = null;
        characterSprite = null;
        backgroundImage3 = null;
        buttonBar = null;
        dimImage = null;
    }

    public void paint(Graphics graphics) {
        // Kept in a field because addMessage and drawOutlinedText draw through it instead of
        // taking a Graphics argument.
        this.graphics = graphics;
        paintState(graphics);
    }

    // Stores a message in the given slot and draws the log, revealing lines one by one
    // and scrolling it up four lines at a time.
    private void addMessage(String text, int x, int y, int anchor, int slot) {
        // A slot is filled only once, so calling this every frame with the same slot never
        // recounts the message; boardTop becomes the number of full four-line pages beyond the
        // first that have not scrolled by yet, for example 5 messages give messageCount 4 and
        // boardTop 1 before any scroll.
        if (messages[slot] == null) {
            messages[slot] = text;
            messageCount++;
            boardTop = messageCount / 4 - scrollTotal / (4 * lineHeight);
        }
        // Reveal state: tickCounter counts to 40 and resets on the next call, so one step happens
        // every 41 calls. Each step reveals one more line while any remain. After four steps the
        // state switches to scrolling. Phase goes from 0 to 1 once every stored line is revealed.
        if (!scrollDone) {
            if (tickCounter < 40) {
                tickCounter++;
            } else {
                tickCounter = 0;
                if (lineStep < 4) {
                    lineStep++;
                    if (flashTimer <= messageCount) {
                        flashTimer++;
                    } else if (phase == 0) {
                        phase = 1;
                    }
                } else {
                    lineStep = 0;
                    scrollDone = true;
                    if (flashTimer > messageCount && phase == 0) {
                        phase = 1;
                    }
                }
            }
        } else if (scrollDone) {
            lineStep = 0;
            if (boardTop != 0) {
                // For example, if font.getHeight() is 15, lineHeight is 20 and a page scroll takes
                // 80 calls.
                if (scrollOffset < 4 * lineHeight) {
                    scrollOffset++;
                } else {
                    scrollTotal += scrollOffset;
                    scrollOffset = 0;
                    boardTop--;
                    scrollDone = false;
                }
            } else if (flashTimer <= messageCount) {
                // A message added after the reveal ended is revealed in turn.
                scrollDone = false;
            }
        }
        // The clip limits drawing to a four-line window; its width is the sample string's width
        // plus 40 pixels.
        graphics.setClip(82, 62, font.stringWidth("三色三同顺8番") + 40, 4 * lineHeight);
        for (int line = 0; line < flashTimer; line++) {
            if (messages[line] != null) {
                drawOutlinedText(messages[line], 82, 62 + line * lineHeight - scrollTotal - scrollOffset, 0);
            }
        }
        // Resets to a fixed 240 by 320 clip, not to screenWidth and screenHeight.
        graphics.setClip(0, 0, 240, 320);
    }

    // Draws white text with a pink inner and black outer outline.
    private void drawOutlinedText(String text, int x, int y, int anchor) {
        graphics.setFont(font);
        // Drawing order matters: the black copies offset by 2 pixels go first, the pink copies
        // offset by 1 pixel cover their inner edge, and the white text is drawn last so it sits on
        // top.
        graphics.setColor(0, 0, 0);
        graphics.drawString(text, x - 2, y, anchor);
        graphics.drawString(text, x + 2, y, anchor);
        graphics.drawString(text, x, y - 2, anchor);
        graphics.drawString(text, x, y + 2, anchor);
        graphics.setColor(250, 43, 131);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(255, 255, 255);
        graphics.drawString(text, x, y, anchor);
    }

/*
 * Draws one frame of the end-of-round sequence each time drawRoundAnimation is called, using frame
 * as a step counter that runs through the win animation, a short pause, the settlement panel and a
 * teardown. During settlement it sums the fan of every scored pattern in achievementFlags and
 * marks at most maxListedFans of them for listing. It moves 100 + 10 per fan points between the two
 * entries of matchScores exactly once, then animates the fan and score counters towards their
 * targets. Images are loaded lazily into fields on the first frame that needs them and nulled
 * again in teardown, so the same instance can replay the sequence once frame returns to 0.
 */

/**
 * 麻将对局界面 —— 和牌动画与结算面板。
 */

    private Image backImage;

    // 结算面板一次最多标记显示的番种数
    private int maxListedFans = 8;

    private int[][] firstRect = {{0, 1, 36, 47, 26, 0}};

    private int actionBarX;

    private Image effect3Image;

    private Image extraImage;

    private int remainingTicks;
	/**
	 * While set, it stops frame and the effect clock from advancing, as paused and ended do.
	 */
private boolean busyNow = false;

    /**
     * A value of 1 makes the player row gain the transferred points and the character row lose
     * them; any other value reverses the direction. Only values above 0 start the animation at
     * frame 9.
     */
    private int mode = 1;

    /**
     * One entry per hand pattern, 80 in all, grouped by fan from 88 down to 1: 0 means not scored,
     * 1 means scored, and 2 means scored and chosen for a row. Indices up to 79 are read directly,
     * so the array needs at least 80 entries.
     */
    private int[] achievementFlags;

    /**
     * Points moved this round, 100 + 10 per fan; wonCount counts up to it.
     */
    private int transferPoints;

    /**
     * Target of the fan counter rowWidth, refreshed from the fan total every panel frame.
     */
    private int cardCount;

    /**
     * Player-row score captured just before the transfer; the counters animate from it.
     */
    private int playerScoreBefore;

    /**
     * Amount transferred so far in the animation, rising by 10 per frame during phase 2.
     */
    private int wonCount;

    private int scrollOffset;

    private int scrollStep;

    /**
     * Pause counter at frame 25; frame jumps to 40 once it passes 10. The fire animation presets
     * it to 25, so that jump happens on the first paused call.
     */
    private int badge;

    private int displaySeq;

    private int linesVisible = -1;

    private int displayTag;

    /**
     * While positive, frames 71 to 89 only call drawSettleScreen, and teardown waits until it
     * reaches 0.
     */
    private int buttonCount;

    /**
     * Fan total of the current settlement, used to size the transfer; reset to 0 in teardown.
     */
    private int clearedRows = 0;

    /**
     * Fan number currently displayed, stepped by 1 per frame towards cardCount while phase is 1.
     */
    private int rowWidth;

    private boolean achievementsEnabled = false;

    /**
     * Chooses the arrow cell: 15 draws the cell at source y 0, 0 draws the cell at y 8, and any
     * other value draws none.
     */
    private int colorTimer = 0;

    /**
     * Set to 3 when mode is 1 and to 2 otherwise, as soon as a win image is loaded.
     */
    static int lastResult;

    /**
     * Selects the win animation: 4 plays the sprite cells and then the banner, 5 shows a single
     * image, and any other value draws nothing before the pause.
     */
    static int roundResult = -1;

    /**
     * Frame counter for the arrow bob; it wraps at 5000 and is reset in teardown.
     */
    private int highestRun = 0;


    /**
     * Advances the sequence by at most one step and draws it through the graphics field, so that
     * field must hold the current paint target before each call. All state persists in fields
     * between calls, and progress depends on being called once per repaint.
     */
    private void drawRoundAnimation() {
        graphics.setColor(0xffffff);
        if (frame < 25) {
            // frame only advances while none of paused, ended or busyNow is set, so holding any of
            // them freezes the animation on its current image.
            if (!paused && !ended && !busyNow) {
                frame++;
            }
            // Frames 1 and 3 reset the arrow timer and re-enable marking; frame 1 also drops both
            // win images, and nextAction picks the animation (4 won on a discard, 5 self-drawn).
            if (frame == 1) {
                roundResult = nextAction;
                colorTimer = 0;
                active = true;
                selectedImage = null;
                dimImage = null;
            }
            if (frame == 3) {
                colorTimer = 0;
                active = true;
            }
            // animTick is advanced later in this same call, so the first cell drawn is case 2
            // rather than 1.
            if (mode>0 && frame == 9) {
                animTick = 1;
            }
            // The sprite sheet is requested only while animTick is below 3 and cursorImage is
            // null; lastResult is set in the same step.
            if (roundResult == 4 && animTick > 0) {
                if (cursorImage == null) {
                    if(animTick < 3){
                        cursorImage = loadImage("fire_");
						if(mode==1){
							lastResult = 3;
						}else{
							lastResult = 2;
						}
                    }	
                }
                if (!paused && !ended && !busyNow) {
                    animTick++;
                }
                if (cursorImage != null) {
                    // Ticks 2 to 5 draw cells at source x 0, 79 and 163, then the first cell
                    // again. Each is centred by subtracting half its width (39, 42, 40) and drawn
                    // 170 px above the bottom edge.
                    switch (animTick) {
                        case 2: {
                            graphics.drawRegion(cursorImage, 0, 0, 79, 85, 0, screenWidth / 2 - 39, screenHeight - 85 - 85, 0);
                            break;
                        }
                        case 3: {
                            graphics.drawRegion(cursorImage, 79, 0, 84, 85, 0, screenWidth / 2 - 42, screenHeight - 85 - 85, 0);
                            break;
                        }
                        case 4: {
                            graphics.drawRegion(cursorImage, 163, 0, 80, 85, 0, screenWidth / 2 - 40, screenHeight - 85 - 85, 0);
                            break;
                        }
                        case 5: {
                            graphics.drawRegion(cursorImage, 0, 0, 79, 85, 0, screenWidth / 2 - 39, screenHeight - 85 - 85, 0);
                            break;
                        }
                    }
                }
                // Ticks 6 to 13 drop the sprite sheet and show the centred banner, 2 px lower on
                // odd ticks so that it bobs.
                if (animTick > 5 && animTick < 14) {
                    cursorImage = null;
                    if (dimImage == null) {
                        dimImage = loadImage("hu");
                    }
                    graphics.drawImage(dimImage, (screenWidth - dimImage.getWidth()) / 2, (screenHeight - dimImage.getHeight()) / 2 + (animTick % 2) * 2, 0);
                    if (animTick == 13) {
                        badge = 25;
                    }
                }
            } else if (roundResult == 5 && animTick > 0) {
                // roundResult 5 shows one image 25 px below centre, loaded on its first frame.
                // count is reset once it ends the animation, so the next round starts counting
                // from 0.
                cursorImage = null;
                if (selectedImage == null) {
                    selectedImage = loadImage("me");
					if(mode==1){
							lastResult = 3;
						}else{
							lastResult = 2;
						}
                }
                graphics.drawImage(selectedImage, (screenWidth - selectedImage.getWidth()) / 2, (screenHeight - selectedImage.getHeight()) / 2 + 25, 0);
                if (count < 20) {
                    count++;
                } else {
                    frame = 25;
                    selectedImage = null;
                    count = 0;
                }
            }

        } else if (frame == 25) {
            // Starting from badge 0, the pause lasts 11 calls. Jumping to 40 skips 26, which no
            // branch handles, and lands inside the panel range.
            badge++;
            if (badge > 10) {
                frame = 40;
                badge = 0;
            }
        } else if (frame > 26 && frame < 70) {
            // frame stays at 40 throughout the panel, and phase carries the progress instead.
            animTick = 0;
            if (gridImage == null) {
                gridImage = loadImage("jiesuan");
            }
            graphics.drawImage(gridImage, 0, 0, 0);
            if (characterBusted) {
                if (logo == null) {
                    logo = loadImage("shengli");
                }
                // MainCanvas.phaseCounter serves as a delay here: the logo is drawn only after it has
                // counted up to 10, one step per frame.
                if (MainCanvas.phaseCounter < 10) {
                    MainCanvas.phaseCounter++;
                } else {
                    graphics.drawImage(logo, (screenWidth - logo.getWidth()) / 2, (screenHeight - logo.getHeight()) / 2, 0);
                }
            }

            if (arrowImage == null) {
                arrowImage = loadImage("allarrow");
            }
            if (backImage == null) {
                backImage = loadImage("mubiao");
            }

            graphics.drawRegion(backImage, 0, 0, 57, 30, 0, 89, 10, 0);
            graphics.drawRegion(backImage, 0, 30, 57, 22, 0, 10, 55, 0);
            graphics.drawRegion(backImage, 0, 52, 57, 23, 0, 39, 264, 0);
            drawOutlinedText("玩家", 10, 197, 0);
            // The name's width in font is measured again below to place the character score beside
            // it.
            drawOutlinedText(InterrogationScript.characterNames[cardIndex], 10, 227, 0);

            // Each index range holds patterns of one fan value; for example, flags 21 and 79 both
            // set give 24 + 1 = 25. The total is recomputed every frame from the current flags.
            int achieve = 0;
            for (int i = 0; i < 7; i++) {
                if (achievementFlags[i] >= 1) {
                    achieve = achieve + 88;    //88番
                }
            }
            for (int i = 7; i < 13; i++) {
                if (achievementFlags[i] >= 1) {
                    achieve = achieve + 64;    //64番
                }
            }
            for (int i = 13; i < 15; i++) {
                if (achievementFlags[i] >= 1) {
                    achieve = achieve + 48;    //48番
                }
            }
            for (int i = 15; i < 18; i++) {
                if (achievementFlags[i] >= 1) {
                    achieve = achieve + 32;    //32番
                }
            }
            for (int i = 18; i < 27; i++) {
                if (achievementFlags[i] >= 1) {
                    achieve = achieve + 24;    //24番
                }
            }
            for (int i = 27; i < 33; i++) {
                if (achievementFlags[i] >= 1) {
                    achieve = achieve + 16;    //16番
                }
            }
            for (int i = 33; i < 38; i++) {
                if (achievementFlags[i] >= 1) {
                    achieve = achieve + 12;    //12番
                }
            }
            for (int i = 38; i < 47; i++) {
                if (achievementFlags[i] >= 1) {
                    achieve = achieve + 8;        //8番
                }
            }
            for (int i = 47; i < 54; i++) {
                if (achievementFlags[i] >= 1) {
                    achieve = achieve + 6;        //6番
                }
            }
            for (int i = 54; i < 58; i++) {
                if (achievementFlags[i] >= 1) {
                    achieve = achieve + 4;        //4番
                }
            }
            for (int i = 58; i < 68; i++) {
                if (achievementFlags[i] >= 1) {
                    achieve = achieve + 2;        //2番
                }
            }
            for (int i = 68; i < 80; i++) {
                if (achievementFlags[i] >= 1) {
                    achieve = achieve + 1;    //1番
                }
            }
            // Index 42 falls in the 8-fan range 38 to 46, so on later frames the sum above already
            // counts it and this branch is not taken again.
            if (achieve == 0) {                            //没有番种时记为无番和 8 番
                achievementFlags[42] = 1;
                achieve = achieve + 8;
            }

            // Promotes scored patterns to 2 in index order until maxListedFans entries are counted, and
            // entries already at 2 count too. For example, with 10 scored patterns and maxListedFans 8
            // the last two stay at 1 and get no row.
            if (active) {
                int getachieve = 0;
                for (int i = 0; i < achievementFlags.length; i++) {
                    if (achievementFlags[i] >= 1 && getachieve < maxListedFans) {
                        achievementFlags[i] = 2;
                        getachieve = getachieve + 1;
                    }
                }
            }

            clearedRows = achieve;
            // Counts every scored pattern, marked or not, so the arrow appears only when some of
            // them cannot fit in the maxListedFans rows.
            int testachieve = 0;
            for (int i = 0; i < achievementFlags.length; i++) {
                if (achievementFlags[i] >= 1) {
                    testachieve = testachieve + 1;
                }
            }

            // Whichever cell is drawn switches between 8 and 4 px above the bottom margin every
            // three frames, the two cells in opposite phase.
            if (arrowImage != null && testachieve > maxListedFans) {
                if (colorTimer == 15) {
                    graphics.drawRegion(arrowImage, 0, 0, 15, 7, 0, screenWidth / 2 - 7, (highestRun % 6) < 3 ? screenHeight - 10 - 8 : screenHeight - 10 - 4, 0);
                }
                if (colorTimer == 0) {
                    graphics.drawRegion(arrowImage, 0, 8, 15, 7, 0, screenWidth / 2 - 7, (highestRun % 6) >= 3 ? screenHeight - 10 - 8 : screenHeight - 10 - 4, 0);
                }
                highestRun = (highestRun + 1) % 5000;
            }

            // score is pre-incremented, so the first row sits one lineHeight below 208, and
            // offset2 starts at -1 so that row gets index 0. With a 12 px font, lineHeight is 17
            // and rows land at y 225, 242 and so on. Each row checks a fixed index, so this list
            // must stay aligned with the ranges summed above.
            int score = 208;
            int xpos = 239;
            int offset2 = -1;

            if (achievementFlags[0] > 1) {
                addMessage("大四喜　　88番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[1] > 1) {
                addMessage("大三元　　88番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[2] > 1) {
                addMessage("绿一色　　88番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[3] > 1) {
                addMessage("九莲宝灯　88番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[4] > 1) {
                addMessage("四杠　　　88番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[5] > 1) {
                addMessage("连七对　　88番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[6] > 1) {
                addMessage("十三幺　　88番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[7] > 1) {
                addMessage("清幺九　　64番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[8] > 1) {
                addMessage("小四喜　　64番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[9] > 1) {
                addMessage("小三元　　64番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[10] > 1) {
                addMessage("字一色　　64番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[11] > 1) {
                addMessage("四暗刻　　64番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[12] > 1) {
                addMessage("一色双龙会64番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[13] > 1) {
                addMessage("一色四同顺48番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[14] > 1) {
                addMessage("一色四节高48番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[15] > 1) {
                addMessage("一色四步高32番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[16] > 1) {
                addMessage("三杠　　　32番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[17] > 1) {
                addMessage("混幺九　　32番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[18] > 1) {
                addMessage("七小对　　24番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[19] > 1) {
                addMessage("七星不靠　　24番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[20] > 1) {
                addMessage("全双刻　　24番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[21] > 1) {
                addMessage("清一色　　24番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[22] > 1) {
                addMessage("一色三同顺24番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[23] > 1) {
                addMessage("一色三节高24番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[24] > 1) {
                addMessage("全大　　　24番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[25] > 1) {
                addMessage("全中　　　24番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[26] > 1) {
                addMessage("全小　　　24番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[27] > 1) {
                addMessage("清龙　　　16番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[28] > 1) {
                addMessage("三色双龙会16番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[29] > 1) {
                addMessage("一色三步高16番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[30] > 1) {
                addMessage("全带五　　16番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[31] > 1) {
                addMessage("三同刻　　16番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[32] > 1) {
                addMessage("三暗刻　　16番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[33] > 1) {
                addMessage("全不靠　　12番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[34] > 1) {
                addMessage("组合龙　　12番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[35] > 1) {
                addMessage("大于五　　12番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[36] > 1) {
                addMessage("小于五　　12番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[37] > 1) {
                addMessage("三风刻　　12番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[38] > 1) {
                addMessage("花龙　　　8番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[39] > 1) {
                addMessage("推不倒　　8番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[40] > 1) {
                addMessage("三色三同顺8番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[41] > 1) {
                addMessage("三色三节高8番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[42] > 1) {
                addMessage("无翻和　　8番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[43] > 1) {
                addMessage("妙手回春　8番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[44] > 1) {
                addMessage("海底捞月　8番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[45] > 1) {
                addMessage("杠上开花　8番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[46] > 1) {
                addMessage("抢杠和　　8番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[47] > 1) {
                addMessage("碰碰和　　6番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[48] > 1) {
                addMessage("混一色　　6番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[49] > 1) {
                addMessage("三色三步高6番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[50] > 1) {
                addMessage("五门齐　　6番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[51] > 1) {
                addMessage("全求人　　6番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[52] > 1) {
                addMessage("双暗刻　　6番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[53] > 1) {
                addMessage("双箭刻　　6番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[54] > 1) {
                addMessage("全带幺　　4番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[55] > 1) {
                addMessage("不求人　　4番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[56] > 1) {
                addMessage("双明刻　　4番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[57] > 1) {
                addMessage("和绝张　　4番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[58] > 1) {
                addMessage("箭刻　　　2番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[59] > 1) {
                addMessage("圈风刻　　2番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[60] > 1) {
                addMessage("门风刻　　2番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[61] > 1) {
                addMessage("门前清　　2番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[62] > 1) {
                addMessage("平和　　2番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[63] > 1) {
                addMessage("四归一　　2番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[64] > 1) {
                addMessage("双同刻　　2番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[65] > 1) {
                addMessage("双暗刻　　2番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[66] > 1) {
                addMessage("暗杠　　　2番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[67] > 1) {
                addMessage("断幺　　　2番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[68] > 1) {
                addMessage("一般高　　1番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[69] > 1) {
                addMessage("喜相逢　　1番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[70] > 1) {
                addMessage("连六　　　1番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[71] > 1) {
                addMessage("老少副　　1番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[72] > 1) {
                addMessage("幺九刻　　1番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[73] > 1) {
                addMessage("明杠　　　1番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[74] > 1) {
                addMessage("缺一门　　1番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[75] > 1) {
                addMessage("无字　　　1番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[76] > 1) {
                addMessage("边张　　　1番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[77] > 1) {
                addMessage("坎张　　　1番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[78] > 1) {
                addMessage("单钓将　　1番", xpos, score += lineHeight, 0, ++offset2);
            }
            if (achievementFlags[79] > 1) {
                addMessage("自摸　　　1番", xpos, score += lineHeight, 0, ++offset2);
            }

            // This runs once per settlement, because handImage stays loaded until teardown. It
            // records both scores, then applies the transfer. Example in mode 1 with fan 25 and
            // scores 1000 and 300: transferPoints is 350, the scores become 1350 and -50, then 0 with
            // characterBusted set.
            if (handImage == null) {
                handImage = loadImage("shu");
                if (mode == 1) {
                    transferPoints = 100 + clearedRows * 10;
                    playerScoreBefore = matchScores[0];
                    characterScoreBefore = matchScores[1];
                    matchScores[0] = matchScores[0] + 100 + clearedRows * 10;
                    matchScores[1] = matchScores[1] - 100 - clearedRows * 10;
                    if (matchScores[1] < 0) {
                        matchScores[1] = 0;
                        characterBusted = true;
                    }
                    playerGaining = true;
                } else {
                    playerGaining = false;
                    transferPoints = 100 + clearedRows * 10;
                    playerScoreBefore = matchScores[0];
                    characterScoreBefore = matchScores[1];
                    matchScores[1] = matchScores[1] + 100 + clearedRows * 10;
                    matchScores[0] = matchScores[0] - 100 - clearedRows * 10;
                    // In the reverse direction the player row is floored at 0, but characterBusted is not
                    // set.
                    if (matchScores[0] < 0) {
                        matchScores[0] = 0;
                    }
                }
            }
            // The fan counter runs first; it starts only once phase is 1, and phase moves to 2
            // when rowWidth reaches cardCount.
            cardCount = achieve;
            if (phase == 1) {
                if (rowWidth < cardCount) {
                    rowWidth++;
                } else {
                    phase = 2;
                }
            }
            if (cardCount >= 0) {
                drawDigits(graphics, handImage, String.valueOf(rowWidth), 94, 267);//结算番数
            }
            // transferPoints is 100 plus a multiple of 10, so wonCount stops exactly on it; a
            // transferPoints of 350 takes 35 frames.
            if (phase == 2) {
                if (wonCount < transferPoints) {
                    wonCount += 10;
                } else {
                    phase = 3;
                }
            }

            // The displayed scores are the captured values moved by wonCount, with the losing side
            // floored at 0. They therefore finish on the same numbers that matchScores holds after
            // its clamp.
            if (playerGaining) {
                drawDigits(graphics, handImage, String.valueOf(playerScoreBefore + wonCount), 80, 198);      //玩家
                if (characterScoreBefore - wonCount <= 0) {
                    // The character score sits 21 px to the right of the end of the name, which
                    // starts at x 10.
                    drawDigits(graphics, handImage, String.valueOf(0), 10 + font.stringWidth(InterrogationScript.characterNames[cardIndex]) + 21, 230);             //角色
                } else {
                    drawDigits(graphics, handImage, String.valueOf(characterScoreBefore - wonCount), 10 + font.stringWidth(InterrogationScript.characterNames[cardIndex]) + 21, 230);             //角色
                }
            } else {
                if (playerScoreBefore - wonCount <= 0) {
                    drawDigits(graphics, handImage, String.valueOf(0), 80, 198);      //玩家
                } else {
                    drawDigits(graphics, handImage, String.valueOf(playerScoreBefore - wonCount), 80, 198);      //玩家
                }
                drawDigits(graphics, handImage, String.valueOf(characterScoreBefore + wonCount), 10 + font.stringWidth(InterrogationScript.characterNames[cardIndex]) + 21, 230);             //角色

            }

            // Phases 3 to 15 hold the final numbers for about 13 frames, after which frame jumps
            // to 71.
            if (phase >= 3) {
                if (phase < 15) {
                    phase++;
                } else {
                    frame = 71;
                }
            }


        } else if (frame > 70 && frame < 90) {

            // Teardown starts only once buttonCount reaches 0; until then drawSettleScreen is
            // called every frame.
            if (buttonCount > 0) {
                drawSettleScreen();
            } else {
                // Drops images so they are reloaded next round, saves progress, and clears the
                // list and all panel counters so the next settlement starts at phase 0.
                overlayTop = null;
                altImage = null;
                backImage = null;
                doImage = null;
                MainCanvas.saveProgress();
                for (int i = 0; i < messages.length; i++) {
                    messages[i] = null;
                    flashTimer = 0;
                    tickCounter = 0;
                    messageCount = -1;
                    transferPoints = 0;
                    wonCount = 0;
                    phase = 0;
                    rowWidth = 0;
                    scrollDone = false;
                    scrollTotal = 0;
                    lineStep = 0;
                    scrollOffset = 0;
                }
                active = true;
                gridImage = null;
                // frame goes from 71 to 72 here, so clearBoardImages runs whenever teardown
                // follows the usual jump to 71. frame is then overwritten with 0, which restarts
                // the sequence.
                frame++;
                if (frame == 72) {
                    clearBoardImages();
                }
                handImage = null;
                clearedRows = 0;
                frame++;
                remainingTicks = 0;
                selectedImage = null;
                dimImage = null;
                achievementsEnabled = false;
                highestRun = 0;
                frame = 0;

                // The outcome uses the post-transfer scores. A player row at or below 0 is tested
                // first; then the player row at least the character row with the character row at
                // or below 0; otherwise resetGame runs with roundState set to 2.
                if (selectedIndex == 0) {
                    if (matchScores[0] <= 0) {
                        clearHandImages();
                        resetRound();
                        roundState = -2;
                        soundOn = true;
                    } else if (matchScores[0] >= matchScores[1] && matchScores[1] <= 0) {
                        // The character row is at most 0 here, so this sum is at most the player
                        // score.
                        MainCanvas.maxTicks = matchScores[1] + matchScores[0];
                        visible = true;
                        roundState = -3;
                    } else {
                        roundState = 2;
                        resetGame();
                    }
                }

            }
        }

    }

/*
 * Runs one round of a tile-matching battle on an MIDP canvas. It keeps the player's hand in
 * cellValues/cellTypes and a second hand in boardCells/cellKinds, deals from a shuffled-order wall
 * in handTiles, and records taken and discarded tiles in claimedTiles and discardTiles. paintState
 * is called once per frame and dispatches on roundState: -1 initialises, 2 and 3 draw and run play,
 * 4 ends the round, and -2 or -3 show the result. Within state 3, mode alternates between the
 * player's turn (1) and the other side's frame-timed turn (2). claimChow, applyChowChoice,
 * claimPong and claimKong rewrite cellTypes codes when a discard is taken.
 */
	private int depth;
	private Image backgroundImage2;
	private boolean exhaustiveDraw = false;
	/**
	 * Two coordinate pairs; resetGame zeroes all four entries at the start of every game.
	 */
	private int[][] cellPos;
	private Image effect1Image;
	private int holdTimer = 0;
	private Image effect2Image;
	private boolean isDone = false;
	private boolean canHu = false;
	private boolean dirty3 = false;
	/**
	 * -1 means no pending action; mode 2 only advances its frame counter while this holds, and
	 * mode 1 stops its checks once it exceeds 3.
	 */
	static int nextAction = -1;
	private int[] rowCounts;
	private int[] actionParams;
	/**
	 * Claimed-tile slots, laid out like discardTiles but in rows that grow downward.
	 */
	private int[] claimedTiles;
	
	/**
	 * Discard slots: index 0 is the highlighted latest tile, and indices 1–30 fill rows of ten.
	 */
	private int[] discardTiles;
	private int deckPosBack = 0;
	/**
	 * Becomes true when the bottom seat's count goes from 13 to 14 in mode 1.
	 */
	private boolean mustDiscard = false;
	/**
	 * Tile value per hand slot; slots 1..13 are the hand, slot 14 holds the newly drawn or taken
	 * tile, and -1 marks empty.
	 */
	private int[] cellValues;
	/**
	 * Per-slot status code; values below 10 are treated as free tiles, while 21–24 mark tiles
	 * already used in a set.
	 */
	private int[] cellTypes;
	private int[] columnState;
	private int[] boardCells;
	private int[] cellKinds;

/**
 * counts[3] rises with each four marked 23 and counts[2] with each marked 24 in tryKong; winning
 * paths read both to set achievement flags.
 */
	private int[] counts;
	public boolean finished = false;
	public boolean menuOpen = false;
	private boolean mirrored = false;
	/**
	 * Count of melded cells in the opponent row, carried between frames.
	 */
	private int barCount;
	private int cellRow;
	private int cellCol;
	private int[] opponentCounts;
	private int[] opponentPairs;
	private int fillWidth;
    /**
     * The y coordinate at which every highlight sprite is drawn.
     */
	static int highlightY = 275;
	static int cardGap = 5;
	private int[] handSlots;

	/**
	 * Lazily loads its four images the first time it is called and keeps them for later frames.
	 * Images are centred on a fixed 240x320 area rather than on screenWidth/screenHeight. fadeStep
	 * counts 0..20, so the reset of fadeStep and buttonCount happens on every 21st call.
	 */
	private void drawSettleScreen() {
		if (doImage == null) {
			doImage = loadImage("jiesuan");
		}
		if (backImage == null) {
			backImage = loadImage("mubiao");
		}
		if (altImage == null) {
			altImage = loadImage("gx0");
		}
		if (overlayTop == null) {
			overlayTop = loadImage("gx1");
		}
		graphics.drawImage(doImage, 0, 0, 0);
		graphics.drawRegion(backImage, 0, 0, 57, 30, 0, 89, 10, 0);
		graphics.drawImage(altImage, (240 - altImage.getWidth()) / 2, (320 - altImage.getHeight()) / 2, 0);
		graphics.drawImage(overlayTop, (240 - overlayTop.getWidth()) / 2, 265, 0);
		if (this.fadeStep < 20) {
			++this.fadeStep;
		} else {
			this.fadeStep = 0;
			this.buttonCount = 0;
		}
	}

	// draws a number using a strip image of the ten digits
	private void drawDigits(Graphics g, Image digitsImage, String digits, int x, int y) {
		// Works on a horizontal strip that holds the ten digits 0–9 in equal-width cells.
		int digit = 0;
		int digitHeight = digitsImage.getHeight();
		int digitWidth = digitsImage.getWidth() / 10;

		for (int index = 0; index < digits.length(); ++index) {
			// Subtracting 48, the code of '0', turns the character into its digit value.
			digit = digits.charAt(index) - 48;
			// Clips to one output cell and shifts the strip left by digit cells, so only that
			// digit shows. For example, with a cell width of 8 and '3' at index 0, the strip is
			// drawn at x-24, and the clip exposes strip pixels 24..31.
			g.setClip(x + index * digitWidth, y, digitWidth, digitHeight);
			g.drawImage(digitsImage, x + (index - digit) * digitWidth, y, 0);
			// Restores the full-screen clip so that later drawing is not cut to the last digit
			// cell.
			g.setClip(0, 0, screenWidth, screenHeight);
		}

	}

	/**
	 * Forwards keys only while mode2 is 2 and play is neither idle nor finished. Any exception
	 * from the key handler is printed and swallowed, so a bad key press does not end the frame
	 * loop.
	 */
	public void processScreen(int keyCode) {
		try {
			switch (this.mode2) {
			case 2:
				if (!this.idle && !this.finished) {
					this.handleKey(keyCode);
				}
				return;
			default:
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds every per-game array and flag. The cursor starts on slot 14, the front of the wall
	 * on index 0 and the back on index 136.
	 */
	public void resetGame() {
		cellValues = null;
		boardCells = null;
		cellTypes = null;
		cellKinds = null;
		achievementsEnabled = false;
		boardImage = null;
		dimImage = null;
		holdTimer = 0;
		nextAction = -1;
		paused = false;
		cursorPos = 14;
		deckPos = 0;
		deckPosBack = 136;
		claimedTileCount = 1;
		discardCount = 1;
		exhaustiveDraw = false;
		actionParams = new int[2];
		actionParams[0] = 0;
		actionParams[1] = 0;
		rowCounts = new int[3];
		rowCounts[0] = 0;
		rowCounts[1] = 0;
		rowCounts[2] = 0;
		comboPicsNum = rowCounts;
		frame = 0;
		cellPos = new int[2][2];
		cellPos[0][0] = 0;
		cellPos[0][1] = 0;
		cellPos[1][0] = 0;
		cellPos[1][1] = 0;
		blockShapes = cellPos;

		// four copies of each tile value, skipping multiples of ten
		handTiles = new int[137];
		// Values run 1..9, 11..19, 21..29 and 31..37: 34 values times four copies fill indexes
		// 1..136, and index 0 stays 0.
		int tileValue = 1;
		for (int handIndex = 1; handIndex < handTiles.length; handIndex += 4) {
			handTiles[handIndex] = tileValue;
			handTiles[handIndex + 1] = tileValue;
			handTiles[handIndex + 2] = tileValue;
			handTiles[handIndex + 3] = tileValue;
			++tileValue;
			if (tileValue % 10 == 0) {
				++tileValue;
			}
		}
		// 31 slots: index 0 is the pending tile and 1..30 are history; paintState ends the round
		// once index 30 is filled.
		claimedTiles = new int[31];
		discardTiles = new int[31];

		for (int handIndex = 0; handIndex < claimedTiles.length; handIndex++) {
			discardTiles[handIndex] = -1;
			claimedTiles[handIndex] = -1;
		}

		deckPosBack = 136;

		cellValues = new int[15];
		cellTypes = new int[15];
		boardCells = new int[15];
		cellKinds = new int[15];
		handSlots = new int[15];
		opponentPairs = new int[15];
		opponentCounts = new int[15];
		// -1 marks an empty slot in every hand array, while the per-slot opponent counts start at
		// zero.
		for (int handIndex = 0; handIndex < cellValues.length; handIndex++) {
			cellValues[handIndex] = -1;
			cellTypes[handIndex] = -1;
			boardCells[handIndex] = -1;
			cellKinds[handIndex] = -1;
			handSlots[handIndex] = -1;
			opponentPairs[handIndex] = -1;
			opponentCounts[handIndex] = 0;
		}

		columnState = new int[4];
		counts = new int[4];
		for (int handIndex = 0; handIndex < columnState.length; handIndex++) {
			columnState[handIndex] = 0;
			counts[handIndex] = 0;
		}

		tileCounts = new int[39];

		choiceMenuOpen = false;
		canChow = false;
		isDone = false;
		canKong = false;
		canPong = false;
		canHu = false;
		dirty3 = false;

		achievementFlags = new int[80];
		for (int j = 0; j < achievementFlags.length; j++) {
			achievementFlags[j] = 0;
		}
	}

	/**
	 * Setting roundState to -1 makes the next paintState call run initGame, which then moves the
	 * state to 2.
	 */
	private void startRound() {
		this.roundState = -1;
		resetScores();
	}

	/**
	 * Applies the sequence picked after claimChow offered several choices. Level 1 takes
	 * tile-2 and tile-1, level 2 takes tile-1 and tile+1, and level 3 takes tile+1 and tile+2. The
	 * taken tile in slot 14 and the two free hand tiles are marked 22, and then the hand is
	 * re-sorted.
	 */
	private void applyChowChoice() {
		int remaining = 2;
		if (this.level == 1) {
			this.cellTypes[14] = 22;
			for (int slot = 1; slot < this.cellTypes.length - 1; ++slot) {
				// remaining counts down 2→1, so the tile-2 slot must be found before the tile-1
				// slot; this relies on the hand being sorted by value.
				if (this.cellValues[slot] == this.cellValues[14] - remaining && this.cellTypes[slot] < 10) {
					--remaining;
					this.cellTypes[slot] = 22;
				}

				if (remaining == 0) {
					break;
				}
			}
		} else if (this.level == 2) {
			this.cellTypes[14] = 22;

			int lower;
			for (lower = 1; (this.cellTypes[lower] > 10 || this.cellValues[lower] != this.cellValues[14] - 1) && lower < this.cellTypes.length - 1; ++lower) {
			}

			this.cellTypes[lower] = 22;

			int upper;
			for (upper = 1; (this.cellTypes[upper] > 10 || this.cellValues[upper] != this.cellValues[14] + 1) && upper < this.cellTypes.length - 1; ++upper) {
			}

			this.cellTypes[upper] = 22;
		} else if (this.level == 3) {
			int step = 1;
			this.cellTypes[14] = 22;

			for (int slot = 1; slot < this.cellTypes.length - 1; ++slot) {
				// step counts up 1→2→3, so tile+1 must appear before tile+2 in slot order.
				if (this.cellValues[slot] == this.cellValues[14] + step && this.cellTypes[slot] < 10) {
					++step;
					this.cellTypes[slot] = 22;
				}

				if (step == 3) {
					break;
				}
			}
		}

		sortCells(this.cellValues, this.cellTypes, 10);
	}

	/**
	 * Takes a pending discard into slot 14 and marks equal free hand tiles 24. In mode 1 it also
	 * upgrades slot 14's matches: free tiles become 23 and claimed (21) tiles become 24. It then
	 * replaces slot 14 with a tile from the back of the wall and checks that tile for a win.
	 */
	private void claimKong() {
		if (this.discardTiles[0] != -1) {
			this.cellValues[14] = this.discardTiles[0];

			for (int slot = 1; slot < this.cellValues.length - 1; ++slot) {
				if (this.cellTypes[slot] < 10 && this.cellValues[slot] == this.cellValues[14]) {
					this.cellTypes[slot] = 24;
				}
			}

			this.columnState[3]++;
			this.discardTiles[0] = -1;
		}

		if (this.mode == 1) {
			boolean firstMatch = true;

			for (int slot = 1; slot < this.cellValues.length - 1; ++slot) {
				if (this.cellTypes[slot] < 10 && this.cellValues[slot] == this.cellValues[14]) {
					this.cellTypes[slot] = 23;
					// firstMatch is shared by both loops, so columnState[2] or columnState[3]
					// rises at most once per call, and the 21→24 pass only counts when no free
					// match was found.
					if (firstMatch) {
						this.columnState[2]++;
						firstMatch = false;
					}
				}
			}

			for (int slot = 1; slot < this.cellValues.length - 1; ++slot) {
				if (this.cellTypes[slot] == 21 && this.cellValues[slot] == this.cellValues[14]) {
					this.cellTypes[slot] = 24;
					if (firstMatch) {
						this.columnState[3]++;
						firstMatch = false;
					}
				}
			}
		}

		this.cellValues[14] = -1;
		// The replacement comes from the back of the wall: deckPosBack starts at 136 and moves
		// down by one per call.
		this.cellValues[14] = this.handTiles[this.deckPosBack];
		this.deckPosBack--;
		if (checkWinningHand(this.cellValues, this.cellTypes) >= 1) {
			// A win on this replacement draw raises highestRun to at least 14 and sets achievement
			// flag 45, the back-of-wall counterpart of flag 79 in paintState.
			if (this.highestRun < 14) {
				this.highestRun = 14;
			}
			this.choiceMenuOpen = true;
			choiceIndex = 5;
			this.canHu = true;
			this.achievementFlags[45] = 1;
		}
		sortCells(this.cellValues, this.cellTypes, 10);
	}

	/**
	 * Takes the pending discard into slot 14 and marks up to three free slots with that value as
	 * 21. Because the loop runs through slot 14 as well, the taken tile itself counts toward the
	 * three when its code is below 10.
	 */
	private void claimPong() {
		this.cellValues[14] = this.discardTiles[0];
		this.discardTiles[0] = -1;
		int marked = 0;

		for (int slot = 1; slot < this.cellTypes.length; ++slot) {
			if (this.cellValues[slot] == this.cellValues[14] && this.cellTypes[slot] < 10) {
				this.cellTypes[slot] = 21;
				++marked;
			}

			if (marked == 3) {
				break;
			}
		}

		sortCells(this.cellValues, this.cellTypes, 10);
	}

	// checks whether the discarded tile completes a sequence with tiles in hand
	private boolean claimChow() {
		// The checks below read tileCounts by tile value around the discard, after countColors has
		// been called on the hand.
		countColors(this.cellValues, this.cellTypes);
		int step = 1;
		this.cellValues[14] = this.discardTiles[0];
		this.discardTiles[0] = -1;
		// Honours (31 to 37) never form a sequence.
		if (this.cellValues[14] > 30) {
			return false;
		}
		// A value ending in 1 can only start a sequence, so only tile+1 and tile+2 are searched.
		if (this.cellValues[14] % 10 == 1) {
			this.cellTypes[14] = 22;
			for (int slot = 1; slot < this.cellTypes.length - 1; ++slot) {
				if (this.cellValues[slot] == this.cellValues[14] + step && this.cellTypes[slot] < 10) {
					++step;
					this.cellTypes[slot] = 22;
				}

				if (step == 3) {
					return true;
				}
			}
		}

		int back = 2;
		// A value ending in 9 can only end a sequence, so only tile-2 and tile-1 are searched.
		if (this.cellValues[14] % 10 == 9) {
			this.cellTypes[14] = 22;
			for (int slot = 1; slot < this.cellTypes.length - 1; ++slot) {
				if (this.cellValues[slot] == this.cellValues[14] - back && this.cellTypes[slot] < 10) {
					--back;
					this.cellTypes[slot] = 22;
				}

				if (back == 0) {
					return true;
				}
			}
		}

		int neighbours = 0;
		// For a value ending in 2, the options are (tile-1, tile+1) and (tile+1, tile+2). Two
		// neighbours among tile-1, tile+1 and tile+2, one of them tile+1, give one option, which
		// is taken at once. Three neighbours give both options, so the choice is left to the
		// player.
		if (this.cellValues[14] % 10 == 2) {
			if (this.tileCounts[this.cellValues[14] - 1] > 0) {
				++neighbours;
			}

			if (this.tileCounts[this.cellValues[14] + 1] > 0) {
				++neighbours;
			}

			if (this.tileCounts[this.cellValues[14] + 2] > 0) {
				++neighbours;
			}

			if (neighbours == 2 && this.tileCounts[this.cellValues[14] + 1] > 0) {
				neighbours = 1;
				if (this.tileCounts[this.cellValues[14] - 1] > 0) {
					this.cellTypes[14] = 22;

					int lower;
					for (lower = 1; (this.cellTypes[lower] > 10 || this.cellValues[lower] != this.cellValues[14] - 1) && lower < this.cellTypes.length - 1; ++lower) {
					}

					this.cellTypes[lower] = 22;

					int upper;
					for (upper = 1; (this.cellTypes[upper] > 10 || this.cellValues[upper] != this.cellValues[14] + 1) && upper < this.cellTypes.length - 1; ++upper) {
					}

					this.cellTypes[upper] = 22;
					sortCells(this.cellValues, this.cellTypes, 10);
					return true;
				}

				// Reached when tile-1 is absent, so the two neighbours are tile+1 and tile+2;
				// neighbours restarts at 1 to search upward.
				this.cellTypes[14] = 22;
				for (int slot = 1; slot < this.cellTypes.length - 1; ++slot) {
					if (this.cellValues[slot] == this.cellValues[14] + neighbours && this.cellTypes[slot] < 10) {
						++neighbours;
						this.cellTypes[slot] = 22;
					}

					if (neighbours == 3) {
						sortCells(this.cellValues, this.cellTypes, 10);
						return true;
					}
				}
			}

			// more than one sequence is possible: let the player choose
			if (neighbours == 3) {
				this.flashing = true;
				this.rowCounts[1] = 1;
				this.rowCounts[2] = 1;
				this.level = 2;
			}
		}

		int highNeighbours = 0;
		// A value ending in 8 mirrors the 2 case, with the options (tile-2, tile-1) and (tile-1,
		// tile+1), both of which need tile-1.
		if (this.cellValues[14] % 10 == 8) {
			if (this.tileCounts[this.cellValues[14] - 1] > 0) {
				++highNeighbours;
			}

			if (this.tileCounts[this.cellValues[14] + 1] > 0) {
				++highNeighbours;
			}

			if (this.tileCounts[this.cellValues[14] - 2] > 0) {
				++highNeighbours;
			}

			if (highNeighbours == 2 && this.tileCounts[this.cellValues[14] - 1] > 0) {
				highNeighbours = 2;
				if (this.tileCounts[this.cellValues[14] + 1] > 0) {
					this.cellTypes[14] = 22;

					int lower;
					for (lower = 1; (this.cellTypes[lower] > 10 || this.cellValues[lower] != this.cellValues[14] - 1) && lower < this.cellTypes.length - 1; ++lower) {
					}

					this.cellTypes[lower] = 22;

					int upper;
					for (upper = 1; (this.cellTypes[upper] > 10 || this.cellValues[upper] != this.cellValues[14] + 1) && upper < this.cellTypes.length - 1; ++upper) {
					}

					this.cellTypes[upper] = 22;
					sortCells(this.cellValues, this.cellTypes, 10);
					return true;
				}

				// Reached when tile+1 is absent, so the neighbours are tile-2 and tile-1; the
				// counter starts at 2 to search downward.
				this.cellTypes[14] = 22;
				for (int slot = 1; slot < this.cellTypes.length - 1; ++slot) {
					if (this.cellValues[slot] == this.cellValues[14] - highNeighbours && this.cellTypes[slot] < 10) {
						--highNeighbours;
						this.cellTypes[slot] = 22;
					}

					if (highNeighbours == 0) {
						sortCells(this.cellValues, this.cellTypes, 10);
						return true;
					}
				}
			}

			if (highNeighbours == 3) {
				this.flashing = true;
				this.rowCounts[0] = 1;
				this.rowCounts[1] = 1;
				this.level = 2;
			}
		}

		int options = 0;
		// For values ending in 3..7, all three sequences are possible. Each one found sets its
		// rowCounts flag, and level keeps the last one found. With more than one, flashing is set
		// and the method falls through to return false, leaving the player to choose and
		// applyChowChoice to apply the choice.
		if (this.cellValues[14] % 10 > 2 && this.cellValues[14] % 10 < 8) {
			if (this.tileCounts[this.cellValues[14] - 2] > 0 && this.tileCounts[this.cellValues[14] - 1] > 0) {
				++options;
				this.rowCounts[0] = 1;
				this.level = 1;
			}

			if (this.tileCounts[this.cellValues[14] - 1] > 0 && this.tileCounts[this.cellValues[14] + 1] > 0) {
				++options;
				this.rowCounts[1] = 1;
				this.level = 2;
			}

			if (this.tileCounts[this.cellValues[14] + 1] > 0 && this.tileCounts[this.cellValues[14] + 2] > 0) {
				++options;
				this.level = 3;
				this.rowCounts[2] = 1;
			}

			if (options > 1) {
				this.flashing = true;
			} else {
				// Exactly one option exists here, so it is marked directly, trying the lower pair
				// first, then the upper pair, then the middle pair.
				int remaining = 2;
				if (this.tileCounts[this.cellValues[14] - 2] > 0 && this.tileCounts[this.cellValues[14] - 1] > 0) {
					this.cellTypes[14] = 22;

					for (int slot = 1; slot < this.cellTypes.length - 1; ++slot) {
						if (this.cellValues[slot] == this.cellValues[14] - remaining && this.cellTypes[slot] < 10) {
							--remaining;
							this.cellTypes[slot] = 22;
						}

						if (remaining == 0) {
							sortCells(this.cellValues, this.cellTypes, 10);
							return true;
						}
					}
				}

				int ahead = 1;
				if (this.tileCounts[this.cellValues[14] + 1] > 0 && this.tileCounts[this.cellValues[14] + 2] > 0) {
					this.cellTypes[14] = 22;

					for (int slot = 1; slot < this.cellTypes.length - 1; ++slot) {
						if (this.cellValues[slot] == this.cellValues[14] + ahead && this.cellTypes[slot] < 10) {
							++ahead;
							this.cellTypes[slot] = 22;
						}

						if (ahead == 3) {
							sortCells(this.cellValues, this.cellTypes, 10);
							return true;
						}
					}
				}

				if (this.tileCounts[this.cellValues[14] - 1] > 0 && this.tileCounts[this.cellValues[14] + 1] > 0) {
					this.cellTypes[14] = 22;

					int lower;
					for (lower = 1; (this.cellTypes[lower] > 10 || this.cellValues[lower] != this.cellValues[14] - 1) && lower < this.cellTypes.length - 1; ++lower) {
					}

					this.cellTypes[lower] = 22;

					int upper;
					for (upper = 1; (this.cellTypes[upper] > 10 || this.cellValues[upper] != this.cellValues[14] + 1) && upper < this.cellTypes.length - 1; ++upper) {
					}

					this.cellTypes[upper] = 22;
					sortCells(this.cellValues, this.cellTypes, 10);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Loads "/IMGE/<name>.png" from the application resources and returns null on any failure, so
	 * callers must tolerate a missing image.
	 */
	private Image loadImage(String name) {
		try {
			return Image.createImage(String.valueOf(new StringBuffer("/IMGE/").append(name).append(".png")));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Zeroes opponentCounts only when resetGame has allocated it. Drops every round image and
	 * sprite reference so that they can be reclaimed and loaded again, then calls clearCachedImages last.
	 */
	public void resetRound() {
		effect1Image = null;
		if (opponentCounts != null) {
			for (int index = 0; index < 15; index++) {
				opponentCounts[index] = 0;
			}
		}
		returnDelay = 20;
		visible = false;
		elapsed = 0;
		dirty3 = false;
		canHu = false;
		backdrop = null;
		arrowImage = null;
		currentTile = null;
		hudImage = null;
		hostSprite = null;
		hostFangImage = null;
		hostFangSprite = null;
		discardSprite = null;
		handImage = null;
		boardImage = null;
		dimImage = null;
		boardPanel = null;
		selectedImage = null;
		highlightImage = null;
		backgroundImage = null;
		backgroundImage2 = null;
		handImage2 = null;
		this.clearCachedImages();
	}

	/**
	 * Runs from state -1: images are reloaded before resetGame rebuilds the arrays, and roundState
	 * is then set to 2 so the next frame draws the board.
	 */
	private void initGame() {
		clearOverlayImages();
		loadImages();
		resetGame();
		resetScores();
		this.roundState = 2;
		this.finished = false;
		this.idle = true;
		this.frame = 0;
	}

	private void drawWipe(int type) {
		this.graphics.setColor(0, 0, 0);

		for (int column = 0; column < 10; ++column) {
			if (type == 0) {
				// Ten 24-pixel columns whose widths shrink by 4 per frame. The rightmost column
				// (9) starts at width 24 and is gone at fillWidth 24, while column 0 starts at 60
				// and is gone at fillWidth 60. Widths that would go negative are clamped to 0.
				this.graphics.fillRect(24 * column, 0, 24 - this.fillWidth + (9 - column) * 4 < 0 ? 0 : 24 - this.fillWidth + (9 - column) * 4, this.screenHeight);
			}

		}

		// fillWidth steps 0,4,…,100, so the wipe lasts 26 calls before it switches itself off and
		// resets.
		if (this.fillWidth < 100) {
			this.fillWidth += 4;
		} else {
			this.animating = false;
			this.bandHeight = 20;
			this.fillWidth = 0;
		}

	}

	private void drawLoseScreen() {
		graphics.setFont(font);
		graphics.setColor(251, 6, 17);
		graphics.drawString("游 戏 失 败 ！", this.screenWidth / 2 - font.stringWidth("游 戏 失 败 ！") / 2, 125, 0);

		// The result screen stays for 31 counted frames and does not count while the game is
		// paused, ended or busy.
		if (!this.paused && !this.ended && !this.busyNow) {
			++this.frame;
		}

		// Returns to mode2 1 after clearing the hand images, the round and the timer, and sets the
		// menu selection back to 0.
		if (this.frame > 30) {
			this.clearHandImages();
			this.resetRound();
			this.resetTimer();
			this.selectedIndex = 0;
			this.mode2 = 1;
			this.frame = 0;
			this.finished = true;
		}

	}

	private void drawWinScreen() {
		this.graphics.setColor(0, 0, 0);
		this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		graphics.setFont(font);
		graphics.setColor(251, 6, 17);
		graphics.drawString("胜    利！", this.screenWidth / 2 - font.stringWidth("游    戏！") / 2, 125, 0);
		if (!this.paused && !this.ended && !this.busyNow) {
			++this.frame;
		}

		// Same timing as the lose screen, but the timer and the selection are left as they are.
		if (this.frame > 30) {
			this.mode2 = 1;
			this.clearHandImages();
			this.resetRound();
			this.frame = 0;
			this.finished = true;
		}

	}

	/**
	 * Per-frame dispatcher on roundState. States -1 and 3 change roundState themselves, so the state
	 * advances without any key input.
	 */
	private void paintState(Graphics g) {
		switch (this.roundState) {
		case -3:
			this.drawWinScreen();
			break;
		case -2:
			this.drawLoseScreen();
			break;
		case -1:
			this.initGame();
			break;
		case 2:
			if (this.backImage2 != null) {
				this.backImage2 = null;
			}
			this.paintBoard();
			break;
		case 3:
			// Both hands are re-sorted every frame before drawing, so slot order always follows
			// sortCells.
			this.sortCells(this.cellValues, this.cellTypes, 1);
			this.sortCells(this.boardCells, this.cellKinds, 0);
			this.paintBoard();
			if (this.choiceMenuOpen) {
				this.drawClaimMenu();
			} else if (this.mirrored) {
				this.drawHandCursor();
			} else {
				this.updateHighlights();
				switch (this.mode) {
				case 1:
					if (this.flashing) {
						return;
					}
					// draw the next tile from the wall
					if (!this.mustDiscard && this.cellValues[14] == -1 && !this.playerDiscarded) {
						this.cellValues[14] = this.handTiles[this.deckPos];
						++this.deckPos;

						if (checkWinningHand(this.cellValues, this.cellTypes) >= 1) {
							this.choiceMenuOpen = true;
							choiceIndex = 5;
							this.canHu = true;
							this.achievementFlags[79] = 1;
						}
						this.countColorsCapped(this.cellValues, this.cellTypes);
						// Any tile value now held four times is swapped into slot 14 and flags
						// canKong, pausing the turn for the animation.
						for (int tile = 0; tile < 38; ++tile) {
							if (this.tileCounts[tile] >= 4) {
								int slot;
								for (slot = 1; this.cellValues[slot] != tile && slot < this.cellValues.length; ++slot) {
								}
								int swap = this.cellValues[14];
								this.cellValues[14] = this.cellValues[slot];
								this.cellValues[slot] = swap;
								this.choiceMenuOpen = true;
								choiceIndex = 5;
								this.canKong = true;
							}
						}

						int plainCount = 0;
						for (int slot = 1; slot < this.cellValues.length - 1; ++slot) {
							if (this.cellTypes[slot] == 0 && this.cellValues[slot] == this.cellValues[14]) {
								++plainCount;
							}
						}

						int claimedCount = 0;
						for (int slot = 1; slot < this.cellValues.length - 1; ++slot) {
							if (this.cellTypes[slot] == 21 && this.cellValues[slot] == this.cellValues[14]) {
								++claimedCount;
							}
						}

						// Three free copies or three claimed (21) copies matching the drawn tile
						// also count as four of a kind.
						if (plainCount == 3 || claimedCount == 3) {
							this.choiceMenuOpen = true;
							choiceIndex = 5;
							this.canKong = true;
						}

						// A win or four-of-a-kind leaves mustDiscard false, so the turn waits for
						// the animation instead of asking for a discard.
						if (this.canKong || this.canHu) {
							break;
						}

						// Otherwise the player must discard, and the cursor jumps to the drawn
						// tile in slot 14.
						this.mustDiscard = true;
						this.cursorPos = 14;
					}

					if (nextAction == -1 && this.playerDiscarded) {
						++this.frame;
					}

					if (!this.mustDiscard && this.playerDiscarded) {
						// The other side's responses are tried in a fixed order, and the first one
						// that acts ends this frame's work.
						this.tryOpenBlock(this.mode, this.claimedTiles[0]);
						if (nextAction > 3) {
							break;
						}

						if (this.tryPlaceFinal(this.claimedTiles[0], this.mode)) {
							break;
						}

						if (this.tryLinkRow(this.mode, this.claimedTiles[0])) {
							break;
						}

						if (this.tryDeclareSet(this.claimedTiles[0], this.mode)) {
							break;
						}

						// With no response by frame 6, the pending tile is moved into history and
						// the turn passes to mode 2. frame is set to -1 so that mode 2's first
						// increment brings it to 0.
						if (this.mode == 1 && this.frame == 6) {
							if (this.claimedTiles[0] != -1) {
								this.claimedTiles[this.claimedTileCount++] = this.claimedTiles[0];
							}

							this.claimedTiles[0] = -1;
							this.mode = 2;
							this.mustDiscard = false;
							this.playerDiscarded = false;
							this.frame = -1;
							nextAction = -1;
							this.holdTimer = 0;
						}
					}
					break;
				case 2:
					// Mode 2 is a short script keyed to frame numbers: move at 1,
					// sort/count/mark/queue at 5, combo check at 6, and hand back to mode 1 at 8
					// or later.
					if (this.frame < 10) {
						// A discard already pending (laid down by tryMatchWith's pong) is this turn's
						// discard, so the move is skipped.
						if (this.frame == 1 && this.discardTiles[0] == -1) {
							this.playSingleMove(this.boardCells, this.cellKinds);
						}

						if (this.frame == 5) {
							this.sortCells(this.boardCells, this.cellKinds, 0);
							this.countColors(this.boardCells, this.cellKinds);
							this.sortCells(this.tileCounts, this.boardCells, this.cellKinds);
							this.pushCellToQueue(this.boardCells, this.cellKinds);
							this.sortCells(this.boardCells, this.cellKinds, 0);
						}

						if (this.frame == 6 && !this.paused && !this.ended && !this.busyNow) {
							this.tryCombo();
						}

						if (this.frame >= 8) {
							nextAction = -1;

							if (this.discardTiles[0] != -1) {
								this.discardTiles[this.discardCount++] = this.discardTiles[0];
							}

							this.holdTimer = 0;
							this.discardTiles[0] = -1;
							this.frame = 0;
							this.mode = 1;
							this.mustDiscard = false;
							this.cellValues[14] = -1;
							this.playerDiscarded = false;
						}

						// Frames only advance while no action is pending and play is not paused,
						// ended or busy, so a pending action holds the script in place.
						if (nextAction == -1 && !this.paused && !this.ended && !this.busyNow) {
							++this.frame;
						}
					}
					break;
				default:
					break;
				}
			}

			// Once either 30-slot history is full, the state moves to 4 and exhaustiveDraw selects the
			// drawDrawnGame path.
			if (this.claimedTiles[30] != -1 || this.discardTiles[30] != -1) {
				++this.roundState;
				this.frame = 0;
				this.exhaustiveDraw = true;
			}
			break;
		case 4:
			this.paintBoard();
			if (!this.exhaustiveDraw) {
				if (this.selectedIndex == 0) {
					this.drawRoundAnimation();
				}
			} else {
				this.drawDrawnGame();
			}
			break;
		default:
			break;
		}

		if (this.ended) {
		}

		if (this.animating) {
			this.drawWipe(0);
		}

	}

	private void resetTimer() {
		this.elapsed = 0;
	}

	/**
	 * matchScores must already be allocated by its owner, since this method only writes its first
	 * two entries.
	 */
	private void resetScores() {
		this.matchScores[0] = this.playerStartScore;
		this.matchScores[1] = this.characterStartScore;
	}

	/**
	 * Shows the image for the ended round each frame and records lastResult 4 when it first loads.
	 * At frame 19 the game is rebuilt and play returns to state 2. frame is set to -1 so the
	 * increment below brings it to 0.
	 */
	private void drawDrawnGame() {
		if (this.frame < 30) {
			if (this.cardImage == null) {
				this.cardImage = this.loadImage("liujiu");
				lastResult = 4;
			}

			if (this.cardImage != null) {
				this.graphics.drawImage(this.cardImage, (this.screenWidth - this.cardImage.getWidth()) / 2, (this.screenHeight - this.cardImage.getHeight()) / 2 + 20, 0);
			}

			if (this.frame == 19) {
				this.cardImage = null;
				this.resetGame();
				this.roundState = 2;
				this.frame = -1;
				this.exhaustiveDraw = false;
				this.cardImage = null;
			}
		}

		++this.frame;
	}

	private void drawHandCursor() {
		if (currentTile != null) {
			// The step per slot is one less than the third entry of boardPanel.frames[0]. For
			// example, with an entry of 17 the step is 16: slot 1 gives x=9, and slot 13 gives
			// x=201 once the 5-pixel cardGap is added.
			currentTile.x = 2 + (cursorPos - 1) * (boardPanel.frames[0][2] - 1) + 2 + cardGap;
			// Slot 14 sits 6 pixels further right than a plain step would put it (223 instead of
			// 217 in that example), which separates the drawn tile from the hand.
			if (cursorPos == 14) {
				currentTile.x = 2 + 13 * (boardPanel.frames[0][2] - 1) + 2 + 6 + cardGap;
			}
			currentTile.y = highlightY;
			currentTile.paint(graphics);
		}

	}

/*
 * Draws parts of a tile-battle screen with MIDP graphics. updateHighlights paints a highlight
 * sprite over hand slots that could join the tile in slot 14 in a run, and drawClaimMenu draws a button
 * bar with a bobbing character above it. drawBackground loads the backdrop and character images on
 * first use and draws them. All three draw through the shared graphics field, so it must be set
 * before any of them runs. Horizontal positions are centred on a 197-pixel-wide area, so its left
 * edge is (screenWidth - 197) / 2; for example, 240 gives 21.
 */
    private int eatCount;
    public int numbers[];

    // Marks the tiles that can form a run with the tile in slot 14; the level selects which neighbours are used.
    private void updateHighlights() {
        // Does nothing unless a run is being chosen (flashing), apart from the panel redraw at the end.
        if (flashing) {
            int c = 0;
            // c is still 0 here, so slot 14's type becomes 0 before any search.
            cellTypes[14] = c;
            switch (level) {
                case 1:
                    // Level 1, rank 8 with value+1 available. c counts down from 2, so the scan
                    // first looks for value-2 and then for value-1. Because the scan runs forward
                    // over slots 1 to length-2, the value-2 slot must come before the value-1 slot
                    // to be matched.
                    if (cellValues[14] % 10 == 8 && tileCounts[cellValues[14] + 1] > 0) {
                        c = 2;
                        for (int k = 1; k < cellTypes.length - 1; k++) {
                            if (cellValues[k] == cellValues[14] - c && cellTypes[k] < 10) {
                                c--;
                                if (currentTile != null) {
                                    // Slot k is drawn at a pitch of frames[0][2] - 1 pixels. For
                                    // example, with frames[0][2] = 20, k = 3 and cardGap = 5, x =
                                    // 2 + 2*19 + 2 + 5 = 47.
                                    currentTile.x = 2 + (k - 1) * (boardPanel.frames[0][2] - 1) + 2 + cardGap;
                                    currentTile.y = highlightY;
                                    currentTile.paint(graphics);
                                }
                            }
                            // Stops once both lower tiles have been highlighted.
                            if (c == 0) {
                                break;
                            }
                        }
                    }
                    // Ranks 3 to 7 use the same downward search, but only when counts for value-2
                    // and value-1 are both above 0.
                    if (cellValues[14] % 10 > 2 && cellValues[14] % 10 < 8) {
                        c = 2;
                        if (tileCounts[cellValues[14] - 2] > 0 && tileCounts[cellValues[14] - 1] > 0) {
                            for (int k = 1; k < cellTypes.length - 1; k++) {
                                if (cellValues[k] == cellValues[14] - c && cellTypes[k] < 10) {
                                    c--;
                                    if (currentTile != null) {
                                        currentTile.x = 2 + (k - 1) * (boardPanel.frames[0][2] - 1) + 2 + cardGap;
                                        currentTile.y = highlightY;
                                        currentTile.paint(graphics);
                                    }
                                }
                                if (c == 0) {
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    // Level 2 highlights both direct neighbours. Each empty for loop stops at the
                    // first slot holding value-1 (or value+1) whose type is at most 10, and that
                    // slot is then painted.
                    if (cellValues[14] % 10 == 2 && tileCounts[cellValues[14] - 1] > 0) {
                        int hc;
                        for (hc = 1; !(cellValues[hc] == cellValues[14] - 1 && cellTypes[hc] <= 10) && hc < cellTypes.length - 1; hc++) {
                        }
                        if (currentTile != null) {
                            currentTile.x = 2 + (hc - 1) * (boardPanel.frames[0][2] - 1) + 2 + cardGap;
                            currentTile.y = highlightY;
                            currentTile.paint(graphics);
                        }
                        
                        for (hc = 1; !(cellValues[hc] == cellValues[14] + 1 && cellTypes[hc] <= 10) && hc < cellTypes.length - 1; hc++) {
                        }
                        if (currentTile != null) {
                            currentTile.x = 2 + (hc - 1) * (boardPanel.frames[0][2] - 1) + 2 + cardGap;
                            currentTile.y = highlightY;
                            currentTile.paint(graphics);
                        }
                        
                    }
                    // Declared here at case scope for the two checks below. The earlier hc belongs
                    // only to the rank-2 block.
                    int hc = 0;
                    // Rank 8 with value+1 available gets the same two neighbour highlights as rank
                    // 2.
                    if (cellValues[14] % 10 == 8 && tileCounts[cellValues[14] + 1] > 0) {
                        for (hc = 1; !(cellValues[hc] == cellValues[14] - 1 && cellTypes[hc] <= 10) && hc < cellTypes.length - 1; hc++) {
                        }
                        if (currentTile != null) {
                            currentTile.x = 2 + (hc - 1) * (boardPanel.frames[0][2] - 1) + 2 + cardGap;
                            currentTile.y = highlightY;
                            currentTile.paint(graphics);
                        }
                        
                        for (hc = 1; !(cellValues[hc] == cellValues[14] + 1 && cellTypes[hc] <= 10) && hc < cellTypes.length - 1; hc++) {
                        }
                        if (currentTile != null) {
                            currentTile.x = 2 + (hc - 1) * (boardPanel.frames[0][2] - 1) + 2 + cardGap;
                            currentTile.y = highlightY;
                            currentTile.paint(graphics);
                        }
                    }
                    // Middle ranks 3 to 7 need counts above 0 for both value-1 and value+1 before
                    // either neighbour is highlighted.
                    if (cellValues[14] % 10 > 2 && cellValues[14] % 10 < 8 && tileCounts[cellValues[14] - 1] > 0 && tileCounts[cellValues[14] + 1] > 0) {
                        for (hc = 1; !(cellValues[hc] == cellValues[14] - 1 && cellTypes[hc] <= 10) && hc < cellTypes.length - 1; hc++) {
                        }
                        if (currentTile != null) {
                            currentTile.x = 2 + (hc - 1) * (boardPanel.frames[0][2] - 1) + 2 + cardGap;
                            currentTile.y = highlightY;
                            currentTile.paint(graphics);
                        }
                        
                        for (hc = 1; !(cellValues[hc] == cellValues[14] + 1 && cellTypes[hc] <= 10) && hc < cellTypes.length - 1; hc++) {
                        }
                        if (currentTile != null) {
                            currentTile.x = 2 + (hc - 1) * (boardPanel.frames[0][2] - 1) + 2 + cardGap;
                            currentTile.y = highlightY;
                            currentTile.paint(graphics);
                        }
                    }
                    break;
                case 3:
                    // Level 3 searches upward. c starts at 1, so the scan looks for value+1 and
                    // then value+2, in slot order.
                    c = 1;
                    // Rank 2 runs this search without checking tileCounts first.
                    if (cellValues[14] % 10 == 2) {
                        for (int k = 1; k < cellTypes.length - 1; k++) {
                            if (cellValues[k] == cellValues[14] + c && cellTypes[k] < 10) {
                                c++;
                                if (currentTile != null) {
                                    currentTile.x = 2 + (k - 1) * (boardPanel.frames[0][2] - 1) + 2 + cardGap;
                                    currentTile.y = highlightY;
                                    currentTile.paint(graphics);
                                }
                            }
                            // Stops after value+2 has been found, which is when c reaches 3.
                            if (c == 3) {
                                break;
                            }
                        }
                    }
                    // Ranks 3 to 7 repeat the upward search, but only when value+1 and value+2
                    // both have counts above 0.
                    if (cellValues[14] % 10 > 2 && cellValues[14] % 10 < 8 && tileCounts[cellValues[14] + 1] > 0 && tileCounts[cellValues[14] + 2] > 0) {
                        c = 1;
                        for (int k = 1; k < cellTypes.length - 1; k++) {
                            if (cellValues[k] == cellValues[14] + c && cellTypes[k] < 10) {
                                c++;
                                if (currentTile != null) {
                                    currentTile.x = 2 + (k - 1) * (boardPanel.frames[0][2] - 1) + 2 + cardGap;
                                    currentTile.y = highlightY;
                                    currentTile.paint(graphics);
                                }
                            }
                            if (c == 3) {
                                break;
                            }
                        }
                    }
                    break;
            }
        }
        // When mustDiscard is set, drawHandCursor runs after the highlights have been painted.
        if (mustDiscard) {
            drawHandCursor();
        }
    }

    private void drawClaimMenu() {
        // The counter wraps to 0 after passing 1000, which keeps it small; only its parity is used
        // below.
        extraPoints++;
        if (extraPoints > 1000) {
            extraPoints = 0;
        }
        if (buttonBar != null) {
            // 210 is the top of the button panel, and every sprite offset below is measured from
            // it.
            int y = 210;
            // The panel image is centred horizontally. Each flag below then paints its own frame
            // of buttonBar at a fixed offset.
            graphics.drawImage(backgroundImage3, (screenWidth - 197) / 2, y, 0);
            if (canChow) {
                buttonBar.currentFrame = 0;
                buttonBar.x = (screenWidth - 197) / 2 + 21;
                buttonBar.y = y + 37;
                buttonBar.paint(graphics);
            }
            if (canPong) {
                buttonBar.currentFrame = 1;
                buttonBar.x = (screenWidth - 197) / 2 + 50;
                buttonBar.y = y + 11;
                buttonBar.paint(graphics);
            }
            if (canKong) {
                buttonBar.currentFrame = 2;
                buttonBar.x = (screenWidth - 197) / 2 + 95;
                buttonBar.y = y + 32;
                buttonBar.paint(graphics);
            }
            if (canHu) {
                buttonBar.currentFrame = 3;
                buttonBar.x = (screenWidth - 197) / 2 + 135;
                buttonBar.y = y + 5;
                buttonBar.paint(graphics);
            }
            // Frame 4 is painted on every call, whatever the flags are set to.
            buttonBar.currentFrame = 4;
            buttonBar.x = (screenWidth - 197) / 2 + 166;
            buttonBar.y = y + 33;
            buttonBar.paint(graphics);
        }
        if (characterSprite != null) {
            int y = 210;
            // Each choiceIndex value places the character near one button: x offsets 20, 54, 97,
            // 136 and 167 roughly match the buttons' 21, 50, 95, 135 and 166. The term extraPoints
            // % 2 * 2 is 0 or 2, so the sprite bobs between two heights on alternate frames.
            if (choiceIndex == 1) {
                characterSprite.x = (screenWidth - 197) / 2 + 20;
                // For example, y = 210 + 38 - 30 - 2 = 216 when extraPoints is even and 214 when
                // it is odd.
                characterSprite.y = y + 38 - 30 - 2 - extraPoints % 2 * 2;
                characterSprite.paint(graphics);
            } else if (choiceIndex == 2) {
                characterSprite.x = (screenWidth - 197) / 2 + 56 - 2;
                characterSprite.y = y + 13 - 28 - 7 - extraPoints % 2 * 2;
                characterSprite.paint(graphics);
            } else if (choiceIndex == 3) {
                characterSprite.x = (screenWidth - 197) / 2 + 97;
                characterSprite.y = y + 33 - 28 - 3 - extraPoints % 2 * 2;
                characterSprite.paint(graphics);
            } else if (choiceIndex == 4) {
                characterSprite.x = (screenWidth - 197) / 2 + 139 - 3;
                characterSprite.y = y + 5 - 28 - 7 - extraPoints % 2 * 2;
                characterSprite.paint(graphics);
            } else if (choiceIndex == 5) {
                characterSprite.x = (screenWidth - 197) / 2 + 167;
                characterSprite.y = y + 35 - 32 - extraPoints % 2 * 2;
                characterSprite.paint(graphics);
            }
        }
    }

    private void drawBackground() {
        // Images are loaded only while their field is null, so a load that returns null is tried
        // again on the next call. Once loaded, an image stays cached.
        if (backdrop == null) {
            backdrop = loadImage("bei2");
        }
        if (characterImage == null) {
            // The character image name uses cardIndex at load time. Changing cardIndex later does
            // not reload the image while it is cached.
            characterImage = loadImage("ren" + cardIndex);
        }
        if (backdrop != null) {
            graphics.drawImage(backdrop, 0, 0, 0);
        }
        if (characterImage != null) {
            // The character is centred horizontally at the top of the screen, drawn over the
            // backdrop.
            graphics.drawImage(characterImage, (screenWidth - characterImage.getWidth()) / 2, 0, 0);
        }
    }

/*
 * Draws one frame of a tile-table battle screen on the shared graphics object each time paintBoard
 * is called, and advances its animation counters while drawing. The phase comes from idle and
 * roundState: a banded wipe while idle, a dealing animation while roundState is 2, then the full table
 * with both hands, discards, claimed tiles and claim effects. Tile codes are ints where code/10
 * picks one of four 23-pixel sprite-sheet rows and code%10-1 picks the frame, and -1 marks an
 * empty slot. The counters frame and hostSprite.spare only advance when not paused, ended or
 * busyNow, so those flags freeze every animation.
 */

/**
 * 对战界面类
 */
	private Image blinkImage;

	/**
	 * Per seat, index 0 is the first tile drawn and index 1 the count drawn so far; seat 0 is the
	 * bottom row and seat 1 the row at y 125.
	 */
	private int[][] blockShapes;	/*每次摸牌座位的起始拍*/
	
	/**
	 * Repaints the whole screen from black every call, so later draws overlay earlier ones and the
	 * order of the blocks below sets what appears on top.
	 */
	private void paintBoard(){
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0,0,screenWidth, screenHeight);
		
		drawBackground();
		if(arrowImage == null)
			arrowImage = loadImage("allarrow");
		if(backgroundImage != null)
		{
			// Centers the background horizontally and anchors it to the bottom, for example a
			// 200-pixel image on a 240-pixel screen lands at x 20.
			int tmpCorX = (screenWidth-backgroundImage.getWidth())/2;
			int tmpCorY = screenHeight-backgroundImage.getHeight();
			graphics.drawImage(backgroundImage, tmpCorX, tmpCorY, 0);
		}

		//空闲调度
		if(idle){
			graphics.setColor(0, 0, 0);
			// Black bars start every 20 pixels and shrink by 2 each call, so gaps open between
			// them as the wipe runs; this shrinking happens even while paused.
			bandHeight -= 2;
			for(int i=0; i<screenHeight/20+1; i++)
				graphics.fillRect(0, i*20, screenWidth, bandHeight);
			
			if(!paused && !ended && !busyNow)
				frame+=4;

			// Equality works only because frame starts at 0 and rises by 4, reaching 60 after 15
			// unpaused calls; bandHeight is reset to 20 for the next wipe.
			if(frame==20*3)//预留延迟时间
			{
				idle = false;
				frame = 0;
				bandHeight = 20;
			}
		}
		else{
			//开始游戏
			if(roundState==2 && boardPanel != null)
			{
				// Passing 40000 ends the deal: roundState becomes 3 so the table branch below takes
				// over, in this same call.
				if(frame>40000)
				{
					holdTimer = 6000;
					++roundState;
					frame = 0;
				}
				// On ticks 7, 15, 23 and so on, a seat holding 14 ends the deal: the counts are
				// cleared and frame jumps to 39999, so the next increment gives 40000 (not above
				// 40000), one more gives 40001, and the call after that moves on to roundState 3.
				if(frame%8==7)
				{
					if((blockShapes[0][1] == 14 || blockShapes[1][1] == 14) && !paused && !ended && !busyNow)
					{
						shuffleDeck();
						dealCards();
						frame = 0;
						blockShapes[0][0] = 0;
						blockShapes[0][1] = 0;
						blockShapes[1][0] = 0;
						blockShapes[1][1] = 0;
						frame=39999;
					}
				}
				// Deal schedule in mode 1: ticks 0,2,4,6,8,10 alternately add 4 per seat up to 12,
				// tick 16 takes seat 0 to 13, tick 20 seat 1 to 13, tick 24 seat 0 to 14, and the
				// check on tick 31 ends the deal; in mode 2 seat 1 gets the 14th on tick 28
				// instead.
				if(frame<30000 && roundState==2)
				{
					if(!paused && !ended && !busyNow)
					{
						if(frame%8==0 && mode==1 && blockShapes[0][1]==13)
						{
							mustDiscard=true;
							blockShapes[0][1] += 1;
						}
						else if(frame%8==4 && blockShapes[1][1]==13 && mode==2)
						{
							blockShapes[1][1] += 1;
						}
						if(frame%8==0 && blockShapes[0][1]==12)
							blockShapes[0][1] += 1;
						else if(frame%8==4 && blockShapes[1][1]==12)
							blockShapes[1][1] += 1;
						if(blockShapes[0][1]<12 || blockShapes[1][1]<12)
						{
							if(frame%4==0)
								blockShapes[0][1] += 4;
							else if(frame%4==2)
								blockShapes[1][1] += 4;
						}
					}
					// Bottom row of tile backs starts at x 4 with a step of frame width minus 1 so
					// neighbours overlap by a pixel; with width 16, tile 3 sits at x 49, and the
					// 14th tile is pushed 6 pixels further to set it apart.
					for(int i=blockShapes[0][0]; i<blockShapes[0][1]; ++i)
					{
						boardPanel.currentFrame = 1;
						boardPanel.y = screenHeight-30;
						boardPanel.x = 4 + i*(boardPanel.frames[0][2]-1);
						if(i==13)
							boardPanel.x = 4 + i*(boardPanel.frames[0][2]-1) + 6;
						boardPanel.paint(graphics);
					}
					// Top row runs right to left from x 222, and its 14th tile moves 3 extra
					// pixels left.
					for(int i=blockShapes[1][0]; i<blockShapes[1][1]; ++i)
					{
						boardPanel.currentFrame = 1;
						boardPanel.y = 125;
						boardPanel.x = 222 - (i+1)*(boardPanel.frames[0][2]-1);
						if(i==13)
							boardPanel.x = 222 - (i+1)*(boardPanel.frames[0][2]-1) - 3;
						boardPanel.paint(graphics);
					}
				}

				if(!paused && !ended && !busyNow)
					++frame;
			}
			// The table is also drawn during the first 30 ticks of roundState 4.
			if((roundState == 3 || (roundState == 4 && frame<30)))
			{
				// All four sprites must be loaded; otherwise nothing in the table is drawn.
				if(boardPanel != null && hostSprite!= null && discardSprite != null && hostFangSprite != null)
				{
					// barCount is overwritten with the running count of melded cells, so the
					// hidden-tile test compares an index against the count reached so far in this
					// pass, or the previous frame's total before the first melded cell is met.
					int j = 0;
					// Opponent row starts at index 1; kinds below 10 are drawn face down, and
					// kinds above 10 are drawn face up at the same x.
					for(int i=1; i<boardCells.length; ++i){
						if(cellKinds[i]<10)
						{
							boardPanel.currentFrame = 0;
							boardPanel.y = 125;
							boardPanel.x = 222 - i*(boardPanel.frames[0][2]-1);
							if(i==14)
								boardPanel.x = 222 - i*(boardPanel.frames[0][2]-1) - 3;
							if(boardCells[i] != -1 && i>barCount)
								boardPanel.paint(graphics);
						}
						if(cellKinds[i]>10)
						{
							++j;
							barCount = j;
							if(boardCells[i] != -1)
							{
								// Decodes the row of the tile code into the frame's source y; for
								// example code 23 sets frame 2 to y 46 with height 23. A tens
								// digit above 3 leaves whatever y that frame last had.
								switch(boardCells[i]/10)
								{
								case 0:
									discardSprite.frames[boardCells[i]%10 - 1][1] =0;break;
								case 1:
									discardSprite.frames[boardCells[i]%10 - 1][1] =23;break;
								case 2:
									discardSprite.frames[boardCells[i]%10 - 1][1] =46;break;
								case 3:
									discardSprite.frames[boardCells[i]%10 - 1][1] =69;break;
								}
								discardSprite.currentFrame = boardCells[i] % 10 - 1;
								discardSprite.frames[discardSprite.currentFrame][3] = 23;
								discardSprite.y = 125;
								discardSprite.x = 222 - i*(discardSprite.frames[0][2]-1);

								discardSprite.paint(graphics);
								
								// Kind 24 draws the middle tile of each group of three a second
								// time 3 pixels higher.
								if(cellKinds[i]==24 && i%3==2)
								{
									discardSprite.y -= 3;
									discardSprite.paint(graphics);
								}
								// Kind 23 covers the tile with a back (frame 1), and adds a second
								// back 3 pixels up on the middle tile of each group of three.
								if(cellKinds[i]==23)
								{
									boardPanel.currentFrame = 1;
									boardPanel.x = discardSprite.x;
									boardPanel.y = discardSprite.y;
									boardPanel.paint(graphics);
									if(i%3==2)
									{
										boardPanel.y -= 3;
										boardPanel.paint(graphics);
									}
								}
							}
						}
					}

					//自己发牌区作图
					sortCells(cellValues, cellTypes, 1);
					for(int i=1; i<cellTypes.length; ++i)
					{
						if(paused == false)
							;;
						
						// The frame-index test also skips empty slots, since -1 % 10 - 1 is -2 in
						// Java.
						if(cellTypes[i]<10 && cellValues[i]%10 - 1 >= 0)
						{
							switch(cellValues[i]/10)
							{
							case 0:
								hostSprite.frames[cellValues[i]%10 - 1][1] =0;break;
							case 1:
								hostSprite.frames[cellValues[i]%10 - 1][1] =23;break;
							case 2:
								hostSprite.frames[cellValues[i]%10 - 1][1] =46;break;
							case 3:
								hostSprite.frames[cellValues[i]%10 - 1][1] =69;break;
							}
							hostSprite.currentFrame = cellValues[i]%10 - 1;
							hostSprite.frames[hostSprite.currentFrame][3] = 23;
							hostSprite.y = screenHeight-30;
							// Player tiles start at x 6, and the 14th slot gets 6 extra pixels of
							// gap.
							hostSprite.x =6+ (i-1)*(hostSprite.frames[hostSprite.currentFrame][2]-1);
							if(i==14)
								hostSprite.x =6+ (i-1)*(hostSprite.frames[hostSprite.currentFrame][2]-1)+6;

							if(cellValues[i]!=-1)
								hostSprite.paint(graphics);
						}
						// Melded tiles use the second sprite, drawn 3 pixels higher and starting
						// at x 3.
						if(cellTypes[i]>10 && cellValues[i]%10 - 1 >= 0)
						{
							switch(cellValues[i]/10)
							{
							case 0:
								hostFangSprite.frames[cellValues[i]%10 - 1][1] =0;break;
							case 1:
								hostFangSprite.frames[cellValues[i]%10 - 1][1] =23;break;
							case 2:
								hostFangSprite.frames[cellValues[i]%10 - 1][1] =46;break;
							case 3:
								hostFangSprite.frames[cellValues[i]%10 - 1][1] =69;break;
							}
							hostFangSprite.currentFrame = cellValues[i]%10 - 1;
							hostFangSprite.frames[hostFangSprite.currentFrame][3] = 23;
							hostFangSprite.y = screenHeight-30-3;
							hostFangSprite.x =3+ (i-1)*(hostFangSprite.frames[hostFangSprite.currentFrame][2]-1);
							if(i==14)
								hostFangSprite.y = screenHeight - 30 - 3;
							if(cellValues[i]!=-1)
								hostFangSprite.paint(graphics);
							if(cellValues[i]!=-1 && cellTypes[i]==50){
							}
								
							// Kind 24 draws the middle tile of each group of three again, 3 pixels
							// higher.
							if(cellTypes[i]==24 && i%3==2)
							{
								hostFangSprite.y -= 3;
								hostFangSprite.paint(graphics);
							}
							// For kind 23, a back (frame 2) is drawn 2 pixels above the middle
							// tile of each group of three.
							if(cellTypes[i]==23 && i%3==2)
							{
								boardPanel.currentFrame = 2;
								boardPanel.x = hostFangSprite.x;
								boardPanel.y = hostFangSprite.y - 2;
								boardPanel.paint(graphics);
							}
						}
					}
					//左边
					for(int i=discardTiles.length-1; i>=0; --i)
					{
						if(discardTiles[i] != -1)
						{
							switch(discardTiles[i]/10)
							{
							case 0:
								discardSprite.frames[discardTiles[i]%10 - 1][1] =0;break;
							case 1:
								discardSprite.frames[discardTiles[i]%10 - 1][1] =23;break;
							case 2:
								discardSprite.frames[discardTiles[i]%10 - 1][1] =46;break;
							case 3:
								discardSprite.frames[discardTiles[i]%10 - 1][1] =69;break;
							}
							discardSprite.currentFrame = discardTiles[i] % 10 - 1;
							discardSprite.frames[discardSprite.currentFrame][3] = 23;
							if(i<=10){
								discardSprite.y = 200;
								discardSprite.x = 40 + (i-1)*(discardSprite.frames[discardSprite.currentFrame][2]-1);
							}
							else if(i<=20){
								discardSprite.y = 180;
								discardSprite.x = 40 + (i-10-1)*(discardSprite.frames[discardSprite.currentFrame][2]-1);
							}
							else if(i<=30){
								discardSprite.y = 160;
								discardSprite.x = 40 + (i-20-1)*(discardSprite.frames[discardSprite.currentFrame][2]-1);
							}
							// Slot 0 is the latest discard, shown inside chupaiImage centered at y
							// 148 with the tile inset 9 pixels right and 7 down.
							if(i==0)
							{
								graphics.drawImage(chupaiImage, (screenWidth-chupaiImage.getWidth())/2,148, 0);
								discardSprite.x = (screenWidth-chupaiImage.getWidth())/2+9;
								discardSprite.y = 155;
							}
							discardSprite.paint(graphics);
						}
					}
					//右边
					for(int i=1; i<claimedTiles.length; ++i)
					{
						if(claimedTiles[i]!=-1)
						{
							switch(claimedTiles[i]/10)
							{
							case 0:
								hostFangSprite.frames[claimedTiles[i]%10 - 1][1] =0;break;
							case 1:
								hostFangSprite.frames[claimedTiles[i]%10 - 1][1] =23;break;
							case 2:
								hostFangSprite.frames[claimedTiles[i]%10 - 1][1] =46;break;
							case 3:
								hostFangSprite.frames[claimedTiles[i]%10 - 1][1] =69;break;
							}
							hostFangSprite.currentFrame = claimedTiles[i] % 10 - 1;
							hostFangSprite.frames[hostFangSprite.currentFrame][3] = 23;
							if(i<=10){
								hostFangSprite.y = 223;
								hostFangSprite.x = 40 + (i-1)*(hostFangSprite.frames[hostFangSprite.currentFrame][2]-1);
							}
							else if(i<=20){
								hostFangSprite.y = 243;
								hostFangSprite.x = 40 + (i-10-1)*(hostFangSprite.frames[hostFangSprite.currentFrame][2]-1);
							}
							else if(i<=30){
								hostFangSprite.y = 263;
								hostFangSprite.x = 40 + (i-20-1)*(hostFangSprite.frames[hostFangSprite.currentFrame][2]-1);
							}
							hostFangSprite.paint(graphics);
						} else if (i > 0 && claimedTiles[i] == -1) {
							break;
						}
					}
					//中间
					if(claimedTiles[0]!=-1)
					{
						switch(claimedTiles[0]/10)
						{
						case 0:
							hostFangSprite.frames[claimedTiles[0]%10 - 1][1] =0;break;
						case 1:
							hostFangSprite.frames[claimedTiles[0]%10 - 1][1] =23;break;
						case 2:
							hostFangSprite.frames[claimedTiles[0]%10 - 1][1] =46;break;
						case 3:
							hostFangSprite.frames[claimedTiles[0]%10 - 1][1] =69;break;
						}
						hostFangSprite.currentFrame = claimedTiles[0] % 10 - 1;
						hostFangSprite.frames[hostFangSprite.currentFrame][3] = 23;
						graphics.drawImage(chupaiImage, (screenWidth-chupaiImage.getWidth())/2,screenHeight-80, 0);
						hostFangSprite.x = (screenWidth-chupaiImage.getWidth())/2+9;
						hostFangSprite.y = screenHeight-80+7;
						hostFangSprite.paint(graphics);
					}
					//显示动作效果动画
					//吃的效果
					if(nextAction==1 && hostSprite.spare!=14)
					{
						// The spare below 2 guard keeps the halves from being rebuilt after tick 4
						// has cleared them; building resets the clock to 0.
						if(effectSprites==null && hostSprite.spare<2)
						{
							effect1Image = loadImage("xiaoguo1");
							hostSprite.spare = 0;
							effectSprites = new Sprite[2];
							try{
							effectSprites[0] = new Sprite(effect1Image, 2);
							effectSprites[0].frames[0][0] = 0;
							effectSprites[0].frames[0][1] = 17+21;
							effectSprites[0].frames[0][2] = 60;
							effectSprites[0].frames[0][3] = 17;
							effectSprites[0].frames[1][0] = 0;
							effectSprites[0].frames[1][1] = 0;
							effectSprites[0].frames[1][2] = 120;
							effectSprites[0].frames[1][3] = 17+21;
							effectSprites[0].y = screenHeight-120;
							effectSprites[0].x = -120;
							effectSprites[0].dx = 40;
							effectSprites[0].currentFrame = 0;
							effectSprites[1] = new Sprite(effect1Image, 2);
							effectSprites[1].frames[0][0] = 0;
							effectSprites[1].frames[0][1] = 17+21;
							effectSprites[1].frames[0][2] = 60;
							effectSprites[1].frames[0][3] = 17;
							effectSprites[1].frames[1][0] = 0;
							effectSprites[1].frames[1][1] = 0;
							effectSprites[1].frames[1][2] = 120;
							effectSprites[1].frames[1][3] = 17+21;
							effectSprites[1].y = screenHeight-120;
							effectSprites[1].x = screenWidth;
							effectSprites[1].dx = -40;
							effectSprites[1].currentFrame = 0;
							} catch(Exception e){}
						}
						if(!paused && !ended && !busyNow)
							hostSprite.spare++;
						if(effectSprites!=null)
						{
							effectSprites[0].advance();
							effectSprites[1].advance();
							if(hostSprite.spare>1 && hostSprite.spare<=3)
							{
								effectSprites[0].currentFrame = 1;
								effectSprites[1].currentFrame = 1;

								effectSprites[0].x = 0;
								effectSprites[1].x = 120;
							}
							effectSprites[0].paint(graphics);
							effectSprites[1].paintFrame(graphics, 3);
							if(hostSprite.spare == 4)
							{
								effectSprites[0] = null;
								effectSprites[1] = null;
								effectSprites = null;
								effect1Image = null;
								if(effect2Image == null)
									effect2Image = loadImage("xiaoguo2");
							}
						}

						if(effect2Image!=null && hostSprite.spare<5)
						{
							graphics.drawImage(effect2Image, (screenWidth-effect2Image.getWidth())/2, screenHeight-120-20, 0);
						}

						if(hostSprite.spare == 5)
						{
							effect2Image = null;
							if(effect3Image==null)
								effect3Image = loadImage("xiaoguo3");
						}
						switch(hostSprite.spare)
						{
						case 6:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 7:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 8:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 9:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-20-60, 0);
							break;
						case 10:
						case 11:
							effect3Image = null;
							if(chiImage==null)
								chiImage = loadImage("chi");
							// Each label region is centered by subtracting half its own width, for
							// example 42 pixels wide drawn at half the screen width minus 21.
							graphics.drawRegion(chiImage, 0, 0, 42, 67, 0, screenWidth/2 - 21, screenHeight-100-67, 0);
							break;
						case 12:
							graphics.drawRegion(chiImage, 42, 0, 42, 67, 0, screenWidth/2 - 21, screenHeight-100-67, 0);
							break;
						case 13:
							graphics.drawRegion(chiImage, 84, 0, 46, 67, 0, screenWidth/2 - 23, screenHeight-100-67, 0);
							break;
						}

					}
					//碰的效果
					else if(nextAction==2 && hostSprite.spare!=14)
					{
						if(effectSprites==null && hostSprite.spare<2)
						{
							effect1Image = loadImage("xiaoguo1");
							hostSprite.spare = 0;
							effectSprites = new Sprite[2];
							try{
							effectSprites[0] = new Sprite(effect1Image, 2);
							effectSprites[0].frames[0][0] = 0;
							effectSprites[0].frames[0][1] = 17+21;
							effectSprites[0].frames[0][2] = 60;
							effectSprites[0].frames[0][3] = 17;
							effectSprites[0].frames[1][0] = 0;
							effectSprites[0].frames[1][1] = 0;
							effectSprites[0].frames[1][2] = 120;
							effectSprites[0].frames[1][3] = 17+21;
							effectSprites[0].y = screenHeight-120;
							effectSprites[0].x = -120;
							effectSprites[0].dx = 40;
							effectSprites[0].currentFrame = 0;
							effectSprites[1] = new Sprite(effect1Image, 2);
							effectSprites[1].frames[0][0] = 0;
							effectSprites[1].frames[0][1] = 17+21;
							effectSprites[1].frames[0][2] = 60;
							effectSprites[1].frames[0][3] = 17;
							effectSprites[1].frames[1][0] = 0;
							effectSprites[1].frames[1][1] = 0;
							effectSprites[1].frames[1][2] = 120;
							effectSprites[1].frames[1][3] = 17+21;
							effectSprites[1].y = screenHeight-120;
							effectSprites[1].x = screenWidth;
							effectSprites[1].dx = -40;
							effectSprites[1].currentFrame = 0;
							} catch(Exception e){}
						}
						if(!paused && !ended && !busyNow)
							hostSprite.spare++;
						if(effectSprites!=null)
						{
							effectSprites[0].advance();
							effectSprites[1].advance();
							if(hostSprite.spare>1 && hostSprite.spare<=3)
							{
								effectSprites[0].currentFrame = 1;
								effectSprites[1].currentFrame = 1;

								effectSprites[0].x = 0;
								effectSprites[1].x = 120;
							}
							effectSprites[0].paint(graphics);
							effectSprites[1].paintFrame(graphics, 3);
							if(hostSprite.spare == 4)
							{
								effectSprites[0] = null;
								effectSprites[1] = null;
								effectSprites = null;
								effect1Image = null;
								if(effect2Image == null)
									effect2Image = loadImage("xiaoguo2");
								// In mode 1 this effect sets lastResult to 1 at tick 4.
								if(mode==1)
									lastResult=1;
							}
						}
						if(effect2Image!=null && hostSprite.spare<5)
						{
							graphics.drawImage(effect2Image, (screenWidth-effect2Image.getWidth())/2, screenHeight-120-20, 0);
						}

						if(hostSprite.spare == 5)
						{
							effect2Image = null;
							if(effect3Image==null)
								effect3Image = loadImage("xiaoguo3");
						}
						switch(hostSprite.spare)
						{
						case 6:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 7:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 8:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 9:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-20-60, 0);
							break;
						case 10:
						case 11:
							effect3Image = null;
							if(aimImage==null)
								aimImage = loadImage("peng");
							graphics.drawRegion(aimImage, 0, 0, 42, 64, 0, screenWidth/2 - 21, screenHeight-100-64, 0);

							break;
						case 12:
							graphics.drawRegion(aimImage, 42, 0, 44, 64, 0, screenWidth/2 - 22, screenHeight-100-64, 0);
							break;
						case 13:
							graphics.drawRegion(aimImage, 86, 0, 51, 64, 0, screenWidth/2 - 25, screenHeight-100-64, 0);
							break;
						}
					}
					//杠的效果
					else if(nextAction==3 && hostSprite.spare!=14)
					{
						if(effectSprites==null && hostSprite.spare<2)
						{
							effect1Image = loadImage("xiaoguo1");
							hostSprite.spare = 0;
							effectSprites = new Sprite[2];
							try{
							effectSprites[0] = new Sprite(effect1Image, 2);
							effectSprites[0].frames[0][0] = 0;
							effectSprites[0].frames[0][1] = 17+21;
							effectSprites[0].frames[0][2] = 60;
							effectSprites[0].frames[0][3] = 17;
							effectSprites[0].frames[1][0] = 0;
							effectSprites[0].frames[1][1] = 0;
							effectSprites[0].frames[1][2] = 120;
							effectSprites[0].frames[1][3] = 17+21;
							effectSprites[0].y = screenHeight-120;
							effectSprites[0].x = -120;
							effectSprites[0].dx = 40;
							effectSprites[0].currentFrame = 0;
							effectSprites[1] = new Sprite(effect1Image, 2);
							effectSprites[1].frames[0][0] = 0;
							effectSprites[1].frames[0][1] = 17+21;
							effectSprites[1].frames[0][2] = 60;
							effectSprites[1].frames[0][3] = 17;
							effectSprites[1].frames[1][0] = 0;
							effectSprites[1].frames[1][1] = 0;
							effectSprites[1].frames[1][2] = 120;
							effectSprites[1].frames[1][3] = 17+21;
							effectSprites[1].y = screenHeight-120;
							effectSprites[1].x = screenWidth;
							effectSprites[1].dx = -40;
							effectSprites[1].currentFrame = 0;
							} catch(Exception e){}
						}
						if(!paused && !ended && !busyNow)
							hostSprite.spare++;
						if(effectSprites!=null)
						{
							effectSprites[0].advance();
							effectSprites[1].advance();
							if(hostSprite.spare>1 && hostSprite.spare<=3)
							{
								effectSprites[0].currentFrame = 1;
								effectSprites[1].currentFrame = 1;

								effectSprites[0].x = 0;
								effectSprites[1].x = 120;
							}
							effectSprites[0].paint(graphics);
							effectSprites[1].paintFrame(graphics, 3);
							if(hostSprite.spare == 4)
							{
								effectSprites[0] = null;
								effectSprites[1] = null;
								effectSprites = null;
								effect1Image = null;
								if(effect2Image == null)
									effect2Image = loadImage("xiaoguo2");
								// In mode 1 this effect sets lastResult to 4 at tick 4.
								if(mode==1)
									lastResult=4;
							}
						}
						if(effect2Image!=null && hostSprite.spare<5)
						{
							graphics.drawImage(effect2Image, (screenWidth-effect2Image.getWidth())/2, screenHeight-120-20, 0);
						}

						if(hostSprite.spare == 5)
						{
							effect2Image = null;
							if(effect3Image==null)
								effect3Image = loadImage("xiaoguo3");
						}
						switch(hostSprite.spare)
						{
						case 6:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 7:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 8:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-80, 0);
							break;
						case 9:
							graphics.drawImage(effect3Image, (screenWidth-effect3Image.getWidth())/2, screenHeight-60-20-60, 0);
							break;
						case 10:
						case 11:
							effect3Image = null;
							if(blinkImage==null)
								blinkImage = loadImage("gang");
							graphics.drawRegion(blinkImage, 0, 0, 40, 72, 0, screenWidth/2 - 20, screenHeight-100-63, 0);
							break;
						case 12:
							graphics.drawRegion(blinkImage, 40, 0, 41, 72, 0, screenWidth/2 - 20, screenHeight-100-63, 0);
							break;
						case 13:
							graphics.drawRegion(blinkImage, 81, 0, 42, 72, 0, screenWidth/2 - 21, screenHeight-100-63, 0);
							break;
						}
					}
					//动画结束后释放资源
					else if(hostSprite.spare==14 || (nextAction<=1 && (blinkImage!=null || aimImage!=null || chiImage!=null)))
					{
						chiImage = null;
						aimImage = null;
						blinkImage = null;
						effect1Image = null;
						effect2Image = null;
						effect3Image = null;
						chiImage = null;
						aimImage = null;
						blinkImage = null;
						effectSprites = null;
						nextAction = -1;
						hostSprite.spare = 0;
						nextAction = -1;
						hostSprite.spare = 0;
					}
					return;
				}
				return;
			}
		}
	}

/*
 * Runs the turn logic of a mahjong-style game. A 136-tile deck in handTiles is shuffled and dealt
 * alternately into two 14-slot hands, cellValues/cellTypes and boardCells/cellKinds; play then
 * draws from the front of the deck and takes replacement tiles from the back. Each hand is a
 * 1-based array whose slot 14 holds the drawn or claimed tile, and slot 0 serves as a scratch
 * score. Its kinds array uses values below 10 for free tiles and 21 to 24 for tiles locked into
 * declared sets. Moves are chosen by trial substitution: a candidate tile goes into each free
 * slot, countTriggers counts how many tile values would then complete the hand, and the best slot
 * is discarded. Claim methods lock tiles, set mode and queue follow-up work through nextAction and
 * holdTimer.
 */
public boolean enabled;
private int[] tileMarks;

private int[][] iconRight = {
		{195,0,47,48,214, -3}
	 };


private void shuffleDeck()
{
	Random r = new Random();
	for(int i=1;i<handTiles.length;i++)
	{
		// r.nextInt() % 136 lies in -135..135, abs maps it to 0..135 and the +1 shifts it to
		// 1..136, so index 0 is never swapped.
		int j = Math.abs(r.nextInt() % 136) + 1;
		int t = handTiles[i];
		handTiles[i] = handTiles[j];
		handTiles[j] = t;
	}
}

/**
 * Pre-incrementing deckPos makes the first tile read index 1; from deckPos 0 the loop ends at 26,
 * the mode's extra tile is 27, and the final step leaves deckPos at 28 unless paused, ended or
 * busyNow is set.
 */
private void dealCards()
{
	for(int i=1; i <= 13; i++)
	{
		cellValues[i] = handTiles[++deckPos];
		boardCells[i] = handTiles[++deckPos];
	}
	
	switch(mode)
	{
		case 1:
		{
			cellValues[14] = handTiles[++deckPos];
			break;
		}
		case 2:
		{
			boardCells[14] = handTiles[++deckPos]; 
			break;
		}
	}
		
	if (paused == false && ended == false && busyNow == false)
	{
	deckPos++;
	}
}

private void sortCells(int[] tiles, int[] kinds, int pass)
{
	int group = 1;
	if(kinds == null)
		return;
	
	// Counts consecutive groups of three locked tiles (kinds 11 to 29) from slot 1; the checks are
	// nested, so a gap stops the count. With slots 1 to 6 locked, group becomes 7 and sorting
	// starts there.
	if(kinds[1] > 10 && kinds[2] > 10 && kinds[3] > 10 && kinds[1] < 30 && kinds[2] < 30 && kinds[3] < 30)
	{
		group = group + 3;
	if(kinds[4] > 10 && kinds[5] > 10 && kinds[6] > 10 && kinds[4] < 30 && kinds[5] < 30 && kinds[6] < 30)
	{
		group = group + 3;
	if(kinds[7] > 10 && kinds[8] > 10 && kinds[9] > 10 && kinds[7] < 30 && kinds[8] < 30 && kinds[9] < 30)
	{
		group = group + 3;
	if(kinds[10] > 10 && kinds[11] > 10 && kinds[12] > 10 && kinds[10] < 30 && kinds[11] < 30 && kinds[12] < 30)
	{
		group = group + 3;
	}}}}
		
		for(int i=group; i < tiles.length - 1; i++)
		for(int j=i + 1; j < tiles.length; j++)
		{
		// Swaps when slot j is not empty and slot 14 is not being held (mode 1, pass 1), and
		// either a locked tile can move ahead of a free one, or two locked or two free tiles are
		// out of order. In mode 1 any locked tile can move ahead; otherwise only kinds 21, 23 or
		// 24. kinds is swapped alongside, so each tile keeps its mark.
		if(tiles[j] != -1 && (mode != 1 || j != 14 || pass != 1) && (
		
		(	((kinds != null && kinds[j] > 10 && kinds[j] < 30 && kinds[i] <= 10)) && (mode == 1 || kinds[j] == 23 || kinds[j] == 24 || kinds[j] == 21)		) ||
		
		(kinds != null && kinds[i] > 10 && kinds[i] < 30 && kinds[j] > 10 && kinds[j] < 30 && tiles[i] > tiles[j]) ||
		
		(kinds != null && kinds[i] < 10 && kinds[j] < 10 && tiles[i] > tiles[j])
		
		))
			{
			
				int t = tiles[i];
				tiles[i] = tiles[j];
				tiles[j] = t;
				
						int k = kinds[i];
						kinds[i] = kinds[j];
						kinds[j] = k;	
			}
		}
	}

/**
 * Needs a sorted hand whose slots 1 to 6 hold 1, 9, 11, 19, 21, 29 and whose later slots run 31 to
 * 37 with one value repeated. Slot i is expected to hold 24 + i minus the mismatches so far: for
 * 31, 31, 32 ... 37 in slots 7 to 14 only slot 8 mismatches, so fails ends at 1.
 */
private boolean isThirteenOrphans(int[] tiles)
{
	int fails = 0;
	boolean test = tiles[1] == 1 && tiles[2] == 9 && tiles[3] == 11 && tiles[4] == 19 &&
		tiles[5] == 21 && tiles[6] == 29;
		if(test)
		for(int i=7;i<tiles.length;i++)
			if(tiles[i] != (24 + i) - fails)
				fails++;
		if(fails == 1)
		{
			unlockAchievement(0);
			return true;
		}
		else
			return false;
}

/**
 * Accepts only when the seven consecutive values starting at tiles[1] each occur exactly twice, so
 * tiles[1] must be the lowest tile; for tiles[1] = 2, counts 2 through 8 must all be 2.
 */
private boolean hasSevenShiftedPairs(int[] tiles, int[] kinds)
{
	countColors(tiles,kinds);
	if(tiles[1] > 30)
		return false;
	if(tileCounts[tiles[1]] == 2 && tileCounts[tiles[1] + 1] == 2 &&
		tileCounts[tiles[1] + 2] == 2 && tileCounts[tiles[1] + 3] == 2
		&&tileCounts[tiles[1] + 4] == 2 &&tileCounts[tiles[1] + 5] == 2
		&&tileCounts[tiles[1] + 6] == 2)
		return true;
	else
		return false;
}


/**
 * Checks only odd slots 1, 3 ... length - 2, relying on each pair sitting side by side; each
 * checked value must occur exactly twice.
 */
private boolean allPairsMatch(int[] tiles, int[] kinds)
{
	countColors(tiles,kinds);
	for(int i=1;i<tiles.length - 1; i=i+2)
		if(tileCounts[tiles[i]] != 2)
			return false;
	return true;
}

/**
 * Compares tens digits of slots 1 to length - 2 with tiles[1], so slot 14 is not checked.
 */
private boolean allSameTens(int[] tiles)
{
	for(int i=1;i<tiles.length - 1; i++)
	if(tiles[1] / 10 != tiles[i] / 10)
		return false;
	unlockAchievement(7);
	achievementFlags[21] = 1;
	achievementFlags[48] = -1;
	return true;
}
	/**
	 * Every check sets this false right before calling canFormSets.
	 */
private boolean countsStale = false;

/**
 * Plays one automatic turn for the hand: draw, take a replacement on a four, pick the discard
 * leaving the most winning values, then either declare the win (returns -1) or discard (returns
 * 0).
 */
private int playSingleMove(int tiles[], int kinds[])
{
	foundTriple = false;
	int testTiles[] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,};
	
	// D R A W
	if(tiles[14] == -1)
	{
		// Post-increment, because deckPos already points at the next unread tile after dealCards.
		tiles[14] = handTiles[deckPos];
		deckPos++;
	}
	
	// four of a kind: mark the set and draw a replacement from the back of the deck
	if(tryKong(tiles,kinds,mode,23))
	{
		tiles[14] = handTiles[deckPosBack];
		deckPosBack--;
	}

	// try the drawn tile in place of each free tile and score the waits left
	for(int i=1; i < tiles.length;i++)
	{
		if(kinds[i] < 10)
		{
		// countTriggers needs tiles[0] preset to -1 and clears slot 14 when done, so the drawn
		// tile is recovered from slot i before the original goes back. A score of 2 means two tile
		// values would complete the hand.
		int temp = tiles[i];
		tiles[i] = tiles[14];
		tiles[0] = -1;
		
		if(countTriggers(tiles,kinds))
			testTiles[i] = Math.abs(tiles[0]) - 1;

		tiles[14] = tiles[i];
		tiles[i] = temp;
		}
	}
	
	// DECIDE which scored most points?
	int maxTiles = 0;
	// testTiles[0] is the running best; strict comparison keeps the lowest slot on ties. If no
	// slot scores above 0, maxTiles stays 0, nothing is discarded and the drawn tile stays in slot
	// 14.
	for(int i=1;i<testTiles.length;i++)
	{
		if(testTiles[0] < testTiles[i])
			if(kinds[i] < 10)
			{
			maxTiles = i;
				testTiles[0] = testTiles[i];
			}
	}
	
	// MOVE - keep best replacement tile
	if(maxTiles != 0)
	{
		
		foundTriple = true;
		// Stores the best score in slot 0 using the same -1 - score encoding countTriggers leaves.
		tiles[0] = -1 - testTiles[maxTiles];
	}
	
	if(foundTriple)
	{
		
		countsStale = false;
		// When checkWinningHand returns at least 1, flags are set from counts, boardCells is
		// sorted with its unlocked tiles marked 21, and action 5 is queued with mode 2.
		if(checkWinningHand(tiles, kinds) >= 1)
		{
			if(counts[2] == 1)
				achievementFlags[73] = 1;
			else if(counts[2] == 2)
				achievementFlags[56] = 1;
			if(counts[3] == 1)
				achievementFlags[66] = 1;
			else if(counts[3] == 2)
				achievementFlags[52] = 1;
			if(counts[2] + counts[3] == 3)
				achievementFlags[16] = 1;
			else if(counts[2] + counts[3] == 4)
				achievementFlags[4] = 1;
			
			if(discardCount == 30)
				achievementFlags[43] = 1;
			achievementFlags[51] = -1;
			achievementFlags[61] = -1;
			achievementFlags[79] = 1;
			updateCellFlags(boardCells, cellKinds);
			sortCells(boardCells, cellKinds, 10);
			
			for(int i=1; i < boardCells.length; i++)
					if(cellKinds[i] < 23)
						cellKinds[i] = 21;

		nextAction = 5;
		actionParams[0] = 1;
		actionParams[1] = 3;
		roundState++;
		frame = 0;
		mode = 2;
		return -1;
		}
		// -1 in slot 0 means there is no earlier discard to archive.
		if(discardTiles[0] != -1)
		{
		discardTiles[discardCount++] = discardTiles[0];
		}
		discardTiles[0] = tiles[maxTiles];
		tiles[maxTiles] = tiles[14];
		tiles[14] = -1;
	}
	
	return 0;
}

/**
 * Removes one full 1 to 9 straight from the first suit holding one (1s, then 11s, then 21s) and
 * asks canFormSets whether the rest still forms a hand; only one suit is tried.
 */
private boolean checkPureStraight(int tiles[], int kinds[])
{
	
	countAllColors(tiles,kinds);
	if(tileCounts[1] >= 1 && tileCounts[2] >= 1 && tileCounts[3] >= 1
	&& tileCounts[4] >= 1 && tileCounts[5] >= 1 && tileCounts[6] >= 1
	&& tileCounts[7] >= 1 && tileCounts[8] >= 1 && tileCounts[9] >= 1)
	{
		tileCounts[1]--;
		tileCounts[2]--;
		tileCounts[3]--;
		tileCounts[4]--;
		tileCounts[5]--;
		tileCounts[6]--;
		tileCounts[7]--;
		tileCounts[8]--;
		tileCounts[9]--;
	}
	else if(tileCounts[11] >= 1 && tileCounts[12] >= 1 && tileCounts[13] >= 1
	&& tileCounts[14] >= 1 && tileCounts[15] >= 1 && tileCounts[16] >= 1
	&& tileCounts[17] >= 1 && tileCounts[18] >= 1 && tileCounts[19] >= 1)
	{
		tileCounts[11]--;
		tileCounts[12]--;
		tileCounts[13]--;
		tileCounts[14]--;
		tileCounts[15]--;
		tileCounts[16]--;
		tileCounts[17]--;
		tileCounts[18]--;
		tileCounts[19]--;
	}
	else if(tileCounts[21] >= 1 && tileCounts[22] >= 1 && tileCounts[23] >= 1
	&& tileCounts[24] >= 1 && tileCounts[25] >= 1 && tileCounts[26] >= 1
	&& tileCounts[27] >= 1 && tileCounts[28] >= 1 && tileCounts[29] >= 1)
	{
		tileCounts[21]--;
		tileCounts[22]--;
		tileCounts[23]--;
		tileCounts[24]--;
		tileCounts[25]--;
		tileCounts[26]--;
		tileCounts[27]--;
		tileCounts[28]--;
		tileCounts[29]--;
	}
	else
		return false;
	
	countsStale = false;
	if(canFormSets(tileCounts))
		{
		achievementFlags[27] = 1;
		achievementFlags[70] = -1;
		achievementFlags[71] = -1;
		
		unlockAchievement(14);
		return true;
		}
	return false;
}

/**
 * Tries the 34 values 1 to 9, 11 to 19, 21 to 29 and 31 to 37 in slot 14, decrementing tiles[0]
 * for each that makes checkWinningHand return 1. From the preset -1, two winning values leave -3,
 * scored as 3 - 1 = 2. Slot 14 ends at -1, overwriting the caller's tile.
 */
private boolean countTriggers(int tiles[], int kinds[])
{
	for(int i=1;i<=37;i++)
	{
		if(i % 10 != 0)
		{
			if(i % 10 != 0)
				tiles[14] = i;
			
			countsStale = false;
			if(checkWinningHand(tiles, kinds) == 1)
				tiles[0]--;
		}
	}
	
	tiles[14] = -1;
	if(tiles[0] < -1)
		return true;
	else
		return false;
}

/**
 * Only exactly two free copies qualify, so three copies returns false. Pass 1 only tests and
 * changes nothing.
 */
private boolean canMatchTriple(int[] tiles, int tile, int[] kinds, int pass)
{
	int found = 0;
	for(int i=1; i < tiles.length; i++)
	{
		if(kinds[i] < 10 && tiles[i] == tile)
			found++;
	}
	
	if(found == 2)
	{
		if(pass == 1)
			return true;
		if(tryMatchWith(tiles, tile, kinds, pass))
			return true;
		
		// For suit tiles 2 to 8 the claim is refused when the tile could instead build a run: both
		// neighbours held, or, for 3 to 7, two tiles on one side.
		if(tile < 30 && tile % 10 >= 2 && tile % 10 <= 8)
		{
			countColors(tiles, kinds);
			if(tileCounts[tile - 1] >= 1 && tileCounts[tile + 1] >= 1)
				return false;
			
			if(tile % 10 >= 3 && tile % 10 <= 7)
			{
				if(tileCounts[tile - 1] >= 1 && tileCounts[tile - 2] >= 1 || tileCounts[tile + 1] >= 1 && tileCounts[tile + 2] >= 1)
					return false;
				if(pass == 1)
					return true;
				if(Math.abs(new Random().nextInt()) % 100 <= 99)
				{
					for(int i=1; i < tiles.length; i++)
						if(tiles[i] == tile)
							kinds[i] = 21;
					tiles[14] = tile;
					kinds[14] = 21;
					claimedTiles[0] = -1;
					mode = 1;
					return true;
				}
				return false;
			}
			
			if(pass == 1)
				return true;
			if(Math.abs(new Random().nextInt()) % 100 <= 99)
			{
				for(int i=1; i < tiles.length; i++)
					if(tiles[i] == tile)
						kinds[i] = 21;
				tiles[14] = tile;
				kinds[14] = 21;
				claimedTiles[0] = -1;
				mode = 1;
				return true;
			}
			return false;
		}
		
		if(pass == 1)
			return true;
		// Honors and terminals are claimed directly: every slot holding tile is marked 21, the
		// tile goes into slot 14 as 21 and mode returns to 1.
		for(int i=1; i < tiles.length; i++)
			if(tiles[i] == tile)
				kinds[i] = 21;
		tiles[14] = tile;
		kinds[14] = 21;
		claimedTiles[0] = -1;
		mode = 1;
		return true;
	}
	return false;
}

/**
 * Scores candidate slots as playSingleMove does, but only slots whose kind is exactly 0; pass 2
 * reads slot i's own kind, passes 3 and 4 the kind at tiles.length - i.
 */
private boolean tryMatchWith(int tiles[],int tile, int[] kinds, int pass)
{
	int testTiles[] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	for(int i=1;i<tiles.length;i++)
	{
	
		if(pass == 2 && kinds[i] == 0)
		{
			int temp = tiles[i];
			tiles[i] = tile;
			tiles[0] = -1;
			
			if(countTriggers(tiles,kinds))
				testTiles[i] = Math.abs(tiles[0]) - 1;
			tiles[i] = temp;
		}
		if((pass == 3 || pass == 4) && kinds[tiles.length - i] == 0)
		{
			int temp = tiles[i];
			tiles[i] = tile;
			tiles[0] = -1;
			
			if(countTriggers(tiles,kinds))
				testTiles[i] = Math.abs(tiles[0]) - 1;
			tiles[i] = temp;
		}
	
	}

	// best score is tracked in testTiles[0] and its slot in maxTiles
	int maxTiles = 0;
	for(int i=1;i<testTiles.length;i++)
	if(testTiles[0] < testTiles[i])
	{
		if(pass == 2 && kinds[i] < 10)
		{
			maxTiles = i;
			testTiles[0] = testTiles[i];
		}
		if((pass == 3 || pass == 4) && kinds[tiles.length - i] == 0)
		{
			maxTiles = i;
			testTiles[0] = testTiles[i];
		}
	}

	if(maxTiles == 0)
		return false;
	mode = 1;
	claimedTiles[0] = -1;
	
	tiles[0] = -1 - testTiles[maxTiles];
	
	discardTiles[0] = tiles[maxTiles];
	tiles[maxTiles] = tile;
	kinds[ maxTiles] = 21;
	
			for(int i=1; i < tiles.length; i++)
	if(tiles[i] == tile)
			kinds[i] = 21;
			
	
	int tempCount = 0;
	cellValues[14] = discardTiles[0];
	for(int i=1;i < cellValues.length -1; i++)
	{
		if(cellTypes[i] == 0 && cellValues[i] == cellValues[14])
			tempCount++;
	}
	if(tempCount == 3)
	{
		canKong = true;
		isDone = true;
		choiceMenuOpen = true;
		choiceIndex = 5;
	}	
	cellValues[14] = -1;
	
	if(mode != 1 && canMatchTriple(cellValues, discardTiles[0], cellTypes, 1))
	{
		if(mode == 2 && hasAdjacentRun(cellValues, discardTiles[0], cellTypes, 1))
			canChow = true;
		choiceMenuOpen = true;
		choiceIndex = 5;
		isDone = true;
		return true;
	}
	else if(mode == 2 && hasAdjacentRun(cellValues, discardTiles[0], cellTypes, 1))
	{
		
		choiceMenuOpen = true;
		choiceIndex = 5;
		canChow = true;
		return true;
	}
	
	
	return true;
}

/**
 * For suit tiles 1 to 29, reports whether two held tiles would make a run with clicked in the
 * middle, at the top or at the bottom. The units-digit guards keep runs inside one suit: for 13 it
 * checks 12 and 14, then 11 and 12, then 14 and 15.
 */
private boolean hasAdjacentRun(int[] tiles, int clicked, int[] kinds, int showOnly)
{
	if(clicked <= 0 || clicked >= 30)
	{
		return false;
	}
	else
	{
	countsStale = false;
	countColors(tiles,kinds);
	
	if(clicked % 10 != 1 && clicked % 10 != 9 && tileCounts[clicked - 1] != 0 && tileCounts[clicked + 1] != 0)
	{
		return true;
	}
	else if(clicked % 10 != 1 && clicked % 10 != 2 && tileCounts[ clicked - 1] != 0 && tileCounts[clicked - 2] != 0)
	{
		return true;
	}
	else if(clicked % 10 != 8 && clicked % 10 != 9 && tileCounts[clicked + 2] != 0 && tileCounts[ clicked + 1] != 0)
	{
		return true;
	}
	else
		return false;
	}
}
	
/**
 * Like hasAdjacentRun, but first strips every triple, the first pair and the runs already held
 * from tileCounts. The mode parameter shadows the field: 1 only tests, other values mark the run
 * through markChain with direction 0, 1 or 2.
 */
private boolean tryChain(int[] tiles, int clicked, int[] kinds, int mode)
{
	if(clicked <= 0 || clicked >= 30)
	{
		return false;
	}
	else
	{
	countsStale = false;
	countColors(tiles,kinds);
	
	// Greedy in value order: single 4, 5 and 6 are removed together at i = 6.
	for(int i=1;i<30;i++)
	{
	if(i % 10 != 0 && tileCounts[i] != 0)
	{
	if(tileCounts[i] == 3)
		tileCounts[i] = tileCounts[i] - 3;
		
	// countsStale was cleared above, so only the first pair in value order is set aside.
	if(countsStale == false && tileCounts[i] == 2)
	{
		countsStale = true;
		tileCounts[i] = tileCounts[i] - 2;
	}
	
	if(i % 10 != 1 && i % 10 != 2 && tileCounts[i - 1] != 0 && tileCounts[i - 2] != 0)
		{
		tileCounts[i]--;tileCounts[i - 1]--;tileCounts[i - 2]--;
		}
	}
	}
	
	if(clicked % 10 != 1 && clicked % 10 != 9 && tileCounts[clicked - 1] != 0 && tileCounts[clicked + 1] != 0)
	{
		if(mode == 1)
			return true;
		if(markChain(tiles,clicked,kinds,mode, 0))
			return true;
		else
			return false;
	}
	else if(clicked % 10 != 1 && clicked % 10 != 2 && tileCounts[ clicked - 1] != 0 && tileCounts[clicked - 2] != 0)
	{
		if(mode == 1)
			return true;
		if(markChain(tiles,clicked,kinds,mode,1))
			return true;
		else
			return false;
	}
	else if(clicked % 10 != 8 && clicked % 10 != 9 && tileCounts[clicked + 2] != 0 && tileCounts[ clicked + 1] != 0)
	{
		if(mode == 1)
			return true;
		if(markChain(tiles,clicked,kinds,mode, 2))
			return true;
		else
			return false;
	}
	else
		return false;
	}
}

private boolean markChain(int[] tiles, int tile, int[] kinds, int place, int direction)
{
	int testTiles[] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	for(int i=1; i < tiles.length; i++)
	{
		if(kinds[i] < 10)
		{
		int temp = tiles[i];
		tiles[i] = tile;
		tiles[0] = -1;
		
		if(countTriggers(tiles,kinds))
			testTiles[i] = Math.abs(tiles[0]) - 1;
		tiles[i] = temp;
		}
	}

	// best score is tracked in testTiles[0]
	for(int i=1;i<testTiles.length;i++)
	if(testTiles[0] < testTiles[i])
	{
		if(kinds[i] < 10)
			testTiles[0] = testTiles[i];
	}

		// Direction 0 marks partners tile - 1 and tile + 1, direction 1 tile - 1 and tile - 2,
		// direction 2 tile + 1 and tile + 2; each mark goes to the first slot with that value
		// whose kind is at most 10.
		switch(direction)
		{
			case 0:
			{
				int j = 1;
				while(j < tiles.length)
				{
					if(tiles[j] == (tile-1) && kinds[j] <= 10)
						break;
					j++;
				}
			kinds[j] = 22;
				
				j = 1;
				while(j < tiles.length)
				{
					if(tiles[j] == (tile+1) && kinds[j] <= 10)
						break;
					j++;
				}
			kinds[j] = 22;
			
			break;
			}
			case 1:
			{
				int j = 1;
				while(j < tiles.length)
				{
					if(tiles[j] == (tile-1) && kinds[j] <= 10)
						break;
					j++;
				}
			kinds[j] = 22;
				
				j = 1;

				while(j < tiles.length)
				{
					if(tiles[j] == (tile-2) && kinds[j] <= 10)
						break;
					j++;
				}
			kinds[j] = 22;
			break;
			}
			case 2:
			{
				int j = 1;
				while(j < tiles.length)
				{
					if(tiles[j] == (tile+1) && kinds[j] <= 10)
						break;
					j++;
				}
			kinds[j] = 22;
				
				j = 1;
				while(j < tiles.length)
				{
					if(tiles[j] == (tile+2) && kinds[j] <= 10)
						break;
					j++;
				}
			kinds[j] = 22;
			break;
			}
		}
	// The parameter is named place, so mode here is the field.
	tiles[14] = tile;
	kinds[14] = 22;
	mode = 1;
	claimedTiles[0] = -1;
	return true;
}

/**
 * Claims tile onto a pair in boardCells with pass 3, which marks tiles, then queues action 2 after
 * a hold of 2.
 */
private boolean tryLinkRow(int slot, int tile)
{
	if(foundTriple)
		return false;
	if(canMatchTriple(boardCells, tile, cellKinds,3))
	{
	holdTimer = 2;
	nextAction = 2;
	return true;
	}
	return false;
}


/**
 * Side 1 checks boardCells, side 2 cellValues. Slot 14 is filled only if empty, and a failed check
 * leaves it at -1.
 */
private void tryOpenBlock(int side, int tile)
{
	switch(side)
	{
		case 1:
		{
			if(boardCells[14] == -1)
				boardCells[14] = tile;
			// A win on side 1 sets roundState to 4, queues action 4 with mode 2 and leaves the tile
			// in slot 14.
			if(checkWinningHand(boardCells, cellKinds) >= 1)
			{
				holdTimer = 2;
				if(counts[2] == 1)
					achievementFlags[73] = 1;
				else if(counts[2] == 2)
					achievementFlags[56] = 1;
				if(counts[3] == 1)
					achievementFlags[66] = 1;
				else if(counts[3] == 2)
					achievementFlags[52] = 1;
				if(counts[2] + counts[3] == 3)
					achievementFlags[16] = 1;
				else if(counts[2] + counts[3] == 4)
					achievementFlags[4] = 1;
				
				if(claimedTileCount == 30)
					achievementFlags[44] = 1;
				achievementFlags[55] = -1;
				
				updateCellFlags(boardCells, cellKinds);
				sortCells(boardCells, cellKinds, 10);
				
				for(int i=1; i < boardCells.length; i++)
					if(cellKinds[i] < 23)
						cellKinds[i] = 21;
				roundState = 4;
				actionParams[1] = 2;
				actionParams[0] = 1;
				nextAction = 4;
				frame = 0;
				mode = 2;
				break;
			}
			boardCells[14] = -1;
		break;
		}
		case 2:
		{
			if(cellValues[14] == -1)
				cellValues[14] = tile;
			// A win on side 2 opens the claim menu with the win option (canHu) and
			// queues action 4, but clears slot 14 either way.
			if(checkWinningHand(cellValues,cellTypes) >= 1)
			{
			choiceMenuOpen = true;
			choiceIndex = 5;
			canHu = true;
			actionParams[1] = 1;
			actionParams[0] = 2;
			nextAction = 4;
			cellValues[14] = -1;
			frame = 0;
			break;
			}
			cellValues[14] = -1;
		break;
		}
	}
}

/**
 * Passing 3 makes tryChain mark the run rather than only test it; action 1 is then queued.
 */
private boolean tryDeclareSet(int tile, int slot)
{
	if(tryChain(boardCells, tile, cellKinds,3))
	{
	holdTimer = 2;
	nextAction = 1;
	return true;
	}
	return false;
}

/**
 * Counts copies of slot 14's tile in slots 1 to length - 2, excluding slot 14. Kind 23 counts
 * tiles not marked 22, 23 or 24; kind 24 also skips 21. With three copies, such as three free 5s
 * and a 5 in slot 14, free copies take the kind and counts[3] or counts[2] rises. The boardCells
 * and mode parameters shadow the fields.
 */
private boolean tryKong(int[] boardCells, int[] kinds, int mode, int kind)
{
	int tilePlaced = 0;
	
	for(int i=1;i < boardCells.length - 1; i++)
	{
		if(kind == 23 && kinds[i] != 22 && kinds[i] != 23 && kinds[i] != 24
		&& boardCells[i] == boardCells[14])
			tilePlaced++;
		else if(kind == 24 && kinds[i] != 21 && kinds[i] != 22 && kinds[i] != 23 && kinds[i] != 24
		&& boardCells[i] == boardCells[14])
			tilePlaced++;
	}

	if(tilePlaced >= 3 && kind == 23)
	{

		for(int i=1;i < boardCells.length - 1; i++)
		{
			if(boardCells[i] == boardCells[14] && kinds[i] < 10)
			{
				kinds[i] = kind;
			}
		}
		
		counts[3]++;
		return true;
	}
	else if(tilePlaced >= 3 && kind == 24)
	{
		for(int i=1;i < boardCells.length - 1; i++)
		{
			if(boardCells[i] == boardCells[14] && kinds[i] < 10)
			{
				kinds[i] = kind;
			}
			else if(kind == 23 && kinds[i] == 21)
			{
				kinds[i] = 24;
			}
		}
		
		counts[2]++;
		return true;
	}
	else if(tilePlaced < 3)
	{
		return false;
	}
	return false;
}

/**
 * On success a replacement from deckPosBack fills slot 14, mode becomes 2, frame 4 and action 3 is
 * queued; otherwise slot 14 is emptied again.
 */
private boolean tryPlaceFinal(int tile, int pos)
{
	boardCells[14] = tile;
	
	if(tryKong(boardCells, cellKinds,3,24))
	{
	boardCells[14] = handTiles[deckPosBack];
	deckPosBack--;
	mode = 2;
	frame = 4;
	claimedTiles[0] = -1;
	nextAction = 3;
	holdTimer = 2;
	return true;
	}

	boardCells[14] = -1;
	return false;
}

/*
 * Tests a 14-tile mahjong hand against a set of scoring patterns, with one private check per
 * pattern that returns whether it holds. Tiles are integer codes read from handTiles starting at
 * position 1: 1-9, 11-19 and 21-29 are the three suits and 31-37 the honors. hostFang is a
 * parallel array, and position 14 is the fourteenth tile. Each check fills the shared tileCounts
 * through countAllColors or countColors and tests the counts. Many checks then subtract a fixed
 * group and pass the rest to canFormSets, and on success they mark achievementFlags and sometimes
 * call unlockAchievement. The checks modify tileCounts, so each must recount before reading it,
 * and nothing can rely on its contents after a check.
 */


	private int cellPad;
	private Image overlayImage;
	private int[] markers;
	private int[] offsets;
	private int baseValue = 100;
	private boolean ready;
	private boolean flagged;
	private Sprite[] items;
	
	/**
	 * 七种字牌齐全且没有重复牌，数牌为三门花色147、258、369的组合
	 * @param handTiles  传入手牌 
	 * @param hostFang   主副方
	 * @return          是/否
	 */
    private boolean checkPatternOne(int[] handTiles, int[] hostFang) {
    	// Walks the hand from position 1 and advances index only when the next honor code appears,
    	// so 31 to 37 must occur in ascending order; a sorted hand holding 31,32,...,37 leaves
    	// index at 38, while an unsorted one can miss a code and fail.
    	int index = 31;
    	for(int j=1; j<handTiles.length; j++){
    		if(handTiles[j] == index){
    			index++;
    		  }
    		}
    	    if(index != 38){
    	    	return false;
    	    }
    	// With the seven honors proven present, the duplicate test below forces the other seven
    	// tiles to be distinct number tiles.
    	countAllColors(handTiles, hostFang);
    	for(int i=0; i<tileCounts.length; i++){	
			if(tileCounts[i]>1){
				return false;
			}
		}
     // Each line is one of the six ways to assign 147, 258 and 369 to the three suits; since every
     // count is at most 1, a sum of 7 means seven of those nine tiles are held.
     if(((tileCounts[1]+tileCounts[4]+tileCounts[7]+tileCounts[12]+tileCounts[15]+tileCounts[18]+tileCounts[23]+tileCounts[26]+tileCounts[29])==7)||
    		 (tileCounts[1]+tileCounts[4]+tileCounts[7]+tileCounts[22]+tileCounts[25]+tileCounts[28]+tileCounts[13]+tileCounts[16]+tileCounts[19]==7)||
    		 (tileCounts[11]+tileCounts[14]+tileCounts[17]+tileCounts[2]+tileCounts[5]+tileCounts[8]+tileCounts[23]+tileCounts[26]+tileCounts[29]==7)||
    		 (tileCounts[11]+tileCounts[14]+tileCounts[17]+tileCounts[22]+tileCounts[25]+tileCounts[28]+tileCounts[3]+tileCounts[6]+tileCounts[9]==7)||
    		 (tileCounts[21]+tileCounts[24]+tileCounts[27]+tileCounts[12]+tileCounts[15]+tileCounts[18]+tileCounts[3]+tileCounts[6]+tileCounts[9]==7)||
    		 (tileCounts[21]+tileCounts[24]+tileCounts[27]+tileCounts[2]+tileCounts[5]+tileCounts[8]+tileCounts[13]+tileCounts[16]+tileCounts[19]==7)){
        unlockAchievement(1);
				return true;
			}else{
				return false;
			}
		
	}
	/**
	 * 全部由幺九牌和字牌组成，且牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkAllTerminalsAndHonors(int[] handTiles, int[] hostFang) {
		countsStale = false;
		countAllColors(handTiles, hostFang);
		// These thirteen codes are the 1s and 9s of each suit plus the honors 31 to 37; a total of
		// 14 means every tile of the hand is one of them.
		if((tileCounts[1]+tileCounts[9]+tileCounts[11]+tileCounts[19]+tileCounts[21]+tileCounts[29]+tileCounts[31]+tileCounts[32]+tileCounts[33]+tileCounts[34]+tileCounts[35]+tileCounts[36]+tileCounts[37])==14){
		 countsStale = false;
		 // canFormSets receives the unreduced counts here, so the whole hand must decompose.
		 if(canFormSets(tileCounts)){
			 achievementFlags[17] = 1;
		     unlockAchievement(3);
	     return true;	
		 }else{
			 return false;
		 }
		}else{
			return false;
		}
	}
	
	/**
	 * 同一花色一至九各一张，三、五、七再各一张，另有一对
	 * @param handTiles 传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkStraightRun(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// Only the first qualifying suit is taken, and its twelve tiles (one each of 1 to 9 plus
		// an extra 3, 5 and 7) are subtracted so the leftover can be searched for a pair.
		if(tileCounts[1]>=1&&tileCounts[2]>=1&&tileCounts[3]>=2&&tileCounts[4]>=1&&tileCounts[5]>=2&&tileCounts[6]>=1&&tileCounts[7]>=2&&tileCounts[8]>=1&&tileCounts[9]>=1){
			for(int j=1; j<10; j++){
				tileCounts[j]--;
			}
			tileCounts[3]--;
			tileCounts[5]--;
			tileCounts[7]--;
		}else if(tileCounts[11]>=1&&tileCounts[12]>=1&&tileCounts[13]>=2&&tileCounts[14]>=1&&tileCounts[15]>=2&&tileCounts[16]>=1&&tileCounts[17]>=2&&tileCounts[18]>=1&&tileCounts[19]>=1){
			for(int j=11; j<20; j++){
				tileCounts[j]--;
			}
			tileCounts[13]--;
			tileCounts[15]--;
			tileCounts[17]--;
		}else if(tileCounts[21]>=1&&tileCounts[22]>=1&&tileCounts[23]>=2&&tileCounts[24]>=1&&tileCounts[25]>=2&&tileCounts[26]>=1&&tileCounts[27]>=2&&tileCounts[28]>=1&&tileCounts[29]>=1){
			for(int j=21; j<30; j++){
				tileCounts[j]--;
			}
			tileCounts[23]--;
			tileCounts[25]--;
			tileCounts[27]--;
		}else{
			return false;
		}for(int i=0; i<tileCounts.length; i++){
			if(tileCounts[i]==2){
		     achievementFlags[15] = 1;
				unlockAchievement(4);
			    return true;
			}
		}
		return false;	
	}
	/**
	 * 六张相连的牌按1、2、3、3、2、1张组成，另有一对
	 * @param handTiles    传入手牌
	 * @param hostFang 主副方
	 * @return           是/否
	 */
	private boolean checkLowStraightPattern(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		int j;
		 // Finds the lowest code held exactly once; in a hand made of a 1-2-3-3-2-1 run plus a
		 // pair, the only singles are the run's two ends, so the first single is the run's start.
		 for(j=0; j<tileCounts.length; j++){
			 if(tileCounts[j]==1){
				 break;
			 }
			 
		 }
		 // Rejecting starts above 30 keeps j+5 at or below 35.
		 if(j>30){
			 return false;
		 }
		 // Example: counts 1,2,3,3,2,1 at codes 4 to 9 match with j=4; the run is subtracted first
		 // because its own codes at j+1 and j+4 hold 2 and would otherwise be mistaken for the
		 // pair.
		 if(tileCounts[j]==1&&tileCounts[j+1]==2&&tileCounts[j+2]==3&&tileCounts[j+3]==3&&tileCounts[j+4]==2&&tileCounts[j+5]==1){
			 tileCounts[j]--;
			 tileCounts[j+1]-=2;
			 tileCounts[j+2]-=3;
			 tileCounts[j+3]-=3;
			 tileCounts[j+4]-=2;
			 tileCounts[j+5]-=1;
		 // This search starts at index 1 and sets flag 15, the same flag as checkStraightRun,
		 // without calling unlockAchievement.
		 for(int i=1; i<tileCounts.length; i++){	
				if(tileCounts[i]==2){           //判断是否存在一个对子，才成立
				 achievementFlags[15] = 1;
				    return true;
				}
			}
			 return false;
		 }else{
			 return false;
		 }
		
			
		
	}
	
	/**
	 * 四组数字相连的刻子加一对
	 * @param handTiles 传入手牌
	 * @param hostFang  主副方
	 * @return          是/否
	 */
	private boolean checkTripleRun(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		int j;
		 // Takes the lowest code held exactly three times as the run start; with four triplets and
		 // a pair filling 14 tiles, no other code can hold three below it.
		 for(j=0; j<tileCounts.length; j++){
			 if(tileCounts[j]==3){
				 break;
			 }
		 }
		 if(j>30){
			 return false;
		 }
		 // The run is not subtracted, and the pair search still works because the run's codes hold
		 // 3, never 2.
		 if(tileCounts[j+1]==3&&tileCounts[j+2]==3&&tileCounts[j+3]==3){
			 for(int i=0; i<tileCounts.length; i++){	
					if(tileCounts[i]==2){
					 achievementFlags[14] = 1;
					    return true;
					}
				}
		 }
		 return false;

}
	/**
	 * 三种相连的牌各四张，另有一对
	 * @param handTiles 传入手牌
	 * @param hostFang  主副方
	 * @return          是/否
	 */
	private boolean checkQuadPair(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		int j;
		 // Looks for the first code below 30 held four times; three consecutive quads fill 12
		 // tiles, and the pair is then found on the unreduced counts since the quads hold 4, not
		 // 2.
		 for(j=0; j<30; j++){
			 if(tileCounts[j]==4){
				 break;
			 }
		 }
		if(j<30&&tileCounts[j+1]==4&&tileCounts[j+2]==4){
		  
			for(int i=0; i<tileCounts.length; i++){	
				if(tileCounts[i]==2){
				 achievementFlags[13] = 1;
				 unlockAchievement(5);
				    return true;
				}
			}
		  
		}
	return false;
   	}
	/**
	 * 同一花色一、二、三、五、七、八、九各两张
	 * @param handTiles 传入手牌
	 * @param hostFang  主副方
	 * @return          是/否
	 */
	private boolean checkTwosPattern(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// Each line needs exactly two each of 1, 2, 3, 5, 7, 8 and 9 in one suit, which already
		// makes 14 tiles, so in a 14-tile hand the 4 and 6 are absent.
		if((tileCounts[1]==2&&tileCounts[2]==2&&tileCounts[3]==2&&tileCounts[7]==2&&tileCounts[8]==2&&tileCounts[9]==2&&tileCounts[5]==2)||
	      (tileCounts[11]==2&&tileCounts[12]==2&&tileCounts[13]==2&&tileCounts[17]==2&&tileCounts[18]==2&&tileCounts[19]==2&&tileCounts[15]==2)||
		  (tileCounts[21]==2&&tileCounts[22]==2&&tileCounts[23]==2&&tileCounts[27]==2&&tileCounts[28]==2&&tileCounts[29]==2&&tileCounts[25]==2)){
        achievementFlags[12] = 1;
        unlockAchievement(6);
		    return true; 
		}
	return false;
}
	/**
	 * 全部由一、九数牌组成
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return           是/否
	 */
	private boolean checkOrphanPairs(int[] handTiles, int[] hostFang) {
		countsStale = false;
		countAllColors(handTiles, hostFang);
		// Six terminal codes summing to 14 means the hand holds nothing else; no set decomposition
		// is asked for.
		if((tileCounts[1]+tileCounts[9]+tileCounts[11]+tileCounts[19]+tileCounts[21]+tileCounts[29])==14){
		 achievementFlags[7] = 1;
		    return true;	
		 }else{
			 return false;
		 }
		
	}
	
	/**
	 * 同一花色一、九各三张，二至八各一张，且牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return           是/否
	 */
	private boolean checkNineGates(int[] handTiles, int[] hostFang) {
		countsStale = false;
		// Unlike most checks, this one fills the counts through countColors instead of
		// countAllColors.
		countColors(handTiles, hostFang);
		// Each line needs at least three 1s, three 9s and one each of 2 to 8 in a suit, which is
		// 13 tiles; nothing is subtracted before canFormSets, so the full hand must decompose.
		if((tileCounts[1]>=3&&tileCounts[2]>=1&&tileCounts[3]>=1&&tileCounts[4]>=1&&tileCounts[5]>=1&&tileCounts[6]>=1&&tileCounts[7]>=1&&tileCounts[8]>=1&&tileCounts[9]>=3)||
		   (tileCounts[11]>=3&&tileCounts[12]>=1&&tileCounts[13]>=1&&tileCounts[14]>=1&&tileCounts[15]>=1&&tileCounts[16]>=1&&tileCounts[17]>=1&&tileCounts[18]>=1&&tileCounts[19]>=3)||  	  
		   (tileCounts[21]>=3&&tileCounts[22]>=1&&tileCounts[23]>=1&&tileCounts[24]>=1&&tileCounts[25]>=1&&tileCounts[26]>=1&&tileCounts[27]>=1&&tileCounts[28]>=1&&tileCounts[29]>=3)){
		 countsStale = false;
		 if(canFormSets(tileCounts)){
		 achievementFlags[3] = 1;
		 unlockAchievement(8);
	     return true;
	        
		}else{
			return false;
		    }
		}else{
		return false;	
		}
			
		}
	
	/**
	 * 全部由12、13、14、16、18和36号牌组成，且牌型成立
	 * @param handTiles  传入牌
	 * @param hostFang   主副牌
	 * @return          是或否
	 */
	private boolean checkMixedPattern(int[] handTiles, int[] hostFang) {
		countsStale = false;
		countAllColors(handTiles, hostFang);
		// A sum of 14 over these six codes means the hand uses only them.
		if(tileCounts[12]+tileCounts[13]+tileCounts[14]+tileCounts[16]+tileCounts[18]+tileCounts[36]==14){
			countsStale = false;
			if(canFormSets(tileCounts)){
				achievementFlags[2] = 1;
				return true;
			}else{
				return false;
			}	
		}return false;
	}
	
	/**
	 * 35、36、37号牌各有一组刻子，且牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkDragonTriplets(int[] handTiles, int[] hostFang) {
		countsStale = false;
		countAllColors(handTiles, hostFang);
		// Three each of 35, 36 and 37 take 9 tiles; canFormSets then judges the whole unreduced
		// hand.
		if(tileCounts[35]>=3 &&tileCounts[36]>=3&&tileCounts[37]>=3){
			countsStale = false;
			if(canFormSets(tileCounts)){
				achievementFlags[1] = 1;
		     unlockAchievement(9);
				return true;
			}else{
				return false;
			}	
		}else{
		return false;	
		}
	}
  
   /**
    * 31至34号牌各有一组刻子，且牌型成立
    * @param handTiles  传入手牌
    * @param hostFang   主副牌
    * @return          是/否
    */
	private boolean checkWindTriplets(int[] handTiles, int[] hostFang) {
		countsStale = false;
		countAllColors(handTiles, hostFang);
		// Four honor triplets take 12 tiles, and the rest is left to canFormSets on the full
		// counts.
		if(tileCounts[31]>=3 &&tileCounts[32]>=3&&tileCounts[33]>=3&&tileCounts[34]>=3){
			countsStale = false;
			if(canFormSets(tileCounts)){
				achievementFlags[0] = 1;
				return true;
			}else{
				return false;
			}	
		}
		return false;	
	}

	/**
	 * 三组数字相连的刻子，且其余牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkConsecutiveTriples(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		int i;
		// Takes the lowest code that starts three codes held exactly three times each, for example
		// 5, 6 and 7 three times each.
		for(i=0; i<tileCounts.length; i++){
			if(tileCounts[i]==3&&tileCounts[i+1]==3&&tileCounts[i+2]==3){
				break;
			}
		}
		if(i>30){
			return false;
		}
		if(tileCounts[i]==3&&tileCounts[i+1]==3&&tileCounts[i+2]==3){
			for( int j=1; j<handTiles.length ;j++ ){
				if((handTiles[j]==i&&(hostFang[j]==21||hostFang[j]>22))||(handTiles[j]==i+1&&(hostFang[j]>22||hostFang[j]==21))||(handTiles[j]==i+2&&(hostFang[j]>22||hostFang[j]==21))){
					return false;
				}
			}
			// The nine tiles of the run are removed, so canFormSets only has to place the
			// remaining five.
			tileCounts[i]-=3;
			tileCounts[i+1]-=3;
			tileCounts[i+2]-=3;
			countsStale = false;
			if(canFormSets(tileCounts)){
				 achievementFlags[22] = 1;
				 unlockAchievement(10);
				   return true;
			}else{
				return false;
			}	
		}
	    return false;	
	}
	/**
	 * 第14张牌与另外两张相同的牌组成刻子，且其余牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkPairOfSelected(int[] handTiles, int[] hostFang) {
		countColors(handTiles, hostFang);
		// The counts are indexed by the fourteenth tile's code; two copies are removed, and the
		// remainder must still form sets.
		if(tileCounts[handTiles[14]]>=2){
			tileCounts[handTiles[14]]-=2;
			countsStale = false;
			if(canFormSets(tileCounts)){
				achievementFlags[78] = 1;
				unlockAchievement(11);
				   return true;
			}else{
				return false;
			}	
		}	  
	   return false;	
	}
	/**
	 * 第14张牌与前后相邻的两张牌组成顺子，且其余牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkSequenceWithNeighbors(int[] handTiles, int[] hostFang) {
		 int j=0;
		 int k=0;
		 // Scans from position 1: j keeps the last position holding the code one below the
		 // fourteenth tile, and k the first holding one above. Both need hostFang below 10, and
		 // the loop stops at k, so j comes only from earlier positions. For a fourteenth tile of
		 // 15, positions holding 14 and 16 are needed.
		 for( int i=1; i<handTiles.length ;i++ ){
			 if(handTiles[i]==handTiles[14]-1&&hostFang[i]<10&&handTiles[14]!=-1){
				 j=i;
			 }
			 if(handTiles[i]==handTiles[14]+1&&hostFang[i]<10){
				 k=i;
				 break;
			 }
		 }
		 // Position 0 is never scanned, so a 0 left in j or k means that neighbor was not found.
		 // Honours (31 to 37) never form a run.
		 if(j==0||k==0||handTiles[14]>30){
			 return false;
		 }else{
			  countColors(handTiles, hostFang);
			  // The three tiles of the run are taken out of the counts, so canFormSets checks only
			  // the rest.
			  tileCounts[handTiles[j]]--;
			  tileCounts[handTiles[k]]--;
			  tileCounts[handTiles[14]]--;
			  countsStale = false;	
			  if(canFormSets(tileCounts)){
				  achievementFlags[77] = 1;
					return true;
				}else{
					return false;
				}	
		 }
	}
	/**
	 * 第14张牌为三或七，与同花色一二或八九组成顺子，且其余牌型成立
	 * @param handTiles  传入手牌
	 * @param hostFang   主副方
	 * @return          是/否
	 */
	private boolean checkSelectedRun(int[] handTiles, int[] hostFang) {
		countColors(handTiles, hostFang);
		// Only one branch applies: a 3 needs the 1 and 2 of its suit, and a 7 needs the 8 and 9
		// (for example, a fourteenth tile of 27 with 28 and 29 held); the fourteenth tile's own
		// count is decremented along with them.
		if(handTiles[14]==3&&tileCounts[1]>=1&&tileCounts[2]>=1){
			tileCounts[1]--;
			tileCounts[2]--;
			tileCounts[3]--;
		}else if(handTiles[14]==13&&tileCounts[11]>=1&&tileCounts[12]>=1){
			tileCounts[11]--;
			tileCounts[12]--;
			tileCounts[13]--;
		}else if(handTiles[14]==23&&tileCounts[21]>=1&&tileCounts[22]>=1){
			tileCounts[21]--;
			tileCounts[22]--;
			tileCounts[23]--;
		}
		else if(handTiles[14]==7&&tileCounts[8]>=1&&tileCounts[9]>=1){
				tileCounts[7]--;
				tileCounts[8]--;
				tileCounts[9]--;
		}
		else if(handTiles[14]==17&&tileCounts[18]>=1&&tileCounts[19]>=1){
				tileCounts[17]--;
				tileCounts[18]--;
				tileCounts[19]--;
		}
		else if(handTiles[14]==27&&tileCounts[28]>=1&&tileCounts[29]>=1){
				tileCounts[27]--;
				tileCounts[28]--;
				tileCounts[29]--;
		}else{
			return false;
		}
		
		countsStale = false;
		if(canFormSets(tileCounts)){
			achievementFlags[76] = 1;
		   return true;
		}else{
			return false;
		}
	}
	/**
	 * 没有字牌（编号大于30的牌）
	 * @param handTiles 传入牌
	 * @param hostFang   主副牌
	 * @return          是或否
	 */
	private boolean checkNoHonors(int[] handTiles, int[] hostFang) {
		// Any code above 30, meaning an honor, fails the check; position 0 is skipped as in the
		// other checks.
		for(int i=1; i<handTiles.length; i++){
			if(handTiles[i]>30){
				return false;
			}
		}
		achievementFlags[75] = 1;
		unlockAchievement(12);
		return true;
	}
	
	/**
	 * 数牌恰好只含两门花色
	 * @param handTiles  传入牌
	 * @param hostFang   主副牌
	 * @return          是或否
	 */
	private boolean checkOneSuitMissing(int[] handTiles, int[] hostFang) {
		int i=0;
		int j=0;
		int k=0;
		// i, j and k mark the first, second and third suit as seen; codes 10, 20, 30 and the
		// honors set no mark, so honors do not affect the result.
		for(int c=1; c<handTiles.length; c++){
			if(handTiles[c]<10){
				i=1;
			}else if(handTiles[c]>10&&handTiles[c]<20){
				j=1;
			}else if(handTiles[c]>20&&handTiles[c]<30){
				k=1;
			}
		}
		// Exactly two marks means one suit is absent, so hands with three suits or with only one
		// suit both fail.
		if((i+j+k)==2){
			achievementFlags[74] = 1;
			unlockAchievement(13);
			return true;
		}else{
			return false;
	    }
	}
	/*
	 * 含一、九数牌的刻子
	 */
	private boolean checkTerminalPung(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// A 1 or 9 number tile whose hostFang is 23 or more succeeds at once, without any set
		// test.
		for(int p=1; p<handTiles.length; p++){
			if(((handTiles[p]%10)==1||(handTiles[p]%10)==9)&&(handTiles[p]<30)&&hostFang[p]>=23){
				achievementFlags[72] = 1;
				return true;
			}
		}
			// Otherwise only the first of 1, 9, 11, 19, 21, 29 held three or more times is tried:
			// its triplet is removed and canFormSets alone decides, so a failing earlier triplet
			// means later ones are never tried.
			if(tileCounts[1]>=3){
				tileCounts[1]-=3;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[72] = 1;
					return true;
				}else{
					return false;
				}	
             }else if(tileCounts[9]>=3){
				tileCounts[9]-=3;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[72] = 1;
					return true;
				}else{
					return false;
				}	
		     }else if(tileCounts[11]>=3){
				tileCounts[11]-=3;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[72] = 1;
					return true;
				}
				else{
					return false;
				}	
		    }else if(tileCounts[19]>=3){
				tileCounts[19]-=3;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[72] = 1;
					return true;
				}else{
					return false;
			}	
	     }else if(tileCounts[21]>=3){
				tileCounts[21]-=3;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[72] = 1;
					return true;
				}else{
					return false;
				}	
		    }else if(tileCounts[29]>=3){
				tileCounts[29]-=3;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[72] = 1;
					return true;
				}else{
					return false;
				}	
		    }
						
		return false;
	}
	/*
	 * 同一花色123与789两组顺子，且其余牌型成立
	 */
	private boolean checkTripleSequenceSets(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// Suits are tried in the order 1-9, 11-19, 21-29; a suit holding 1, 2, 3 and 7, 8, 9 has
		// those six removed before canFormSets checks the rest.
		if(tileCounts[1]>=1&&tileCounts[2]>=1&&tileCounts[3]>=1&&tileCounts[7]>=1&&tileCounts[8]>=1&&tileCounts[9]>=1){
							tileCounts[1]--;
							tileCounts[2]--;
							tileCounts[3]--;
							tileCounts[7]--;
							tileCounts[8]--;
							tileCounts[9]--;
							countsStale = false;
							if(canFormSets(tileCounts)){
								achievementFlags[71] = 1;
								return true;
							}
		}
		if(tileCounts[11]>=1&&tileCounts[12]>=1&&tileCounts[13]>=1&&tileCounts[17]>=1&&tileCounts[18]>=1&&tileCounts[19]>=1){
							tileCounts[11]--;
							tileCounts[12]--;
							tileCounts[13]--;
							tileCounts[17]--;
							tileCounts[18]--;
							tileCounts[19]--;
							countsStale = false;
							if(canFormSets(tileCounts)){
								achievementFlags[71] = 1;
								return true;
							}
		}
		if(tileCounts[21]>=1&&tileCounts[22]>=1&&tileCounts[23]>=1&&tileCounts[27]>=1&&tileCounts[28]>=1&&tileCounts[29]>=1){
							tileCounts[21]--;
							tileCounts[22]--;
							tileCounts[23]--;
							tileCounts[27]--;
							tileCounts[28]--;
							tileCounts[29]--;
							countsStale = false;
							if(canFormSets(tileCounts)){
								achievementFlags[71] = 1;
								return true;
							}else{
								return false;
				}	
		    }
		return false;
	}
	/*
	 *同一花色六张相连的牌，且其余牌型成立
	 */
	private boolean checkSixStraight(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// Start codes are limited to last digits 0 to 4, so j+5 ends at digit 9 at most and never
		// runs into the next suit; for example, j=4 covers 4 to 9 and j=14 covers 14 to 19.
		for(int j=1; j<30; j++){	
		   if((j%10)<=4){
			if(tileCounts[j]>=1&&tileCounts[j+1]>=1&&tileCounts[j+2]>=1&&tileCounts[j+3]>=1&&tileCounts[j+4]>=1&&tileCounts[j+5]>=1){
							tileCounts[j]--;
							tileCounts[j+1]--;
							tileCounts[j+2]--;
							tileCounts[j+3]--;
							tileCounts[j+4]--;
							tileCounts[j+5]--;
							countsStale = false;
							if(canFormSets(tileCounts)){
								achievementFlags[70] = 1;
								return true;
							}else{
								// A failed start gives back its six tiles, so the next start is
								// tested on the full counts.
								tileCounts[j]++;
								tileCounts[j+1]++;
								tileCounts[j+2]++;
								tileCounts[j+3]++;
								tileCounts[j+4]++;
								tileCounts[j+5]++;
							}
					}
	     }
      
		}
		return false;
	}
	/*
	 * 两门花色数字相同的顺子，且其余牌型成立
	 */

	private boolean checkSuitStraights(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
					 // For each start from 1 to 7, the suit pairings first+second, first+third and
					 // second+third are tried with the same numbers (for example, j=4 takes 4-5-6
					 // and 14-15-16); each failure restores the six tiles before the next try.
					 for(int j=1; j<8; j++){
						 if(tileCounts[j]>=1&&tileCounts[j+1]>=1&&tileCounts[j+2]>=1&&tileCounts[j+10]>=1&&tileCounts[j+10+1]>=1&&tileCounts[j+10+2]>=1){
								tileCounts[j]--;
							    tileCounts[j+1]--;
							    tileCounts[j+2]--;
							    tileCounts[10+j]--;
							    tileCounts[10+j+1]--;
							    tileCounts[10+j+2]--;
								countsStale = false;
								 if(canFormSets(tileCounts)){
										 achievementFlags[69] = 1;
										 unlockAchievement(15);
										   return true;
										}else{
									   tileCounts[j]++;
								       tileCounts[j+1]++;
							    	   tileCounts[j+2]++;
							           tileCounts[j+10]++;
							           tileCounts[j+10+1]++;
							           tileCounts[j+10+2]++;
										}
							}
							if(tileCounts[j]>=1&&tileCounts[j+1]>=1&&tileCounts[j+2]>=1&&tileCounts[j+20]>=1&&tileCounts[j+20+1]>=1&&tileCounts[j+20+2]>=1){
								tileCounts[j]--;
							    tileCounts[j+1]--;
							    tileCounts[j+2]--;
							    tileCounts[20+j]--;
							    tileCounts[20+j+1]--;
							    tileCounts[20+j+2]--;
								countsStale = false;
								 if(canFormSets(tileCounts)){
										 achievementFlags[69] = 1;
										 unlockAchievement(15);
										   return true;
										}else{
									   tileCounts[j]++;
								       tileCounts[j+1]++;
								       tileCounts[j+2]++;
								       tileCounts[j+20]++;
								       tileCounts[j+20+1]++;
								       tileCounts[j+20+2]++;
										}
							}
							if(tileCounts[j+10]>=1&&tileCounts[j+11]>=1&&tileCounts[j+12]>=1&&tileCounts[j+20]>=1&&tileCounts[j+20+1]>=1&&tileCounts[j+20+2]>=1){
								tileCounts[j+10]--;
							    tileCounts[j+11]--;
							    tileCounts[j+12]--;
							    tileCounts[20+j]--;
							    tileCounts[20+j+1]--;
							    tileCounts[20+j+2]--;
									countsStale = false;
								 if(canFormSets(tileCounts)){
										 achievementFlags[69] = 1;
										 unlockAchievement(15);
										   return true;
										}else{
									   tileCounts[j+10]++;
								       tileCounts[j+11]++;
								       tileCounts[j+12]++;
								       tileCounts[j+20]++;
								       tileCounts[j+20+1]++;
								       tileCounts[j+20+2]++;
										}
							}
						   						
					} return false; 
	}

	/*
	 *31至34号牌共11张
	 */
	private boolean checkLittleFourWinds(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// The total must be exactly 11, so a hand holding 12 of these tiles fails.
		if(tileCounts[31]+tileCounts[32]+tileCounts[33]+tileCounts[34]==11){
			 achievementFlags[8] = 1;
			return true;
		}
		return false;
	}

	/*
	 * 35至37号牌共8张
	 */
	private boolean checkLittleThreeDragons(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// The total must be exactly 8: 8 of these tiles pass, while 9 fail.
		if(tileCounts[35]+tileCounts[36]+tileCounts[37]==8){
			 achievementFlags[9] = 1;
			return true;
		}
		return false;
	}

	/*
	 *同一花色三组相连的对子，且其余牌型成立
	 */
	private boolean checkPairRuns(int[] handTiles, int[] hostFang) {
		// For each start from 1 to 7 and each suit, three consecutive pairs such as 3-3, 4-4 and
		// 5-5 are removed and the rest is tested; countAllColors refills the counts before every
		// test, so a failed try never carries over.
		for(int j=1; j<8; j++){
			countAllColors(handTiles, hostFang);
			if(tileCounts[j]>=2&&tileCounts[j+1]>=2&&tileCounts[j+2]>=2){
				tileCounts[j]-=2;
				tileCounts[j+1]-=2;
				tileCounts[j+2]-=2;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[68] = 1;
			    	return true;
				}else{
					tileCounts[j]+=2;
					tileCounts[j+1]+=2;
					tileCounts[j+2]+=2;
				}
			}
			countAllColors(handTiles, hostFang);
			if(tileCounts[j+10]>=2&&tileCounts[j+11]>=2&&tileCounts[j+12]>=2){
				tileCounts[j+10]-=2;
				tileCounts[j+11]-=2;
				tileCounts[j+12]-=2;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[68] = 1;
					return true;
				}else{
					tileCounts[j+10]+=2;
					tileCounts[j+11]+=2;
					tileCounts[j+12]+=2;
				}
			}
			countAllColors(handTiles, hostFang);
			if(tileCounts[j+20]>=2&&tileCounts[j+21]>=2&&tileCounts[j+22]>=2){
				tileCounts[j+20]-=2;
				tileCounts[j+21]-=2;
				tileCounts[j+22]-=2;
				countsStale = false;
				if(canFormSets(tileCounts)){
					achievementFlags[68] = 1;
					return true;
				}else{
					tileCounts[j+20]+=2;
					tileCounts[j+21]+=2;
					tileCounts[j+22]+=2;
				}
			}
		}
		return false;
	}

	/*
	 *没有一、九数牌 
	 */
	private boolean checkAllSimples(int[] handTiles, int[] hostFang) {
		countAllColors(handTiles, hostFang);
		// Passes when none of the six terminal codes is held; honors are allowed.
		if(tileCounts[1]==0&&tileCounts[9]==0&&tileCounts[11]==0&&tileCounts[19]==0&&tileCounts[21]==0&&tileCounts[29]==0){
			achievementFlags[67] = 1;
			unlockAchievement(16);
			return true;
		}
		return false;
	}
	
	/*
	 * 统计可拆出的刻子数，返回2、3、4，不成立返回-1
	 */
	private int countTriplets(int[] handTiles, int[] hostFang) {
		int f=0;
		   // f counts hostFang groups marked 23: after a hit, j skips two more positions, so
		   // positions 1 to 3 all marked 23 add 1 and the scan resumes at position 4.
		   for(int j=1; j<hostFang.length; j++){
			   if(hostFang[j]==23){
				     f++;
				     j+=2;
			   }
		   }
		 int g=0;  
         countColors(handTiles, hostFang);
		 // Each code held exactly three times is removed and tested on its own; countColors
		 // refills the counts after every try, so g counts triplets that can each be split off
		 // individually, not triplets that can all be split off together.
		 for(int w=1; w<tileCounts.length; w++){
			    if(tileCounts[w]==3){
			    	tileCounts[w]-=3;
			    	countsStale = false;
			    	if(canFormSets(tileCounts)){
			    	 g++;
			    	 }
			    	else{
			    		 tileCounts[w]+=3;
			    	 }
			    	countColors(handTiles, hostFang);
			    	}
			    }
			    // g is checked before g+f: g=2 with f=2 returns 2, while g=1 with f=3, or g=4,
			    // returns 4; any other combination gives -1.
			    if(g==2){
					        achievementFlags[65] = 1;
					        return 2;
				        }else
				    		   if(g==3){
						          achievementFlags[32] = 1;
						          return 3;
					        }else
						            if(g+f==4){
							          achievementFlags[11] = 1;
							          return 4;
						    }else{
							       return -1;
						}
			   	
           }
	
	/*
	 * 两门花色数字相同的刻子，且其余牌型成立
	 */
	private boolean checkTripleAcrossSuits(int[] handTiles, int[] hostFang) {
		countColors(handTiles, hostFang);
		// For each number from 1 to 9, the suit pairings are tried in turn: a triplet of that
		// number in two suits is removed and canFormSets tests the rest, and on failure the six
		// tiles are put back before the next pairing.
		for(int t=1; t<10; t++){
			if(tileCounts[t]>=3&&tileCounts[t+10]>=3){
						tileCounts[t]-=3;
						tileCounts[t+10]-=3;
						countsStale = false;
						if(canFormSets(tileCounts)){
							achievementFlags[64] = 1; 
							unlockAchievement(18);
							return true;
						}else{
							tileCounts[t]+=3;
				    	    tileCounts[t+10]+=3;    
						      }
		      }
			
			
			
			   if(tileCounts[t]>=3&&tileCounts[t+20]>=3){
					tileCounts[t]-=3;
					tileCounts[t+20]-=3;
					countsStale = false;
					if(canFormSets(tileCounts)){
						  achievementFlags[64] = 1; 
						  unlockAchievement(18);
						  return true;
						}else{
							tileCounts[t]+=3;
							 tileCounts[t+20]+=3;
					      }
			      }
			   
			   
			   
			   
			   if(tileCounts[t+20]>=3&&tileCounts[t+10]>=3){
					tileCounts[t+20]-=3;
					tileCounts[t+10]-=3;
					countsStale = false;
					if(canFormSets(tileCounts)){
						  achievementFlags[64] = 1; 
						  unlockAchievement(18);
						  return true;
						}else{
							tileCounts[t+20]+=3;
							tileCounts[t+10]+=3;    
					      }
			      }
	  }
	return false;
 
   }

/*
 * Runs the player's side of a tile-claiming hand game: handleKey takes key codes and moves the
 * hand cursor, discards, navigates a claim menu and applies the chosen option. The hand lives in
 * cellValues and cellTypes, indexed from 1 to 14, with slot 14 holding the drawn or claimed tile
 * and -1 marking an empty slot. A cellTypes value below 10 marks a free tile, and higher values
 * mark tiles already grouped. tryCombo decides which claims the latest discard allows, and
 * pickRandomCell with pushCellToQueue performs an automatic discard. Choosing option 4 runs
 * updateCellFlags over the hand to fill achievementFlags, where 0 means unchecked, -1 excluded and
 * 1 or more awarded. canFormSets works on per-tile counts that the countColors variants rebuild in
 * tileCounts.
 */
    /**
     * Key codes that handleKey compares its argument against; each key takes effect only in the
     * states checked there.
     */
    private int keyDown = 8;
    private int keyJump = 2;
    private int keyLeft = 4;
    private int keyRight = 6;
    private int keySelect = 5;
    private int keyStart = -7;
    private Image tilesImage;
    private int tickCount = 0;
    private int[][] layout;
    private Image menuImage;
    private Sprite playerSprite;
    private int baseX;
    private int fastDropTimer = 0;
    private boolean bbonus = false;
    private int confirmStep = 0;
    private Image iconImage;
    private Sprite opponentSprite;
    private boolean canChow = false;
    private boolean canKong = false;
    private boolean canPong = false;
    private boolean claimFlag = false;
    private boolean choiceMenuOpen = false;
    /**
     * Claim menu selection: 1 chow, 2 pong, 3 kong, 4 the option gated by canHu, 5
     * the default pass option, which is always reachable.
     */
    static int choiceIndex = 5;
    private int[] comboPicsNum;
    private Image numberImage;
    /**
     * History arrays: index 0 holds the newest tile, and when a new one arrives the old newest is
     * copied to the next free slot, so slot 0 must be -1 before the first tile.
     */
    private int[] tileBuffer;
    private int[] scoreTable;
    private boolean redraw = false;
    private int fullValue = 100;
    private int[][] frameLeft = {{0, 1, 36, 47, 26, 0}};
    private int[][] frameMiddle = {{76, 1, 39, 47, 100, 0}};
    private int[][] frameRight = {{195, 0, 47, 48, 214, -3}};
    private int lineIndex;
    /**
     * Maximum number of awarded achievement entries kept at value 1 when the jump key is pressed;
     * later awarded ones become 2.
     */
    private int notifShowDuration = 8;
    private int blinkTimer;
    public boolean started;
    public boolean hidden = false;
    static int speed = 5;
    private Sprite[] sprites;
    private int[] values;

    // Marks which scoring patterns the hand satisfies.
    private void updateCellFlags(int[] cells, int[] states) {
        // A whole-hand pattern sets entries 0 to 78 to -1 and awards only its own index, so every
        // later guard that tests for 0 skips.
        if (isThirteenOrphans(cells)) {
            for (int m = 0; m < 79; m++) achievementFlags[m] = -1;
            achievementFlags[6] = 1;
        } else if (checkPatternOne(cells, states)) {
            for (int m = 0; m < 79; m++) achievementFlags[m] = -1;
            achievementFlags[19] = 1;
        } else if (checkKnittedStraight(cells, states)) {
            // This branch excludes only entries still unchecked and keeps any already awarded.
            for (int m = 0; m < 79; m++) {
                if (achievementFlags[m] == 0) {
                    achievementFlags[m] = -1;
                }
            }
        }
        // Evaluated regardless of the chain above, so a match here wipes any award made there.
        if (hasSevenShiftedPairs(cells, states)) {
            for (int m = 0; m < 79; m++) achievementFlags[m] = -1;
            achievementFlags[5] = 1;
        }
        if (allPairsMatch(cells, states)) {
            for (int m = 0; m < 79; m++) achievementFlags[m] = -1;
            achievementFlags[18] = 1;
        }

        // Each check runs only while its entry is still 0, so an award or exclusion earlier in
        // this sequence decides precedence over later checks.
        if (achievementFlags[17] == 0) checkAllTerminalsAndHonors(cells, states);
        if (achievementFlags[15] == 0) checkStraightRun(cells, states);
        if (achievementFlags[15] == 0) checkLowStraightPattern(cells, states);
        if (achievementFlags[14] == 0) checkTripleRun(cells, states);
        if (achievementFlags[13] == 0) checkQuadPair(cells, states);
        if (achievementFlags[12] == 0) checkTwosPattern(cells, states);
        if (achievementFlags[7] == 0) checkOrphanPairs(cells, states);
        if (achievementFlags[21] == 0) allSameTens(cells);
        if (achievementFlags[3] == 0) checkNineGates(cells, states);
        if (achievementFlags[2] == 0)
            checkMixedPattern(cells, states);
        if (achievementFlags[1] == 0)
            checkDragonTriplets(cells, states);
        if (achievementFlags[0] == 0)
            checkWindTriplets(cells, states);
        if (achievementFlags[22] == 0) checkConsecutiveTriples(cells, states);
        if (achievementFlags[78] == 0) checkPairOfSelected(cells, states);
        if (achievementFlags[77] == 0) checkSequenceWithNeighbors(cells, states);
        if (achievementFlags[76] == 0) checkSelectedRun(cells, states);
        if (achievementFlags[75] == 0)
            checkNoHonors(cells, states);
        if (achievementFlags[74] == 0) checkOneSuitMissing(cells, states);
        if (achievementFlags[27] == 0) checkPureStraight(cells, states);
        if (achievementFlags[72] == 0) checkTerminalPung(cells, states);
        if (achievementFlags[71] == 0) checkTripleSequenceSets(cells, states);
        if (achievementFlags[70] == 0) checkSixStraight(cells, states);
        if (achievementFlags[69] == 0) checkSuitStraights(cells, states);
        if (achievementFlags[8] == 0) checkLittleFourWinds(cells, states);
        if (achievementFlags[9] == 0) checkLittleThreeDragons(cells, states);
        if (achievementFlags[68] == 0) checkPairRuns(cells, states);
        if (achievementFlags[67] == 0) checkAllSimples(cells, states);

        // Runs only when all three of these entries are still unchecked.
        if (achievementFlags[65] == 0
                && achievementFlags[11] == 0
                && achievementFlags[32] == 0)
            countTriplets(cells, states);
        if (achievementFlags[64] == 0) checkTripleAcrossSuits(cells, states);
        if (achievementFlags[63] == 0) checkTileHog(cells, states);
        if (achievementFlags[61] == 0) checkConcealedHand(cells, states);
        if (achievementFlags[60] == 0) checkHonorPung(cells, states);

        if (achievementFlags[53] == 0) {
            // A true result excludes entry 58, so checkDragonPung below is skipped for this hand.
            if (checkTwoDragonPungs(cells, states)) {
                achievementFlags[58] = -1;
            }
        }
        if (achievementFlags[55] == 0) checkNoSpecialGroup(cells, states);
        if (achievementFlags[51] == 0) checkAllMelded(cells, states);
        if (achievementFlags[48] == 0) checkRankBands(cells, states);

        if (achievementFlags[39] == 0) checkNoFirstSuit(cells, states);
        if (achievementFlags[58] == 0) checkDragonPung(cells, states);

        if (achievementFlags[26] == 0) checkLowNumbers(cells, states);
        if (achievementFlags[38] == 0) checkMixedStraight(cells, states);
        if (achievementFlags[25] == 0) checkMiddleNumbers(cells, states);
        if (achievementFlags[24] == 0) checkHighNumbers(cells, states);
        if (achievementFlags[36] == 0) checkNumbersUpToFour(cells, states);
        if (achievementFlags[47] == 0) checkFourPungs(cells, states);
        if (achievementFlags[31] == 0) checkTripleSuitPung(cells, states);
        if (achievementFlags[10] == 0) checkAllHonors(cells, states);
        if (achievementFlags[20] == 0) checkAllEvenPungs(cells, states);
        if (achievementFlags[37] == 0) checkThreeWindPungs(cells, states);
        if (achievementFlags[40] == 0) checkTripleChow(cells, states);
        if (achievementFlags[41] == 0) checkMixedShiftedPungs(cells, states);
        if (achievementFlags[23] == 0) checkOnePungThenSplit(cells, states);
        if (achievementFlags[28] == 0) checkSpecialPattern(cells, states);
        if (achievementFlags[30] == 0) checkSumOfFives(cells, states);
        // The flower check runs again if either of its two entries is still unchecked after the
        // passes above.
        if (achievementFlags[34] == 0 || achievementFlags[33] == 0)
            checkKnittedStraight(cells, states);
        if (achievementFlags[50] == 0) checkAllSuitsPresent(cells, states);
    }

    /**
     * Returns true if the tile counts can be split completely into
     * triplets, runs of three and a single pair.
     *
     * @param tiles count of tiles per tile index
     */
    private boolean canFormSets(int[] tiles) {
        // All counts at indices 1 to 37 are zero, so every tile has been placed into a group.
        if (isEmpty(tiles)) return true;

        // Index 0 is never scanned. Because isEmpty returned false, some index from 1 to 37 is
        // nonzero, so the scan stops at or before 37.
        int first = 1;

        // Find the first tile present.
        while (tiles[first] == 0 && first < 38) {
            ++first;
        }

        // Try a triplet at the first index.
        if (tiles[first] >= 3) {
            tiles[first] -= 3;

            if (canFormSets(tiles)) {
                return true;
            } else {
                // Combination couldn't be made, put tiles back
                tiles[first] += 3;
            }
        }

        // Try the pair at the first index.
        if (!countsStale && tiles[first] >= 2) {
            countsStale = true;
            tiles[first] -= 2;

            if (canFormSets(tiles)) {
                return true;
            } else {
                // Combination couldn't be made, put tiles back
                tiles[first] += 2;
                countsStale = false;
            }
        }

        // Try a run starting at the first index.
        if (first > 30) {
            return false;
        }

        // A run may not start at a units digit of 8 or 9, so it never crosses into the next ten;
        // for example 17, 18, 19 is allowed but 18, 19, 20 is not.
        if (first % 10 != 8 && first % 10 != 9 && tiles[first + 1] != 0
                && tiles[first + 2] != 0) {
            tiles[first]--;
            tiles[first + 1]--;
            tiles[first + 2]--;

            if (canFormSets(tiles)) {
                return true;
            } else {
                // Combination couldn't be made, put tiles back
                tiles[first]++;
                tiles[first + 1]++;
                tiles[first + 2]++;
            }
        }

        // The lowest remaining tile must start some group, so if no triplet, pair or run fits
        // there, no split exists.
        return false;
    }

    // Fills markerCells with a mark for each hand tile that takes part in a group.
    private void sortCells(int[] cells, int[] states, int[] markerCells) {

        // Marks are rebuilt only when states[0] is -1; otherwise markerCells is left untouched.
        if (states[0] == -1) {
            // Marks below 10 are reset and higher ones kept; later loops overwrite earlier ones,
            // so the final mark is the strongest group found: 2 for tiles two apart, 3 for
            // neighbours or pairs, 5 for triples or runs.
            for (int m = 1; m < markerCells.length; m++) {
                if (markerCells[m] < 10) {
                    markerCells[m] = 0;
                }
            }

            // Mark tiles two apart
            for (int toy = 1; toy < 28; ++toy) {
                // With toy below 9 and toy % 10 below 8, only indices 1 to 7 pass this test.
                if (toy % 10 < 8 && toy < 9 && cells[toy] != 0
                        && cells[toy + 2] != 0) {
                    int j;

                    // Empty-bodied search for the first slot holding this tile that is not marked
                    // above 10.
                    for (j = 1; (states[j] != toy || markerCells[j] > 10)
                            && j < states.length; ++j);

                    markerCells[j] = 2;

                    // The search continues from j, so the higher tile is expected to sit after the
                    // lower one in the slot order.
                    for (; (states[j] != toy + 2
                            || markerCells[j] > 10)
                            && j < states.length; j++);

                    markerCells[j] = 2;
                }
            }

            // Mark neighbouring tiles
            for (int toy = 1; toy < 29; ++toy) {
                if (toy % 10 < 9 && toy < 29 && cells[toy] != 0
                        && cells[toy + 1] != 0) {
                    int j;

                    for (j = 1; (states[j] != toy || markerCells[j] > 10)
                            && j < states.length; ++j);

                    markerCells[j] = 3;

                    for (; (states[j] != toy + 1
                            || markerCells[j] > 10)
                            && j < states.length; ++j);

                    markerCells[j] = 3;
                }
            }

            // Find all pairs
            for (int toy = 1; toy < cells.length; ++toy) {
                if (cells[toy] == 2) {

                    int j;

                    for (j = 1; (states[j] != toy || markerCells[j] > 10)
                            && j < states.length; ++j);

                    // The pair is marked in slots j and j + 1, which relies on equal tiles sitting
                    // in adjacent slots.
                    markerCells[j] = 3;
                    markerCells[j + 1] = 3;
                }
            }

            // Find all triples
            for (int toy = 1; toy < cells.length; ++toy) {
                if (cells[toy] == 3) {
                    int j;

                    for (j = 1; states[j] != toy
                            && j < states.length; ++j);

                    markerCells[j] = 5;
                    markerCells[j + 1] = 5;
                    markerCells[j + 2] = 5;
                }
            }

            // Find all runs of three
            for (int toy = 1; toy <= 30; ++toy) {
                // A units digit of 7 or less keeps the run inside one ten, and toy of at most 30
                // keeps toy + 2 within 32.
                if (toy % 10 <= 7 && cells[toy] != 0
                        && cells[toy + 1] != 0 && cells[toy + 2] != 0) {
                    int j;

                    for (j = 1; states[j] != toy && j < states.length; ++j);

                    markerCells[j] = 5;

                    for (; states[j] != toy + 1 && j < states.length; ++j);

                    markerCells[j] = 5;

                    for (; states[j] != toy + 2 && j < states.length; ++j);

                    markerCells[j] = 5;
                }
            }

        }
    }

    // Discards a randomly picked tile and moves the drawn tile into its place.
    private void pushCellToQueue(int[] cells, int[] states) {
        // A drawn tile in slot 14 is needed; with slot 14 at -1 only its mark is reset.
        if (cells[14] != -1) {
            int n = pickRandomCell(states);

            // Unmark all tiles.
            for (int m = 1; m < states.length; m++) {
                // Clears group marks of 10 or less so the next analysis starts fresh, keeping
                // higher marks.
                if (states[m] <= 10) states[m] = 0;
            }

            // The previous newest discard moves into the pile before slot 0 takes the new one.
            if (discardTiles[0] != -1) {
                discardTiles[discardCount++] = discardTiles[0];
            }

            discardTiles[0] = cells[n];

            // If the drawn slot itself was picked, it is emptied; otherwise the drawn tile and its
            // mark fill the gap left by the discarded tile.
            if (n == 14) {
                cells[14] = -1;
            } else {
                cells[n] = cells[14];
                cells[14] = -1;
                states[n] = states[14];
                states[14] = 0;
            }
        }

        states[14] = 0;
    }

    /**
     * Decides which claims the newest discard allows, sets canChow, canPong and canKong, opens the
     * menu with the pass option selected, and returns whether it opened.
     */
    private boolean tryCombo() {
        tryOpenBlock(mode, discardTiles[0]);

        int firstIndex = 0;

        // The discarded tile is put in the last hand slot.
        cellValues[14] = discardTiles[0];

        // Slot 14 now holds a tile, so the counts include the discard together with the free hand
        // tiles.
        countColors(cellValues, cellTypes);

        int s = 0;

        // Count hand tiles equal to the discarded one.
        for (int m = 1; m < cellValues.length - 1; m++) {
            if (cellTypes[m] < 10
                    && cellValues[m] == discardTiles[0]) s++;
        }

        if (s == 3) {
            canKong = true;
            canPong = true;
            choiceMenuOpen = true;
            choiceIndex = 5;
        }

        // Slot 14 is emptied again before the triple and run checks look at the hand.
        cellValues[14] = -1;

        if (mode != 1 && canMatchTriple(cellValues,
                discardTiles[0],
                cellTypes, 1)) {
            if (mode == 2 && hasAdjacentRun(cellValues,
                    discardTiles[0],
                    cellTypes, 1)) {
                canChow = true;
            }

            cellValues[14] = -1;
            choiceMenuOpen = true;
            choiceIndex = 5;
            canPong = true;
        }

        if (mode == 2 && hasAdjacentRun(cellValues,
                discardTiles[0], cellTypes, 1)) {
            choiceMenuOpen = true;
            choiceIndex = 5;
            canChow = true;

            cellValues[14] = -1;
        }

        return choiceMenuOpen;
    }

    // Picks a hand slot at random, preferring tiles with lower marks; -1 if none is found.
    private int pickRandomCell(int[] states) {
        // nextInt() % 20 lies in -19 to 19, so chance ends up between 5 and 24.
        int chance = 5 + Math.abs(new Random().nextInt() % (25 - 5));

        int k = 1;
        int n = 0;
        int j = 1;

        // Walks slots 1 to length - 1 cyclically, counting down chance at each slot whose mark is
        // below 10 and at most j, and returns the slot where chance reaches 0. For example, with
        // three qualifying slots and chance 7, the seventh hit lands on the first of them again. j
        // rises only after a full pass with no hit, and -1 comes back only when j reaches 6 with
        // no hit.
        do {
            if (states[k] < 10 && states[k] <= j) {
                chance--;
                n++;

                if (chance == 0) {
                    if (states[k] < 10) {
                        return k;
                    } else {
                        return 13;
                    }
                }
            }

            if (k == states.length - 1) {
                k = 0;
                if (n == 0) j++;
            }

            ++k;
        } while (j < 6);

        return -1;
    }

    /**
     * Rebuilds tileCounts from free slots only (mark below 10); slot 14 is included only when it
     * holds a tile.
     */
    private void countColors(int[] cells, int[] states) {
        for (int m = 0; m < tileCounts.length; m++) {
            tileCounts[m] = 0;
        }

        if (cells[14] != -1) {
            for (int m = 1; m < cells.length; m++) {
                if (states[m] < 10) {
                    if (cells[m] != -1) tileCounts[cells[m]]++;
                }
            }
        } else {
            for (int m = 1; m < cells.length - 1; m++) {
                if (states[m] < 10) {
                    if (cells[m] != -1) tileCounts[cells[m]]++;
                }
            }
        }
    }

    /**
     * Counts every filled slot whatever its mark, but only when slot 14 holds a tile; otherwise
     * tileCounts stays all zero.
     */
    private void countAllColors(int[] cells, int[] states) {
        for (int m = 0; m < tileCounts.length; m++) {
            tileCounts[m] = 0;
        }

        if (cells[14] != -1) {
            for (int m = 1; m < cells.length; ++m) {
                if (cells[m] != -1) tileCounts[cells[m]]++;
            }
        }
    }

    /**
     * Like countColors when slot 14 holds a tile; when it is empty, slots with marks up to 21 are
     * counted as well.
     */
    private void countColorsCapped(int[] cells, int[] states) {
        for (int m = 0; m < tileCounts.length; m++) {
            tileCounts[m] = 0;
        }

        if (cells[14] != -1) {
            for (int m = 1; m < cells.length; m++) {
                if (states[m] < 10) {
                    if (cells[m] != -1) tileCounts[cells[m]]++;
                }
            }
        } else {
            for (int m = 1; m < cells.length - 1; m++) {
                if (states[m] <= 21) {
                    if (cells[m] != -1) tileCounts[cells[m]]++;
                }
            }
        }
    }

    /**
     * Sums counts at indices 1 to 37 only; index 0 is ignored.
     */
    boolean isEmpty(int[] tiles) {
        int sum = 0;

        for (int m = 1; m < 38; ++m) {
            sum += tiles[m];
        }

        if (sum == 0) return true;
        return false;
    }

    /**
     * Single entry point for a key press. Menu, cursor and combination keys act only while not
     * paused and not busy; the start key is checked at the end regardless.
     */
    private void handleKey(int n) {
        if (!paused && !busyNow) {
            if (!paused && !busyNow) {
                if (n == keyJump) {
                    // Jump and down respond only when roundState is 4 with at least 30 frames
                    // elapsed, or in the roundState 101 state with the listed conditions.
                    if ((roundState == 4 && frame >= 30) ||
                            (roundState == 101 && elapsed == 2 &&
                                    canHu && returnDelay > 0 && !animating)) {
                        fastDropTimer = 15;

                        // Counts awarded entries; if there are more than notifShowDuration, the
                        // first eight stay at 1 and the rest become 2. For example, with ten
                        // awarded the ninth and tenth become 2.
                        int n1 = 0;
                        for (int m = 0; m < achievementFlags.length; m++) {
                            if (achievementFlags[m] >= 1) n1++;
                        }
                        // Only the first entries stay shown when there are too many.
                        if (n1 > notifShowDuration) {
                            n1 = 0;
                            active = false;
                            for (int m = 0; m < achievementFlags.length; m++) {
                                if (achievementFlags[m] >= 1) {
                                    achievementFlags[m] = 1;
                                    n1++;
                                    if (n1 > notifShowDuration) {
                                        achievementFlags[m] = 2;
                                    }
                                }
                            }
                        }

                    }
                } else if (n == keyDown) {
                    if ((roundState == 4 && frame >= 30) ||
                            (roundState == 101 && elapsed == 2 &&
                                    canHu && returnDelay > 0 && !animating)) {
                        // Undoes the jump key: every awarded entry goes back to 1 and active is
                        // set again.
                        fastDropTimer = 0;
                        active = true;
                        for (int m = 0; m < achievementFlags.length; m++) {
                            if (achievementFlags[m] >= 1) achievementFlags[m] = 1;
                        }
                    }
                }

                if (n == keySelect) {
                    // Discard the tile under the cursor.
                    if (!choiceMenuOpen && mustDiscard && roundState == 3 && !mirrored && nextAction == -1) {
                        // The drawn tile swaps into the cursor slot so the chosen tile always
                        // leaves from slot 14. For example, with the cursor on 5 the tile at 5
                        // goes to slot 14, then on into claimedTiles[0].
                        playerDiscarded = true;
                        mustDiscard = false;
                        frame = 0;

                        if (cursorPos != 14) {
                            int prevHighlight = cellValues[cursorPos];

                            cellValues[cursorPos] = cellValues[14];
                            cellValues[14] = prevHighlight;
                        }

                        // The previous newest tile is pushed into the claimed history before slot
                        // 0 is overwritten.
                        if (claimedTiles[0] != -1) claimedTiles[claimedTileCount++] = claimedTiles[0];

                        claimedTiles[0] = cellValues[14];
                        cellValues[14] = -1;
                        cursorPos = 14;
                    }

                    // Confirms the highlighted combination; the return keeps the same key press
                    // from also reaching the menu and cursor code below.
                    if (flashing) {
                        applyChowChoice();
                        comboPicsNum[0] = 0;
                        comboPicsNum[1] = 0;
                        comboPicsNum[2] = 0;
                        level = 1;
                        mustDiscard = true;
                        flashing = false;
                        nextAction = 1;
                        return;
                    }

                    // Apply the option chosen in the claim menu.
                    if (choiceMenuOpen && roundState == 3) {
                        confirmStep = 1;

                        // Pass option: every claim flag and entries 79 and 45 are reset; mode 2
                        // empties slot 14 and schedules nothing, while mode 1 hands control back
                        // for a discard with the cursor on slot 14.
                        if (choiceIndex == 5) {
                            choiceMenuOpen = false;
                            canHu = false;
                            canKong = false;
                            claimFlag = false;
                            canPong = false;
                            canChow = false;
                            confirmStep = 0;
                            choiceIndex = 5;
                            achievementFlags[79] = 0;
                            achievementFlags[45] = 0;
                            if (mode == 2) {
                                if (!canHu) cellValues[14] = -1;
                                playerDiscarded = false;
                                mustDiscard = false;
                                frame = 7;
                                nextAction = -1;
                            } else if (mode == 1) {
                                playerDiscarded = false;
                                mustDiscard = true;
                                cursorPos = 14;
                            }
                        } else if (choiceIndex == 4) {
                            choiceMenuOpen = false;
                            canHu = false;
                            claimFlag = false;
                            canKong = false;
                            canPong = false;
                            canChow = false;
                            choiceIndex = 5;
                            roundState++;

                            // In mode 1 action 5 is scheduled with its parameters; mode is then
                            // forced to 1 in every case.
                            if (mode == 1) {
                                actionParams[0] = 3;
                                actionParams[1] = 1;
                                nextAction = 5;
                                frame = 0;
                            }
                            frame = 0;
                            mode = 1;
                            bbonus = true;

                            if (cellValues[14] == -1) {
                                // Entry 79 equal to 1 selects the newest own tile for slot 14 and
                                // excludes entries 51 and 61; otherwise the newest discard is used
                                // and entry 55 is excluded. A history count of exactly 30 awards
                                // 43 or 44.
                                if (achievementFlags[79] == 1) {
                                    achievementFlags[51] = -1;
                                    achievementFlags[61] = -1;
                                    cellValues[14] = claimedTiles[0];
                                    if (claimedTileCount == 30) achievementFlags[43] = 1;
                                } else {
                                    if (discardCount == 30) achievementFlags[44] = 1;
                                    cellValues[14] = discardTiles[0];
                                    achievementFlags[55] = -1;
                                }
                            }

                            // columnState[3] and columnState[2] values of 1 or 2 each award one
                            // fixed entry.
                            if (columnState[3] == 1)
                                achievementFlags[73] = 1;
                            else if (columnState[3] == 2)
                                achievementFlags[56] = 1;
                            if (columnState[2] == 1)
                                achievementFlags[66] = 1;
                            else if (columnState[2] == 2)
                                achievementFlags[52] = 1;

                            if (columnState[2] + columnState[3] == 3)
                                achievementFlags[16] = 1;
                            else if (columnState[2] + columnState[3] == 4)
                                achievementFlags[4] = 1;
                            achievementsEnabled = true;
                            updateCellFlags(cellValues, cellTypes);
                            sortCells(cellValues, cellTypes, 10);
                            // Setting every slot below 23 to 21 places it outside the ranges the
                            // hand cursor accepts (10 or less, or 30 and above).
                            for (int m = 1; m < cellValues.length; m++) {
                                if (cellTypes[m] < 23)
                                    cellTypes[m] = 21;
                            }
                        } else if (choiceIndex == 3) {
                            choiceMenuOpen = false;
                            canHu = false;
                            canKong = false;
                            canPong = false;
                            canChow = false;
                            choiceIndex = 5;
                            claimFlag = false;
                            mode = 1;
                            mustDiscard = true;
                            nextAction = 3;
                            claimKong();
                        } else if (choiceIndex == 2) {
                            choiceMenuOpen = false;
                            canHu = false;
                            canKong = false;
                            canPong = false;
                            canChow = false;
                            claimFlag = false;
                            choiceIndex = 5;
                            mode = 1;
                            mustDiscard = true;
                            claimPong();
                            sortCells(cellValues, cellTypes, 10);
                            nextAction = 2;
                        } else if (choiceIndex == 1) {
                            choiceMenuOpen = false;
                            canHu = false;
                            canKong = false;
                            canPong = false;
                            canChow = false;
                            claimFlag = false;
                            choiceIndex = 5;
                            mode = 1;
                            // If flashing is still false after claimChow, the chow is
                            // scheduled at once; otherwise the player picks a level first and the
                            // flashing branch above confirms it.
                            claimChow();

                            if (!flashing) {
                                nextAction = 1;
                                mustDiscard = true;
                                sortCells(cellValues, cellTypes, 10);
                                comboPicsNum[0] = 0;
                                comboPicsNum[1] = 0;
                                comboPicsNum[2] = 0;
                            }
                        }
                    }
                }
            }

            // Move through the claim menu, skipping options that are not available.
            if (choiceMenuOpen) {
                if (n == keyLeft) {
                    // Left from 1 wraps to 5; otherwise the chained tests run in descending order,
                    // so one press can skip several unavailable options. For example, from 5 with
                    // option 4 and kong unavailable but pong available, the steps are 5, 4, 3, 2.
                    if (choiceIndex == 1) {
                        choiceIndex = 5;
                    } else {
                        choiceIndex--;
                        if (choiceIndex == 4 && !canHu) choiceIndex--;
                        if (choiceIndex == 3 && !canKong) choiceIndex--;
                        if (choiceIndex == 2 && !canPong) choiceIndex--;
                        if (choiceIndex == 1 && !canChow) choiceIndex = 5;
                    }
                } else if (n == keyRight) {
                    // Right from 5 wraps to 1 and then skips upward past unavailable options; from
                    // 4 it always lands on 5.
                    if (choiceIndex == 5) {
                        choiceIndex = 1;
                        if (choiceIndex == 1 && !canChow) choiceIndex++;
                        if (choiceIndex == 2 && !canPong) choiceIndex++;
                        if (choiceIndex == 3 && !canKong) choiceIndex++;
                        if (choiceIndex == 4 && !canHu) choiceIndex++;
                    } else {
                        choiceIndex++;
                        if (choiceIndex == 1 && !canChow) choiceIndex++;
                        if (choiceIndex == 2 && !canPong) choiceIndex++;
                        if (choiceIndex == 3 && !canKong) choiceIndex++;
                        if (choiceIndex == 4 && !canHu) choiceIndex++;
                    }
                }
            }

            // Move the cursor over the hand.
            if (mustDiscard && nextAction == -1 && roundState != 10 &&
                    roundState != 101 && roundState != 77 &&
                    !paused && !ended) {
                if (n == keyLeft) {
                    // Left stops only on slots with a mark of 10 or less, or 30 and above;
                    // otherwise it jumps to 14, or to 13 when the current slot is empty.
                    if (cursorPos != 1 && (cellTypes[cursorPos - 1] <= 10
                            || cellTypes[cursorPos - 1] >= 30)) {
                        --cursorPos;
                    } else if (cellValues[cursorPos] == -1) {
                        cursorPos = 13;
                    } else {
                        cursorPos = 14;
                    }
                } else if (n == keyRight) {
                    // Right advances while the next slot holds a tile; at the end it wraps to the
                    // first slot whose mark is outside 11 to 29.
                    if (cursorPos != 14 && cellValues[cursorPos + 1] != -1) {
                        ++cursorPos;
                    } else {
                        int m;

                        for (m = 1; cellTypes[m] < 30 &&
                                cellTypes[m] > 10 &&
                                m < cellTypes.length; m++);

                        cursorPos = m;
                    }
                }
            }

            // Choose among the offered combinations.
            if (flashing) {
                if (n == keyLeft) {
                    // Left from 1 goes to 3 when comboPicsNum[2] is 1, else to 2. From 2 it goes
                    // to 1 when comboPicsNum[0] is 1, else to 3. From 3 it goes to 2 when
                    // comboPicsNum[1] is 1, else to 1.
                    if (level == 1) {
                        if (comboPicsNum[2] == 1) level = 3;
                        else level = 2;
                    } else if (level == 2) {
                        if (comboPicsNum[0] == 1) level--;
                        else level = 3;
                    } else if (comboPicsNum[1] == 1) {
                        level--;
                    } else {
                        level = 1;
                    }
                } else if (n == keyRight) {
                    // Right mirrors left: from 3 it goes to 1 or 2, from 2 to 3 or 1, and from 1
                    // to 2 when comboPicsNum[1] is 1, else to 3.
                    if (level == 3) {
                        if (comboPicsNum[0] == 1) level = 1;
                        else level = 2;
                    } else if (level == 2) {
                        if (comboPicsNum[2] == 1) level = 3;
                        else level = 1;
                    } else if (comboPicsNum[1] == 1) {
                        level++;
                    } else {
                        level = 3;
                    }
                }
            }
        }
        // Pausing needs roundState of at least 2 and not 4, and no end, busy state, selectedIndex 1
        // or existing pause.
        if (n == keyStart && !(roundState == -2) && roundState >= 2) {
            if (roundState != 4 && !ended && !busyNow && selectedIndex != 1 && !paused) {
                paused = true;
            }
        }
    }

/*
 * Checks a hand of integer tile codes against many fixed patterns and records which ones it meets.
 * In every check the tens digit of a code picks one of three numbered bands (1–9, 11–19, 21–29),
 * and codes above 30 form a separate group tested as 31–34 and 35–37. Most checks start at index 1
 * of the arrays, so slot 0 takes no part. Many checks first call countAllColors or countColors and
 * then read tileCounts; several remove a matched group from that tally and pass the remainder to
 * canFormSets. A match sets an entry in achievementFlags and usually calls unlockAchievement,
 * which marks MainCanvas.cardData once per index. checkWinningHand runs a fixed series of these
 * tests in order and returns 1 or 0.
 */

    private int state;

    private boolean pending = false;

    private int[][] iconMid = {
            { 76, 1, 39, 47, 100, 0 }
    };

    private boolean dirty4;

    /**
     * Returns true when any code, index 0 included, has exactly four copies, and sets flag 63
     * without unlocking a card. The scan stops at the first such code.
     */
    private boolean checkTileHog(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        for (int i = 0; i < tileCounts.length; i++) {
            if (tileCounts[i] == 4) {
                achievementFlags[63] = 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Passes only if every suits entry, index 0 included, is at most 10; an empty array passes.
     * Flag 61 is set only when flag 79 is not already 1, but achievement 19 is unlocked on every
     * pass.
     */
    private boolean checkConcealedHand(int[] tiles, int[] suits) {
        for (int i = 0; i < suits.length; i++) {
            if (suits[i] > 10) return false;
        }
        if (achievementFlags[79] != 1) {
            achievementFlags[61] = 1;
        }
        unlockAchievement(19);
        return true;
    }

    /**
     * True only when code 31 appears exactly three times; four copies fail this test.
     */
    private boolean checkHonorPung(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        if (tileCounts[31] == 3) {
            achievementFlags[60] = 1;
            unlockAchievement(20);
            return true;
        }
        return false;
    }

    /**
     * True when at least one of codes 35, 36 or 37 has exactly three copies. Sets flag 58 without
     * unlocking a card.
     */
    private boolean checkDragonPung(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        if (tileCounts[35] != 3 && tileCounts[36] != 3 && tileCounts[37] != 3) return false;
        achievementFlags[58] = 1;
        return true;
    }

    /**
     * Rejects the hand if any suits entry equals 21, 22 or 24. Other values, 23 included, pass,
     * and index 0 is checked too.
     */
    private boolean checkNoSpecialGroup(int[] tiles, int[] suits) {
        for (int i = 0; i < suits.length; i++) {
            if (suits[i] == 21 || suits[i] == 22 || suits[i] == 24) return false;
        }
        achievementFlags[55] = 1;
        unlockAchievement(21);
        return true;
    }

    /**
     * Starts at index 1, so suits[0] takes no part; every later entry must be 20 or more.
     */
    private boolean checkAllMelded(int[] tiles, int[] suits) {
        for (int i = 1; i < suits.length; i++) {
            if (suits[i] < 20) return false;
        }
        achievementFlags[51] = 1;
        unlockAchievement(22);
        return true;
    }

    /**
     * Picks a band by sampling slots 1, 4, 7, 10 and 13 in turn, moving to the next slot only
     * while the sampled code is above 30. It then requires every tile from index 1 to sit in that
     * band or at 30 and above. Example: tiles[1]=33 and tiles[4]=15 select the second band, so a 7
     * or a 24 anywhere fails, while 12 and 35 are allowed. Reaching slot 13 needs at least 14
     * entries.
     */
    private boolean checkRankBands(int[] tiles, int[] suits) {

        // First band: codes 11 to 29 are rejected, which leaves codes up to 10 and from 30 up.
        if (tiles[1] < 10) {
            for (int i = 1; i < tiles.length; i++) {
                if (tiles[i] > 10 && tiles[i] < 30) return false;
            }
        } else if (tiles[1] > 10 && tiles[1] < 20) {
            for (int i = 1; i < tiles.length; i++) {
                if (tiles[i] < 10 || (tiles[i] > 20 && tiles[i] < 30)) return false;
            }
        } else if (tiles[1] > 20 && tiles[1] < 30) {
            for (int i = 1; i < tiles.length; i++) {
                if (tiles[i] < 20) return false;
            }
        } else if (tiles[1] > 30) {
            if (tiles[4] < 10) {
                for (int i = 1; i < tiles.length; i++) {
                    if (tiles[i] > 10 && tiles[i] < 30) return false;
                }
            } else if (tiles[4] > 10 && tiles[4] < 20) {
                for (int i = 1; i < tiles.length; i++) {
                    if (tiles[i] < 10 || (tiles[i] > 20 && tiles[i] < 30)) return false;
                }
            } else if (tiles[4] > 20 && tiles[4] < 30) {
                for (int i = 1; i < tiles.length; i++) {
                    if (tiles[i] < 20) return false;
                }
            } else if (tiles[4] > 30) {
                if (tiles[7] < 10) {
                    for (int i = 1; i < tiles.length; i++) {
                        if (tiles[i] > 10 && tiles[i] < 30) return false;
                    }
                } else if (tiles[7] > 10 && tiles[7] < 20) {
                    for (int i = 1; i < tiles.length; i++) {
                        if (tiles[i] < 10 || (tiles[i] > 20 && tiles[i] < 30)) return false;
                    }
                } else if (tiles[7] > 20 && tiles[7] < 30) {
                    for (int i = 1; i < tiles.length; i++) {
                        if (tiles[i] < 20) return false;
                    }
                } else if (tiles[7] > 30) {
                    if (tiles[10] < 10) {
                        for (int i = 1; i < tiles.length; i++) {
                            if (tiles[i] > 10 && tiles[i] < 30) return false;
                        }
                    } else if (tiles[10] > 10 && tiles[10] < 20) {
                        for (int i = 1; i < tiles.length; i++) {
                            if (tiles[i] < 10 || (tiles[i] > 20 && tiles[i] < 30)) return false;
                        }
                    } else if (tiles[10] > 20 && tiles[10] < 30) {
                        for (int i = 1; i < tiles.length; i++) {
                            if (tiles[i] < 20) return false;
                        }
                    } else if (tiles[10] > 30) {
                        if (tiles[13] < 10) {
                            for (int i = 1; i < tiles.length; i++) {
                                if (tiles[i] > 10 && tiles[i] < 30) return false;
                            }
                        } else if (tiles[13] > 10 && tiles[13] < 20) {
                            for (int i = 1; i < tiles.length; i++) {
                                if (tiles[i] < 10 || (tiles[i] > 20 && tiles[i] < 30)) return false;
                            }
                        } else if (tiles[13] > 20 && tiles[13] < 30) {
                            for (int i = 1; i < tiles.length; i++) {
                                if (tiles[i] < 20) return false;
                            }
                        } else if (tiles[13] > 30) {
                            // All five sampled slots are above 30, and this check does not accept
                            // that.
                            return false;
                        }
                    }
                }
            }
        }
        // Reached only when no band loop rejected a tile.
        achievementFlags[48] = 1;
        unlockAchievement(23);
        return true;
    }

    /**
     * Requires no copies of codes 0 to 9 and none of the eleven listed codes from 11 to 36. Codes
     * outside these, such as 12, 24 or 37, may appear freely.
     */
    private boolean checkNoFirstSuit(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        for (int i = 0; i < 10; i++) {
            if (tileCounts[i] > 0) return false;
        }
        if (tileCounts[11] > 0 || tileCounts[13] > 0 || tileCounts[17] > 0 || tileCounts[26] > 0 || tileCounts[27] > 0 || tileCounts[31] > 0 || tileCounts[32] > 0 || tileCounts[33] > 0 || tileCounts[34] > 0 || tileCounts[35] > 0 || tileCounts[36] > 0) return false;
        achievementFlags[39] = 1;
        unlockAchievement(24);
        return true;
    }

    /**
     * Adds up two kinds of group and succeeds only when the total is exactly 2; three or more
     * fail.
     */
    private boolean checkTwoDragonPungs(int[] tiles, int[] suits) {
        int i = 0;
        // Each slot holding a code of 35 or more with a suits value above 22 counts once. The
        // index then jumps two extra places so the next two slots of that group are not counted
        // again.
        for (int i1 = 1; i1 < tiles.length; i1++) {
            if (tiles[i1] >= 35 && suits[i1] > 22) {
                i1 += 2;
                i++;
            }
        }
        // Adds one for each of codes 35, 36 and 37 whose tally from countColors is exactly 3.
        countColors(tiles, suits);
        if (tileCounts[35] == 3) i++;
        if (tileCounts[36] == 3) i++;
        if (tileCounts[37] == 3) i++;
        if (i == 2) {
            achievementFlags[53] = 1;
            return true;
        }
        return false;
    }

    /**
     * Every tile from index 1 must have a last digit of 0 to 3 and a code no higher than 30.
     * Example: 13 and 21 pass, 14 fails on its digit and 31 fails on its size.
     */
    private boolean checkLowNumbers(int[] tiles, int[] suits) {
        for (int i = 1; i < tiles.length; i ++) {
            if (tiles[i] % 10 > 3 || tiles[i] > 30) return false;
        }
        achievementFlags[26] = 1;
        unlockAchievement(25);
        return true;
    }

    /**
     * The last digit must lie from 4 to 6; for instance 16 passes while 17 and 23 fail.
     */
    private boolean checkMiddleNumbers(int[] tiles, int[] suits) {
        for (int i = 1; i < tiles.length; i ++) {
            if (tiles[i] % 10 <= 3 || tiles[i] % 10 >= 7 || tiles[i] > 30) return false;
        }
        achievementFlags[25] = 1;
        unlockAchievement(17);
        return true;
    }

    /**
     * The last digit must be 7, 8 or 9, so a digit of 0, as in 20, fails.
     */
    private boolean checkHighNumbers(int[] tiles, int[] suits) {
        for (int i = 1; i < tiles.length; i ++) {
            if (tiles[i] % 10 < 7 || tiles[i] > 30) return false;
        }
        achievementFlags[24] = 1;
        unlockAchievement(26);
        return true;
    }

    /**
     * Same as checkLowNumbers but a last digit of 4 is also allowed, so 24 passes and 25 fails.
     */
    private boolean checkNumbersUpToFour(int[] tiles, int[] suits) {
        for (int i = 1; i < tiles.length; i ++) {
            if (tiles[i] % 10 > 4 || tiles[i] > 30) return false;
        }
        achievementFlags[36] = 1;
        unlockAchievement(27);
        return true;
    }

    /**
     * Counts codes from 1 upward that have exactly three copies; a code with four copies does not
     * count.
     */
    private boolean checkFourPungs(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        int i = 0;
        for (int i1 = 1; i1 < tileCounts.length; i1++) {
            if (tileCounts[i1] == 3) i++;
        }
        // Besides needing exactly four such codes, the code in slot 14 must be one of them, so
        // tiles needs at least 15 entries. Example: threes of 3, 12, 27 and 33 with tiles[14]=12
        // pass, but tiles[14]=5 fails.
        if (i == 4 && tileCounts[tiles[14]] == 3) {
            achievementFlags[47] = 1;
            unlockAchievement(28);
            return true;
        }
        return false;
    }

    /**
     * Looks for one digit held exactly three times in each band, tested as codes i, i+10 and i+20.
     * For example, i=5 needs three each of 5, 15 and 25. Digits run from 1 to 9 and the first
     * match wins.
     */
    private boolean checkTripleSuitPung(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        for (int i = 1; i < 10; i++) {
            if (tileCounts[i] == 3 && tileCounts[i + 10] == 3 &&
                    tileCounts[i + 20] == 3) {
                achievementFlags[31] = 1;
                unlockAchievement(29);
                return true;
            }
        }
        return false;
    }

    /**
     * Every tile from index 1 must be 30 or above. Sets flag 10 and returns true without unlocking
     * a card.
     */
    private boolean checkAllHonors(int[] tiles, int[] suits) {
        for (int i = 1; i < tiles.length; i ++) {
            if (tiles[i] < 30) return false;
        }
        achievementFlags[10] = 1;
        return true;
    }

    /**
     * Counts even codes from 0 to 28 that have at least two copies; odd codes are never counted,
     * and the total must be exactly 5. Example: pairs of 2, 4, 12, 16 and 28 give 5. Adding a pair
     * of 3 keeps it at 5, but adding a pair of 6 makes 6 and fails.
     */
    private boolean checkAllEvenPungs(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        int i = 0;
        for (int i1 = 0; i1 < 30; i1++) {
            if (tileCounts[i1] >= 2 && i1 % 2 == 0) i++;
        }
        if (i == 5) {
            achievementFlags[20] = 1;
            unlockAchievement(30);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exactly three of codes 31 to 34 must have three copies each. If all four do, the check
     * fails.
     */
    private boolean checkThreeWindPungs(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        int i = 0;
        if (tileCounts[31] == 3) i++;
        if (tileCounts[32] == 3) i++;
        if (tileCounts[33] == 3) i++;
        if (tileCounts[34] == 3) i++;
        if (i == 3) {
            achievementFlags[37] = 1;
            unlockAchievement(31);
            return true;
        } else {
            return false;
        }
    }

    /**
     * For start digits 1 to 7, needs the run d, d+1, d+2 in all three bands. The first such set of
     * nine is removed from tileCounts, and the rest goes to canFormSets.
     */
    private boolean checkTripleChow(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        for (int i = 1; i < 8; i++) {
            if (tileCounts[i] >= 1 && tileCounts[i + 1] >= 1 && tileCounts[i + 2] >= 1 &&
                    tileCounts[i + 10] >= 1 && tileCounts[i + 11] >= 1 && tileCounts[i + 12] >= 1 &&
                    tileCounts[i + 20] >= 1 && tileCounts[i + 21] >= 1 && tileCounts[i + 22] >= 1) {
                tileCounts[i]--;
                tileCounts[i + 1]--;
                tileCounts[i + 2]--;
                tileCounts[i + 10]--;
                tileCounts[i + 11]--;
                tileCounts[i + 12]--;
                tileCounts[i + 20]--;
                tileCounts[i + 21]--;
                tileCounts[i + 22]--;
                countsStale = false;
                // Only flag 40 depends on the remainder. Achievement 32 is unlocked and true
                // returned whenever the nine tiles were found.
                if (canFormSets(tileCounts)) {
                    achievementFlags[40] = 1;
                }
                unlockAchievement(32);
                return true;
            }
        }
        return false;
    }

    /**
     * Each of six tests picks one code per band whose digits step by one, each held exactly three
     * times. For example, i=2 with offsets 11 and 22 tests 2, 13 and 24, and offsets 9 and 21 test
     * 2, 11 and 23. The three triples are removed, canFormSets judges the rest, and the first test
     * that passes ends the search.
     */
    private boolean checkMixedShiftedPungs(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        for (int i = 1; i < 10; i++) {
            if (i <= 7) {
                if (tileCounts[i] == 3 && tileCounts[i + 11] == 3 && tileCounts[i + 22] == 3) {
                    tileCounts[i] -= 3;
                    tileCounts[i + 11] -= 3;
                    tileCounts[i + 22] -= 3;
                    countsStale = false;
                    if (canFormSets(tileCounts)) {
                        achievementFlags[41] = 1;
                        unlockAchievement(33);
                        return true;
                    }
                }
            }
            if (i <= 7) {
                if (tileCounts[i] == 3 && tileCounts[i + 21] == 3 && tileCounts[i + 12] == 3) {
                    tileCounts[i] -= 3;
                    tileCounts[i + 21] -= 3;
                    tileCounts[i + 12] -= 3;
                    countsStale = false;
                    if (canFormSets(tileCounts)) {
                        achievementFlags[41] = 1;
                        unlockAchievement(33);
                        return true;
                    }
                }
            }
            // Offsets 9 and 21 here, and 11 and 19 below, use a digit one lower than i, so i
            // starts at 2 to keep that digit at 1 or above.
            if (i >= 2 && i <= 8) {
                if (tileCounts[i] == 3 && tileCounts[i + 9] == 3 && tileCounts[i + 21] == 3) {
                    tileCounts[i] -= 3;
                    tileCounts[i + 9] -= 3;
                    tileCounts[i + 21] -= 3;
                    countsStale = false;
                    if (canFormSets(tileCounts)) {
                        achievementFlags[41] = 1;
                        unlockAchievement(33);
                        return true;
                    }
                }
            }
            if (i >= 2 && i <= 8) {
                if (tileCounts[i] == 3 && tileCounts[i + 11] == 3 && tileCounts[i + 19] == 3) {
                    tileCounts[i] -= 3;
                    tileCounts[i + 19] -= 3;
                    tileCounts[i + 11] -= 3;
                    countsStale = false;
                    if (canFormSets(tileCounts)) {
                        achievementFlags[41] = 1;
                        unlockAchievement(33);
                        return true;
                    }
                }
            }
            // Offsets 9 and 18, and 8 and 19 below, use digits one and two lower than i, so i
            // starts at 3.
            if (i >= 3) {
                if (tileCounts[i] == 3 && tileCounts[i + 9] == 3 && tileCounts[i + 18] == 3) {
                    tileCounts[i] -= 3;
                    tileCounts[i + 9] -= 3;
                    tileCounts[i + 18] -= 3;
                    countsStale = false;
                    if (canFormSets(tileCounts)) {
                        achievementFlags[41] = 1;
                        unlockAchievement(33);
                        return true;
                    }
                }
            }
            if (i >= 3) {
                if (tileCounts[i] == 3 && tileCounts[i + 8] == 3 && tileCounts[i + 19] == 3) {
                    tileCounts[i] -= 3;
                    tileCounts[i + 8] -= 3;
                    tileCounts[i + 19] -= 3;
                    countsStale = false;
                    if (canFormSets(tileCounts)) {
                        achievementFlags[41] = 1;
                        unlockAchievement(33);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finds the lowest code below 30 with exactly three copies whose next two codes hold three each
     * as well, for example 4, 5 and 6. Those nine tiles are then removed, and
     * canFormSets judges what remains.
     */
    private boolean checkOnePungThenSplit(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        int i = 0;
        for (i = 0; i < 30; i++) {
            if (tileCounts[i] == 3 && tileCounts[i + 1] == 3 && tileCounts[i + 2] == 3) break;
        }
        if (i > 30) return false;
        if (tileCounts[i] == 3 && tileCounts[i + 1] == 3 && tileCounts[i + 2] == 3) {
            for (int i1 = 1; i1 < tiles.length; i1++) {
                if (tiles[i1] == i && suits[i1] >= 22) return false;
                else if (tiles[i1] == i + 1 && suits[i1] >= 22) return false;
                else if (tiles[i1] == i + 2 && suits[i1] >= 22) return false;
            }
            tileCounts[i] -= 3;
            tileCounts[i + 1] -= 3;
            tileCounts[i + 2] -= 3;
            countsStale = false;
            if (canFormSets(tileCounts)) {
                // Flag 22 is set to -1 at the same moment flag 23 is set.
                achievementFlags[23] = 1;
                achievementFlags[22] = -1;
                unlockAchievement(34);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Matches three fixed layouts with exact counts. Two bands each hold digits 1, 2, 3, 7, 8 and
     * 9 once, and the remaining band holds exactly two of its 5. Any extra copy of a listed code
     * breaks the match.
     */
    private boolean checkSpecialPattern(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        if ((tileCounts[11] == 1 && tileCounts[12] == 1 && tileCounts[13] == 1 &&
                tileCounts[17] == 1 && tileCounts[18] == 1 && tileCounts[19] == 1 &&
                tileCounts[5] == 2 && tileCounts[21] == 1 && tileCounts[22] == 1 &&
                tileCounts[23] == 1 && tileCounts[27] == 1 && tileCounts[28] == 1 &&
                tileCounts[29] == 1) ||
            (tileCounts[1] == 1 && tileCounts[2] == 1 && tileCounts[3] == 1 &&
                tileCounts[7] == 1 && tileCounts[8] == 1 && tileCounts[9] == 1 &&
                        tileCounts[15] == 2 && tileCounts[21] == 1 && tileCounts[22] == 1 &&
                        tileCounts[23] == 1 && tileCounts[27] == 1 && tileCounts[28] == 1 &&
                        tileCounts[29] == 1) ||
            (tileCounts[11] == 1 && tileCounts[12] == 1 && tileCounts[13] == 1 &&
                tileCounts[17] == 1 && tileCounts[18] == 1 && tileCounts[19] == 1 &&
                tileCounts[25] == 2 && tileCounts[1] == 1 && tileCounts[2] == 1 &&
                        tileCounts[3] == 1 && tileCounts[7] == 1 && tileCounts[8] == 1 &&
                        tileCounts[9] == 1)
        ) {
            achievementFlags[28] = 1;
            unlockAchievement(37);
            return true;
        }
        return false;
    }

    /**
     * Needs at least six tiles among codes 5, 15 and 25, such as two of each, and then a tally
     * that canFormSets accepts. Nothing is removed before that test.
     */
    private boolean checkSumOfFives(int[] tiles, int[] suits) {
        countsStale = false;
        countAllColors(tiles, suits);
        if (tileCounts[5] + tileCounts[15] + tileCounts[25] >= 6) {
            countsStale = false;
            if (canFormSets(tileCounts)) {
                achievementFlags[30] = 1;
                unlockAchievement(35);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Six alternatives each take the runs 1-2-3, 4-5-6 and 7-8-9 from three different bands, one
     * run per band. The first alternative present is removed, one copy per code.
     */
    private boolean checkMixedStraight(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        if (tileCounts[1] >= 1 && tileCounts[2] >= 1 && tileCounts[3] >= 1 &&
                tileCounts[14] >= 1 && tileCounts[15] >= 1 && tileCounts[16] >= 1 &&
                tileCounts[27] >= 1 && tileCounts[28] >= 1 && tileCounts[29] >= 1) {
            tileCounts[1]--;
            tileCounts[2]--;
            tileCounts[3]--;
            tileCounts[14]--;
            tileCounts[15]--;
            tileCounts[16]--;
            tileCounts[27]--;
            tileCounts[28]--;
            tileCounts[29]--;
        } else if (tileCounts[1] >= 1 && tileCounts[2] >= 1 && tileCounts[3] >= 1 &&
                tileCounts[24] >= 1 && tileCounts[25] >= 1 && tileCounts[26] >= 1 &&
                tileCounts[17] >= 1 && tileCounts[18] >= 1 && tileCounts[19] >= 1) {
            tileCounts[1]--;
            tileCounts[2]--;
            tileCounts[3]--;
            tileCounts[24]--;
            tileCounts[25]--;
            tileCounts[26]--;
            tileCounts[17]--;
            tileCounts[18]--;
            tileCounts[19]--;
        } else if (tileCounts[11] >= 1 && tileCounts[12] >= 1 && tileCounts[13] >= 1 &&
                tileCounts[4] >= 1 && tileCounts[5] >= 1 && tileCounts[6] >= 1 &&
                tileCounts[27] >= 1 && tileCounts[28] >= 1 && tileCounts[29] >= 1) {
            tileCounts[11]--;
            tileCounts[12]--;
            tileCounts[13]--;
            tileCounts[4]--;
            tileCounts[5]--;
            tileCounts[6]--;
            tileCounts[27]--;
            tileCounts[28]--;
            tileCounts[29]--;
        } else if (tileCounts[11] >= 1 && tileCounts[12] >= 1 && tileCounts[13] >= 1 &&
                tileCounts[24] >= 1 && tileCounts[25] >= 1 && tileCounts[26] >= 1 &&
                tileCounts[7] >= 1 && tileCounts[8] >= 1 && tileCounts[9] >= 1) {
            tileCounts[11]--;
            tileCounts[12]--;
            tileCounts[13]--;
            tileCounts[24]--;
            tileCounts[25]--;
            tileCounts[26]--;
            tileCounts[7]--;
            tileCounts[8]--;
            tileCounts[9]--;
        } else if (tileCounts[21] >= 1 && tileCounts[22] >= 1 && tileCounts[23] >= 1 &&
                tileCounts[4] >= 1 && tileCounts[5] >= 1 && tileCounts[6] >= 1 &&
                tileCounts[17] >= 1 && tileCounts[18] >= 1 && tileCounts[19] >= 1) {
            tileCounts[21]--;
            tileCounts[22]--;
            tileCounts[23]--;
            tileCounts[4]--;
            tileCounts[5]--;
            tileCounts[6]--;
            tileCounts[17]--;
            tileCounts[18]--;
            tileCounts[19]--;
        }else if (tileCounts[21] >= 1 && tileCounts[22] >= 1 && tileCounts[23] >= 1 &&
                tileCounts[14] >= 1 && tileCounts[15] >= 1 && tileCounts[16] >= 1 &&
                tileCounts[7] >= 1 && tileCounts[8] >= 1 && tileCounts[9] >= 1) {
            tileCounts[21]--;
            tileCounts[22]--;
            tileCounts[23]--;
            tileCounts[14]--;
            tileCounts[15]--;
            tileCounts[16]--;
            tileCounts[7]--;
            tileCounts[8]--;
            tileCounts[9]--;
        }
        else {
            // No arrangement was found, so canFormSets is never reached.
            return false;
        }
        // Flag 38 is set only if what remains after the nine tiles also forms sets.
        countsStale = false;
        if (canFormSets(tileCounts)) {
            achievementFlags[38] = 1;
            return true;
        }
        return false;
    }

    /**
     * Works like checkMixedStraight but with spaced runs: one band gives digits 1, 4, 7, another
     * gives 2, 5, 8 and the third gives 3, 6, 9. Counting here uses countColors rather than
     * countAllColors.
     */
    private boolean checkKnittedStraight(int[] tiles, int[] suits) {
        countsStale = false;
        countColors(tiles, suits);
        if (tileCounts[1] >= 1 && tileCounts[12] >= 1 && tileCounts[23] >= 1 &&
                tileCounts[4] >= 1 && tileCounts[15] >= 1 && tileCounts[26] >= 1 &&
                    tileCounts[7] >= 1 && tileCounts[18] >= 1 && tileCounts[29] >= 1) {
                tileCounts[1]--;
                tileCounts[4]--;
                tileCounts[7]--;
                tileCounts[12]--;
                tileCounts[15]--;
                tileCounts[18]--;
                tileCounts[23]--;
                tileCounts[26]--;
                tileCounts[29]--;
            }
            else if (tileCounts[1] >= 1 && tileCounts[22] >= 1 && tileCounts[13] >= 1 &&
                tileCounts[4] >= 1 && tileCounts[25] >= 1 && tileCounts[16] >= 1 &&
                    tileCounts[7] >= 1 && tileCounts[28] >= 1 && tileCounts[19] >= 1) {
                tileCounts[1]--;
                tileCounts[4]--;
                tileCounts[7]--;
                tileCounts[22]--;
                tileCounts[25]--;
                tileCounts[28]--;
                tileCounts[13]--;
                tileCounts[16]--;
                tileCounts[19]--;
            }
            else if (tileCounts[11] >= 1 && tileCounts[2] >= 1 && tileCounts[23] >= 1 &&
                tileCounts[14] >= 1 && tileCounts[5] >= 1 && tileCounts[26] >= 1 &&
                tileCounts[17] >= 1 && tileCounts[8] >= 1&& tileCounts[29] >= 1) {
                tileCounts[11]--;
                tileCounts[14]--;
                tileCounts[17]--;
                tileCounts[2]--;
                tileCounts[5]--;
                tileCounts[8]--;
                tileCounts[23]--;
                tileCounts[26]--;
                tileCounts[29]--;
            }
            else if (tileCounts[11] >= 1 && tileCounts[22] >= 1 && tileCounts[3] >= 1 &&
                tileCounts[14] >= 1 && tileCounts[25] >= 1 && tileCounts[6] >= 1 &&
                    tileCounts[17] >= 1 && tileCounts[28] >= 1 && tileCounts[9] >= 1) {
                tileCounts[11]--;
                tileCounts[14]--;
                tileCounts[17]--;
                tileCounts[22]--;
                tileCounts[25]--;
                tileCounts[28]--;
                tileCounts[3]--;
                tileCounts[6]--;
                tileCounts[9]--;
            }
            else if (tileCounts[21] >= 1 && tileCounts[12] >= 1 && tileCounts[3] >= 1 &&
                tileCounts[24] >= 1 && tileCounts[15] >= 1 && tileCounts[6] >= 1 &&
                    tileCounts[27] >= 1 && tileCounts[18] >= 1 && tileCounts[9] >= 1) {
                tileCounts[21]--;
                tileCounts[24]--;
                tileCounts[27]--;
                tileCounts[12]--;
                tileCounts[15]--;
                tileCounts[18]--;
                tileCounts[3]--;
                tileCounts[6]--;
                tileCounts[9]--;
            }
            else if (tileCounts[21] >= 1 && tileCounts[2] >= 1 && tileCounts[13] >= 1 &&
                tileCounts[24] >= 1 && tileCounts[5] >= 1 && tileCounts[16] >= 1 &&
                    tileCounts[27] >= 1 && tileCounts[8] >= 1 && tileCounts[19] >= 1) {
                tileCounts[21]--;
                tileCounts[24]--;
                tileCounts[27]--;
                tileCounts[2]--;
                tileCounts[5]--;
                tileCounts[8]--;
                tileCounts[13]--;
                tileCounts[16]--;
                tileCounts[19]--;
            }
            else {
                return false;
            }
        // With the nine tiles gone, exactly five tiles left among codes 31 to 37 take this branch
        // without calling canFormSets. Example: three of 33 and two of 36 total 5.
        if (tileCounts[31] + tileCounts[32] + tileCounts[33] +
                tileCounts[34] + tileCounts[35] + tileCounts[36] + tileCounts[37] == 5) {
            achievementFlags[33] = 1;
            unlockAchievement(2);
            return true;
        } else {
            // Otherwise the remainder must form sets, and flag 34 is then set without a card.
            countsStale = false;
            if (canFormSets(tileCounts)) {
                achievementFlags[34] = 1;
                return true;
            }
            return false;
        }
    }

    /**
     * Each of the three numbered bands, the 31–34 group and the 35–37 group must hold at least one
     * tile. The whole unreduced tally then goes to canFormSets.
     */
    private boolean checkAllSuitsPresent(int[] tiles, int[] suits) {
        countsStale = false;
        countAllColors(tiles, suits);
        if (tileCounts[1] + tileCounts[2] + tileCounts[3] + tileCounts[4] +
                tileCounts[5] + tileCounts[6] + tileCounts[7] + tileCounts[8] +
                tileCounts[9] > 0 && tileCounts[11] + tileCounts[12] +
                tileCounts[13] + tileCounts[14] + tileCounts[15] + tileCounts[16] +
                tileCounts[17] + tileCounts[18] + tileCounts[19] > 0 &&
                tileCounts[21] + tileCounts[22] + tileCounts[23] + tileCounts[24] +
                tileCounts[25] + tileCounts[26] + tileCounts[27] + tileCounts[28] +
                tileCounts[29] > 0 &&
                tileCounts[31] + tileCounts[32] + tileCounts[33] +
                tileCounts[34] > 0 && tileCounts[35] + tileCounts[36] +
                tileCounts[37] > 0
        ) {
            countsStale = false;
            if (canFormSets(tileCounts)) {
                achievementFlags[50] = 1;
                unlockAchievement(36);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns 1 at the first test that accepts the hand, else 0. Once an earlier test matches,
     * later tests never run, so reordering them changes which flags get set.
     */
    private int checkWinningHand(int[] tiles, int[] suits) {
        if (isThirteenOrphans(tiles)) return 1;
        if (checkPatternOne(tiles, suits)) return 1;
        if (checkKnittedStraight(tiles, suits)) {
            // checkKnittedStraight sets flag 33 or 34 on a match; both are reset here so neither
            // stays set after the hand is accepted.
            achievementFlags[33] = 0;
            achievementFlags[34] = 0;
            return 1;
        }
        if (hasSevenShiftedPairs(tiles, suits)) return 1;
        if (allPairsMatch(tiles, suits)) return 1;
        // As a last resort, recounts with countColors, since checkKnittedStraight may have left
        // tileCounts reduced, and asks canFormSets about the whole hand.
        this.countsStale = false;
        countColors(tiles, suits);
        if (canFormSets(tileCounts)) return 1;
        return 0;
    }

    // Marks the achievement as earned the first time it is reached and shows its card.
    private void unlockAchievement(int index) {
        // With achievements disabled, nothing is recorded, counted or shown.
        if (achievementsEnabled) {
            int[] saveDataEntry = MainCanvas.cardData[index];
            // A value of 0 in slot 0 means the entry is not yet earned, so repeat calls for the
            // same index do nothing.
            if (saveDataEntry[0] == 0) {
                saveDataEntry[0] = 1;
                MainCanvas.addCard(index);
                buttonCount++;
            }
        }
    }
}
