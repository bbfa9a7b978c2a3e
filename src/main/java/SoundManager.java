/*
 * Plays one of five tone-format sound resources through a single shared Sound player. The
 * constructor checks that the tone format is supported, then loads each resource into memory once.
 * play reuses that one player and reinitialises it only when the requested sound differs from the
 * loaded one. A priority rule decides whether a new request cuts off the current sound. The
 * enabled flag gates both play and stop, and enable can only set it when tone support was found.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

public class SoundManager {
  public static final String[] SOUND_FILES =
      new String[] {"item.ota", "spawn.ota", "caught.ota", "harrychase.ota", "ghostchase.ota"};

  private byte[][] soundData;
  private Sound player;
  private int currentIndex;
  private int currentPriority;
  private main midlet;
  private boolean enabled;
  private boolean supported;

  public SoundManager(main midlet) {
    this.midlet = midlet;
    currentIndex = -1;
    currentPriority = -1;
    player = null;
    enabled = false;
    supported = false;
    Sound testSound = new Sound(500, 10);
    int[] formats = Sound.getSupportedFormats();
    for (int i = 0; i < formats.length; i++)
      if (formats[i] == Sound.FORMAT_TONE) {
        supported = true;
        break;
      }
    testSound.release();
    testSound = null;
    if (supported) {
      enabled = true;
      // Indexes match SOUND_FILES, so the id passed to play picks both the file and its bytes.
      soundData = new byte[5][];
      // One shared 500-byte buffer is reused for every file; each sound is then copied out at the
      // length actually read, so its array holds no padding.
      byte[] data = new byte[500];
      int bytesRead = 0;
      try {
        InputStream s;
        for (int i = 0; i < 5; i++) {
          s = getClass().getResourceAsStream("/" + SOUND_FILES[i]);
          bytesRead = s.read(data);
          soundData[i] = new byte[bytesRead];
          System.arraycopy(data, 0, soundData[i], 0, bytesRead);
          s.close();
        }
      } catch (IOException ioExc) {
      }
    }
  }

  public boolean play(int id, int numLoops, int priority) {
    if (!enabled) return false;
    if (id < 0 || id >= SOUND_FILES.length) return false;

    // A strictly higher priority stops whatever is playing, while an equal or lower one is refused
    // only while the player is still playing. currentPriority is not cleared when a sound ends. So
    // with priority 2 playing, a request at 1 fails, but once that sound finishes the same request
    // plays and the priority drops to 1.
    if (priority > currentPriority) {
      stop();
    } else {
      if (player != null)
        if (player.getState() == 0) // playing
          return false;
    }
    // Skipping init for the already loaded id avoids reloading the same bytes into the player.
    if (currentIndex != id) {
      if (player == null)
        player = new Sound(soundData[id], Sound.FORMAT_TONE);
      else player.init(soundData[id], Sound.FORMAT_TONE);
      currentIndex = id;
    }
    currentPriority = priority;
    player.play(numLoops);
    return true;
  }

  public void stop() {
    if (!enabled) return;
    if (player != null)
      player.stop();
  }

  public void enable() {
    if (supported)
      enabled = true;
  }

  public void disable() {
    enabled = false;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isSupported() {
    return supported;
  }
}
