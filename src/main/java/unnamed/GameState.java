package unnamed;

/**
 * The state of the game across levels: the level in play, the attempts and the total score.
 */
public final class GameState {

	/** how many times the ball was launched in the current level*/
	static int attempts;

	/** set by the ball when it reaches the exit, cleared when the next level is loaded*/
	static boolean levelDone;

	/** set by the ball after the exit of the last level*/
	static boolean gameOver;

	/** sum of the scores of the finished levels*/
	static int totalScore;

	/** the level in play, from 1 to 20*/
	private static int level = 1;

	private GameState() {
	}

	public static int getLevel() {
		return level;
	}

	public static void setLevel(int in) {
		level = in;
	}
}
