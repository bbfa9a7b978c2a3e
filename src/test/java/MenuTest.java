/*
 * Drives the MIDlet's menus through the headless phone in Phone, pressing keys as a player would
 * and waiting on what the screen holds, since screens change asynchronously. Each test starts a
 * fresh MIDlet on an empty record store; some seed that store through main's setters before
 * navigating and read it back afterwards. Lists are matched item for item, so a label change such
 * as the sound toggle reads as a different list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The intro, the menus on Lists and the text screens. */
public class MenuTest {
	private static final String[] MAIN = {"Play", "Help", "Options", "About"};

	/**
	 * The first label names the current sound state, so a toggle changes the whole expected list
	 * from options("On") to options("Off").
	 */
	private static String[] options(String sound) {
		return new String[] {"Sound: " + sound, "Scores", "Credits", "Clear Data"};
	}

	@Test
	public void introRunsToTheMainMenu() throws Exception {
		Phone.start();
		Phone.list(MAIN);
		Phone.command("Quit");
		Phone.list("Yes", "No");
	}

	@Test
	public void startLevelListsTheOpenLevelsOfTheDifficultyAndTheControlsComeOnceBeforeTheFirstLevel() throws Exception {
		main midlet = Phone.start();
		// Slot 0 set to 3 is what makes Easy list three levels below, while Hard, left alone,
		// lists only Level 1.
		midlet.setSlot((byte) 0, 3);
		Phone.choose("Play", MAIN);
		assertEquals("Normal is preselected", 1, Phone.list("Easy", "Normal", "Hard").getSelectedIndex());
		Phone.choose("Easy", "Easy", "Normal", "Hard");
		Phone.list("Level 1", "Level 2", "Level 3");
		Phone.command("Back");
		Phone.choose("Hard", "Easy", "Normal", "Hard");
		// On a fresh store the first level goes through the Controls text screen, and SOFT2 leaves
		// it for the canvas.
		Phone.choose("Level 1", "Level 1");
		Phone.assertShown(TextViewer.class);
		assertEquals("Controls", Phone.get(Phone.screen(), "title"));
		Phone.press("SOFT2");
		Phone.assertShown(DungeonGameCanvas.class);
		assertEquals((byte) 2, Phone.get(midlet.gameCanvas, "difficulty"));
		new Game(midlet).awaitState(0);
		Phone.press("SOFT1");
		Phone.choose("End Game", "Resume", "Sound: On", "Help", "End Game");
		// Game.play expects the Controls screen only while getStatus() is -1, so this second entry
		// passes only if the status and the screen shown agree once a level has begun.
		Game.play(midlet, "Hard", "Level 1");
	}

	@Test
	public void helpAndCreditsOpenAsTextScreensThatScroll() throws Exception {
		Phone.start();
		Phone.choose("Help", MAIN);
		scroll("Help");
		Phone.list(MAIN);
		Phone.choose("Options", MAIN);
		Phone.choose("Credits", options("On"));
		scroll("Credits");
		Phone.list(options("On"));
	}

	private static void scroll(String title) throws Exception {
		Phone.assertShown(TextViewer.class);
		final TextViewer viewer = (TextViewer) Phone.screen();
		assertEquals(title, Phone.get(viewer, "title"));
		Phone.await("the text laid out", new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for maxScroll above 0 makes the key presses below start only once the
				// text has been laid out.
				return (Integer) Phone.get(viewer, "maxScroll") > 0;
			}
		});
		for (final String key : new String[] {"DOWN", "DOWN", "UP"}) {
			// Read before each press, so each await expects a step of one from it: from 0, DOWN
			// gives 1, DOWN 2, UP 1.
			final int was = (Integer) Phone.get(viewer, "scrollIndex");
			Phone.press(key);
			Phone.await("a scroll " + key, new Callable<Boolean>() {
				public Boolean call() {
					return (Integer) Phone.get(viewer, "scrollIndex") == was + (key.equals("UP") ? -1 : 1);
				}
			});
		}
		Phone.press("SOFT2");
	}

	@Test
	public void soundTogglesAndTheRecordKeepsTheChoiceForTheNextStart() throws Exception {
		main midlet = Phone.start();
		Phone.choose("Options", MAIN);
		Phone.choose("Sound: On", options("On"));
		Phone.list(options("Off"));
		assertFalse(midlet.soundManager.isEnabled());
		// restart, unlike start, keeps the record store, so the Off choice must come back from it.
		midlet = Phone.restart();
		Phone.choose("Options", MAIN);
		Phone.choose("Sound: Off", options("Off"));
		Phone.list(options("On"));
		assertTrue(midlet.soundManager.isEnabled());
	}

	@Test
	public void scoresShowTheTable() throws Exception {
		Phone.start();
		Phone.choose("Options", MAIN);
		Phone.choose("Scores", options("On"));
		// The default table on an empty store; the trailing separator means the viewer's lines end
		// with an empty sixth line.
		assertEquals("1) 5000|2) 4000|3) 3000|4) 2000|5) 1000|", text());
		Phone.press("SOFT2");
		Phone.list(options("On"));
	}

	private static String text() throws Exception {
		Phone.assertShown(TextViewer.class);
		StringBuilder s = new StringBuilder();
		for (Object line : (Vector<?>) Phone.get(Phone.screen(), "lines")) {
			s.append(s.length() == 0 ? "" : "|").append(line);
		}
		return s.toString();
	}

	@Test
	public void clearDataBackLeavesItAndClearDataResetsTheRecord() throws Exception {
		main midlet = Phone.start();
		// Seeds slot 1, the score table and the status, then turns sound off, so that Clear Data
		// has something to reset in each.
		midlet.setSlot((byte) 1, 4);
		midlet.saveScores(new int[] {9, 8, 7, 6, 5});
		midlet.setStatus((byte) 1);
		Phone.choose("Options", MAIN);
		Phone.choose("Sound: On", options("On"));
		Phone.choose("Clear Data", options("Off"));
		dismissAlert("Back", "Clear Data");
		// Back on the confirmation list must leave the record alone, checked by slot 1 still
		// holding 4.
		Phone.choose("Back", "Back", "Clear Data");
		Phone.list(options("Off"));
		assertEquals(4, midlet.getSlot((byte) 1));
		Phone.choose("Clear Data", options("Off"));
		dismissAlert("Back", "Clear Data");
		Phone.choose("Clear Data", "Back", "Clear Data");
		// After clearing, an alert may come before the Options list, which now reads Sound: On
		// because clearing turned sound back on.
		dismissAlert(options("On"));
		Phone.list(options("On"));
		assertTrue(midlet.soundManager.isEnabled());
		assertEquals(1, midlet.getProgress());
		assertEquals(-1, midlet.getStatus());
		assertEquals(1, midlet.getSlot((byte) 1));
		int[] scores = new int[5];
		midlet.loadScores(scores);
		assertEquals("[5000, 4000, 3000, 2000, 1000]", java.util.Arrays.toString(scores));
	}

	/**
	 * The alert shows over the list that follows it, and OK dismisses it. MicroEmulator queues
	 * setCurrent for the list but shows an alert at once, so the list can come up in its place.
	 * OK is pressed only once the queued list has had its turn, so that it lands on the alert.
	 */
	private static void dismissAlert(final String... next) throws Exception {
		Phone.await("an alert or " + String.join(", ", next), new Callable<Boolean>() {
			public Boolean call() {
				return Phone.screen() instanceof Alert || Phone.items(Phone.screen()).equals(String.join("|", next));
			}
		});
		Phone.settle();
		// If the queued list won the race, no alert is up and nothing is pressed.
		if (Phone.screen() instanceof Alert) {
			Phone.command("OK");
		}
	}

	@Test
	public void aboutShowsTheSuiteVersion() throws Exception {
		Phone.start();
		Phone.choose("About", MAIN);
		assertTrue(text().contains("|Version 1.0.0|"));
		Phone.press("SOFT2");
		Phone.list(MAIN);
	}

	@Test
	public void quitNoReturnsToTheMenuYesClosesTheStoreAndExits() throws Exception {
		final main midlet = Phone.start();
		Phone.list(MAIN);
		Phone.command("Quit");
		Phone.choose("No", "Yes", "No");
		Phone.list(MAIN);
		Phone.command("Quit");
		Phone.choose("Yes", "Yes", "No");
		Phone.await("the MIDlet to exit", new Callable<Boolean>() {
			public Boolean call() {
				return MIDletBridge.getCurrentMIDlet() != midlet;
			}
		});
		// getNumRecords throwing RecordStoreNotOpenException is the passing case; returning at all
		// means the store was left open after exit.
		try {
			((RecordStore) Phone.get(midlet, "recordStore")).getNumRecords();
			fail("the store is still open");
		} catch (RecordStoreNotOpenException closed) {
		}
	}

	@Test
	public void jumpMenuItemRequestsItsAddressAndAboutDoesNot() throws Exception {
		final Vector<String> requests = new Vector<String>();
		// Every message the emulator shows is collected, so a request for the address shows up as
		// its text.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				requests.add(text);
			}
		});
		// The extra JAD lines add a fifth main-menu item with the given label and address.
		Phone.start("JumpMenuHook: Enable", "JumpMenuItemText: More Games", "JumpMenuURL: http://localhost/games");
		String[] menu = {"Play", "Help", "Options", "About", "More Games"};
		Phone.choose("About", menu);
		Phone.assertShown(TextViewer.class);
		// A fixed wait gives About time to make any request before checking there was none.
		Thread.sleep(500);
		assertTrue(requests.isEmpty());
		Phone.press("SOFT2");
		Phone.choose("More Games", menu);
		Phone.await("the request", new Callable<Boolean>() {
			public Boolean call() {
				return requests.toString().contains("http://localhost/games");
			}
		});
		assertTrue(Phone.screen() instanceof List);
	}
}
