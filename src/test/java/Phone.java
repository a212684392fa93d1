import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.microemu.app.Headless;

/**
 * Runs TheMIDlet in MicroEmulator without a window, as the phone would: the emulator creates and
 * starts the MIDlet, MainCanvas paints from its own loop, and keys arrive on the display's event
 * thread. Everything the game prints to the error stream is kept, so a test can see exceptions.
 */
final class Phone {
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	private static ByteArrayOutputStream log;

	static {
		try {
			// The file record store lives under user.home: a folder of this test JVM's own.
			System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		log = new ByteArrayOutputStream();
		final PrintStream err = System.err;
		System.setErr(new PrintStream(log, true) {
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				err.write(b, off, len);
			}
		});
	}

	/** A new phone with nothing saved yet, and the app started on it. */
	static MainCanvas start() {
		delete(org.microemu.app.Config.getConfigPath());
		return restart();
	}

	/** The app started again, as after switching the phone off and on: what it saved stays. */
	static MainCanvas restart() {
		if (TheMIDlet.mainCanvas != null)
			set(TheMIDlet.mainCanvas, "running", false);
		IntroScreen.active = true;
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "--rms", "file", "TheMIDlet" });
		until("first frame", () -> TheMIDlet.mainCanvas != null && (Boolean) get(TheMIDlet.mainCanvas, "ready"));
		return TheMIDlet.mainCanvas;
	}

	private static void delete(File folder) {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
			files[i].delete();
		}
	}

	static void press(final int... keys) {
		for (int i = 0; i < keys.length; i++) {
			final int key = keys[i];
			final boolean[] done = { false };
			TheMIDlet.display.callSerially(() -> {
				TheMIDlet.mainCanvas.keyPressed(key);
				done[0] = true;
			});
			until("key " + key, () -> done[0]);
			frames(2);
		}
	}

	static void frames(int n) {
		try {
			Thread.sleep(50L * n);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			frames(1);
		}
	}

	static int state() {
		return ((Number) get(TheMIDlet.mainCanvas, "state")).intValue();
	}

	static void untilState(int state) {
		until("state " + state, () -> state() == state);
	}

	/**
	 * The exceptions printed since the last call whose trace passes through a class of the game
	 * (default package), less the emulator's report that this machine has no MIDI device.
	 */
	static String errors() {
		String s = log.toString().replaceAll("(?s)javax.sound.midi.MidiUnavailableException.*?\\.\\.\\. \\d+ more", "");
		log.reset();
		StringBuffer game = new StringBuffer();
		Matcher m = Pattern.compile("(?m)^\\S.*(\\n\\s+at .*)+").matcher(s);
		while (m.find())
			if (Pattern.compile("\\n\\s+at [A-Z]\\w*\\.").matcher(m.group()).find())
				game.append(m.group()).append('\n');
		return game.toString();
	}

	static Object get(Object target, String name) {
		try {
			return field(target, name).get(target instanceof Class ? null : target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target instanceof Class ? null : target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object target, String name) {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}
}
