package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: loads level 1, starts the ball's and the play screen's threads and handles the
 * Restart and Exit commands.
 */
public class RadioActive_Sewer extends MIDlet implements CommandListener {

	/** true while the game runs; the ball's and the screen's loops end when it goes false*/
	static boolean running;

	/** the counters under the level*/
	static Hud hud = new Hud();

	/** the ball's start point in pixels*/
	private static int startX, startY;

	/** the play screen, created on the first start*/
	private PlayScreen screen;

	final Command restartCommand = new Command("Restart", Command.SCREEN, 1);

	final Command exitCommand = new Command("Exit", Command.EXIT, 1);

	/**
	 * Sets the start point from the start cell of the loaded level.
	 */
	public static void setInitialPoints() {
		startX = LevelMap.getInstance().startColumn * 10;
		startY = LevelMap.getInstance().startRow * 10;
	}

	public static int getStartX() {
		return startX;
	}

	public static int getStartY() {
		return startY;
	}

	/**
	 * On the first start, loads level 1 and starts the ball and the play screen.
	 */
	protected void startApp() {
		if (screen != null) {
			return;
		}
		running = true;
		LevelMap.getInstance().load(GameState.getLevel());
		setInitialPoints();
		BouncingBall.getInstance().launch();
		BouncingBall.getInstance().resetBall(true);
		screen = new PlayScreen();
		screen.addCommand(restartCommand);
		screen.addCommand(exitCommand);
		screen.setCommandListener(this);
		Display.getDisplay(this).setCurrent(screen);
		new Thread(screen).start();
	}

	protected void pauseApp() {
	}

	/**
	 * Ends the ball's and the screen's loops.
	 */
	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			destroyApp(true);
			notifyDestroyed();
		} else if (c == restartCommand && !GameState.gameOver) {
			screen.restart();
		}
	}
}
