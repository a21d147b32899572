package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import com.jarbull.jbf.Framework;

/**
 * The play screen: moves the movers, releases captured balls, changes levels, draws the level
 * and takes the aim and launch keys.
 */
public class PlayScreen extends GameCanvas implements Runnable {

	/** true while a level is in play; the ball clears it at the exit*/
	static boolean active;

	/** frames a door keeps the ball, about a second*/
	private static final int CAPTURE_FRAMES = 30;

	PlayScreen() {
		super(false);
		active = true;
	}

	/**
	 * Aims with UP and DOWN and launches with FIRE when the ball waits at the start.
	 */
	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		BouncingBall ball = BouncingBall.getInstance();
		if (action == UP) {
			BouncingBall.setLevel(Math.max(-10, BouncingBall.getLevel() - 1));
		} else if (action == DOWN) {
			BouncingBall.setLevel(Math.min(10, BouncingBall.getLevel() + 1));
		} else if (action == FIRE && active && !BouncingBall.isActive() && !ball.captured) {
			if (BouncingBall.needsReset) {
				ball.resetBall(true);
			}
			BouncingBall.activate();
			GameState.attempts++;
		}
	}

	/**
	 * Reloads the current level from its file and puts the ball back at the start, keeping the
	 * attempts and the total.
	 */
	final void restart() {
		BouncingBall ball = BouncingBall.getInstance();
		BouncingBall.deactivate();
		LevelMap.getInstance().load(GameState.getLevel());
		ball.resetBall(false);
		ball.captured = false;
		ball.ball.setVisible(true);
	}

	/**
	 * Loads the level after the one just finished.
	 */
	private void nextLevel() {
		GameState.levelDone = false;
		GameState.setLevel(GameState.getLevel() + 1);
		LevelMap.getInstance().load(GameState.getLevel());
		BouncingBall.getInstance().resetState(true);
		BouncingBall.getInstance().resetBall(true);
		active = true;
	}

	/**
	 * Game loop of the screen, about one frame each 35 milliseconds.
	 */
	public final void run() {
		Graphics g = getGraphics();
		BouncingBall ball = BouncingBall.getInstance();
		while (RadioActive_Sewer.running) {
			long frameStart = System.currentTimeMillis();
			// the last level's exit ends the game instead
			if (GameState.levelDone && GameState.getLevel() < 20) {
				nextLevel();
			}
			if (ball.captured) {
				Movers.doors[ball.captureIndex].setFrame(1);
				if (++ball.captureTimer >= CAPTURE_FRAMES) {
					Movers.doors[ball.captureIndex].setFrame(0);
					ball.ball.setVisible(true);
					ball.captured = false;
				}
			}
			Movers.getInstance().step();
			draw(g, ball);
			flushGraphics();
			try {
				Thread.sleep(Math.max(0, 35 - System.currentTimeMillis() + frameStart));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws the level, its movers and doors, the ball and the HUD, or the end of the game.
	 */
	private void draw(Graphics g, BouncingBall ball) {
		LevelMap map = LevelMap.getInstance();
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		map.redLayer.paint(g);
		map.pipeLayer.paint(g);
		map.blueLayer.paint(g);
		map.greenLayer.paint(g);
		map.exitLayer.paint(g);
		Movers.Mover[] movers = Movers.getInstance().movers;
		for (int i = 0; i < movers.length; i++) {
			movers[i].sprite.paint(g);
		}
		Sprite[] doors = Movers.doors;
		for (int i = 0; i < doors.length; i++) {
			doors[i].paint(g);
		}
		ball.ball.paint(g);
		if (!GameState.gameOver) {
			RadioActive_Sewer.hud.paint(g, map.rows * 10);
			return;
		}
		String top;
		try {
			top = Framework.getInstance().storage.get("score:mytop");
		} catch (IOException e) {
			top = "-";
		}
		g.setColor(0xFFFFFF);
		g.drawString("GAME OVER", getWidth() / 2, 40, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Total " + GameState.totalScore, getWidth() / 2, 60, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Top " + top, getWidth() / 2, 80, Graphics.TOP | Graphics.HCENTER);
	}
}
