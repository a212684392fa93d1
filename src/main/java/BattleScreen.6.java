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
import java.util.Random;
import javax.microedition.lcdui.Image;

public class BattleScreen
{
private Image backgroundImage2;

/**
 * The deck, read from index 1; shuffleDeck swaps into indices up to 136, so it needs at least 137
 * entries. deckPos reads forward and deckPosBack backward for replacement tiles.
 */
private int[] handTiles;
/**
 * Kinds for the cellValues hand, slot for slot.
 */
private int[] cellTypes;
private int[] cellValues;
private int[] boardCells;
/**
 * Slot 0 holds the latest discard; when a new one arrives the previous one is appended at
 * discardCount, which starts at 1.
 */
private int[] discardTiles;
private int[] cellKinds;
private int[] claimedTiles;

public boolean paused = false;
public boolean selected = false;
public boolean enabled;

private boolean firstButtonPressed = false;
private boolean busyNow = false;
private boolean fourthButtonPressed = false;
private boolean visible;
private boolean isDone = false;
private boolean fourOfKind = false;
/**
 * Set by playSingleMove when it picked a discard; tryLinkRow refuses claims while it is set.
 */
private boolean foundTriple = false;

/**
 * In mode 1 dealCards gives the fourteenth tile to cellValues, in mode 2 to boardCells; claims set
 * it back to 1 and completed hands set it to 2.
 */
private int mode = 1;
private int frame = 0;
private int discardCount = 1;
private int timeLimit = 100;
private int clearedRows = 0;
private int depth;
public int attempts = 0;
private int deckPos = 0;
private int deckPosBack = 0;
private int highestRun;
private int elapsed;
private int holdTimer = 0;
static int nextAction = -1;
static int delayFrames = 5;

private boolean ended;
private int[] achievementFlags;
private int level = 1;

private boolean dirty2 = false;
private int[] handSlots;
private int[] tileMarks;
private int handCount = 1;
private int[] actionParams;
/**
 * Per-value tallies filled by countColors and countAllColors and indexed directly by tile value,
 * so the count for value v is tileCounts[v].
 */
private int[] tileCounts;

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

/**
 * counts[3] rises with each four marked 23 and counts[2] with each marked 24 in tryFinish; winning
 * paths read both to set achievement flags.
 */
private int[] counts;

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
private boolean isCompletedRun(int[] tiles)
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
private boolean hasSevenPair(int[] tiles, int[] kinds)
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
	if(tryFinish(tiles,kinds,mode,23))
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
			else if(counts[2] + counts[3] == 3)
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
		attempts++;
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
private boolean tryClearSet(int tiles[], int kinds[])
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

	// best score is tracked in testTiles[0]; maxTiles is left at 0
	int maxTiles = 0;
	for(int i=1;i<testTiles.length;i++)
	if(testTiles[0] < testTiles[i])
	{
		if(pass == 2 && kinds[i] < 10)
			testTiles[0] = testTiles[i];
		if((pass == 3 || pass == 4) && kinds[tiles.length - i] == 0)
		{
			testTiles[0] = testTiles[i];
		}
	}

	if(maxTiles == 0)
		return false;
	mode = 1;
	
	tiles[0] = -1 - testTiles[maxTiles];
	
	int t = discardTiles[0];
	discardTiles[0] = tiles[maxTiles];
	tiles[maxTiles] = t;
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
		fourOfKind = true;
		isDone = true;
		dirty2 = true;
		delayFrames = 5;
	}	
	cellValues[14] = -1;
	
	if(mode != 1 && canMatchTriple(cellValues, discardTiles[0], cellTypes, 1))
	{
		if(mode == 2 && hasAdjacentRun(cellValues, discardTiles[0], cellTypes, 1))
			firstButtonPressed = true;
		dirty2 = true;
		delayFrames = 5;
		isDone = true;
		return true;
	}
	else if(mode == 2 && hasAdjacentRun(cellValues, discardTiles[0], cellTypes, 1))
	{
		
		dirty2 = true;
		delayFrames = 5;
		firstButtonPressed = true;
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
			// A win on side 1 sets attempts to 4, queues action 4 with mode 2 and leaves the tile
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
				else if(counts[2] + counts[3] == 3)
					achievementFlags[4] = 1;
				
				if(handCount == 30)
					achievementFlags[43] = 1;
				achievementFlags[55] = -1;
				
				updateCellFlags(boardCells, cellKinds);
				sortCells(boardCells, cellKinds, 10);
				
				for(int i=1; i < boardCells.length; i++)
					if(cellKinds[i] < 23)
						cellKinds[i] = 21;
				attempts = 4;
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
			// A win on side 2 sets the redraw and fourth-button flags and queues action 4, but
			// clears slot 14 either way.
			if(checkWinningHand(cellValues,cellTypes) >= 1)
			{
			dirty2 = true;
			delayFrames = 5;
			fourthButtonPressed = true;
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
private boolean tryFinish(int[] boardCells, int[] kinds, int mode, int kind)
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
	
	if(tryFinish(boardCells, cellKinds,3,24))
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

}
