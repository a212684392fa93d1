/*
 * Holds up to 16 images and draws four of them side by side, in one of three fixed orders chosen
 * by index, shifted horizontally by scrollX, which scroll() moves by scrollSpeed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageRow {
	private Image[] images;
	public int scrollX;
	public int y;
	public int scrollSpeed = 0;
	public int index = 0;
	int[][] order = {{0,1,2,3},{3,0,2,1},{2,3,1,0}};
	public ImageRow(Image[] imgs, int index) {
		try {
			images = new Image[16];
			for (int i = 0; i < imgs.length; i++) {
				images[i] = imgs[i];
			}
			this.index = index;
		}
		catch (Exception e) {
		}
	}

	public void scroll() {
		scrollX += scrollSpeed;
	}

	public void paint(Graphics g) {
		for (int i = 0; i < order[index].length; i++) {
			// Each image is centred in a 105-pixel column starting 70 pixels right of scrollX; an
			// 85-wide image sits 10 pixels into its column.
			g.drawImage(images[order[index][i]], scrollX + 70 + i * 105 + (105 - images[order[index][i]].getWidth()) / 2, y, Graphics.LEFT | Graphics.TOP);
		}
	}
}
