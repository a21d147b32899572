package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The two lines of counters shown under the level.
 */
public final class Hud {

	/** small font, so both lines fit under the level*/
	private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Starts the count of attempts of a level again.
	 */
	public final void reset() {
		GameState.attempts = 0;
	}

	/**
	 * Draws level, aim step and attempts on the first line; hits, misses, green hits, the level's
	 * score and the total on the second.
	 * @param y top of the first line
	 */
	public final void paint(Graphics g, int y) {
		BouncingBall ball = BouncingBall.getInstance();
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString("Level " + GameState.getLevel() + "  Aim " + BouncingBall.getLevel() + "  Tries "
				+ GameState.attempts, 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString("H" + ball.getHitCount() + " M" + ball.getMissCount() + " G" + ball.getGreenHits()
				+ " Score " + ball.computeScore() + " Total " + GameState.totalScore, 1,
				y + font.getHeight(), Graphics.TOP | Graphics.LEFT);
	}
}
