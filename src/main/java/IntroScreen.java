import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Opening sound question, drawn the way MainCanvas.drawSoundPrompt() draws it. The left soft key
 * (-6) answers yes and the right soft key (-7) no. Either one clears active, and MainCanvas then
 * copies soundOn and goes to the title. The canvas argument is still null when this is built, so
 * it is not used.
 */
public class IntroScreen {
	static boolean active = true;
	static boolean soundOn = false;

	private Image background;
	private Image labels;

	public IntroScreen(TheMIDlet midlet, MainCanvas canvas) {
		try {
			background = Image.createImage("/IMGE/menu7.png");
			labels = Image.createImage("/IMGE/menu8.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void paint(Graphics g) {
		int width = MainCanvas.screenWidth;
		int height = MainCanvas.screenHeight;
		g.drawImage(background, 0, 0, 0);
		g.drawRegion(labels, 0, 0, 222, 42, 0, (width - 222) / 2, (height - 42) / 2, 0);
		g.drawRegion(labels, 225, 0, 66, 42, 0, 0, height - 42, 0);
		g.drawRegion(labels, 291, 0, 66, 42, 0, width - 66, height - 42, 0);
	}

	public void keyPressed(int key) {
		if (key == -6) {
			soundOn = true;
			active = false;
		} else if (key == -7) {
			soundOn = false;
			active = false;
		}
	}

	public void release() {
		background = null;
		labels = null;
	}
}
