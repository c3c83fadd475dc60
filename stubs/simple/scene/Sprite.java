// Stand-in for the "simple" game framework's Sprite: cols x rows frames of one sheet,
// handing on to javax.microedition.lcdui.game.Sprite.
package simple.scene;

import simple.video.Graphics;
import simple.video.Image;

public final class Sprite {

	private javax.microedition.lcdui.game.Sprite sprite;
	private final int width;
	private final int height;

	public Sprite(Image image, int cols, int rows) {
		width = image.getWidth() / cols;
		height = image.getHeight() / rows;
		sprite = image.sprite(width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setFrame(int frame) {
		sprite.setFrame(frame);
	}

	public void setMirror(boolean mirror) {
		sprite.setTransform(mirror ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR
				: javax.microedition.lcdui.game.Sprite.TRANS_NONE);
	}

	public void setPosition(int x, int y) {
		sprite.setPosition(x, y);
	}

	public void paint(Graphics g) {
		g.paint(sprite);
	}

	public void release() {
		sprite = null;
	}
}
