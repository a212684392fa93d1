import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** Jobs 13 to 17: a match as MainCanvas creates and drives it, and the hand rules it rests on. */
public class MatchTest {
	static BattleScreen b;

	static BattleScreen board() {
		return (BattleScreen) Phone.get(TheMIDlet.mainCanvas, "gameBoard");
	}

	/** Starts the app and opens a match the way the character pick does (mode 1 free, 2 story). */
	static void match(int mode) {
		MainCanvas c = Phone.start();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.untilState(1);
		Phone.set(c, "gameMode", mode);
		Phone.set(c, "playerStartScore", 2000);
		Phone.set(c, "characterStartScore", 2000);
		Phone.set(c, "state", (byte) 4);
		Phone.until("board", () -> board() != null);
		b = board();
		Phone.errors();
	}

	/** Runs on the display thread, between two frames, once the condition holds there. */
	static void when(BooleanSupplier cond, Runnable action) {
		final boolean[] done = { false, false };
		Phone.until("setup", () -> {
			if (!done[0] && !done[1]) {
				done[1] = true;
				TheMIDlet.display.callSerially(() -> {
					if (cond.getAsBoolean()) {
						action.run();
						done[0] = true;
					}
					done[1] = false;
				});
			}
			return done[0];
		});
	}

	static int num(String f) {
		return ((Number) Phone.get(b, f)).intValue();
	}

	static int[] arr(String f) {
		return (int[]) Phone.get(b, f);
	}

	static boolean is(String f) {
		return (Boolean) Phone.get(b, f);
	}

	static Object call(String name, int[] tiles, int[] kinds) {
		try {
			Method m = BattleScreen.class.getDeclaredMethod(name, int[].class, int[].class);
			m.setAccessible(true);
			return m.invoke(b, tiles, kinds);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int[] hand(int... t) {
		int[] h = new int[15];
		for (int i = 0; i < 15; i++)
			h[i] = i == 0 ? 0 : i <= t.length ? t[i - 1] : -1;
		return h;
	}

	/** Passes on any claim offered to the player until the condition holds. */
	static void playUntil(String what, BooleanSupplier cond) {
		Phone.until(what, () -> {
			if (is("choiceMenuOpen"))
				Phone.press(Phone.FIRE);
			return cond.getAsBoolean();
		});
	}

	static final BooleanSupplier OPPONENT_TURN = () -> num("roundState") == 3 && num("mode") == 2 && num("frame") >= 2 && num("frame") <= 4;

	static int count(int tile) {
		int n = 0;
		for (int i = 1; i <= 14; i++)
			if (arr("cellValues")[i] == tile)
				n++;
		return n;
	}

	@Test
	public void aDealtHandDiscardsFromTheCursorAndTheOpponentPlays() {
		match(1);
		Phone.until("dealt", () -> num("roundState") == 3 && is("mustDiscard"));
		for (int i = 1; i <= 14; i++) {
			assertNotEquals(-1, arr("cellValues")[i]);
			assertEquals(i == 14, arr("boardCells")[i] == -1);
		}
		Phone.press(Phone.LEFT);
		assertEquals(13, num("cursorPos"));
		int tile = arr("cellValues")[13], held = count(tile);
		Phone.press(Phone.FIRE);
		assertEquals(held - 1, count(tile));
		assertEquals(-1, arr("cellValues")[14]);
		playUntil("next turn", () -> num("roundState") == 3 && num("mode") == 1 && is("mustDiscard"));
		assertNotEquals(-1, arr("discardTiles")[1]);
		assertNotEquals(-1, arr("cellValues")[14]);
		assertFalse(Phone.errors().contains("Exception"));
	}

	@Test
	public void aFullHistoryIsAnExhaustiveDrawAndTheRoundIsRedealt() {
		match(1);
		// The round ends with a pong offer open; the player's own draw never offers a pong.
		when(() -> num("roundState") == 3, () -> {
			arr("discardTiles")[30] = 1;
			Phone.set(b, "choiceMenuOpen", true);
			Phone.set(b, "canPong", true);
		});
		Phone.until("liujiu", () -> is("exhaustiveDraw"));
		Phone.until("redealt", () -> num("roundState") == 3);
		assertFalse(is("choiceMenuOpen") && is("canPong"));
		assertEquals(-1, arr("discardTiles")[30]);
		assertEquals(2000, arr("matchScores")[0]);
		assertFalse(Phone.errors().contains("Exception"));
	}

	/** In the opponent's turn, gives the player a hand, the opponent's discard and the player's next draw. */
	static void offer(int tile, int draw, int... tiles) {
		when(OPPONENT_TURN, () -> {
			System.arraycopy(hand(tiles), 0, arr("cellValues"), 0, 15);
			java.util.Arrays.fill(arr("cellTypes"), 0);
			arr("boardCells")[14] = -1;
			arr("discardTiles")[0] = tile;
			arr("handTiles")[num("deckPos")] = draw;
			arr("handTiles")[num("deckPosBack")] = 37;
		});
		Phone.until("claim menu", () -> is("choiceMenuOpen"));
	}

	static String marked(int kind) {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= 14; i++)
			if (arr("cellTypes")[i] == kind)
				s.append(arr("cellValues")[i]).append(' ');
		return s.toString();
	}

	static void discardAfterClaim() {
		Phone.until("claim shown", () -> (Integer) Phone.get(BattleScreen.class, "nextAction") == -1);
		Phone.press(Phone.FIRE);
	}

	@Test
	public void thePlayerTakesAPongAChowWithAChoiceOfRunsAndAKong() {
		match(1);
		playUntil("turn", () -> num("roundState") == 3 && is("mustDiscard"));
		Phone.press(Phone.FIRE);
		offer(1, 36, 1, 1, 3, 5, 7, 12, 14, 16, 22, 24, 26, 31, 33);
		assertTrue(is("canPong") && !is("canChow") && !is("canKong"));
		Phone.press(Phone.LEFT);
		assertEquals(2, BattleScreen.choiceIndex);
		Phone.press(Phone.FIRE);
		assertEquals("1 1 1 ", marked(21));
		discardAfterClaim();

		offer(4, 36, 2, 3, 5, 6, 11, 13, 15, 17, 19, 31, 32, 33, 34);
		assertTrue(is("canChow") && !is("canPong"));
		Phone.press(Phone.RIGHT, Phone.FIRE);
		assertTrue(is("flashing"));
		assertEquals(3, num("level"));
		Phone.press(Phone.LEFT, Phone.FIRE);
		assertFalse(is("flashing"));
		assertEquals("3 4 5 ", marked(22));
		discardAfterClaim();

		// A fourth 1 drawn from the wall: a concealed kong and a replacement from the back.
		offer(35, 1, 1, 1, 1, 3, 5, 7, 12, 14, 16, 22, 24, 26, 31);
		assertTrue(is("canKong") && !is("canPong"));
		int back = num("deckPosBack");
		Phone.press(Phone.LEFT, Phone.FIRE);
		assertEquals("1 1 1 ", marked(23));
		assertEquals(back - 1, num("deckPosBack"));
		assertTrue(marked(0).endsWith("37 "));
		discardAfterClaim();
		assertEquals(-1, arr("cellValues")[14]);
		assertFalse(Phone.errors().contains("Exception"));
	}

	@Test
	public void aWonHandIsSettledItsMedalsSavedAndTheWinScreenEndsTheMatch() throws Exception {
		match(1);
		playUntil("turn", () -> num("roundState") == 3 && is("mustDiscard"));
		Phone.press(Phone.FIRE);
		// During the opponent's turn: a hand waiting on 5 alone, and the 5 next on the wall.
		when(OPPONENT_TURN, () -> {
			System.arraycopy(hand(2, 3, 4, 5, 6, 7, 8, 12, 13, 14, 22, 23, 24), 0, arr("cellValues"), 0, 15);
			java.util.Arrays.fill(arr("cellTypes"), 0);
			arr("handTiles")[num("deckPos")] = 5;
			arr("boardCells")[14] = -1;
			arr("discardTiles")[0] = 37;
			arr("matchScores")[1] = 50;
		});
		Phone.until("hu offered", () -> is("choiceMenuOpen"));
		assertTrue(is("canHu"));
		int owned = MainCanvas.ownedCards.size();
		Phone.press(Phone.LEFT, Phone.FIRE);
		Phone.until("win screen", () -> num("roundState") == -3);
		// Self-drawn 234 in three suits, 678 and a single wait on 5: the game counts 三色三同顺 8,
		// 不求人 4, 断幺 2 and 喜相逢, 无字, 单钓将, 自摸 1 each, 18 fan, so 100 + 180 moves.
		assertEquals(5, BattleScreen.roundResult);
		assertEquals(2280, arr("matchScores")[0]);
		assertEquals(0, arr("matchScores")[1]);
		assertTrue(MainCanvas.ownedCards.size() > owned);
		int card = ((Snapshot) MainCanvas.ownedCards.lastElement()).id;
		assertEquals(1, MainCanvas.cardData[card][0]);
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("datafemsRs2", false);
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1)));
		in.skipBytes(card * 9 * 4);
		assertEquals(1, in.readInt());
		rs.closeRecordStore();
		Phone.until("match left", () -> board() == null);
		assertEquals(2, Phone.state());
		assertTrue(b.finished);
		assertFalse(Phone.errors().contains("Exception"));
	}

	@Test
	public void aLostStoryMatchShowsTheLoseScreenAndEnds() {
		match(2);
		// The opponent waits on 5 alone, and the player discards a 5 with the last point left.
		when(() -> num("roundState") == 3 && is("mustDiscard") && num("cursorPos") == 14, () -> {
			System.arraycopy(hand(2, 3, 4, 5, 6, 7, 8, 12, 13, 14, 22, 23, 24), 0, arr("boardCells"), 0, 15);
			java.util.Arrays.fill(arr("cellKinds"), 0);
			arr("cellValues")[14] = 5;
			arr("matchScores")[0] = 50;
		});
		Phone.press(Phone.FIRE);
		Phone.until("lose screen", () -> num("roundState") == -2);
		assertEquals(0, arr("matchScores")[0]);
		assertEquals(4, BattleScreen.roundResult);
		Phone.until("match left", () -> board() == null);
		assertEquals(7, Phone.state());
		assertFalse(Phone.errors().contains("Exception"));
	}

	@Test
	public void thePauseMenuRestartsTheMatchOrGoesBack() {
		match(1);
		Phone.until("play", () -> num("roundState") == 3);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(b.paused);
		Phone.press(Phone.FIRE);
		Phone.until("restarted", () -> board() != null && board() != b);
		b = board();
		Phone.until("play", () -> num("roundState") == 3);
		Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);
		assertNull(board());
		assertEquals(2, Phone.state());
		assertEquals(1, Phone.get(TheMIDlet.mainCanvas, "subState"));
	}

	@Test
	public void typing4010EndsTheMatch() {
		match(1);
		Phone.until("play", () -> num("roundState") == 3);
		Phone.press('4', '0', '1', '0');
		Phone.until("match left", () -> board() == null);
		assertTrue(b.finished);
		assertEquals(2, Phone.state());
	}

	@Test
	public void theInMatchMenuResumesOrQuitsAfterConfirming() {
		match(1);
		Phone.until("play", () -> num("roundState") == 3);
		// Nothing in the game opens this menu; the flag is set as MainCanvas reads it.
		b.menuOpen = true;
		Phone.press(Phone.FIRE);
		assertFalse(b.menuOpen);
		b.menuOpen = true;
		Phone.press(Phone.UP, Phone.FIRE);
		assertTrue((Boolean) Phone.get(TheMIDlet.mainCanvas, "showingDialog"));
		Phone.press(Phone.SOFT_LEFT);
		assertNull(board());
		assertEquals(2, Phone.state());
	}

	@Test
	public void completeHandsAreWinsAndOthersAreNot() {
		match(1);
		final int[] r = new int[5];
		when(() -> true, () -> {
			int[] k = new int[15];
			r[0] = (Integer) call("checkWinningHand", hand(1, 1, 2, 3, 4, 12, 13, 14, 22, 23, 24, 35, 35, 35), k);
			r[1] = (Integer) call("checkWinningHand", hand(1, 1, 5, 5, 9, 9, 12, 12, 23, 23, 31, 31, 37, 37), k);
			r[2] = (Integer) call("checkWinningHand", hand(1, 9, 11, 19, 21, 29, 31, 31, 32, 33, 34, 35, 36, 37), k);
			r[3] = (Integer) call("checkWinningHand", hand(1, 9, 11, 19, 21, 29, 31, 31, 31, 32, 33, 34, 35, 36), k);
			r[4] = (Integer) call("checkWinningHand", hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 18, 19, 21, 35, 35), k);
		});
		assertArrayEquals(new int[] { 1, 1, 1, 0, 0 }, r);
	}

	@Test
	public void anAllHonoursHandScoresAsAllHonours() {
		match(1);
		when(() -> true, () -> call("updateCellFlags", hand(31, 31, 31, 32, 32, 32, 33, 33, 33, 34, 34, 34, 35, 35), new int[15]));
		// 字一色 is entry 10; entry 31 is 三同刻, which needs three suits.
		assertEquals(1, arr("achievementFlags")[10]);
		assertNotEquals(1, arr("achievementFlags")[31]);
	}

	static int[] kinds(int kind, int... slots) {
		int[] k = new int[15];
		for (int i = 0; i < slots.length; i++)
			k[slots[i]] = kind;
		return k;
	}

	@Test
	public void patternChecksFindTheirRunsAndSkipOtherTiles() {
		match(1);
		final Object[] r = new Object[7];
		when(() -> true, () -> {
			// Three 5-6-7 triplets above an isolated triplet; a claimed triplet of 3s is not part of the run.
			r[0] = call("checkConsecutiveTriples", hand(1, 1, 1, 5, 5, 5, 6, 6, 6, 7, 7, 7, 9, 9), new int[15]);
			r[1] = call("checkConsecutiveTriples", hand(3, 3, 3, 5, 5, 5, 6, 6, 6, 7, 7, 7, 9, 9), kinds(21, 1, 2, 3));
			r[2] = call("checkConsecutiveTriples", hand(3, 3, 3, 5, 5, 5, 6, 6, 6, 7, 7, 7, 9, 9), kinds(21, 4, 5, 6));
			// A claimed chow 1-2-3 beside three triplets.
			r[3] = call("checkOnePungThenSplit", hand(1, 2, 3, 5, 5, 5, 6, 6, 6, 7, 7, 7, 9, 9), kinds(22, 1, 2, 3));
			// Honours never make a run with the fourteenth tile.
			r[4] = call("checkSequenceWithNeighbors", hand(2, 3, 4, 12, 13, 14, 22, 23, 24, 5, 5, 31, 33, 32), new int[15]);
			// Four 31s and four 32s are not three suit quads in a row.
			r[5] = call("checkQuadPair", hand(31, 31, 31, 31, 32, 32, 32, 32, 1, 2, 3, 7, 9, 9), new int[15]);
			// Pungs of 8, 7 and 6 stepping down across the three suits.
			r[6] = call("checkMixedShiftedPungs", hand(8, 8, 8, 17, 17, 17, 26, 26, 26, 1, 2, 3, 5, 5), new int[15]);
		});
		assertArrayEquals(new Object[] { true, true, false, true, false, false, true }, r);
	}

	@Test
	public void theOpponentPongsTowardsAWaitAndDiscardsTheTileItReplaced() {
		match(1);
		// The opponent holds a pair of 35 and, once it takes a third, waits on 37 after letting 31 go.
		when(() -> num("roundState") == 3 && is("mustDiscard") && num("cursorPos") == 14 && num("mode") == 1, () -> {
			System.arraycopy(hand(2, 3, 4, 12, 13, 14, 22, 23, 24, 35, 35, 31, 37), 0, arr("boardCells"), 0, 15);
			java.util.Arrays.fill(arr("cellKinds"), 0);
			arr("cellValues")[14] = 35;
		});
		Phone.press(Phone.FIRE);
		final String[] seen = new String[1];
		final int[] deckPos = new int[1];
		when(() -> java.util.Arrays.stream(arr("cellKinds")).filter(k -> k == 21).count() == 3, () -> {
			seen[0] = opponentHand() + "| " + arr("discardTiles")[0] + " " + arr("claimedTiles")[0];
			deckPos[0] = num("deckPos");
		});
		assertEquals("35 35 35 2 3 4 12 13 14 22 23 24 37 -1 | 31 -1", seen[0]);
		playUntil("next turn", () -> num("roundState") == 3 && num("mode") == 1 && is("mustDiscard"));
		// The discard laid down with the pong is its turn's discard: no draw, no second discard.
		assertEquals("35 35 35 2 3 4 12 13 14 22 23 24 37 -1 ", opponentHand());
		assertEquals(deckPos[0] + 1, num("deckPos"));
		assertEquals(31, arr("discardTiles")[num("discardCount") - 1]);
		assertFalse(Phone.errors().contains("Exception"));
	}

	static String opponentHand() {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= 14; i++)
			s.append(arr("boardCells")[i]).append(' ');
		return s.toString();
	}

	static void addMessage(int slot, int calls) {
		try {
			Method m = BattleScreen.class.getDeclaredMethod("addMessage", String.class, int.class, int.class, int.class, int.class);
			m.setAccessible(true);
			for (int i = 0; i < calls; i++)
				m.invoke(b, "fan " + slot, 0, 0, 0, slot);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void theFanListRevealsALateLineAndScrollsNoFurtherThanItsLines() {
		match(1);
		final int[] r = new int[2];
		when(() -> true, () -> {
			// One line, revealed until the reveal stops; a second line added later is revealed too.
			addMessage(0, 41 * 6);
			addMessage(1, 41 * 2);
			r[0] = num("flashTimer");
			// Five lines scroll one page; a sixth then leaves no further page to scroll.
			addMessage(2, 1);
			addMessage(3, 1);
			for (int i = 0; i < 10000 && num("scrollTotal") == 0; i++)
				addMessage(4, 1);
			addMessage(5, 1);
			r[1] = num("boardTop");
		});
		assertArrayEquals(new int[] { 2, 0 }, r);
	}
}
