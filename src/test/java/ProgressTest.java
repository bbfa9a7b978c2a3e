/*
 * Carries games past a level's end through the gameState values the tests expect: 1 for a level's
 * result, 16 before the next level, 15 for game over, 14 for victory and 0 for play.
 * Game.clearLevel and loseEveryLife reach the result, leaveResult presses a key on it, and
 * awaitKeys waits before the soft keys of game over or victory are pressed. Slots and score tables
 * are seeded through main before play, and the record store outlives Phone.restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Between levels, game over, victory, the score table and the pause menu. */
public class ProgressTest {
	private static final String[] MAIN = {"Play", "Help", "Options", "About"};
	private static final String[] PAUSE = {"Resume", "Sound: On", "Help", "End Game"};

	@Test
	public void clearingLevelOneLeadsToLevelTwoWhichStartLevelThenLists() throws Exception {
		main midlet = Phone.start();
		Game game = Game.play(midlet, "Normal", "Level 1");
		game.clearLevel(false);
		// After level 1's result comes state 16, then play on level index 1 with its own 8 dots.
		game.leaveResult(16);
		game.awaitPlaying(1);
		assertEquals(8, game.dots());
		Phone.press("SOFT1");
		Phone.choose("End Game", PAUSE);
		Game.play(midlet, "Normal", "Level 2", "Level 1", "Level 2");
		Phone.press("SOFT1");
		Phone.choose("End Game", PAUSE);
		// After a restart on the same store Normal still lists Level 2, so the opened level was
		// saved.
		Phone.restart();
		Phone.choose("Play", MAIN);
		Phone.choose("Normal", "Easy", "Normal", "Hard");
		Phone.list("Level 1", "Level 2");
	}

	/** Stands the hero beside the spawner at (2,5) after each life until none is left. */
	private static void loseEveryLife(Game game) throws Exception {
		game.toSecondRoom(false);
		while (game.state() != 1) {
			// (0,5) is where the hero comes back after each death; RIGHT puts him at (1,5) beside
			// the spawner again.
			if (game.state() == 0 && game.at(0, 5)) {
				Phone.press("RIGHT");
			}
			Thread.sleep(50);
		}
		// Leaving the last result leads to game over, state 15.
		assertEquals(0, game.lives());
		game.leaveResult(15);
		game.awaitKeys();
	}

	@Test
	public void losingTheLastLifeShowsGameOverWhereRetryRestartsTheLevelAndEndLeaves() throws Exception {
		main midlet = Phone.start();
		Game game = Game.play(midlet, "Hard", "Level 1");
		loseEveryLife(game);
		// SOFT1 on game over retries level index 0 with 5 lives, no score and all 8 dots back.
		Phone.press("SOFT1");
		game.awaitState(0);
		assertEquals(0, game.level());
		assertEquals(5, game.lives());
		assertEquals(0, game.totalScore());
		assertEquals(8, game.dots());
		loseEveryLife(game);
		Phone.press("SOFT2");
		Phone.list(MAIN);
	}

	private static String[] levels(int count) {
		String[] levels = new String[count];
		for (int i = 0; i < count; i++) {
			levels[i] = "Level " + (i + 1);
		}
		return levels;
	}

	/** Clears level 29 and waits on the victory screen until its keys act. */
	private static void win(Game game) throws Exception {
		assertEquals(28, game.level());
		game.clearLevel(false);
		game.leaveResult(14);
		game.awaitKeys();
	}

	@Test
	public void clearingTheLastLevelShowsVictoryWhereContinueStartsLevelOneAndEndLeaves() throws Exception {
		main midlet = Phone.start();
		// Slot 1 at 29 opens every level on Normal, which levels(29) lists.
		midlet.setSlot((byte) 1, 29);
		Game game = Game.play(midlet, "Normal", "Level 29", levels(29));
		win(game);
		int lives = game.lives();
		int score = game.totalScore();
		assertTrue(score > 0);
		// SOFT1 on victory starts level index 0, keeping the lives and the total score.
		Phone.press("SOFT1");
		game.awaitState(0);
		assertEquals(0, game.level());
		assertEquals(lives, game.lives());
		assertEquals(score, game.totalScore());
		// SOFT2 during play opens the pause list too.
		Phone.press("SOFT2");
		Phone.choose("End Game", PAUSE);
		win(Game.play(midlet, "Normal", "Level 29", levels(29)));
		Phone.press("SOFT2");
		Phone.list(MAIN);
	}

	private static int[] scores(main midlet) {
		int[] scores = new int[5];
		midlet.loadScores(scores);
		return scores;
	}

	@Test
	public void finishedGameScoreEntersTheTopFiveInOrderOnceAndOneBelowAllIsDropped() throws Exception {
		main midlet = Phone.start();
		midlet.saveScores(new int[] {1000, 800, 600, 400, 200});
		Game game = Game.play(midlet, "Normal", "Level 1");
		game.clearLevel(true);
		game.leaveResult(16);
		game.awaitPlaying(1);
		// 630 is level 1's full score with the bonus; against the seeded table it goes in third
		// and pushes 200 out.
		assertEquals(630, game.totalScore());
		// Pausing records the score, and so does End Game: it stands in the table once.
		Phone.press("SOFT1");
		Phone.choose("End Game", PAUSE);
		assertEquals("[1000, 800, 630, 600, 400]", Arrays.toString(scores(midlet)));
		Phone.choose("Options", MAIN);
		Phone.choose("Scores", "Sound: On", "Scores", "Credits", "Clear Data");
		Phone.assertShown(TextViewer.class);
		assertTrue(Phone.get(Phone.screen(), "lines").toString().contains("3) 630"));
		Phone.press("SOFT2");
		Phone.command("Back");
		// A second game ended at once, scoring below every entry, leaves the table unchanged.
		Game.play(midlet, "Normal", "Level 1", "Level 1", "Level 2");
		Phone.press("SOFT1");
		Phone.choose("End Game", PAUSE);
		assertEquals("[1000, 800, 630, 600, 400]", Arrays.toString(scores(midlet)));
	}

	@Test
	public void pauseMenuResumesTogglesSoundShowsHelpAndEndsTheGame() throws Exception {
		main midlet = Phone.start();
		Game game = Game.play(midlet, "Normal", "Level 1");
		Phone.press("SOFT1");
		Phone.choose("Resume", PAUSE);
		Phone.assertShown(DungeonGameCanvas.class);
		game.awaitState(0);
		// SOFT2 opens the same pause list as SOFT1.
		Phone.press("SOFT2");
		Phone.choose("Sound: On", PAUSE);
		Phone.list("Resume", "Sound: Off", "Help", "End Game");
		assertFalse(midlet.soundManager.isEnabled());
		assertEquals(0, midlet.getProgress());
		Phone.choose("Sound: Off", "Resume", "Sound: Off", "Help", "End Game");
		Phone.choose("Help", PAUSE);
		Phone.assertShown(TextViewer.class);
		Phone.press("SOFT2");
		Phone.choose("End Game", PAUSE);
		Phone.list(MAIN);
	}
}
