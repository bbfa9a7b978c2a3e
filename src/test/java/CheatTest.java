import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The JumpCheat property. Once on it stays on for the JVM, so this class has a JVM of its own. */
public class CheatTest {
	private static int livesAfterADeath(main midlet) throws Exception {
		final Game game = Game.play(midlet, "Hard", "Level 1");
		game.toSecondRoom(false);
		assertEquals(6, game.lives());
		Phone.await("a death", new Callable<Boolean>() {
			public Boolean call() {
				return game.bytes("entityState")[Game.HERO] == 8;
			}
		});
		game.awaitState(2);
		game.awaitState(0);
		return game.lives();
	}

	@Test
	public void withJumpCheatADeathCostsNoLifeWithoutItOne() throws Exception {
		assertEquals(5, livesAfterADeath(Phone.start()));
		assertEquals(6, livesAfterADeath(Phone.start("JumpCheat: GotIt")));
	}
}
