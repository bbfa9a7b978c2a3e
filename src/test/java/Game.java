import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

/**
 * Plays the game canvas through the phone's keys. The hero walks until a wall stops him, so each
 * walk ends where a corridor ends. Cells are (x, y): x across, y down, as in /layout40.
 */
public class Game {
	public static final int HERO = 4;
	public final main midlet;
	public final DungeonGameCanvas canvas;

	public Game(main midlet) {
		this.midlet = midlet;
		this.canvas = midlet.gameCanvas;
	}

	/** From the main menu: Play, a difficulty, a level, past the controls screen, into play. */
	public static Game play(main midlet, String difficulty, String level, String... levels) throws Exception {
		Phone.choose("Play", "Play", "Help", "Options", "About");
		Phone.choose(difficulty, "Easy", "Normal", "Hard");
		boolean controls = midlet.getStatus() == -1;
		Phone.choose(level, levels.length == 0 ? new String[] {"Level 1"} : levels);
		if (controls) {
			Phone.assertShown(TextViewer.class);
			Phone.press("SOFT2");
		}
		Phone.assertShown(DungeonGameCanvas.class);
		Game game = new Game(midlet);
		game.awaitState(0);
		return game;
	}

	public int state() {
		return (Byte) Phone.get(canvas, "gameState");
	}

	public int lives() {
		return (Integer) Phone.get(canvas, "bonusCount");
	}

	public int dots() {
		return (Integer) Phone.get(canvas, "remainingDots");
	}

	public int room() {
		return (Short) Phone.get(canvas, "levelIndex");
	}

	public int level() {
		return (Byte) Phone.get(canvas, "currentLevel");
	}

	public int totalScore() {
		return (Integer) Phone.get(canvas, "totalScore");
	}

	public int held() {
		return (Short) Phone.get(canvas, "itemsHeld");
	}

	public byte[] bytes(String field) {
		return (byte[]) Phone.get(canvas, field);
	}

	public boolean at(int x, int y) {
		short[] ox = (short[]) Phone.get(canvas, "entityOffsetX");
		short[] oy = (short[]) Phone.get(canvas, "entityOffsetY");
		return bytes("entityCol")[HERO] == x && bytes("entityRow")[HERO] == y && ox[HERO] >> 8 == 0 && oy[HERO] >> 8 == 0;
	}

	/** Counts the dots on the floor of the room shown. */
	public int dotsOnFloor() {
		int n = 0;
		for (byte type : bytes("objectTypes")) {
			n += type >= 13 && type <= 15 ? 1 : 0;
		}
		return n;
	}

	public void awaitState(final int state) throws Exception {
		Phone.await("game state " + state, 90000, new Callable<Boolean>() {
			public Boolean call() {
				return state() == state;
			}
		});
	}

	/** Presses a direction and waits for the hero to stand on the cell where he stops. */
	public void walk(String key, final int x, final int y) throws Exception {
		Phone.press(key);
		Phone.await("the hero at " + x + "," + y, new Callable<Boolean>() {
			public Boolean call() {
				return at(x, y);
			}
		});
	}

	/**
	 * From the start of level: through the first room, taking the key, every item and every dot
	 * there, into the second room, where the hero stops beside the spawner at (2,5). With bonus
	 * set he waits at (1,3) until the bonus shows and he takes it.
	 */
	public void toSecondRoom(boolean bonus) throws Exception {
		walk("LEFT", 1, 1);
		walk("RIGHT", 7, 1);
		walk("DOWN", 7, 3);
		walk("LEFT", 1, 3);
		if (bonus) {
			Phone.await("the bonus", new Callable<Boolean>() {
				public Boolean call() {
					return !(Boolean) Phone.get(canvas, "bonusMode");
				}
			});
		}
		walk("DOWN", 1, 5);
		Phone.press("RIGHT");
		Phone.await("the second room", new Callable<Boolean>() {
			public Boolean call() {
				return room() == 1 && at(1, 5);
			}
		});
		assertEquals(1, dots());
	}

	/** Takes the last dot, below the hero in the second room; the level's result shows. */
	public void clearLevel(boolean bonus) throws Exception {
		toSecondRoom(bonus);
		Phone.press("DOWN");
		awaitState(1);
	}

	/** Waits for play on a level, counted from 0, past its intro. */
	public void awaitPlaying(final int level) throws Exception {
		Phone.await("play on level index " + level, 90000, new Callable<Boolean>() {
			public Boolean call() {
				return level() == level && state() == 0;
			}
		});
	}

	/** Waits until the screen's timer has run out and its keys act. */
	public void awaitKeys() throws Exception {
		Phone.await("the keys of state " + state(), new Callable<Boolean>() {
			public Boolean call() {
				return (Short) Phone.get(canvas, "stateTimer") == 0;
			}
		});
	}

	/** Waits for the result to ask for a key, presses one, and waits for the screen that follows. */
	public void leaveResult(int next) throws Exception {
		awaitAnyKey();
		Phone.press("5");
		awaitState(next);
	}

	/** Waits until the result has counted every point into the total and asks for a key. */
	public void awaitAnyKey() throws Exception {
		Phone.await("Press Any Key", new Callable<Boolean>() {
			public Boolean call() {
				return state() == 1 && (Short) Phone.get(canvas, "stateTimer") == 0 && (Integer) Phone.get(canvas, "points") == 0;
			}
		});
	}
}
