/*
 * Checks the opening sound question (state -1) twice, each time on a freshly wiped phone: the left
 * soft key must leave soundOn true and the right soft key false, both going on to the title (state
 * 1).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the opening sound question, answered with either soft key, then the title. */
public class StartTest {
	@Test
	public void leftSoftTurnsSoundOnAndRightSoftOffThenTheTitle() {
		Phone.start();
		assertEquals(-1, Phone.state());
		Phone.press(Phone.SOFT_LEFT);
		Phone.untilState(1);
		assertTrue((Boolean) Phone.get(TheMIDlet.mainCanvas, "soundOn"));

		Phone.start();
		assertEquals(-1, Phone.state());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.untilState(1);
		assertFalse((Boolean) Phone.get(TheMIDlet.mainCanvas, "soundOn"));
		assertFalse(Phone.errors().contains("Exception"));
	}
}
