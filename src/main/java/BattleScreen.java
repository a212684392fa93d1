/*
 * Holds the state of a tile-game battle screen and draws parts of it. The constructor copies the
 * screen size and fixed layout spacing, then calls resetState, which sets mode2 to 2 and hands off
 * to startRound. loadImages fills any null image field and wraps some images in Sprites; the clear
 * methods null chosen fields so that the next loadImages call reloads only those. paint stores its
 * Graphics in a field before paintState runs, and addMessage and drawOutlinedText draw through
 * that field, so they depend on paint having set it first.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen {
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
    private boolean dirty = false;
    private boolean dirty2 = false;
    private boolean redrawPending = false;
    private boolean drawn = false;
    private boolean ended = false;
    private boolean idle = false;
    private boolean active = true;
    /**
     * Static, so the value is shared by every BattleScreen instance rather than reset per screen.
     */
    static int lastKey = -1;
    private Image selectedImage;
    private int cursorPos;
    private boolean highlighted = false;
    static int delayFrames = 5;
    public int[] cursorPos2;
    private int level = 1;
    private int[] handTiles;
    private int[] hostTiles;
    private Image backImage2;
    private Image effectImage;
    private boolean discarding = false;
    public int attempts = 0;
    private int[] tileCounts;
    private int[] pairCounts;
    private int[] meldCounts;
    private int handCount = 0;
    private int discardCount = 0;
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
    private boolean selected = false;
    private boolean soundOn = true;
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
    private int scrollPixels;
    private int scrollTotal;
    private int lineStep;
    private boolean scrollDone;
    private int frame;
    private int frameCount = 8;
    private Image overlayTop;
    Image cursorImage;
    private Image longIcon;
    private int returnDelay;
    private Image doImage;
    private int fadeStep;
    private int phase;
    private int animTick;
    private Image aimImage;
    private int count;
    private int hoverIndex;
    private int elapsed;
    private int bandHeight;
    private boolean foundTriple;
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
    private int cursorX;
    private int cursorY;
    static int barTop = 275;
    static int barStep = 5;
    int extraPoints;
    private Image characterImage;
    static int keyState;
    private int selectedIndex;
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
     * Game.
     */
    public BattleScreen(int cardIndex, int variant, int cursorX, int cursorY) {
        try {
            screenWidth = Game.screenWidth;
            screenHeight = Game.screenHeight;
            this.cardIndex = cardIndex;
            this.cursorX = cursorX;
            this.cursorY = cursorY;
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
        cursorPos2 = new int[2];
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
        // first, for example 5 messages give messageCount 4 and boardTop 1.
        if (messages[slot] == null) {
            messages[slot] = text;
            messageCount++;
            boardTop = messageCount / 4;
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
                if (scrollPixels < 4 * lineHeight) {
                    scrollPixels++;
                } else {
                    scrollTotal += scrollPixels;
                    scrollPixels = 0;
                    boardTop--;
                    scrollDone = false;
                }
            }
        }
        // The clip limits drawing to a four-line window; its width is the sample string's width
        // plus 40 pixels.
        graphics.setClip(82, 62, font.stringWidth("三色三同顺8番") + 40, 4 * lineHeight);
        for (int line = 0; line < flashTimer; line++) {
            if (messages[line] != null) {
                drawOutlinedText(messages[line], 82, 62 + line * lineHeight - scrollTotal - scrollPixels, 0);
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
}
