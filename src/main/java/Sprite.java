/*
 * Animated sprite cut from one strip image into equal-width frames, each stored as source x, y,
 * width and height. Callers set dx and dy and call advance, draw with paint or the rotated or
 * mirrored paintFrame, and test hits against sprites, images or rectangles. All collision modes
 * use the frame size of currentFrame plus the tuning fields minOverlap, insets, bounds and radius.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

	public static final int STATE_IDLE = 0;
	public static final int STATE_MOVING = 1;
	public static final int STATE_DONE = 2;

	public Image image;
	public int x, y;
	public int frameCount;
	public int currentFrame;
	public int[][] frames;
	public boolean active = true;
	public int dx, dy;
	public int insetLeft = 0; 	public int insetTop = 0; 	public int boundWidth = 0; 	public int boundHeight = 0;
	public int minOverlap = 0; 	public int radius = 0; 	public int spare = 0; 			public int spareCounter = 0;
	public int spareTimer = 0; 		public int spareIndex = 0; 		public int spareState = 0; 		public int spareFlags = 0;
	public int spareValue = 0;
	public String spareText;
	public String spareName;
	public int spareCode;
	public String label = "";

	/**
	 * Frames split the width by integer division: a 97-wide image with 4 frames gives width 24 at
	 * 0, 24, 48 and 72, so the last pixel column is never shown.
	 */
	public Sprite(Image image, int frameCount) throws Exception {
		this.image = image;
		this.frameCount = frameCount;
		frames = new int[frameCount][4];
		for (int nIndex = 0; nIndex < frameCount; nIndex++) {
			frames[nIndex][0] = nIndex * image.getWidth() / frameCount;
			frames[nIndex][1] = 0;
			frames[nIndex][2] = image.getWidth() / frameCount;
			frames[nIndex][3] = image.getHeight();
		}
		this.currentFrame = 0;
	}

	public int frameIndex(int index) {
		return index;
	}

	public void paint(Graphics g) {
		if (active) {
			if (frameCount != 1) {
				// The clip limits drawing to one frame; the whole strip is drawn shifted left by
				// the frame's source x so that frame lands at x, y, then the clip is reset to the
				// full MainCanvas screen.
				g.setClip(x, y, frames[currentFrame][2], frames[currentFrame][3]);
				g.drawImage(image, x - frames[currentFrame][0], y - frames[currentFrame][1], Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			} else {
				g.drawImage(image, x - frames[currentFrame][0], y - frames[currentFrame][1], Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	public void paintFrame(Graphics g, int transform) {
		if (active) {
			switch (transform) {
				// For 90 and 270 degree turns the clip swaps frame width and height, because the
				// rotated region is drawn with those dimensions at x, y.
				case 0: 									g.setClip(x, y, frames[currentFrame][3], frames[currentFrame][2]); g.drawRegion(image, frames[currentFrame][0], frames[currentFrame][1], frames[currentFrame][2], frames[currentFrame][3], javax.microedition.lcdui.game.Sprite.TRANS_ROT90, x, y, Graphics.LEFT | Graphics.TOP); g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight); break;
				case 1:
					g.setClip(x, y, frames[currentFrame][2], frames[currentFrame][3]); g.drawRegion(image, frames[currentFrame][0], frames[currentFrame][1], frames[currentFrame][2], frames[currentFrame][3], javax.microedition.lcdui.game.Sprite.TRANS_ROT180, x, y, Graphics.LEFT | Graphics.TOP); g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight); break;
				case 2:
					g.setClip(x, y, frames[currentFrame][3], frames[currentFrame][2]); g.drawRegion(image, frames[currentFrame][0], frames[currentFrame][1], frames[currentFrame][2], frames[currentFrame][3], javax.microedition.lcdui.game.Sprite.TRANS_ROT270, x, y, Graphics.LEFT | Graphics.TOP); g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight); break;
				case 3:
					// Like the rotations, mirroring takes the frame's own region and draws it at x, y.
					g.setClip(x, y, frames[currentFrame][2], frames[currentFrame][3]); g.drawRegion(image, frames[currentFrame][0], frames[currentFrame][1], frames[currentFrame][2], frames[currentFrame][3], javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x, y, Graphics.LEFT | Graphics.TOP); g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight); break;
			}
		}
	}

	public void advance() {
		if (active) {
			x += dx;
			y += dy;
		}
	}

	public boolean collidesWith(Sprite s) {
		return collidesWith(s, 1);
	}

	// type 1: overlap area, type 0: bounding boxes, otherwise: circle distance
	public boolean collidesWith(Sprite s, int type) {
		if (!active || !s.active) {
			return false;
		}
		if (type == 1) {
			// Each extent is the smaller of the two far-edge-minus-other-near-edge values; x 0
			// width 20 against x 15 width 20 gives min(35, 5) = 5, positive only when the spans
			// overlap.
			int w1 = (s.x + s.frames[s.currentFrame][2]) - x > (x + frames[currentFrame][2]) - s.x ? (x + frames[currentFrame][2]) - s.x : (s.x + s.frames[s.currentFrame][2]) - x;
			int h1 = (s.y + s.frames[s.currentFrame][3]) - y > (y + frames[currentFrame][3]) - s.y ? (y + frames[currentFrame][3]) - s.y : (s.y + s.frames[s.currentFrame][3]) - y;
			// The overlap area must exceed both sprites' minOverlap added together, so with both
			// at 0 any overlap counts.
			if ((w1 > 0) && (h1 > 0) && (w1 * h1 > minOverlap + s.minOverlap)) {
				return true;
			} else {
				return false;
			}
		}
		if (type == 0) {
			// Each box starts insetLeft and insetTop in from the position and spans boundWidth and
			// boundHeight, or the rest of the frame past the inset when those are 0.
			if (((s.x + s.insetLeft + (s.boundWidth == 0 ? s.frames[s.currentFrame][2] - s.insetLeft : s.boundWidth)) > (x + insetLeft))
					& ((x + insetLeft + (boundWidth == 0 ? frames[currentFrame][2] - insetLeft : boundWidth)) > (s.x + s.insetLeft))
					& (((s.y + s.insetTop + (s.boundHeight == 0 ? s.frames[s.currentFrame][3] - s.insetTop : s.boundHeight)) > (y + insetTop))))
				return (y + insetTop + (boundHeight == 0 ? frames[currentFrame][3] - insetTop : boundHeight)) > (s.y + s.insetTop);
			else {
				return false;
			}
		} else {
			// This centre rounds half-size down, the other rounds up. With radii 5 and 5 the limit
			// is 100, so dx 6, dy 7 (85) collides.
			int dx = Math.abs((x + frames[currentFrame][2] / 2) - s.x - (s.frames[s.currentFrame][2] + 1) / 2);
			int dy = Math.abs((y + frames[currentFrame][3] / 2) - s.y - (s.frames[s.currentFrame][3] + 1) / 2);
			if ((dx * dx + dy * dy) < ((radius + s.radius) * (radius + s.radius))) {
				return true;
			} else {
				return false;
			}
		}
	}

	public boolean overlapsImage(Image i, int ix, int iy) {
		return overlapsImage(i, ix, iy, 1);
	}

	/**
	 * Same three modes as collidesWith, but the image at ix, iy uses its full size and brings no
	 * minOverlap, insets or radius of its own.
	 */
	public boolean overlapsImage(Image i, int ix, int iy, int type) {
		if (!active) {
			return false;
		}
		if (type == 1) {
			int w1 = (ix + i.getWidth()) - x > (x + frames[currentFrame][2]) - ix ? (x + frames[currentFrame][2]) - ix
					: (ix + i.getWidth()) - x;
			int h1 = (iy + i.getHeight()) - y > (y + frames[currentFrame][3]) - iy ? (y + frames[currentFrame][3]) - iy
					: (iy + i.getHeight()) - y;
			if ((w1 > 0) && (h1 > 0) && (w1 * h1 > minOverlap)) {
				return true;
			} else {
				return false;
			}
		}
		if (type == 0) {
			// The sprite's right and bottom edges are pulled in by insetLeft and insetTop, while
			// its left and top edges stay at x and y.
			if (((ix + i.getWidth()) > x)
					& ((x + frames[currentFrame][2] - insetLeft) > ix)
					& (((iy + i.getHeight()) > y)))
				return (y + frames[currentFrame][3] - insetTop) > iy;
			else {
				return false;
			}
		} else {
			int dx = Math.abs((x + frames[currentFrame][2] / 2) - ix - (i.getWidth() + 1) / 2);
			int dy = Math.abs((y + frames[currentFrame][3] / 2) - iy - (i.getHeight() + 1) / 2);
			if (dx * dx + dy * dy < radius * radius) {
				return true;
			} else {
				return false;
			}

		}
	}

    /**
     * Uses the minimum-extent rule of mode 1, but the sprite's top for the vertical check is y +
     * 28, and active is not checked.
     */
    public boolean overlapsRect(int ix, int iy, int iw, int ih){
            int w1 = (ix + iw) - x > (x + frames[currentFrame][2]) - ix ? (x + frames[currentFrame][2]) - ix : (ix + iw) - x;
            // For sprite y 0 height 40 and rectangle iy 20 height 30: min(50 - 28, 40 - 20) = 20.
            int h1 = (iy + ih) - (y + 28) > (y + frames[currentFrame][3]) - iy ? (y + frames[currentFrame][3]) - iy : (iy + ih) - (y + 28);
        if ((w1 > 0) && (h1 > 0) && (w1 * h1 > minOverlap)) {
				return true;
			} else {
				return false;
			}

    }
}
