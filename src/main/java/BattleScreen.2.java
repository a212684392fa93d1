/*
 * Draws one frame of the end-of-round sequence each time drawRoundAnimation is called, using frame
 * as a step counter that runs through the win animation, a short pause, the settlement panel and a
 * teardown. During settlement it sums the fan of every scored pattern in achievementFlags and
 * marks at most fontSize of them for listing. It moves 100 + 10 per fan points between the two
 * entries of cursorPos2 exactly once, then animates the fan and score counters towards their
 * targets. Images are loaded lazily into fields on the first frame that needs them and nulled
 * again in teardown, so the same instance can replay the sequence once frame returns to 0.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 麻将对局界面 —— 和牌动画与结算面板。
 */
public class BattleScreen {
    private int cardIndex;
    /**
     * Two running scores: index 0 is drawn on the player row and index 1 on the character row of
     * the panel. Both are changed in place when the round's points are transferred, and they
     * decide the outcome after teardown.
     */
    public int[] cursorPos2;

    private Image backImage;

    private Image doImage;

    private Image arrowImage;

    private Image gridImage;

    private Image overlayTop;

    private Image handImage;

    private Image selectedImage;

    Image logo;

    private Image dimImage;

    /**
     * System face, plain style, small size in MIDP constants; used for the row spacing and to
     * measure the character name's width.
     */
    private Font font = Font.getFont(0, 0, 8);

    // 结算面板一次最多标记显示的番种数
    private int fontSize = 8;

    public int attempts = 0;

    private int screenWidth;

    private int screenHeight;

    /**
     * Row pitch of the pattern list: the font height plus a 5 px gap.
     */
    private int lineHeight = font.getHeight() + 5;

    private int[][] firstRect = {{0, 1, 36, 47, 26, 0}};

    private int actionBarX;

    private Image cursorImage;

    private Image altImage;

    private Image effect3Image;

    private Image extraImage;

    private int remainingTicks;

    private int selectedIndex = 0;

    /**
     * Sub-step counter of the win animation, set to 1 on frame 9 and advanced together with frame.
     * It picks the sprite cell and the banner ticks, and is zeroed while the panel is shown.
     */
    private int animTick;

    /**
     * When true, each settlement frame marks up to fontSize scored patterns as 2 so that they get
     * a row. It is set true at frames 1 and 3 and again after teardown.
     */
    private boolean active = true;

    private boolean busyNow;

    private boolean ended;

    public boolean paused = false;

    /**
     * Sequence step: 0 to 24 is the animation, 25 the pause, 27 to 69 the panel (entered at 40),
     * and 71 to 89 the settle screen or teardown, after which it returns to 0.
     */
    private int frame = 0;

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
    private int boxH;

    /**
     * Target of the fan counter rowWidth, refreshed from the fan total every panel frame.
     */
    private int cardCount;

    /**
     * Player-row score captured just before the transfer; the counters animate from it.
     */
    private int bestScore;

    /**
     * Amount transferred so far in the animation, rising by 10 per frame during phase 2.
     */
    private int wonCount;

    /**
     * True when the player row is the one gaining, which chooses whether wonCount is added to or
     * subtracted from each displayed score.
     */
    private boolean dirty;

    /**
     * Panel progress: 1 counts the fan up, 2 counts the points, and 3 to 15 holds the final
     * numbers. It is reset to 0 in teardown.
     */
    private int phase;

    /**
     * Character-row score captured just before the transfer.
     */
    private int scrollPixels;

    private int scrollOffset;

    private boolean scrollDone;

    private int scrollTotal;

    private int scrollStep;

    /**
     * Pause counter at frame 25; frame jumps to 40 once it passes 10. The fire animation presets
     * it to 25, so that jump happens on the first paused call.
     */
    private int badge;

    private int displaySeq;

    /**
     * Sized like achievementFlags; every entry is nulled in teardown.
     */
    private String[] messages = new String[80];

    private int linesVisible = -1;

    private int displayTag;

    private Graphics graphics;

    /**
     * Frames the roundResult 5 image has been shown; once it passes 20 the animation ends by
     * forcing frame to 25.
     */
    private int count;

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

    public boolean visible;

    public boolean soundOn = false;

    /**
     * Set when a mode 1 transfer drives cursorPos2[1] below 0; during the panel it makes the logo
     * appear after a delay.
     */
    public boolean selected = false;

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

    private int level = 1;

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
            // win images so this round loads them afresh.
            if (frame == 1) {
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
            if (selected) {
                if (logo == null) {
                    logo = loadImage("shengli");
                }
                // MainCanvas.GameBoard serves as a delay here: the logo is drawn only after it has
                // counted up to 10, one step per frame.
                if (MainCanvas.GameBoard < 10) {
                    MainCanvas.GameBoard++;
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
            drawOutlinedText(UserDB.characterNames[cardIndex], 10, 227, 0);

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

            // Promotes scored patterns to 2 in index order until fontSize entries are counted, and
            // entries already at 2 count too. For example, with 10 scored patterns and fontSize 8
            // the last two stay at 1 and get no row.
            if (active) {
                int getachieve = 0;
                for (int i = 0; i < achievementFlags.length; i++) {
                    if (achievementFlags[i] >= 1 && getachieve < fontSize) {
                        achievementFlags[i] = 2;
                        getachieve = getachieve + 1;
                    }
                }
            }

            clearedRows = achieve;
            // Counts every scored pattern, marked or not, so the arrow appears only when some of
            // them cannot fit in the fontSize rows.
            int testachieve = 0;
            for (int i = 0; i < achievementFlags.length; i++) {
                if (achievementFlags[i] >= 1) {
                    testachieve = testachieve + 1;
                }
            }

            // Whichever cell is drawn switches between 8 and 4 px above the bottom margin every
            // three frames, the two cells in opposite phase.
            if (arrowImage != null && testachieve > fontSize) {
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
            // scores 1000 and 300: boxH is 350, the scores become 1350 and -50, then 0 with
            // selected set.
            if (handImage == null) {
                handImage = loadImage("shu");
                if (mode == 1) {
                    boxH = 100 + clearedRows * 10;
                    bestScore = cursorPos2[0];
                    scrollPixels = cursorPos2[1];
                    cursorPos2[0] = cursorPos2[0] + 100 + clearedRows * 10;
                    cursorPos2[1] = cursorPos2[1] - 100 - clearedRows * 10;
                    if (cursorPos2[1] < 0) {
                        cursorPos2[1] = 0;
                        selected = true;
                    }
                    dirty = true;
                } else {
                    dirty = false;
                    boxH = 100 + clearedRows * 10;
                    bestScore = cursorPos2[0];
                    scrollPixels = cursorPos2[1];
                    cursorPos2[1] = cursorPos2[1] + 100 + clearedRows * 10;
                    cursorPos2[0] = cursorPos2[0] - 100 - clearedRows * 10;
                    // In the reverse direction the player row is floored at 0, but selected is not
                    // set.
                    if (cursorPos2[0] < 0) {
                        cursorPos2[0] = 0;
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
            // boxH is 100 plus a multiple of 10, so wonCount stops exactly on it; a boxH of 350
            // takes 35 frames.
            if (phase == 2) {
                if (wonCount < boxH) {
                    wonCount += 10;
                } else {
                    phase = 3;
                }
            }

            // The displayed scores are the captured values moved by wonCount, with the losing side
            // floored at 0. They therefore finish on the same numbers that cursorPos2 holds after
            // its clamp.
            if (dirty) {
                drawDigits(graphics, handImage, String.valueOf(bestScore + wonCount), 80, 198);      //玩家
                if (scrollPixels - wonCount <= 0) {
                    // The character score sits 21 px to the right of the end of the name, which
                    // starts at x 10.
                    drawDigits(graphics, handImage, String.valueOf(0), 10 + font.stringWidth(UserDB.characterNames[cardIndex]) + 21, 230);             //角色
                } else {
                    drawDigits(graphics, handImage, String.valueOf(scrollPixels - wonCount), 10 + font.stringWidth(UserDB.characterNames[cardIndex]) + 21, 230);             //角色
                }
            } else {
                if (bestScore - wonCount <= 0) {
                    drawDigits(graphics, handImage, String.valueOf(0), 80, 198);      //玩家
                } else {
                    drawDigits(graphics, handImage, String.valueOf(bestScore - wonCount), 80, 198);      //玩家
                }
                drawDigits(graphics, handImage, String.valueOf(scrollPixels + wonCount), 10 + font.stringWidth(UserDB.characterNames[cardIndex]) + 21, 230);             //角色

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
                    displaySeq = 0;
                    displayTag = 0;
                    linesVisible = -1;
                    boxH = 0;
                    wonCount = 0;
                    phase = 0;
                    rowWidth = 0;
                    scrollDone = false;
                    scrollTotal = 0;
                    scrollStep = 0;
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
                // or below 0; otherwise resetGame runs with attempts set to 2.
                if (selectedIndex == 0) {
                    if (cursorPos2[0] <= 0) {
                        clearHandImages();
                        resetRound();
                        attempts = -2;
                        soundOn = true;
                    } else if (cursorPos2[0] >= cursorPos2[1] && cursorPos2[1] <= 0) {
                        // The character row is at most 0 here, so this sum is at most the player
                        // score.
                        MainCanvas.maxTicks = cursorPos2[1] + cursorPos2[0];
                        visible = true;
                    } else {
                        attempts = 2;
                        resetGame();
                    }
                }

            }
        }

    }


}
