package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The layers of the current level, read from /levels/<level>.txt: one line a row, one character
 * a 10 pixel cell.
 */
public final class LevelMap {

	/** singleton instance*/
	private static LevelMap instance = new LevelMap();

	/** size of the level in cells*/
	int columns, rows;

	/** the collision layers of the level; emptyLayer has the level's size and no cells set*/
	TiledLayer redLayer, blueLayer, greenLayer, pipeLayer, exitLayer, emptyLayer;

	/** how many movers and doors the level has*/
	int moverCount, doorCount;

	/** the cell the ball starts from*/
	int startColumn, startRow;

	/** the images of the tiles, the movers and the doors*/
	private Image tiles, moverImage, doorImage;

	/**
	 * Loads the images shared by all levels.
	 */
	private LevelMap() {
		try {
			tiles = Image.createImage("/sprites/tiles.png");
			moverImage = Image.createImage("/sprites/mover.png");
			doorImage = Image.createImage("/sprites/door.png");
		} catch (IOException error) {
			error.printStackTrace();
		}
	}

	public static LevelMap getInstance() {
		return instance;
	}

	/**
	 * Reads the level's file and builds its layers, its start cell, its movers and its doors.
	 * @param level number of the level, from 1 to 20
	 */
	public final void load(int level) {
		Vector lines = new Vector();
		try {
			InputStream in = getClass().getResourceAsStream("/levels/" + level + ".txt");
			StringBuffer line = new StringBuffer();
			for (int c = in.read(); c != -1; c = in.read()) {
				if (c == '\n') {
					lines.addElement(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			}
			in.close();
		} catch (IOException error) {
			error.printStackTrace();
			return;
		}
		int width = ((String) lines.elementAt(0)).length();
		int height = lines.size();
		TiledLayer red = newLayer(width, height), blue = newLayer(width, height);
		TiledLayer green = newLayer(width, height), pipe = newLayer(width, height);
		TiledLayer exit = newLayer(width, height);
		Vector movers = new Vector();
		Vector doors = new Vector();
		for (int j = 0; j < height; j++) {
			String row = (String) lines.elementAt(j);
			for (int i = 0; i < width; i++) {
				char cell = row.charAt(i);
				if (cell == '#') {
					red.setCell(i, j, 9);
				} else if (cell == '=') {
					pipe.setCell(i, j, 15);
				} else if (cell >= '1' && cell <= '4') {
					blue.setCell(i, j, cell - '0');
				} else if (cell == 'E') {
					exit.setCell(i, j, 6);
				} else if (cell == 'S') {
					startColumn = i;
					startRow = j;
				} else if (cell == 'D') {
					green.setCell(i, j, 5);
					Sprite door = new Sprite(doorImage, 10, 10);
					door.setPosition(i * 10, j * 10);
					doors.addElement(door);
				} else if (cell == 'H' || cell == 'V') {
					Movers.Mover mover = new Movers.Mover(new Sprite(moverImage), cell == 'V');
					mover.sprite.setPosition(i * 10, j * 10);
					movers.addElement(mover);
				}
			}
		}
		Movers.Mover[] moverList = new Movers.Mover[movers.size()];
		movers.copyInto(moverList);
		Sprite[] doorList = new Sprite[doors.size()];
		doors.copyInto(doorList);
		columns = width;
		rows = height;
		redLayer = red;
		blueLayer = blue;
		greenLayer = green;
		pipeLayer = pipe;
		exitLayer = exit;
		emptyLayer = newLayer(width, height);
		Movers.getInstance().movers = moverList;
		Movers.doors = doorList;
		moverCount = moverList.length;
		doorCount = doorList.length;
	}

	/**
	 * Returns a layer of the given size in cells with no cells set.
	 */
	private TiledLayer newLayer(int width, int height) {
		return new TiledLayer(width, height, tiles, 10, 10);
	}
}
