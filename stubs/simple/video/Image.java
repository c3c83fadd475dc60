// Stand-in for the "simple" game framework's Image, handing on to javax.microedition.lcdui.Image.
package simple.video;

import java.io.IOException;

public final class Image {

	final javax.microedition.lcdui.Image image;

	/** Loads the image resource at this path. */
	public Image(String path) {
		try {
			image = javax.microedition.lcdui.Image.createImage(path);
		} catch (IOException e) {
			throw new RuntimeException("no image " + path);
		}
	}

	/** A mutable image of this size. */
	public Image(int width, int height) {
		image = javax.microedition.lcdui.Image.createImage(width, height);
	}

	/** An image decoded from these PNG bytes. */
	public Image(byte[] data) {
		image = javax.microedition.lcdui.Image.createImage(data, 0, data.length);
	}

	public void draw(Graphics g, int x, int y) {
		g.g.drawImage(image, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
	}

	/** A MIDP sprite of frames of this size cut from this image. */
	public javax.microedition.lcdui.game.Sprite sprite(int frameWidth, int frameHeight) {
		return new javax.microedition.lcdui.game.Sprite(image, frameWidth, frameHeight);
	}

	public Graphics getGraphics() {
		return new Graphics(image.getGraphics());
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}
}
