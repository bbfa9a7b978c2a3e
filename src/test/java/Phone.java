import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The phone for the tests: MicroEmulator's headless emulator runs the MIDlet in this JVM, and
 * keys are pressed through the device's own buttons, as a player presses them.
 */
public class Phone {
	private static File jad;

	/** Starts the MIDlet on an empty record store; each extra line is added to the suite's JAD. */
	public static main start(String... properties) throws Exception {
		writeJad(properties);
		if (MIDletBridge.getMicroEmulator() == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "main",
					"--propertiesjad", jad.getPath()});
			return current();
		}
		((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
		return restart();
	}

	/** Starts the MIDlet again on the record store that the last run left. */
	public static main restart() throws Exception {
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		await("a new MIDlet", new Callable<Boolean>() {
			public Boolean call() {
				return MIDletBridge.getCurrentMIDlet() instanceof main && MIDletBridge.getCurrentMIDlet() != before;
			}
		});
		return current();
	}

	/** Waits for the intro to give way to the main menu, and for the menu to settle. */
	private static main current() throws Exception {
		await("the main menu", new Callable<Boolean>() {
			public Boolean call() {
				return screen() instanceof List;
			}
		});
		settle();
		return (main) MIDletBridge.getCurrentMIDlet();
	}

	/**
	 * Waits until the screens already queued with setCurrent have been shown. Twice, because the
	 * intro's last tick, queued behind the first menu, queues the menu once more.
	 */
	public static void settle() throws Exception {
		for (int pass = 0; pass < 2; pass++) {
			final CountDownLatch queued = new CountDownLatch(1);
			Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
				public void run() {
					queued.countDown();
				}
			});
			queued.await();
		}
	}

	private static void writeJad(String... properties) throws Exception {
		if (jad == null) {
			jad = File.createTempFile("suite", ".jad");
			jad.deleteOnExit();
		}
		FileWriter out = new FileWriter(jad);
		out.write(new String(Files.readAllBytes(Paths.get(System.getProperty("suite.jad"))), "UTF-8"));
		for (String line : properties) {
			out.write(line + "\n");
		}
		out.close();
	}

	public static Displayable screen() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	/** Presses and releases a button of the phone: UP, DOWN, LEFT, RIGHT, SELECT, SOFT1, SOFT2, 0-9. */
	public static void press(String name) {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Object b : DeviceFactory.getDevice().getButtons()) {
			J2SEButton button = (J2SEButton) b;
			if (button.getName().equals(name)) {
				input.buttonPressed(button, '\0');
				input.buttonReleased(button, '\0');
				return;
			}
		}
		fail("no button " + name);
	}

	/** Presses the soft key that shows the command with this label. */
	public static void command(final String label) throws Exception {
		await("a soft key " + label, new Callable<Boolean>() {
			public Boolean call() {
				return softKey(label) != null;
			}
		});
		press(softKey(label));
	}

	private static String softKey(String label) {
		for (Object b : DeviceFactory.getDevice().getSoftButtons()) {
			Command c = ((SoftButton) b).getCommand();
			if (c != null && c.getLabel().equals(label)) {
				return ((J2SEButton) b).getName();
			}
		}
		return null;
	}

	/** Waits for the list with these items, moves to one with the arrow keys and selects it. */
	public static void choose(final String item, String... items) throws Exception {
		list(items);
		int index = java.util.Arrays.asList(items).indexOf(item);
		// The list on screen is read anew each time: the intro can put up the main menu twice.
		for (long end = System.currentTimeMillis() + 60000; list(items).getSelectedIndex() != index; Thread.sleep(200)) {
			press(list(items).getSelectedIndex() < index ? "DOWN" : "UP");
			if (System.currentTimeMillis() > end) {
				fail("the selection does not move to " + item);
			}
		}
		command("Select");
	}

	/** Waits for a list on screen that holds exactly these items, and returns it. */
	public static List list(final String... items) throws Exception {
		await("a list of " + String.join(", ", items), new Callable<Boolean>() {
			public Boolean call() {
				return items(screen()).equals(String.join("|", items));
			}
		});
		return (List) screen();
	}

	public static String items(Displayable d) {
		if (!(d instanceof List)) {
			return String.valueOf(d);
		}
		List list = (List) d;
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			s.append(i == 0 ? "" : "|").append(list.getString(i));
		}
		return s.toString();
	}

	public static void await(String what, Callable<Boolean> condition) throws Exception {
		await(what, 60000, condition);
	}

	public static void await(String what, long ms, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; on screen: " + items(screen()));
			}
			Thread.sleep(5);
		}
	}

	/** Reads a field of the program's own objects, which the screen shows but no method returns. */
	public static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void assertShown(Class<?> type) throws Exception {
		await("a " + type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(screen());
			}
		});
		assertTrue(type.isInstance(screen()));
	}
}
