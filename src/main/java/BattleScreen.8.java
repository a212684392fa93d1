/*
 * Runs the player's side of a tile-claiming hand game: handleKey takes key codes and moves the
 * hand cursor, discards, navigates a claim menu and applies the chosen option. The hand lives in
 * cellValues and cellTypes, indexed from 1 to 14, with slot 14 holding the drawn or claimed tile
 * and -1 marking an empty slot. A cellTypes value below 10 marks a free tile, and higher values
 * mark tiles already grouped. tryCombo decides which claims the latest discard allows, and
 * pickRandomCell with pushCellToQueue performs an automatic discard. Choosing option 4 runs
 * updateCellFlags over the hand to fill achievementRoot, where 0 means unchecked, -1 excluded and
 * 1 or more awarded. canFormSets works on per-tile counts that the countColors variants rebuild in
 * tileCounts.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen {
    /**
     * Constants 0, 0 and 8 are the MIDP system face, plain style and small size.
     */
    private Font font = Font.getFont(0, 0, 8);
    /**
     * Key codes that handleKey compares its argument against; each key takes effect only in the
     * states checked there.
     */
    private int keyDown;
    private int keyJump;
    private int keyLeft;
    private int keyRight;
    private int keySelect;
    private int keyStart;
    private int selectedIndex = 0;
    private Image tilesImage;
    private byte phase;
    public boolean paused = false;
    private int tickCount = 0;
    private int[][] layout;
    private Image backgroundImage;
    private Image boardImage;
    private Image cursorImage;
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
    private boolean fourthButtonPressed = false;
    private boolean claimFlag = false;
    private boolean choiceMenuOpen = false;
    private boolean active = true;
    /**
     * Pending follow-up action shared across instances: -1 means none, and the claim branches of
     * handleKey set 1, 2, 3 or 5; discarding and cursor movement need it to be -1.
     */
    static int nextAction = -1;
    private int animFrame;
    private boolean flashing = false;
    /**
     * Claim menu selection: 1 chow, 2 pong, 3 kong, 4 the option gated by fourthButtonPressed, 5
     * the default pass option, which is always reachable.
     */
    static int choiceIndex = 5;
    /**
     * Selected combination, 1 to 3, while flashing is set; comboPicsNum[k] equal to 1 marks level
     * k + 1 as selectable.
     */
    private int level = 1;
    private int[] comboPicsNum;
    private int[] actionParams;
    private Image panelImage;
    private Image numberImage;
    /**
     * Game state code tested throughout handleKey: 3 allows discarding and claiming, 4 and 101
     * enable the jump and down keys, and option 4 increments it.
     */
    public int attempts = 0;
    /**
     * History arrays: index 0 holds the newest tile, and when a new one arrives the old newest is
     * copied to the next free slot, so slot 0 must be -1 before the first tile.
     */
    private int[] tileBuffer;
    private int[] claimedTiles;
    private int[] discardTiles;
    /**
     * Next free history slots, starting at 1 because slot 0 is reserved for the newest tile.
     */
    private int handCount = 1;
    private int discardCount = 1;
    /**
     * Claim rules: pong or kong via canMatchTriple needs mode other than 1, and chow needs mode 2;
     * every claim option resets it to 1.
     */
    private int mode = 1;
    /**
     * True while the player may move the cursor and discard; cleared after a discard and set again
     * after a claim.
     */
    private boolean discarded = false;
    private int cursorPos = 0;
    private int frame = 0;
    /**
     * Indexed up to 79, so it needs at least 80 entries; updateCellFlags clears only 0 to 78.
     */
    private int[] achievementRoot;
    private int[] cellValues;
    private int[] cellTypes;
    private int[] columnState;
    private int[] scoreTable;
    /**
     * Count of free hand tiles per tile index, indexed by tile value, so every value in cellValues
     * other than -1 must be a valid index.
     */
    private int[] tileCounts;
    /**
     * Used by canFormSets to record that the one allowed pair has been taken on the current search
     * path.
     */
    private boolean countsStale = false;
    private boolean redraw = false;
    private boolean mirrored = false;
    private boolean drawn = false;
    private Graphics graphics;
    private int fullValue = 100;
    private int[][] frameLeft = {{0, 1, 36, 47, 26, 0}};
    private int[][] frameMiddle = {{76, 1, 39, 47, 100, 0}};
    private int[][] frameRight = {{195, 0, 47, 48, 214, -3}};
    private int frameCount;
    private int lineIndex;
    /**
     * Maximum number of awarded achievement entries kept at value 1 when the jump key is pressed;
     * later awarded ones become 2.
     */
    private int notifShowDuration = 8;
    private int blinkTimer;
    private boolean ready;
    public boolean started;
    public boolean finished = false;
    public boolean hidden = false;
    private boolean ended;
    private boolean busyNow;
    private boolean waiting;
    private boolean animating;
    private int elapsed;
    private int returnDelay = 20;
    static int speed = 5;
    private Sprite[] sprites;
    private Image effectImage;
    private int[] values;

    // Marks which scoring patterns the hand satisfies.
    private void updateCellFlags(int[] cells, int[] states) {
        // A whole-hand pattern sets entries 0 to 78 to -1 and awards only its own index, so every
        // later guard that tests for 0 skips.
        if (checkCompletedRun(cells)) {
            for (int m = 0; m < 79; m++) achievementRoot[m] = -1;
            achievementRoot[6] = 1;
        } else if (checkPatternOne(cells, states)) {
            for (int m = 0; m < 79; m++) achievementRoot[m] = -1;
            achievementRoot[19] = 1;
        } else if (checkFlowerPattern(cells, states)) {
            // This branch excludes only entries still unchecked and keeps any already awarded.
            for (int m = 0; m < 79; m++) {
                if (achievementRoot[m] == 0) {
                    achievementRoot[m] = -1;
                }
            }
        }
        // Evaluated regardless of the chain above, so a match here wipes any award made there.
        if (hasSevenPair(cells, states)) {
            for (int m = 0; m < 79; m++) achievementRoot[m] = -1;
            achievementRoot[5] = 1;
        }
        if (allPairsMatch(cells, states)) {
            for (int m = 0; m < 79; m++) achievementRoot[m] = -1;
            achievementRoot[18] = 1;
        }

        // Each check runs only while its entry is still 0, so an award or exclusion earlier in
        // this sequence decides precedence over later checks.
        if (achievementRoot[17] == 0) checkThirteenOrphans(cells, states);
        if (achievementRoot[15] == 0) checkStraightRun(cells, states);
        if (achievementRoot[15] == 0) checkLowStraightPattern(cells, states);
        if (achievementRoot[14] == 0) checkTripleRun(cells, states);
        if (achievementRoot[13] == 0) checkQuadPair(cells, states);
        if (achievementRoot[12] == 0) checkTwosPattern(cells, states);
        if (achievementRoot[7] == 0) checkOrphanPairs(cells, states);
        if (achievementRoot[21] == 0) allSameTens(cells);
        if (achievementRoot[3] == 0) checkPureStraight(cells, states);
        if (achievementRoot[2] == 0)
            checkMixedPattern(cells, states);
        if (achievementRoot[1] == 0)
            checkDragonTriplets(cells, states);
        if (achievementRoot[0] == 0)
            checkWindTriplets(cells, states);
        if (achievementRoot[22] == 0) checkConsecutiveTriples(cells, states);
        if (achievementRoot[78] == 0) checkPairOfSelected(cells, states);
        if (achievementRoot[77] == 0) checkSequenceWithNeighbors(cells, states);
        if (achievementRoot[76] == 0) checkSelectedRun(cells, states);
        if (achievementRoot[75] == 0)
            checkNoInvalidTiles(cells, states);
        if (achievementRoot[74] == 0) checkAllSuitsPresent2(cells, states);
        if (achievementRoot[27] == 0) tryClearSet(cells, states);
        if (achievementRoot[72] == 0) checkAnyTriplet(cells, states);
        if (achievementRoot[71] == 0) checkTripleSequenceSets(cells, states);
        if (achievementRoot[70] == 0) checkSixStraight(cells, states);
        if (achievementRoot[69] == 0) checkSuitStraights(cells, states);
        if (achievementRoot[8] == 0) checkWindPairsSum(cells, states);
        if (achievementRoot[9] == 0) checkDragonPairs(cells, states);
        if (achievementRoot[68] == 0) checkPairRuns(cells, states);
        if (achievementRoot[67] == 0) checkEmptyOrphans(cells, states);

        // Runs only when all three of these entries are still unchecked.
        if (achievementRoot[65] == 0
                && achievementRoot[11] == 0
                && achievementRoot[32] == 0)
            countTriplets(cells, states);
        if (achievementRoot[64] == 0) checkTripleAcrossSuits(cells, states);
        if (achievementRoot[63] == 0) checkKong(cells, states);
        if (achievementRoot[61] == 0) checkAllSmall(cells, states);
        if (achievementRoot[60] == 0) checkHonorPung(cells, states);

        if (achievementRoot[53] == 0) {
            // A true result excludes entry 58, so checkDragonPung below is skipped for this hand.
            if (checkTwoDragonPungs(cells, states)) {
                achievementRoot[58] = -1;
            }
        }
        if (achievementRoot[55] == 0) checkNoSpecialGroup(cells, states);
        if (achievementRoot[51] == 0) checkAllHigh(cells, states);
        if (achievementRoot[48] == 0) checkLargePattern(cells, states);

        if (achievementRoot[39] == 0) checkNoFirstSuit(cells, states);
        if (achievementRoot[58] == 0) checkDragonPung(cells, states);

        if (achievementRoot[26] == 0) checkLowNumbers(cells, states);
        if (achievementRoot[38] == 0) removeSequenceSets(cells, states);
        if (achievementRoot[25] == 0) checkMiddleNumbers(cells, states);
        if (achievementRoot[24] == 0) checkHighNumbers(cells, states);
        if (achievementRoot[36] == 0) checkNumbersUpToFour(cells, states);
        if (achievementRoot[47] == 0) checkFourPungs(cells, states);
        if (achievementRoot[31] == 0) checkTripleSuitPung(cells, states);
        if (achievementRoot[10] == 0) checkAllHonors(cells, states);
        if (achievementRoot[20] == 0) checkFivePairs(cells, states);
        if (achievementRoot[37] == 0) checkThreeWindPungs(cells, states);
        if (achievementRoot[40] == 0) checkTripleChow(cells, states);
        if (achievementRoot[41] == 0) checkSameChowSequence(cells, states);
        if (achievementRoot[23] == 0) checkOnePungThenSplit(cells, states);
        if (achievementRoot[28] == 0) checkSpecialPattern(cells, states);
        if (achievementRoot[30] == 0) checkSumOfFives(cells, states);
        // The flower check runs again if either of its two entries is still unchecked after the
        // passes above.
        if (achievementRoot[34] == 0 || achievementRoot[33] == 0)
            checkFlowerPattern(cells, states);
        if (achievementRoot[50] == 0) checkAllSuitsPresent(cells, states);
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
                    // Jump and down respond only when attempts is 4 with at least 30 frames
                    // elapsed, or in the attempts 101 state with the listed conditions.
                    if ((attempts == 4 && frame >= 30) ||
                            (attempts == 101 && elapsed == 2 &&
                                    fourthButtonPressed && returnDelay > 0 && !animating)) {
                        fastDropTimer = 15;

                        // Counts awarded entries; if there are more than notifShowDuration, the
                        // first eight stay at 1 and the rest become 2. For example, with ten
                        // awarded the ninth and tenth become 2.
                        int n1 = 0;
                        for (int m = 0; m < achievementRoot.length; m++) {
                            if (achievementRoot[m] >= 1) n1++;
                        }
                        // Only the first entries stay shown when there are too many.
                        if (n1 > notifShowDuration) {
                            n1 = 0;
                            active = false;
                            for (int m = 0; m < achievementRoot.length; m++) {
                                if (achievementRoot[m] >= 1) {
                                    achievementRoot[m] = 1;
                                    n1++;
                                    if (n1 > notifShowDuration) {
                                        achievementRoot[m] = 2;
                                    }
                                }
                            }
                        }

                    }
                } else if (n == keyDown) {
                    if ((attempts == 4 && frame >= 30) ||
                            (attempts == 101 && elapsed == 2 &&
                                    fourthButtonPressed && returnDelay > 0 && !animating)) {
                        // Undoes the jump key: every awarded entry goes back to 1 and active is
                        // set again.
                        fastDropTimer = 0;
                        active = true;
                        for (int m = 0; m < achievementRoot.length; m++) {
                            if (achievementRoot[m] >= 1) achievementRoot[m] = 1;
                        }
                    }
                }

                if (n == keySelect) {
                    // Discard the tile under the cursor.
                    if (!choiceMenuOpen && discarded && attempts == 3 && !mirrored && nextAction == -1) {
                        // The drawn tile swaps into the cursor slot so the chosen tile always
                        // leaves from slot 14. For example, with the cursor on 5 the tile at 5
                        // goes to slot 14, then on into claimedTiles[0].
                        drawn = true;
                        discarded = false;
                        frame = 0;

                        if (cursorPos != 14) {
                            int prevHighlight = cellValues[cursorPos];

                            cellValues[cursorPos] = cellValues[14];
                            cellValues[14] = prevHighlight;
                        }

                        // The previous newest tile is pushed into the claimed history before slot
                        // 0 is overwritten.
                        if (claimedTiles[0] != -1) claimedTiles[handCount++] = claimedTiles[0];

                        claimedTiles[0] = cellValues[14];
                        cellValues[14] = -1;
                        cursorPos = 14;
                    }

                    // Confirms the highlighted combination; the return keeps the same key press
                    // from also reaching the menu and cursor code below.
                    if (flashing) {
                        markMeldCandidates();
                        comboPicsNum[0] = 0;
                        comboPicsNum[1] = 0;
                        comboPicsNum[2] = 0;
                        level = 1;
                        discarded = true;
                        flashing = false;
                        nextAction = 1;
                        return;
                    }

                    // Apply the option chosen in the claim menu.
                    if (choiceMenuOpen && attempts == 3) {
                        confirmStep = 1;

                        // Pass option: every claim flag and entries 79 and 45 are reset; mode 2
                        // empties slot 14 and schedules nothing, while mode 1 hands control back
                        // for a discard with the cursor on slot 14.
                        if (choiceIndex == 5) {
                            choiceMenuOpen = false;
                            fourthButtonPressed = false;
                            canKong = false;
                            claimFlag = false;
                            canPong = false;
                            canChow = false;
                            confirmStep = 0;
                            choiceIndex = 5;
                            achievementRoot[79] = 0;
                            achievementRoot[45] = 0;
                            if (mode == 2) {
                                if (!fourthButtonPressed) cellValues[14] = -1;
                                drawn = false;
                                discarded = false;
                                frame = 7;
                                nextAction = -1;
                            } else if (mode == 1) {
                                drawn = false;
                                discarded = true;
                                cursorPos = 14;
                            }
                        } else if (choiceIndex == 4) {
                            choiceMenuOpen = false;
                            fourthButtonPressed = false;
                            claimFlag = false;
                            canKong = false;
                            canPong = false;
                            canChow = false;
                            choiceIndex = 5;
                            attempts++;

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
                                if (achievementRoot[79] == 1) {
                                    achievementRoot[51] = -1;
                                    achievementRoot[61] = -1;
                                    cellValues[14] = claimedTiles[0];
                                    if (handCount == 30) achievementRoot[43] = 1;
                                } else {
                                    if (discardCount == 30) achievementRoot[44] = 1;
                                    cellValues[14] = discardTiles[0];
                                    achievementRoot[55] = -1;
                                }
                            }

                            // columnState[3] and columnState[2] values of 1 or 2 each award one
                            // fixed entry.
                            if (columnState[3] == 1)
                                achievementRoot[73] = 1;
                            else if (columnState[3] == 2)
                                achievementRoot[56] = 1;
                            if (columnState[2] == 1)
                                achievementRoot[66] = 1;
                            else if (columnState[2] == 2)
                                achievementRoot[52] = 1;

                            if (columnState[2] + columnState[3] == 3)
                                achievementRoot[16] = 1;
                            else if (columnState[2] + columnState[3] == 3)
                                achievementRoot[4] = 1;
                            updateCellFlags(cellValues, cellTypes);
                            sortHand(cellValues, cellTypes, 10);
                            // Setting every slot below 23 to 21 places it outside the ranges the
                            // hand cursor accepts (10 or less, or 30 and above).
                            for (int m = 1; m < cellValues.length; m++) {
                                if (cellTypes[m] < 23)
                                    cellTypes[m] = 21;
                            }
                        } else if (choiceIndex == 3) {
                            choiceMenuOpen = false;
                            fourthButtonPressed = false;
                            canKong = false;
                            canPong = false;
                            canChow = false;
                            choiceIndex = 5;
                            claimFlag = false;
                            mode = 1;
                            discarded = true;
                            nextAction = 3;
                            playTile();
                        } else if (choiceIndex == 2) {
                            choiceMenuOpen = false;
                            fourthButtonPressed = false;
                            canKong = false;
                            canPong = false;
                            canChow = false;
                            claimFlag = false;
                            choiceIndex = 5;
                            mode = 1;
                            discarded = true;
                            claimPong();
                            sortHand(cellValues, cellTypes, 10);
                            nextAction = 2;
                        } else if (choiceIndex == 1) {
                            choiceMenuOpen = false;
                            fourthButtonPressed = false;
                            canKong = false;
                            canPong = false;
                            canChow = false;
                            claimFlag = false;
                            choiceIndex = 5;
                            mode = 1;
                            // If flashing is still false after hasMeldOption, the chow is
                            // scheduled at once; otherwise the player picks a level first and the
                            // flashing branch above confirms it.
                            hasMeldOption();

                            if (!flashing) {
                                nextAction = 1;
                                discarded = true;
                                sortHand(cellValues, cellTypes, 10);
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
                        if (choiceIndex == 4 && !fourthButtonPressed) choiceIndex--;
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
                        if (choiceIndex == 4 && !fourthButtonPressed) choiceIndex++;
                    } else {
                        choiceIndex++;
                        if (choiceIndex == 1 && !canChow) choiceIndex++;
                        if (choiceIndex == 2 && !canPong) choiceIndex++;
                        if (choiceIndex == 3 && !canKong) choiceIndex++;
                        if (choiceIndex == 4 && !fourthButtonPressed) choiceIndex++;
                    }
                }
            }

            // Move the cursor over the hand.
            if (discarded && nextAction == -1 && attempts != 10 &&
                    attempts != 101 && attempts != 77 &&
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
        // Pausing needs attempts of at least 2 and not 4, and no end, busy state, selectedIndex 1
        // or existing pause.
        if (n == keyStart && !(attempts == -2) && attempts >= 2) {
            if (attempts != 4 && !ended && !busyNow && selectedIndex != 1 && !paused) {
                paused = true;
            }
        }
    }
}
