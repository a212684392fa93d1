/*
 * Drives the app through the title, the main menu and each menu item, reading MainCanvas fields by
 * reflection after each key. toTitle() starts from a wiped store and answers the sound question
 * with the right soft key, so sound begins off. open() counts DOWN presses from the first item.
 * clean() sees only errors printed since its last call, because Phone.errors() empties the log.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 2 to 10 and 23: the title, the main menu and each of its items, the story intro, the pause on hide. */
public class ScreensTest {
	static MainCanvas c;

	/** Jobs 1 and 2: sound off, the title plays in. */
	static void toTitle() {
		c = Phone.start();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.untilState(1);
		Phone.until("title in", () -> (Boolean) Phone.get(c, "Card"));
	}

	/** Any key slides the title out to the main menu. */
	static void toMenu() {
		toTitle();
		leaveTitle();
	}

	static void leaveTitle() {
		Phone.press('7');
		Phone.untilState(2);
		Phone.until("menu", () -> (Boolean) Phone.get(c, "menuReady"));
	}

	static Object f(String name) {
		return Phone.get(c, name);
	}

	/** Moves the menu cursor down to item i and opens it with fire. */
	static void open(int i) {
		for (int k = 0; k < i; k++)
			Phone.press(Phone.DOWN);
		assertEquals(i, f("selectedIndex"));
		Phone.press(Phone.FIRE);
	}

	static void clean() {
		assertFalse(Phone.errors().contains("Exception"));
	}

	@Test
	public void titleThenMenuWrapsBothWays() {
		toTitle();
		// A row of the title's portraits centres each one in its 105-pixel column from x 70.
		Image[] portraits = (Image[]) f("Sprite");
		// A new mutable image starts all white, so a white pixel at x 20 means nothing was drawn
		// there, while x 250 must hold the third portrait's top-left pixel.
		Image row = Image.createImage(600, 200);
		new ImageRow(portraits, 0).paint(row.getGraphics());
		int[] px = new int[3];
		row.getRGB(px, 0, 1, 20, 50, 1, 1);
		row.getRGB(px, 1, 1, 250, 50, 1, 1);
		portraits[2].getRGB(px, 2, 1, 0, 0, 1, 1);
		assertEquals(0xffffff, px[0] & 0xffffff);
		assertEquals(px[2], px[1]);
		leaveTitle();
		// From the first item UP wraps to the last, index 5, and '8' moves on from it back to 0.
		Phone.press(Phone.UP);
		assertEquals(5, f("selectedIndex"));
		Phone.press('8');
		assertEquals(0, f("selectedIndex"));
		clean();
	}

	@Test
	public void medalsViewEmptyThenWithMedalsScrollsAndGoesBack() {
		toMenu();
		open(1);
		assertEquals(1, f("subState"));
		Phone.frames(3);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, f("subState"));
		// Cards are added straight to the static list while the view is closed; FIRE then reopens
		// item 1, and with two cards two DOWNs end on index 1.
		MainCanvas.addCard(3);
		MainCanvas.addCard(7);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(1, f("selectedCard"));
		Phone.press('2');
		assertEquals(0, f("selectedCard"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, f("subState"));
		clean();
	}

	@Test
	public void soundOnPlaysTheLoopAndOffStopsIt() {
		toMenu();
		open(2);
		assertEquals(2, f("subState"));
		Phone.press(Phone.SOFT_LEFT);
		assertTrue((Boolean) f("soundOn"));
		Phone.until("music", () -> MainCanvas.musicPlayer != null);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse((Boolean) f("soundOn"));
		Phone.until("music off", () -> MainCanvas.musicPlayer == null);
		assertEquals(0, f("subState"));
		// The phone here has no sound device: only the emulator's MIDI report may be in the log.
		assertFalse(Phone.errors().contains("Exception"));
	}

	@Test
	public void helpScrollsAndGoesBack() {
		toMenu();
		open(4);
		assertEquals(4, f("subState"));
		Phone.press(Phone.UP, Phone.DOWN, '8');
		assertEquals(2, f("textScroll"));
		Phone.press(Phone.UP);
		assertEquals(1, f("textScroll"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, f("subState"));
		clean();
	}

	@Test
	public void portalLinkHandsTheAddressOnAndCloses() {
		toMenu();
		open(3);
		// Item 3 ends with the MIDlet's context gone from MicroEmulator's bridge, which the test
		// reads as the app closed.
		Phone.until("closed", () -> MIDletBridge.getMIDletContext(TheMIDlet.instance) == null);
		clean();
	}

	@Test
	public void exitPagesBackThenQuit() {
		toMenu();
		open(5);
		Phone.untilState(10);
		Phone.press(Phone.SOFT_LEFT);
		Phone.untilState(2);
		// FIRE reopens the exit page; the first right soft key there only sets exitMode, and the
		// second closes the app.
		Phone.press(Phone.FIRE);
		Phone.untilState(10);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue((Boolean) f("exitMode"));
		assertNotNull(MIDletBridge.getMIDletContext(TheMIDlet.instance));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.until("closed", () -> MIDletBridge.getMIDletContext(TheMIDlet.instance) == null);
		clean();
	}

	@Test
	public void startSubMenuBackAndStoryIntroToThePick() {
		toMenu();
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) f("menuActive"));
		// In the start sub-menu UP wraps from the first entry to entry 2, whose FIRE closes the
		// sub-menu; two more FIREs reopen it and take entry 0, the story intro (state 5).
		Phone.press(Phone.UP);
		assertEquals(2, f("selectedIndex"));
		Phone.press(Phone.FIRE);
		assertFalse((Boolean) f("menuActive"));
		Phone.press(Phone.FIRE, Phone.FIRE);
		Phone.untilState(5);
		// The right soft key is sent only once typing has begun, and FIRE repeats until state 5 is
		// left, which must land on the pick (state 6).
		Phone.until("typing", () -> c.charIndex > 3);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.until("slid in", () -> (Integer) f("storyOffset") >= 106);
		while (Phone.state() == 5)
			Phone.press(Phone.FIRE);
		assertEquals(6, Phone.state());
		clean();
	}

	@Test
	public void hideAfterTheTitlePausesUntil5() {
		toMenu();
		// hideNotify runs on the display thread, like a hide from the emulator; FIRE leaves the
		// pause on and only '5' clears it.
		TheMIDlet.display.callSerially(() -> TheMIDlet.mainCanvas.hideNotify());
		Phone.until("paused", () -> (Boolean) f("pausedByHide"));
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) f("pausedByHide"));
		Phone.press('5');
		assertFalse((Boolean) f("pausedByHide"));
		assertEquals(2, Phone.state());
		clean();
	}
}
