// Stand-in for the "simple" game framework's Graphics, handing on to javax.microedition.lcdui.Graphics.
package simple.video;

public final class Graphics {

	final javax.microedition.lcdui.Graphics g;

	public Graphics(javax.microedition.lcdui.Graphics g) {
		this.g = g;
	}

	public void setColor(int rgb) {
		g.setColor(rgb);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawArc(int x, int y, int w, int h, int start, int arc) {
		g.drawArc(x, y, w, h, start, arc);
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void drawString(String text, int x, int y) {
		g.drawString(text, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
	}

	public void paint(javax.microedition.lcdui.game.Sprite sprite) {
		sprite.paint(g);
	}
}
