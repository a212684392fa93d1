/*
 * Draws parts of a tile-battle screen with MIDP graphics. updateHighlights paints a highlight
 * sprite over hand slots that could join the tile in slot 14 in a run, and animate draws a button
 * bar with a bobbing character above it. drawBackground loads the backdrop and character images on
 * first use and draws them. All three draw through the shared graphics field, so it must be set
 * before any of them runs. Horizontal positions are centred on a 197-pixel-wide area, so its left
 * edge is (screenWidth - 197) / 2; for example, 240 gives 21.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen {
    private int screenWidth;
    /**
     * Row spacing is the font height plus 5 pixels of padding, worked out once when the object is
     * built.
     */
    private int lineHeight = font.getHeight() + 5;
    private Sprite boardPanel;
    private Sprite currentTile;
    private int eatCount;
    private Sprite characterSprite;
    private Image backgroundImage3;
    private Sprite buttonBar;
    private boolean highlighted = false;
    private boolean eatBig = false;
    private boolean complete = false;
    private boolean eat4 = false;
    private boolean leftPressed = false;
    /**
     * Static, so all instances share it. animate uses values 1 to 5 to choose which of five spots
     * the character sprite is drawn at, and any other value draws no character.
     */
    static int delayFrames = 5;
    public int numbers[];
    private int level = 1;
    private boolean discarded = false;
    /**
     * A tile value for each slot, read by updateHighlights. value % 10 is treated as the rank, and
     * ranks 2 to 8 are the cases it checks.
     */
    private int[] cellValues;
    /**
     * A type for each slot. Only slots whose type is below 10 (up to 10 at level 2) can be
     * highlighted, and updateHighlights resets slot 14's entry to 0.
     */
    private int[] cellTypes;
    /**
     * Indexed by tile value. A neighbouring value must have a count above 0 before its slots are
     * highlighted.
     */
    private int[] tileCounts;
    private boolean drawn = false;
    private Graphics graphics;
    private int cardIndex;
    private Image backdrop;
    public boolean visible;
    /**
     * The y coordinate at which every highlight sprite is drawn.
     */
    static int highlightY = 275;
    static int cardGap = 5;
    /**
     * A frame counter that animate increments. Its parity moves the character up and down by 2
     * pixels.
     */
    int extraPoints;
    private Image characterImage;

    // Marks the tiles that can form a run with the tile in slot 14; the level selects which neighbours are used.
    private void updateHighlights() {
        // Does nothing unless highlighted is set, apart from the panel redraw at the end.
        if (highlighted) {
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
        // When discarded is set, drawPanel runs after the highlights have been painted.
        if (discarded) {
            drawPanel();
        }
    }

    private void animate() {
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
            if (leftPressed) {
                buttonBar.currentFrame = 0;
                buttonBar.x = (screenWidth - 197) / 2 + 21;
                buttonBar.y = y + 37;
                buttonBar.paint(graphics);
            }
            if (complete) {
                buttonBar.currentFrame = 1;
                buttonBar.x = (screenWidth - 197) / 2 + 50;
                buttonBar.y = y + 11;
                buttonBar.paint(graphics);
            }
            if (eatBig) {
                buttonBar.currentFrame = 2;
                buttonBar.x = (screenWidth - 197) / 2 + 95;
                buttonBar.y = y + 32;
                buttonBar.paint(graphics);
            }
            if (eat4) {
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
            // Each delayFrames value places the character near one button: x offsets 20, 54, 97,
            // 136 and 167 roughly match the buttons' 21, 50, 95, 135 and 166. The term extraPoints
            // % 2 * 2 is 0 or 2, so the sprite bobs between two heights on alternate frames.
            if (delayFrames == 1) {
                characterSprite.x = (screenWidth - 197) / 2 + 20;
                // For example, y = 210 + 38 - 30 - 2 = 216 when extraPoints is even and 214 when
                // it is odd.
                characterSprite.y = y + 38 - 30 - 2 - extraPoints % 2 * 2;
                characterSprite.paint(graphics);
            } else if (delayFrames == 2) {
                characterSprite.x = (screenWidth - 197) / 2 + 56 - 2;
                characterSprite.y = y + 13 - 28 - 7 - extraPoints % 2 * 2;
                characterSprite.paint(graphics);
            } else if (delayFrames == 3) {
                characterSprite.x = (screenWidth - 197) / 2 + 97;
                characterSprite.y = y + 33 - 28 - 3 - extraPoints % 2 * 2;
                characterSprite.paint(graphics);
            } else if (delayFrames == 4) {
                characterSprite.x = (screenWidth - 197) / 2 + 139 - 3;
                characterSprite.y = y + 5 - 28 - 7 - extraPoints % 2 * 2;
                characterSprite.paint(graphics);
            } else if (delayFrames == 5) {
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
}
