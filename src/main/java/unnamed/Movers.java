package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * The movers and the doors of the current level. LevelMap fills them when it loads a level.
 */
public final class Movers {

	/** singleton instance*/
	private static Movers instance = new Movers();

	/** the movers of the level*/
	Mover[] movers = new Mover[0];

	/** the doors of the level: frame 0 open, frame 1 closed*/
	static Sprite[] doors = new Sprite[0];

	/**
	 * A block that moves back and forth along one axis.
	 */
	static final class Mover {

		/** the mover's sprite*/
		final Sprite sprite;

		/** true when it moves up and down, false when left and right*/
		final boolean vertical;

		/** pixels moved each frame, negative going back*/
		int step = 1;

		Mover(Sprite sprite, boolean vertical) {
			this.sprite = sprite;
			this.vertical = vertical;
		}
	}

	public static Movers getInstance() {
		return instance;
	}

	/**
	 * Moves each mover one pixel along its axis, turning it back at the level's edge or on
	 * touching a red or pipe tile.
	 */
	public final void step() {
		LevelMap map = LevelMap.getInstance();
		Mover[] list = movers;
		for (int i = 0; i < list.length; i++) {
			Sprite sprite = list[i].sprite;
			int dx = list[i].vertical ? 0 : list[i].step;
			int dy = list[i].vertical ? list[i].step : 0;
			sprite.move(dx, dy);
			if (sprite.getX() < 0 || sprite.getY() < 0
					|| sprite.getX() + sprite.getWidth() > map.columns * 10
					|| sprite.getY() + sprite.getHeight() > map.rows * 10
					|| sprite.collidesWith(map.redLayer, true) || sprite.collidesWith(map.pipeLayer, true)) {
				sprite.move(-dx, -dy);
				list[i].step = -list[i].step;
			}
		}
	}
}
