/*
 * Checks a hand of integer tile codes against many fixed patterns and records which ones it meets.
 * In every check the tens digit of a code picks one of three numbered bands (1–9, 11–19, 21–29),
 * and codes above 30 form a separate group tested as 31–34 and 35–37. Most checks start at index 1
 * of the arrays, so slot 0 takes no part. Many checks first call countAllColors or countColors and
 * then read tileCounts; several remove a matched group from that tally and pass the remainder to
 * canFormSets. A match sets an entry in achievementFlags and usually calls unlockAchievement,
 * which marks MainCanvas.saveData once per index. checkWinningHand runs a fixed series of these
 * tests in order and returns 1 or 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
    private int depth;

    private int[][] grid;

    private Image handImage;

    private Image boardImage;

    private int state;

    private boolean achievementsEnabled = false;

    private Image backgroundImage3;

    private boolean fourthButtonPressed = false;

    private boolean dirty3 = false;

    private int level = 1;

    private Image backgroundImage2;

    /**
     * Indexed by flag number. The checks below write 1 into fixed slots, checkOnePungThenSplit
     * also writes -1 into slot 22, and checkWinningHand resets slots 33 and 34 to 0.
     */
    private int[] achievementFlags;

    private int[] counts;

    /**
     * A tally indexed by tile code, read right after countAllColors or countColors. The checks
     * read indices up to 37, and several decrement entries in place before canFormSets looks at
     * them, so after such a check it no longer matches the plain hand count.
     */
    private int[] tileCounts;

    /**
     * Set to false immediately before every canFormSets call in the shown checks, and in some
     * checks before the counting call as well.
     */
    private boolean countsStale = false;

    private boolean pending = false;

    private Graphics graphics;

    private int timeLimit = 100;

    private int[][] firstRect = {
            { 0, 1, 36, 47, 26, 0 }
    };

    private int[][] iconMid = {
            { 76, 1, 39, 47, 100, 0 }
    };

    private int[][] iconRight = {
            { 195, 0, 47, 48, 214, -3 }
    };

    private int boardTop;

    private int animTick;

    /**
     * Grows by one for each achievement newly recorded in unlockAchievement; repeat unlocks leave
     * it unchanged.
     */
    private int buttonCount;

    private int bestScore;

    public boolean visible;

    public boolean soundOn = false;

    private boolean busyNow;

    private boolean dirty4;

    static int cardGap = 5;

    private int[] handSlots;

    /**
     * Returns true when any code, index 0 included, has exactly four copies, and sets flag 63
     * without unlocking a card. The scan stops at the first such code.
     */
    private boolean checkKong(int[] tiles, int[] suits) {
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
    private boolean checkAllSmall(int[] tiles, int[] suits) {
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
    private boolean checkAllHigh(int[] tiles, int[] suits) {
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
     * Every tile from index 1 must be 30 or above. Sets flag 31 and returns true without unlocking
     * a card.
     */
    private boolean checkAllHonors(int[] tiles, int[] suits) {
        for (int i = 1; i < tiles.length; i ++) {
            if (tiles[i] < 30) return false;
        }
        achievementFlags[31] = 1;
        return true;
    }

    /**
     * Counts even codes from 0 to 28 that have at least two copies; odd codes are never counted,
     * and the total must be exactly 5. Example: pairs of 2, 4, 12, 16 and 28 give 5. Adding a pair
     * of 3 keeps it at 5, but adding a pair of 6 makes 6 and fails.
     */
    private boolean checkFivePairs(int[] tiles, int[] suits) {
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
    private boolean checkSameChowSequence(int[] tiles, int[] suits) {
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
            if (i <= 7) {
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
            if (i <= 7) {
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
     * Finds the lowest code below 30 with exactly three copies and requires the next two codes to
     * hold three each as well, for example 4, 5 and 6. Those nine tiles are then removed, and
     * canFormSets judges what remains.
     */
    private boolean checkOnePungThenSplit(int[] tiles, int[] suits) {
        countAllColors(tiles, suits);
        int i = 0;
        for (i = 0; i < 30; i++) {
            if (tileCounts[i] == 3) break;
        }
        if (i > 30) return false;
        if (tileCounts[i] == 3 && tileCounts[i + 1] == 3 && tileCounts[i + 2] == 3) {
            for (int i1 = 1; i1 < tiles.length; i1++) {
                if (tiles[i1] == tileCounts[i] && suits[i1] >= 22) return false;
                else if (tiles[i1] == tileCounts[i + 1] && suits[i1] >= 22) return false;
                else if (tiles[i1] == tileCounts[i + 2] && suits[i1] >= 22) return false;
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
    private boolean removeSequenceSets(int[] tiles, int[] suits) {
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
     * Works like removeSequenceSets but with spaced runs: one band gives digits 1, 4, 7, another
     * gives 2, 5, 8 and the third gives 3, 6, 9. Counting here uses countColors rather than
     * countAllColors.
     */
    private boolean checkFlowerPattern(int[] tiles, int[] suits) {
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
        if (isCompletedRun(tiles)) return 1;
        if (checkPatternOne(tiles, suits)) return 1;
        if (checkFlowerPattern(tiles, suits)) {
            // checkFlowerPattern sets flag 33 or 34 on a match; both are reset here so neither
            // stays set after the hand is accepted.
            achievementFlags[33] = 0;
            achievementFlags[34] = 0;
            return 1;
        }
        if (hasSevenPair(tiles, suits)) return 1;
        if (allPairsMatch(tiles, suits)) return 1;
        // As a last resort, recounts with countColors, since checkFlowerPattern may have left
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
            int[] saveDataEntry = MainCanvas.saveData[index];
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
