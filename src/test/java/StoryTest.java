/*
 * Plays the story and the free match through MainCanvas: the pick (state 6), a chapter's scene
 * (7), its match (4), the accusation (8) and the ending (9), plus saving and loading progress.
 * Medal state lives in static MainCanvas fields that each story test sets with allMedals() before
 * reaching the pick. Matches are cut short by typing 4-0-1-0. The last test calls the wrapping and
 * typewriter methods directly on a started canvas.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 11, 12 and 18 to 22: the character pick, a chapter, the accusation, the ending, the free match, saving. */
public class StoryTest {
	static Object f(String name) {
		return Phone.get(TheMIDlet.mainCanvas, name);
	}

	/** Job 10 on to the character pick (state 6). */
	static void toPick() {
		ScreensTest.toMenu();
		storyToPick();
	}

	static void storyToPick() {
		Phone.until("menu", () -> (Boolean) f("menuReady"));
		// FIRE opens the start sub-menu and a second FIRE takes its first entry, the story intro.
		Phone.press(Phone.FIRE, Phone.FIRE);
		Phone.untilState(5);
		Phone.until("typing", () -> TheMIDlet.mainCanvas.charIndex > 3);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.until("slid in", () -> (Integer) f("storyOffset") >= 106);
		while (Phone.state() == 5)
			Phone.press(Phone.FIRE);
		Phone.untilState(6);
		Phone.until("pick", () -> f("menuScreen") != null);
	}

	static int pickIndex() {
		return ((CharacterSelectScreen) f("menuScreen")).index;
	}

	/** Browses one step and waits for the slide to end. */
	static void browse(int key) {
		Phone.press(key);
		Phone.until("slide", () -> ((CharacterSelectScreen) f("menuScreen")).slideState == 0);
	}

	/** Types the 4-0-1-0 combo fast in a match; the match then ends. */
	static void quickEnd() {
		Phone.untilState(4);
		Phone.until("board", () -> f("gameBoard") != null);
		Phone.frames(12);
		Phone.press('4', '0', '1', '0');
		Phone.until("match over", () -> Phone.state() != 4);
	}

	static void allMedals(int value) {
		Arrays.fill(MainCanvas.medalStatus, value);
		MainCanvas.allMedals = value == 1;
	}

	@Test
	public void pickBrowsesWithWrapSkipsAMedalledOneAndGoesBack() {
		allMedals(0);
		toPick();
		browse(Phone.RIGHT);
		assertEquals(1, pickIndex());
		browse('4');
		// '4' steps back from 1 to 0 and LEFT wraps from 0 to 15, the last index; '6' wraps from
		// 15 forward to 0.
		browse(Phone.LEFT);
		assertEquals(15, pickIndex());
		browse('6');
		assertEquals(0, pickIndex());
		// With character 0 medalled, FIRE leaves the app on the pick, so a medalled character is
		// not entered.
		MainCanvas.medalStatus[0] = 1;
		Phone.press(Phone.FIRE);
		Phone.frames(4);
		assertEquals(6, Phone.state());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.untilState(2);
		ScreensTest.clean();
	}

	/** Jobs 11, 12 and 18: character 1's scene typed to its end, its match ended, the chapter end. */
	static void playChapter1() {
		toPick();
		browse(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.untilState(7);
		while (Phone.state() == 7)
			Phone.press(Phone.FIRE);
		assertEquals(2, f("gameMode"));
		quickEnd();
		assertEquals(7, Phone.state());
		assertTrue((Boolean) f("transitioning"));
		while (Phone.state() == 7 && !(Boolean) f("showingText"))
			Phone.press(Phone.FIRE);
		// The chapter-end panel moves on by itself; a FIRE sent as it closes would close the clue list.
		Phone.until("chapter end", () -> Phone.state() != 7);
	}

	@Test
	public void sceneTypedIntoTheMatchThenChapterEndSavesTheMedal() {
		allMedals(0);
		playChapter1();
		assertEquals(6, Phone.state());
		// Clearing medal 1 and the cards in memory before loadProgress() shows that the chapter
		// end wrote medal 1 to the store.
		MainCanvas.medalStatus[1] = 0;
		MainCanvas.ownedCards = new Vector();
		TheMIDlet.mainCanvas.loadProgress();
		assertEquals(1, MainCanvas.medalStatus[1]);
		ScreensTest.clean();
	}

	/** Job 19 after the last chapter end; job 20 below comes from the pick. */
	@Test
	public void cluesScrollAndThreeWrongAnswersEraseProgress() {
		allMedals(1);
		// Every medal but character 1's is set, so finishing chapter 1 completes the set and leads
		// to the accusation (state 8) instead of the pick.
		MainCanvas.allMedals = false;
		MainCanvas.medalStatus[1] = 0;
		playChapter1();
		assertEquals(8, Phone.state());
		assertTrue(MainCanvas.allMedals);
		Phone.until("clue list", () -> f("settlementText") != null);
		Phone.press(Phone.DOWN, '8', Phone.UP);
		assertEquals(1, f("textScroll"));
		// Each answer is made with the pick where it opens and is wrong, counting failedAttempts
		// down from 2; after a panel closes, the left soft key returns to the clues. The third
		// goes to the menu, sets failedAttempts back to 3 and erases the medals and the all-medals
		// flag.
		for (int tries = 2; tries >= 0; tries--) {
			Phone.press(Phone.FIRE);
			assertTrue((Boolean) f("cluesRead"));
			Phone.press(Phone.FIRE);
			assertEquals(tries, f("failedAttempts"));
			if (tries > 0) {
				Phone.until("panel closed", () -> !(Boolean) f("showingFailure"));
				Phone.press(Phone.SOFT_LEFT);
				assertFalse((Boolean) f("cluesRead"));
			}
		}
		Phone.untilState(2);
		assertEquals(3, f("failedAttempts"));
		assertEquals(0, MainCanvas.medalStatus[0]);
		assertFalse(MainCanvas.allMedals);
		// Played to all medals again, the accusation opens on the clue summary again.
		allMedals(1);
		storyToPick();
		Phone.press(Phone.FIRE);
		Phone.untilState(8);
		assertFalse((Boolean) f("cluesRead"));
		ScreensTest.clean();
	}

	@Test
	public void rightAnswerPlaysTheEndingAndErasesProgress() {
		allMedals(1);
		toPick();
		Phone.press(Phone.FIRE);
		Phone.untilState(8);
		Phone.press(Phone.FIRE);
		// LEFT wraps from index 0 to 15, the answer that leads to the ending (state 9).
		browse(Phone.LEFT);
		assertEquals(15, pickIndex());
		Phone.press(Phone.FIRE);
		Phone.untilState(9);
		while (Phone.state() == 9)
			Phone.press(Phone.FIRE);
		assertEquals(2, Phone.state());
		assertEquals(0, MainCanvas.medalStatus[15]);
		assertFalse(MainCanvas.allMedals);
		assertFalse((Boolean) f("cluesRead"));
		ScreensTest.clean();
	}

	@Test
	public void freeMatchThereAndBackToThePick() {
		ScreensTest.toMenu();
		// FIRE, DOWN, FIRE takes the start sub-menu's second entry, the free pick (subState 1);
		// after its match the app comes back to that pick with the sub-menu still active.
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertEquals(1, f("subState"));
		browse(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(1, f("gameMode"));
		quickEnd();
		assertEquals(2, Phone.state());
		assertTrue((Boolean) f("menuActive"));
		assertEquals(1, f("subState"));
		ScreensTest.clean();
	}

	/** Saves a medal, a chapter medal and the all-medals flag, then clears them in memory. */
	static MainCanvas saveAndClear() {
		// Phone.start() wipes the store first, so the saved record holds only medal 4, the
		// all-medals flag and card 9.
		MainCanvas c = Phone.start();
		allMedals(0);
		MainCanvas.medalStatus[4] = 1;
		MainCanvas.allMedals = true;
		MainCanvas.addCard(9);
		MainCanvas.saveProgress();
		allMedals(0);
		MainCanvas.ownedCards = new Vector();
		return c;
	}

	static void assertLoaded() {
		assertEquals(1, MainCanvas.medalStatus[4]);
		assertEquals(0, MainCanvas.medalStatus[5]);
		assertTrue(MainCanvas.allMedals);
		assertEquals(1, MainCanvas.ownedCards.size());
		assertEquals(9, ((Snapshot) MainCanvas.ownedCards.elementAt(0)).id);
	}

	@Test
	public void saveThenLoadGivesTheSameProgress() {
		saveAndClear().loadProgress();
		assertLoaded();
	}

	@Test
	public void progressKeptAcrossARestart() {
		saveAndClear();
		// restart() keeps the store, so these values can only come from the app loading them as it
		// starts.
		Phone.restart();
		assertLoaded();
	}

	@Test
	public void wrapTextAndTypewriterPaging() throws Exception {
		MainCanvas c = Phone.start();
		// The constants 0, 0 and 8 are the system face, plain style and small size.
		Font font = Font.getFont(0, 0, 8);
		Method wrap = MainCanvas.class.getDeclaredMethod("wrapText", String.class, int.class, Font.class);
		wrap.setAccessible(true);
		// A newline ends a line, and two in a row give an empty line between.
		assertArrayEquals(new String[] { "ab", "", "cd" }, (String[]) wrap.invoke(c, "ab\n\ncd", 180, font));
		String text = String.join("", InterrogationScript.dialogueLines[0]);
		String[] lines = (String[]) wrap.invoke(c, text, 100, font);
		assertTrue(lines.length > 2);
		StringBuilder all = new StringBuilder();
		for (String line : lines) {
			// A line may run past the width by at most its first character's width, and the joined
			// lines must equal the text, so wrapping neither drops nor adds characters.
			assertTrue(font.stringWidth(line) <= 100 + font.charWidth(line.charAt(0)));
			all.append(line);
		}
		assertEquals(text, all.toString());

		// Typing, one character a frame, in pages; 5 shows the rest of a page, then turns it.
		Graphics g = Image.createImage(240, 320).getGraphics();
		c.lineBreaks = null;
		StringBuilder typed = new StringBuilder();
		int pages = 0;
		while (true) {
			c.drawWrappedText(g, text, 28, 247, 8, 2, 0);
			// nextPage() after one character shows the rest of the first page at once instead of
			// turning it.
			if (c.charIndex == 1 && pages == 0)
				c.nextPage();
			if (c.lineOverflow || c.pageDone) {
				// Each page's text runs from pageStart through the end offsets kept as strings in
				// lineBreaks; appending every page must rebuild the text with no gap or overlap.
				int from = c.pageStart;
				for (int i = 0; i < c.lineBreaks.size(); i++) {
					int to = Integer.parseInt((String) c.lineBreaks.elementAt(i));
					typed.append(text, from, to);
					from = to;
				}
				pages++;
				if (c.pageDone)
					break;
				c.nextPage();
				assertEquals(pages, c.pageNumber);
			}
		}
		assertTrue(pages > 1);
		assertEquals(text, typed.toString());
		c.nextPage();
		assertEquals(0, c.charIndex);
		assertFalse(c.pageDone);
	}
}
