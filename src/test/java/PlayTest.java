/*
 * Plays Level 1 on Normal from a fresh MIDlet in each test and checks canvas fields that Game
 * reads by reflection: dots left, the hero's cell, bits of itemsHeld, lives, the enemy arrays and
 * the score. Walk targets are cells where a wall stops the hero, so each check follows him coming
 * to rest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Playing a level: the rooms of /layout40, the hero, the items, the enemies and the level's end. */
public class PlayTest {
	@Test
	public void levelCountsTheDotsOfEveryRoomReachableFromItsStart() throws Exception {
		Game game = Game.play(Phone.start(), "Normal", "Level 1");
		assertEquals(0, game.room());
		assertTrue(game.at(2, 1));
		// Seven in the first room, one in the second.
		assertEquals(8, game.dots());
		// Only the room shown is counted on the floor, so this gives 7 against the level's 8.
		assertEquals(7, game.dotsOnFloor());
	}

	@Test
	public void heroMovesWithArrowsAndDigitsTakesADotAndScoresAndWallsStopHim() throws Exception {
		final Game game = Game.play(Phone.start(), "Normal", "Level 1");
		// Digit keys move the hero as the arrows do; each walk ends where a wall stops him.
		game.walk("4", 1, 1);
		game.walk("RIGHT", 7, 1);
		// One dot on the way, at (6,1); the wall at (8,1) stops the hero.
		assertEquals(7, game.dots());
		// Awaited rather than asserted once, since the test does not assume points already holds
		// the dot's 20 when the walk ends.
		Phone.await("20 points", new Callable<Boolean>() {
			public Boolean call() {
				return (Integer) Phone.get(game.canvas, "points") == 20;
			}
		});
		game.walk("8", 7, 3);
		game.walk("UP", 7, 1);
		game.walk("DOWN", 7, 3);
		game.walk("LEFT", 1, 3);
		game.walk("6", 7, 3);
		game.walk("2", 7, 1);
		Thread.sleep(500);
		assertTrue(game.at(7, 1));
	}

	@Test
	public void keyOpensItsDoorWhichBlocksTheHeroWithoutIt() throws Exception {
		Game game = Game.play(Phone.start(), "Normal", "Level 1");
		game.walk("RIGHT", 3, 1);
		Thread.sleep(1000);
		assertTrue("the door at (4,1) blocks", game.at(3, 1));
		game.walk("LEFT", 1, 1);
		// Bit 0 of itemsHeld is the key, picked up on the walk to (1,1).
		assertEquals(1, game.held() & 1);
		game.walk("RIGHT", 7, 1);
		assertEquals("the key is used up", 0, game.held() & 1);
	}

	@Test
	public void exitEntersTheJoinedRoomAndDotsTakenThereStayTaken() throws Exception {
		final Game game = Game.play(Phone.start(), "Normal", "Level 1");
		game.toSecondRoom(false);
		assertEquals(1, game.dotsOnFloor());
		Phone.press("LEFT");
		// Back in room 0 at (1,5), every dot taken there stays gone from the floor, and the level
		// count stays at 1.
		Phone.await("the first room again", new Callable<Boolean>() {
			public Boolean call() {
				return game.room() == 0 && game.at(1, 5);
			}
		});
		assertEquals(0, game.dotsOnFloor());
		assertEquals(1, game.dots());
	}

	@Test
	public void enemiesComeOutTouchingOneCostsALifeTheShieldTakesAHitThePowerUpTurnsThemAway() throws Exception {
		final Game game = Game.play(Phone.start(), "Normal", "Level 1");
		game.toSecondRoom(false);
		// Five lives and the extra life from the first room.
		assertEquals(6, game.lives());
		Phone.await("an enemy of each kind", new Callable<Boolean>() {
			public Boolean call() {
				byte[] kinds = game.bytes("entityKind");
				return (kinds[0] == 1 && kinds[1] == 2) || (kinds[0] == 2 && kinds[1] == 1);
			}
		});
		Phone.await("a life lost", new Callable<Boolean>() {
			public Boolean call() {
				return game.lives() == 5;
			}
		});
		game.awaitState(2);
		game.awaitState(0);
		assertTrue("back where the hero entered", game.room() == 1 && game.at(0, 5));
		game.walk("RIGHT", 1, 5);
		game.walk("UP", 1, 3);
		// Bit 1 (value 2) is the shield, picked up at (1,3); a hit clears it without costing a
		// life.
		assertEquals(2, game.held() & 2);
		Phone.await("the shield taking a hit", new Callable<Boolean>() {
			public Boolean call() {
				return (game.held() & 2) == 0;
			}
		});
		assertEquals(5, game.lives());
		game.walk("RIGHT", 7, 3);
		// The power-up at the end of this walk sets speedBoost, and each enemy then has aura 0, AI
		// 0 and a saved target index.
		assertTrue((Short) Phone.get(game.canvas, "speedBoost") > 0);
		byte[] kinds = game.bytes("entityKind");
		byte[] aura = game.bytes("entityAura");
		byte[] ai = game.bytes("entityAI");
		byte[] saved = game.bytes("entityTargetIndex");
		for (int i = 0; i < 2; i++) {
			assertTrue(kinds[i] == 1 || kinds[i] == 2);
			assertEquals("enemy " + i + " moves away", 0, aura[i]);
			assertEquals(0, ai[i]);
			assertTrue(saved[i] != -1);
		}
		assertEquals(5, game.lives());
	}

	@Test
	public void takingTheLastDotEndsTheLevelAndShowsTheResult() throws Exception {
		Game game = Game.play(Phone.start(), "Normal", "Level 1");
		game.clearLevel(true);
		assertEquals(0, game.dots());
		// awaitAnyKey waits for points to reach 0, so totalScore holds it all: 160 for dots, 170
		// for items, 300 for the bonus, 630 in all.
		game.awaitAnyKey();
		// Eight dots at 20, items at 20 and 3 x 50, the bonus at 300.
		assertEquals(630, game.totalScore());
	}
}
