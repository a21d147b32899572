package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.jarbull.jbf.Framework;

/**
 * Plays the game started headless in MicroEmulator, one test a job of shared/design.md, in the
 * jobs' order: the Exit command, which ends the game, comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	private static RadioActive_Sewer midlet;
	private static PlayScreen screen;
	private static BouncingBall ball;

	/** where the ball stood right after the start*/
	private static double startPosX, startPosY;

	@BeforeClass
	public static void startMidlet() throws InterruptedException {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.RadioActive_Sewer"});
		midlet = (RadioActive_Sewer) MIDletBridge.getCurrentMIDlet();
		waitUntil(() -> Display.getDisplay(midlet).getCurrent() != null);
		screen = (PlayScreen) Display.getDisplay(midlet).getCurrent();
		ball = BouncingBall.getInstance();
		startPosX = BouncingBall.getPosX();
		startPosY = BouncingBall.getPosY();
	}

	/** Level 1 from its file, aim 0, the ball waiting at the start.*/
	@Before
	public void levelOne() throws InterruptedException {
		BouncingBall.deactivate();
		Thread.sleep(50);
		GameState.gameOver = false;
		GameState.levelDone = false;
		PlayScreen.active = true;
		BouncingBall.setLevel(0);
		RadioActive_Sewer.hud.reset();
		load(1);
	}

	/** Loads the level and puts the ball at its start, as the Restart command does.*/
	private static void load(int level) {
		GameState.setLevel(level);
		LevelMap.getInstance().load(level);
		RadioActive_Sewer.setInitialPoints();
		midlet.commandAction(midlet.restartCommand, screen);
	}

	private static void press(int gameAction) {
		screen.keyPressed(screen.getKeyCode(gameAction));
	}

	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	private static int blockAt(int column, int row) {
		TiledLayer blue = LevelMap.getInstance().blueLayer;
		return blue.getCell(column, row) + blue.getCell(column + 1, row) + blue.getCell(column, row + 1)
				+ blue.getCell(column + 1, row + 1);
	}

	/** Level 1: start cell in row 6; a blue block at columns 6 and 7 is the first thing in that row.*/
	@Test
	public void job01StartShowsLevelOneAndFireSetsTheBallMoving() throws InterruptedException {
		assertEquals(0, startPosX, 0);
		assertEquals(60, startPosY, 0);
		assertEquals(1 + 2 + 3 + 4, blockAt(6, 6));
		press(Canvas.FIRE);
		waitUntil(() -> BouncingBall.getPosX() > 10);
		assertTrue(BouncingBall.isActive());
	}

	@Test
	public void job02AimIsClampedAndFireLaunchesOnceAtThatAngle() throws InterruptedException {
		for (int i = 0; i < 12; i++) {
			press(Canvas.UP);
		}
		assertEquals(-10, BouncingBall.getLevel());
		for (int i = 0; i < 22; i++) {
			press(Canvas.DOWN);
		}
		assertEquals(10, BouncingBall.getLevel());
		press(Canvas.FIRE);
		waitUntil(() -> BouncingBall.getPosY() > 70);
		assertTrue(BouncingBall.getPosX() < (BouncingBall.getPosY() - 60) / 2);
		press(Canvas.FIRE);
		assertEquals(1, GameState.attempts);
	}

	@Test
	public void job03TwentyMissesPutTheBallBackAtTheStart() throws InterruptedException {
		press(Canvas.FIRE);
		// off the blue block, then the left edge
		waitUntil(() -> ball.getMissCount() == 1);
		ball.missesSinceReset = 20;
		waitUntil(() -> !BouncingBall.isActive());
		Thread.sleep(100);
		assertEquals(0, BouncingBall.getPosX(), 0);
		assertEquals(60, BouncingBall.getPosY(), 0);
		press(Canvas.FIRE);
		assertTrue(BouncingBall.isActive());
	}

	@Test
	public void job04BlueBlockVanishesWholeOnAHit() throws InterruptedException {
		press(Canvas.FIRE);
		waitUntil(() -> blockAt(6, 6) == 0);
		assertEquals(1, ball.getHitCount());
		assertEquals(0, ball.getMissCount());
		double x = BouncingBall.getPosX();
		Thread.sleep(100);
		assertTrue(BouncingBall.getPosX() < x);
	}

	@Test
	public void job05MoversTurnBackAtTheEdgeAndOnRedTilesAndTheBallBouncesOffThem()
			throws InterruptedException {
		Movers.Mover vertical = Movers.getInstance().movers[0], horizontal = Movers.getInstance().movers[1];
		assertTrue(vertical.vertical);
		// heading for the level's right edge, and for the red tile under the vertical mover
		horizontal.sprite.setPosition(149, 90);
		horizontal.step = 1;
		vertical.sprite.setPosition(80, 9);
		vertical.step = 1;
		waitUntil(() -> horizontal.step == -1 && horizontal.sprite.getX() < 149);
		waitUntil(() -> vertical.step == -1 && vertical.sprite.getY() < 9);
		horizontal.sprite.setPosition(30, 60);
		horizontal.step = 0;
		press(Canvas.FIRE);
		// the 20th miss stops the ball where the mover puts it: one step back from its left side
		ball.missesSinceReset = 20;
		waitUntil(() -> ball.getMissCount() == 1);
		Thread.sleep(50);
		assertEquals(30 - ball.ballSize - 2.8, BouncingBall.getPosX(), 0.01);
		assertEquals(1 + 2 + 3 + 4, blockAt(6, 6));
	}

	/**
	 * Aim 10 from the start comes down on a mover's top at x 12; the 20th miss stops the ball
	 * where the mover puts it.
	 */
	@Test
	public void job05BallLandsOnTheTopOfAMover() throws InterruptedException {
		Movers.Mover vertical = Movers.getInstance().movers[0], horizontal = Movers.getInstance().movers[1];
		vertical.step = 0;
		horizontal.step = 0;
		vertical.sprite.setPosition(8, 100);
		horizontal.sprite.setPosition(140, 120);
		BouncingBall.setLevel(10);
		press(Canvas.FIRE);
		ball.missesSinceReset = 20;
		waitUntil(() -> ball.getMissCount() == 1);
		Thread.sleep(50);
		assertEquals(100 - ball.ballSize, BouncingBall.getPosY(), 0);
		// clear of the horizontal mover's top, the ball leaves it with one miss
		vertical.sprite.setPosition(140, 0);
		horizontal.sprite.setPosition(6, 100);
		press(Canvas.FIRE);
		waitUntil(() -> ball.getMissCount() == 2);
		waitUntil(() -> BouncingBall.getPosY() < 80);
		assertEquals(2, ball.getMissCount());
	}

	@Test
	public void job06DoorCatchesTheBallAndReleasesItAtTheStart() throws InterruptedException {
		LevelMap.getInstance().greenLayer.setCell(3, 6, 5);
		Movers.doors[0].setPosition(30, 60);
		press(Canvas.FIRE);
		waitUntil(() -> ball.getGreenHits() == 1);
		long caught = System.currentTimeMillis();
		assertFalse(ball.ball.isVisible());
		waitUntil(() -> Movers.doors[0].getFrame() == 1);
		waitUntil(() -> !ball.captured);
		assertTrue(System.currentTimeMillis() - caught > 700);
		assertTrue(ball.ball.isVisible());
		assertEquals(0, Movers.doors[0].getFrame());
		assertEquals(60, BouncingBall.getPosY(), 0);
		press(Canvas.FIRE);
		assertTrue(BouncingBall.isActive());
	}

	/** Puts an exit cell in the start row, three cells ahead, and launches the ball into it.*/
	private static void launchIntoExit() {
		LevelMap.getInstance().exitLayer.setCell(3, RadioActive_Sewer.getStartY() / 10, 6);
		press(Canvas.FIRE);
	}

	@Test
	public void job07ExitAddsTheLevelScoreAndLoadsTheNextLevel() throws InterruptedException {
		int total = GameState.totalScore;
		launchIntoExit();
		waitUntil(() -> GameState.getLevel() == 2 && PlayScreen.active);
		// one attempt, no miss
		assertEquals(total + 990, GameState.totalScore);
		assertEquals(0, GameState.attempts);
		assertEquals(50, BouncingBall.getPosY(), 0);
		assertEquals(1 + 2 + 3 + 4, blockAt(8, 6));
		press(Canvas.FIRE);
		assertTrue(BouncingBall.isActive());
	}

	@Test
	public void job07ScoreHasAFloorAtZero() {
		GameState.attempts = 99;
		assertEquals(10, ball.computeScore());
		GameState.attempts = 101;
		assertEquals(0, ball.computeScore());
	}

	/** The stored value, or null where there is none.*/
	private static String stored(String key) {
		try {
			return Framework.getInstance().storage.get(key);
		} catch (IOException e) {
			return null;
		}
	}

	@Test
	public void job08LastLevelEndsTheGameAndStoresLastAndTopScores() throws Exception {
		for (int round = 0; round < 2; round++) {
			GameState.gameOver = false;
			GameState.levelDone = false;
			PlayScreen.active = true;
			// the game over screen stops reading the top score
			Thread.sleep(100);
			if (round == 0) {
				Framework.getInstance().storage.put("score:mytop", "999999");
			} else {
				RecordStore.deleteRecordStore("score:mytop");
			}
			load(20);
			launchIntoExit();
			waitUntil(() -> Integer.toString(GameState.totalScore).equals(stored("score:mylast"))
					&& stored("score:mytop") != null);
			assertTrue(GameState.gameOver);
			assertEquals(21, GameState.getLevel());
			// a higher top is kept, a missing one is replaced by the total
			assertEquals(round == 0 ? "999999" : stored("score:mylast"), stored("score:mytop"));
		}
		press(Canvas.FIRE);
		assertFalse(BouncingBall.isActive());
	}

	@Test
	public void job09HudDrawsTwoLinesUnderTheLevel() {
		Image image = Image.createImage(176, 40);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 176, 40);
		RadioActive_Sewer.hud.paint(g, 0);
		int lineHeight = g.getFont().getHeight();
		int[] pixels = new int[176 * lineHeight];
		for (int line = 0; line < 2; line++) {
			image.getRGB(pixels, 0, 176, 0, line * lineHeight, 176, lineHeight);
			int lit = 0;
			for (int i = 0; i < pixels.length; i++) {
				lit += (pixels[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
			}
			assertTrue("line " + line, lit > 50);
		}
	}

	@Test
	public void job10RestartBringsBackTheLevelAndZeroesTheCounters() throws InterruptedException {
		int attempts = GameState.attempts + 1;
		press(Canvas.FIRE);
		waitUntil(() -> blockAt(6, 6) == 0);
		// caught on the way back from the left edge
		LevelMap.getInstance().greenLayer.setCell(3, 6, 5);
		Movers.doors[0].setPosition(30, 60);
		waitUntil(() -> ball.captured);
		midlet.commandAction(midlet.restartCommand, screen);
		assertEquals(1 + 2 + 3 + 4, blockAt(6, 6));
		assertEquals(0, ball.getHitCount() + ball.getMissCount() + ball.getGreenHits());
		assertEquals(attempts, GameState.attempts);
		assertTrue(ball.ball.isVisible());
		assertFalse(ball.captured);
		assertEquals(0, BouncingBall.getPosX(), 0);
		press(Canvas.FIRE);
		assertTrue(BouncingBall.isActive());
	}

	@Test
	public void job11ExitCommandEndsBothLoops() throws InterruptedException {
		press(Canvas.FIRE);
		waitUntil(() -> BouncingBall.getPosX() > 10);
		midlet.commandAction(midlet.exitCommand, screen);
		Thread.sleep(100);
		double x = BouncingBall.getPosX();
		int moverY = Movers.getInstance().movers[0].sprite.getY();
		Thread.sleep(200);
		assertEquals(x, BouncingBall.getPosX(), 0);
		assertEquals(moverY, Movers.getInstance().movers[0].sprite.getY());
	}
}
