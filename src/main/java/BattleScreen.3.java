/*
 * Runs one round of a tile-matching battle on an MIDP canvas. It keeps the player's hand in
 * cellTypes/cellValues and a second hand in boardCells/cellKinds, deals from a shuffled-order wall
 * in handTiles, and records taken and discarded tiles in claimedTiles and discardTiles. paintState
 * is called once per frame and dispatches on attempts: -1 initialises, 2 and 3 draw and run play,
 * 4 ends the round, and -2 or -3 show the result. Within state 3, mode alternates between the
 * player's turn (1) and the other side's frame-timed turn (2). hasMeldOption, markMeldCandidates,
 * claimPong and playTile rewrite cellValues codes when a discard is taken.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen {
	private int screenWidth;
	private int screenHeight;
	private Font font = Font.getFont(0, 0, 8);
	private int depth;
	private int lineHeight = font.getHeight() + 5;
	private int selectedIndex = 0;
	private Image arrowImage;
	private Image backgroundImage2;
	private byte mode2;
	public boolean paused = false;
	private boolean paused2 = false;
	private Image cardImage;
	/**
	 * Two coordinate pairs; resetGame zeroes all four entries at the start of every game.
	 */
	private int[][] cellPos;
	private Image handImage;
	private Image backgroundImage;
	private Image highlightImage;
	private Image selectedImage;
	private Image hostFangImage;
	private Sprite hostSprite;
	private Sprite hostFangSprite;
	private Sprite discardSprite;
	private Sprite boardPanel;
	private Image hudImage;
	private Sprite currentTile;
	private int highestRun;
	private Image effect1Image;
	private boolean achievementsEnabled = false;
	private int holdTimer = 0;
	private Image effect2Image;
	private Image dimImage;
	private Sprite characterSprite;
	private boolean firstButtonPressed = false;
	private boolean fourOfKind = false;
	private boolean isDone = false;
	private boolean fourthButtonPressed = false;
	private boolean dirty3 = false;
	private boolean dirty2 = false;
	/**
	 * -1 means no pending action; mode 2 only advances its frame counter while this holds, and
	 * mode 1 stops its checks once it exceeds 3.
	 */
	static int nextAction = -1;
	private Image boardImage;
	private boolean flashing = false;
	/**
	 * Set back to 5 each time dirty2 is raised, both on a win and on a four-of-a-kind.
	 */
	static int delayFrames = 5;
	public int[] cursorPos2;
	private int level = 1;
	private int[] rowCounts;
	private int[] actionParams;
	private Image backImage2;
	private Image handImage2;
	public int attempts = 0;
	/**
	 * The wall: indexes 1..136 hold tiles, drawn forward through deckPos and backward through
	 * deckPosBack.
	 */
	private int[] handTiles;
	private int[] claimedTiles;
	private int[] discardTiles;
	private int deckPos = 0;
	private int deckPosBack = 0;
	/**
	 * Next free history index in claimedTiles; index 0 holds the pending tile, so counting starts
	 * at 1.
	 */
	private int handCount = 1;
	/**
	 * Next free history index in discardTiles, with index 0 reserved in the same way as
	 * claimedTiles.
	 */
	private int discardCount = 1;
	/**
	 * Whose turn it is inside state 3: 1 runs the player's draw-and-discard step, 2 runs the
	 * frame-timed other side.
	 */
	private int mode = 1;
	private boolean discarded = false;
	private int cursorPos = 0;
	private int frame = 0;
	private int[] achievementFlags;
	/**
	 * Tile value per hand slot; slots 1..13 are the hand, slot 14 holds the newly drawn or taken
	 * tile, and -1 marks empty.
	 */
	private int[] cellTypes;
	/**
	 * Per-slot status code; values below 10 are treated as free tiles, while 21–24 mark tiles
	 * already used in a set.
	 */
	private int[] cellValues;
	private int[] columnState;
	private int[] boardCells;
	private int[] cellKinds;
	private int[] counts;
	/**
	 * Count per tile value, indexed directly by the value, so it needs room for the values up to
	 * 37.
	 */
	private int[] tileCounts;
	private boolean idle = true;
	private boolean finished = false;
	private boolean mirrored = false;
	private boolean drawn = false;
	private Graphics graphics;
	private int barCount;
	private int timeLimit = 100;
	private Image backImage;
	private Image backdrop;
	private int cellRow;
	private int cellCol;
	private Image overlayTop;
	private int fadeStep;
	private Image doImage;
	private int buttonCount;
	private Image altImage;
	public boolean active;
	private int[] opponentCounts;
	private int[] opponentPairs;
	private boolean ended;
	private boolean busyNow;
	private int fillWidth;
	private boolean animating;
	private int bandHeight = 20;
	private boolean visible;
	private int elapsed;
	private int returnDelay = 20;
	private int cursorX;
	private int cursorY;
	static int highlightY = 275;
	static int cardGap = 5;
	static int lastResult;
	private int cardIndex;
	private Image caseImage;
	private Image effect3Image;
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
		cellTypes = null;
		boardCells = null;
		cellValues = null;
		cellKinds = null;
		achievementsEnabled = false;
		boardImage = null;
		dimImage = null;
		holdTimer = 0;
		nextAction = -1;
		cardIndex = 0;
		paused = false;
		cursorPos = 14;
		deckPos = 0;
		deckPosBack = 136;
		handCount = 1;
		discardCount = 1;
		paused2 = false;
		actionParams = new int[2];
		actionParams[0] = 0;
		actionParams[1] = 0;
		rowCounts = new int[3];
		rowCounts[0] = 0;
		rowCounts[1] = 0;
		rowCounts[2] = 0;
		frame = 0;
		cellPos = new int[2][2];
		cellPos[0][0] = 0;
		cellPos[0][1] = 0;
		cellPos[1][0] = 0;
		cellPos[1][1] = 0;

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

		cellTypes = new int[15];
		cellValues = new int[15];
		boardCells = new int[15];
		cellKinds = new int[15];
		handSlots = new int[15];
		opponentPairs = new int[15];
		opponentCounts = new int[15];
		// -1 marks an empty slot in every hand array, while the per-slot opponent counts start at
		// zero.
		for (int handIndex = 0; handIndex < cellTypes.length; handIndex++) {
			cellTypes[handIndex] = -1;
			cellValues[handIndex] = -1;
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

		dirty2 = false;
		firstButtonPressed = false;
		isDone = false;
		fourOfKind = false;
		fourthButtonPressed = false;
		dirty3 = false;

		achievementFlags = new int[80];
		for (int j = 0; j < achievementFlags.length; j++) {
			achievementFlags[j] = 0;
		}
	}

	/**
	 * Setting attempts to -1 makes the next paintState call run initGame, which then moves the
	 * state to 2.
	 */
	private void startRound() {
		this.attempts = -1;
		updateCursor();
	}

	/**
	 * Applies the sequence picked after hasMeldOption offered several choices. Level 1 takes
	 * tile-2 and tile-1, level 2 takes tile-1 and tile+1, and level 3 takes tile+1 and tile+2. The
	 * taken tile in slot 14 and the two free hand tiles are marked 22, and then the hand is
	 * re-sorted.
	 */
	private void markMeldCandidates() {
		int remaining = 2;
		if (this.level == 1) {
			this.cellValues[14] = 22;
			for (int slot = 1; slot < this.cellValues.length - 1; ++slot) {
				// remaining counts down 2→1, so the tile-2 slot must be found before the tile-1
				// slot; this relies on the hand being sorted by value.
				if (this.cellTypes[slot] == this.cellTypes[14] - remaining && this.cellValues[slot] < 10) {
					--remaining;
					this.cellValues[slot] = 22;
				}

				if (remaining == 0) {
					break;
				}
			}
		} else if (this.level == 2) {
			this.cellValues[14] = 22;

			int lower;
			for (lower = 1; (this.cellValues[lower] > 10 || this.cellTypes[lower] != this.cellTypes[14] - 1) && lower < this.cellValues.length - 1; ++lower) {
			}

			this.cellValues[lower] = 22;

			int upper;
			for (upper = 1; (this.cellValues[upper] > 10 || this.cellTypes[upper] != this.cellTypes[14] + 1) && upper < this.cellValues.length - 1; ++upper) {
			}

			this.cellValues[upper] = 22;
		} else if (this.level == 3) {
			int step = 1;
			this.cellValues[14] = 22;

			for (int slot = 1; slot < this.cellValues.length - 1; ++slot) {
				// step counts up 1→2→3, so tile+1 must appear before tile+2 in slot order.
				if (this.cellTypes[slot] == this.cellTypes[14] + step && this.cellValues[slot] < 10) {
					++step;
					this.cellValues[slot] = 22;
				}

				if (step == 3) {
					break;
				}
			}
		}

		sortCells(this.cellTypes, this.cellValues, 10);
	}

	/**
	 * Takes a pending discard into slot 14 and marks equal free hand tiles 24. In mode 1 it also
	 * upgrades slot 14's matches: free tiles become 23 and claimed (21) tiles become 24. It then
	 * replaces slot 14 with a tile from the back of the wall and checks that tile for a win.
	 */
	private void playTile() {
		if (this.discardTiles[0] != -1) {
			this.cellTypes[14] = this.discardTiles[0];

			for (int slot = 1; slot < this.cellTypes.length - 1; ++slot) {
				if (this.cellValues[slot] < 10 && this.cellTypes[slot] == this.cellTypes[14]) {
					this.cellValues[slot] = 24;
				}
			}

			this.columnState[3]++;
			this.discardTiles[0] = -1;
		}

		if (this.mode == 1) {
			boolean firstMatch = true;

			for (int slot = 1; slot < this.cellTypes.length - 1; ++slot) {
				if (this.cellValues[slot] < 10 && this.cellTypes[slot] == this.cellTypes[14]) {
					this.cellValues[slot] = 23;
					// firstMatch is shared by both loops, so columnState[2] or columnState[3]
					// rises at most once per call, and the 21→24 pass only counts when no free
					// match was found.
					if (firstMatch) {
						this.columnState[2]++;
						firstMatch = false;
					}
				}
			}

			for (int slot = 1; slot < this.cellTypes.length - 1; ++slot) {
				if (this.cellValues[slot] == 21 && this.cellTypes[slot] == this.cellTypes[14]) {
					this.cellValues[slot] = 24;
					if (firstMatch) {
						this.columnState[3]++;
						firstMatch = false;
					}
				}
			}
		}

		this.cellTypes[14] = -1;
		// The replacement comes from the back of the wall: deckPosBack starts at 136 and moves
		// down by one per call.
		this.cellTypes[14] = this.handTiles[this.deckPosBack];
		this.deckPosBack--;
		if (checkWinningHand(this.cellTypes, this.cellValues) >= 1) {
			// A win on this replacement draw raises highestRun to at least 14 and sets achievement
			// flag 45, the back-of-wall counterpart of flag 79 in paintState.
			if (this.highestRun < 14) {
				this.highestRun = 14;
			}
			this.dirty2 = true;
			delayFrames = 5;
			this.fourthButtonPressed = true;
			this.achievementFlags[45] = 1;
		}
		sortCells(this.cellTypes, this.cellValues, 10);
	}

	/**
	 * Takes the pending discard into slot 14 and marks up to three free slots with that value as
	 * 21. Because the loop runs through slot 14 as well, the taken tile itself counts toward the
	 * three when its code is below 10.
	 */
	private void claimPong() {
		this.cellTypes[14] = this.discardTiles[0];
		this.discardTiles[0] = -1;
		int marked = 0;

		for (int slot = 1; slot < this.cellValues.length; ++slot) {
			if (this.cellTypes[slot] == this.cellTypes[14] && this.cellValues[slot] < 10) {
				this.cellValues[slot] = 21;
				++marked;
			}

			if (marked == 3) {
				break;
			}
		}

		sortCells(this.cellTypes, this.cellValues, 10);
	}

	// checks whether the discarded tile completes a sequence with tiles in hand
	private boolean hasMeldOption() {
		// The checks below read tileCounts by tile value around the discard, after countColors has
		// been called on the hand.
		countColors(this.cellTypes, this.cellValues);
		int step = 1;
		this.cellTypes[14] = this.discardTiles[0];
		this.discardTiles[0] = -1;
		// A value ending in 1 can only start a sequence, so only tile+1 and tile+2 are searched.
		if (this.cellTypes[14] % 10 == 1) {
			this.cellValues[14] = 22;
			for (int slot = 1; slot < this.cellValues.length - 1; ++slot) {
				if (this.cellTypes[slot] == this.cellTypes[14] + step && this.cellValues[slot] < 10) {
					++step;
					this.cellValues[slot] = 22;
				}

				if (step == 3) {
					return true;
				}
			}
		}

		int back = 2;
		// A value ending in 9 can only end a sequence, so only tile-2 and tile-1 are searched.
		if (this.cellTypes[14] % 10 == 9) {
			this.cellValues[14] = 22;
			for (int slot = 1; slot < this.cellValues.length - 1; ++slot) {
				if (this.cellTypes[slot] == this.cellTypes[14] - back && this.cellValues[slot] < 10) {
					--back;
					this.cellValues[slot] = 22;
				}

				if (back == 0) {
					return true;
				}
			}
		}

		int neighbours = 0;
		// For a value ending in 2, the options are (tile-1, tile+1) and (tile+1, tile+2). Two
		// neighbours among tile-1, tile+1 and tile+2 give one option, which is taken at once.
		// Three neighbours give both options, so the choice is left to the player.
		if (this.cellTypes[14] % 10 == 2) {
			if (this.tileCounts[this.cellTypes[14] - 1] > 0) {
				++neighbours;
			}

			if (this.tileCounts[this.cellTypes[14] + 1] > 0) {
				++neighbours;
			}

			if (this.tileCounts[this.cellTypes[14] + 2] > 0) {
				++neighbours;
			}

			if (neighbours == 2) {
				neighbours = 1;
				if (this.tileCounts[this.cellTypes[14] - 1] > 0) {
					this.cellValues[14] = 22;

					int lower;
					for (lower = 1; (this.cellValues[lower] > 10 || this.cellTypes[lower] != this.cellTypes[14] - 1) && lower < this.cellValues.length - 1; ++lower) {
					}

					this.cellValues[lower] = 22;

					int upper;
					for (upper = 1; (this.cellValues[upper] > 10 || this.cellTypes[upper] != this.cellTypes[14] + 1) && upper < this.cellValues.length - 1; ++upper) {
					}

					this.cellValues[upper] = 22;
					sortCells(this.cellTypes, this.cellValues, 10);
					return true;
				}

				// Reached when tile-1 is absent, so the two neighbours are tile+1 and tile+2;
				// neighbours restarts at 1 to search upward.
				this.cellValues[14] = 22;
				for (int slot = 1; slot < this.cellValues.length - 1; ++slot) {
					if (this.cellTypes[slot] == this.cellTypes[14] + neighbours && this.cellValues[slot] < 10) {
						++neighbours;
						this.cellValues[slot] = 22;
					}

					if (neighbours == 3) {
						sortCells(this.cellTypes, this.cellValues, 10);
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
		// tile+1).
		if (this.cellTypes[14] % 10 == 8) {
			if (this.tileCounts[this.cellTypes[14] - 1] > 0) {
				++highNeighbours;
			}

			if (this.tileCounts[this.cellTypes[14] + 1] > 0) {
				++highNeighbours;
			}

			if (this.tileCounts[this.cellTypes[14] - 2] > 0) {
				++highNeighbours;
			}

			if (highNeighbours == 2) {
				highNeighbours = 2;
				if (this.tileCounts[this.cellTypes[14] + 1] > 0) {
					this.cellValues[14] = 22;

					int lower;
					for (lower = 1; (this.cellValues[lower] > 10 || this.cellTypes[lower] != this.cellTypes[14] - 1) && lower < this.cellValues.length - 1; ++lower) {
					}

					this.cellValues[lower] = 22;

					int upper;
					for (upper = 1; (this.cellValues[upper] > 10 || this.cellTypes[upper] != this.cellTypes[14] + 1) && upper < this.cellValues.length - 1; ++upper) {
					}

					this.cellValues[upper] = 22;
					sortCells(this.cellTypes, this.cellValues, 10);
					return true;
				}

				// Reached when tile+1 is absent, so the neighbours are tile-2 and tile-1; the
				// counter starts at 2 to search downward.
				this.cellValues[14] = 22;
				for (int slot = 1; slot < this.cellValues.length - 1; ++slot) {
					if (this.cellTypes[slot] == this.cellTypes[14] - highNeighbours && this.cellValues[slot] < 10) {
						--highNeighbours;
						this.cellValues[slot] = 22;
					}

					if (highNeighbours == 0) {
						sortCells(this.cellTypes, this.cellValues, 10);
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
		// markMeldCandidates to apply the choice.
		if (this.cellTypes[14] % 10 > 2 && this.cellTypes[14] % 10 < 8) {
			if (this.tileCounts[this.cellTypes[14] - 2] > 0 && this.tileCounts[this.cellTypes[14] - 1] > 0) {
				++options;
				this.rowCounts[0] = 1;
				this.level = 1;
			}

			if (this.tileCounts[this.cellTypes[14] - 1] > 0 && this.tileCounts[this.cellTypes[14] + 1] > 0) {
				++options;
				this.rowCounts[1] = 1;
				this.level = 2;
			}

			if (this.tileCounts[this.cellTypes[14] + 1] > 0 && this.tileCounts[this.cellTypes[14] + 2] > 0) {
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
				if (this.tileCounts[this.cellTypes[14] - 2] > 0 && this.tileCounts[this.cellTypes[14] - 1] > 0) {
					this.cellValues[14] = 22;

					for (int slot = 1; slot < this.cellValues.length - 1; ++slot) {
						if (this.cellTypes[slot] == this.cellTypes[14] - remaining && this.cellValues[slot] < 10) {
							--remaining;
							this.cellValues[slot] = 22;
						}

						if (remaining == 0) {
							sortCells(this.cellTypes, this.cellValues, 10);
							return true;
						}
					}
				}

				int ahead = 1;
				if (this.tileCounts[this.cellTypes[14] + 1] > 0 && this.tileCounts[this.cellTypes[14] + 2] > 0) {
					this.cellValues[14] = 22;

					for (int slot = 1; slot < this.cellValues.length - 1; ++slot) {
						if (this.cellTypes[slot] == this.cellTypes[14] + ahead && this.cellValues[slot] < 10) {
							++ahead;
							this.cellValues[slot] = 22;
						}

						if (ahead == 3) {
							sortCells(this.cellTypes, this.cellValues, 10);
							return true;
						}
					}
				}

				if (this.tileCounts[this.cellTypes[14] - 1] > 0 && this.tileCounts[this.cellTypes[14] + 1] > 0) {
					this.cellValues[14] = 22;

					int lower;
					for (lower = 1; (this.cellValues[lower] > 10 || this.cellTypes[lower] != this.cellTypes[14] - 1) && lower < this.cellValues.length - 1; ++lower) {
					}

					this.cellValues[lower] = 22;

					int upper;
					for (upper = 1; (this.cellValues[upper] > 10 || this.cellTypes[upper] != this.cellTypes[14] + 1) && upper < this.cellValues.length - 1; ++upper) {
					}

					this.cellValues[upper] = 22;
					sortCells(this.cellTypes, this.cellValues, 10);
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
	 * sprite reference so that they can be reclaimed and loaded again, then calls cleanup last.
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
		fourthButtonPressed = false;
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
		this.cleanup();
	}

	/**
	 * Runs from state -1: images are reloaded before resetGame rebuilds the arrays, and attempts
	 * is then set to 2 so the next frame draws the board.
	 */
	private void initGame() {
		clearOverlayImages();
		loadImages();
		resetGame();
		updateCursor();
		this.attempts = 2;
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
		}

	}

	/**
	 * Per-frame dispatcher on attempts. States -1 and 3 change attempts themselves, so the state
	 * advances without any key input.
	 */
	private void paintState(Graphics g) {
		switch (this.attempts) {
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
			this.sortCells(this.cellTypes, this.cellValues, 1);
			this.sortCells(this.boardCells, this.cellKinds, 0);
			this.paintBoard();
			if (this.dirty2) {
				this.animate();
			} else if (this.mirrored) {
				this.drawPanel();
			} else {
				this.updateHighlights();
				switch (this.mode) {
				case 1:
					if (this.flashing) {
						return;
					}
					// draw the next tile from the wall
					if (!this.discarded && this.cellTypes[14] == -1 && !this.drawn) {
						this.cellTypes[14] = this.handTiles[this.deckPos];
						++this.deckPos;

						if (checkWinningHand(this.cellTypes, this.cellValues) >= 1) {
							this.dirty2 = true;
							delayFrames = 5;
							this.fourthButtonPressed = true;
							this.achievementFlags[79] = 1;
						}
						this.countColorsCapped(this.cellTypes, this.cellValues);
						// Any tile value now held four times is swapped into slot 14 and flags
						// fourOfKind, pausing the turn for the animation.
						for (int tile = 0; tile < 38; ++tile) {
							if (this.tileCounts[tile] >= 4) {
								int slot;
								for (slot = 1; this.cellTypes[slot] != tile && slot < this.cellTypes.length; ++slot) {
								}
								int swap = this.cellTypes[14];
								this.cellTypes[14] = this.cellTypes[slot];
								this.cellTypes[slot] = swap;
								this.dirty2 = true;
								delayFrames = 5;
								this.fourOfKind = true;
							}
						}

						int plainCount = 0;
						for (int slot = 1; slot < this.cellTypes.length - 1; ++slot) {
							if (this.cellValues[slot] == 0 && this.cellTypes[slot] == this.cellTypes[14]) {
								++plainCount;
							}
						}

						int claimedCount = 0;
						for (int slot = 1; slot < this.cellTypes.length - 1; ++slot) {
							if (this.cellValues[slot] == 21 && this.cellTypes[slot] == this.cellTypes[14]) {
								++claimedCount;
							}
						}

						// Three free copies or three claimed (21) copies matching the drawn tile
						// also count as four of a kind.
						if (plainCount == 3 || claimedCount == 3) {
							this.dirty2 = true;
							delayFrames = 5;
							this.fourOfKind = true;
						}

						// A win or four-of-a-kind leaves discarded false, so the turn waits for
						// the animation instead of asking for a discard.
						if (this.fourOfKind || this.fourthButtonPressed) {
							break;
						}

						// Otherwise the player must discard, and the cursor jumps to the drawn
						// tile in slot 14.
						this.discarded = true;
						this.cursorPos = 14;
					}

					if (nextAction == -1 && this.drawn) {
						++this.frame;
					}

					if (!this.discarded && this.drawn) {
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
								this.claimedTiles[this.handCount++] = this.claimedTiles[0];
							}

							this.claimedTiles[0] = -1;
							this.mode = 2;
							this.discarded = false;
							this.drawn = false;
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
						if (this.frame == 1) {
							this.playSingleMove(this.boardCells, this.cellKinds);
						}

						if (this.frame == 5) {
							this.sortCells(this.boardCells, this.cellKinds, 0);
							this.countColors(this.boardCells, this.cellKinds);
							this.markPairs(this.tileCounts, this.boardCells, this.cellKinds);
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
							this.discarded = false;
							this.cellTypes[14] = -1;
							this.drawn = false;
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

			// Once either 30-slot history is full, the state moves to 4 and paused2 selects the
			// drawLoseFlash path.
			if (this.claimedTiles[30] != -1 || this.discardTiles[30] != -1) {
				++this.attempts;
				this.frame = 0;
				this.paused2 = true;
			}
			break;
		case 4:
			this.paintBoard();
			if (!this.paused2) {
				if (this.selectedIndex == 0) {
					this.tryFinishRound();
				}
			} else {
				this.drawLoseFlash();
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
	 * cursorPos2 must already be allocated by its owner, since this method only writes its first
	 * two entries.
	 */
	private void updateCursor() {
		this.cursorPos2[0] = this.cursorX;
		this.cursorPos2[1] = this.cursorY;
	}

	/**
	 * Shows the image for the ended round each frame and records lastResult 4 when it first loads.
	 * At frame 19 the game is rebuilt and play returns to state 2. frame is set to -1 so the
	 * increment below brings it to 0.
	 */
	private void drawLoseFlash() {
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
				this.attempts = 2;
				this.frame = -1;
				this.paused2 = false;
				this.cardImage = null;
			}
		}

		++this.frame;
	}

	private void drawPanel() {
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
}
