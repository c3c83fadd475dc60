package sk.minotra.spf;

import simple.video.Graphics;

/** The tutorial's goal at the top of the screen: its net behind the ball, its posts in front. */
public final class Obstacles {

	private final int x;
	private final int y;
	private int left;
	private int width;
	private int height;

	public Obstacles(int x, int y, boolean top) {
		this.x = x;
		this.y = y;
	}

	/** Places the goal in the middle of the screen's width. */
	public void build() {
		width = GameAssets.goalUpSprite.getWidth();
		height = GameAssets.goalTotalHeight;
		left = x + (GameAssets.screenWidth - width >> 1);
	}

	/** How far the goal's inside starts from the screen's side. */
	public int getMargin() {
		return left + 10;
	}

	/** Whether the ball is in the goal; at the back of the net it stops there. */
	public boolean checkHit(int ballX, int ballY, int ballHeight) {
		boolean in = ballX > left && ballX < left + width && ballY < y + height && ballHeight < height;
		if (in && ballY <= y + (height >> 2)) {
			Ball.stop();
		}
		return in;
	}

	public void drawBack(Graphics g, int offsetX, int offsetY) {
		GameAssets.goalUpSprite.setFrame(0);
		GameAssets.goalUpSprite.setPosition(left - offsetX, y - offsetY);
		GameAssets.goalUpSprite.paint(g);
	}

	public void drawFront(Graphics g, int offsetX, int offsetY) {
		GameAssets.goalUpBottomSprite.setFrame(0);
		GameAssets.goalUpBottomSprite.setPosition(left - offsetX, y + height - GameAssets.goalUpBottomSprite.getHeight() - offsetY);
		GameAssets.goalUpBottomSprite.paint(g);
	}
}
