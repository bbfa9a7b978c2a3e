/*
 * Runs the MIDlet: while an intro screen shows, the constructor builds the sound manager, opens
 * persistent storage and creates the game and menu canvases, and showGame and resumeGame then put
 * the game on the display. All saved data lives in one 34-byte record, mirrored in the recordData
 * buffer. Byte 0 holds status, byte 1 progress, bytes 2 to 21 five big-endian score ints, and
 * bytes 22 to 33 three slot ints. Each getter rereads the record into the buffer before decoding
 * it. Each setter rereads it, patches its field and writes the whole record back.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class main extends MIDlet {
    public Display display;
    public MenuController menuCanvas;
    public DungeonGameCanvas gameCanvas;

    private RecordStore recordStore;
    public SoundManager soundManager;
    /**
     * Set to -1 during construction and to 0 once the store is open; resetStore sets it to (byte)
     * 255, which is -1.
     */
    public byte state;

    public static byte STATE_IDLE = 0;
    public static byte difficulty = 1;
    public static byte STATE_NONE = -1;
    public static byte STATE_DONE = 0;
    public static boolean ready = false;

    /**
     * Holds the id of the single record the store is expected to contain; its length of one limits
     * how many ids openStore and resetStore track.
     */
    private int[] recordIds;
    /**
     * Scratch copy of the 34-byte record, shared by every read and write, so a getter whose read
     * fails returns whatever the buffer last held.
     */
    private byte[] recordData;

    public static boolean cheatEnabled = false;

    public main() {
        super();
        state = -1;
        recordIds = new int[] {0, };
        recordData = new byte[34];

        display = Display.getDisplay(this);
        display.setCurrent(new IntroCanvas(this));
        // Must exist before openStore runs, because openStore may call resetStore, which calls
        // soundManager.enable.
        soundManager = new SoundManager(this);
        openStore();
        state = 0;
        // A stored progress byte other than 1 turns sound off; a freshly reset store holds 1, so
        // sound stays on.
        if (getProgress() != 1) {
            soundManager.disable();
        }
        gameCanvas = new DungeonGameCanvas(this);
        menuCanvas = new MenuController(this);
        IntroCanvas.progress = 100;
    }

    /*
      Game Flow Control Methods Follow
    */
    public void showGame(int difficulty, int slot) {
        gameCanvas.startLevel(difficulty, slot, 5, 0);
        display.setCurrent(gameCanvas);
    }

    /**
     * The main menu's fifth item, added by the JumpMenuHook property: hands the JumpMenuURL address
     * to the phone, and exits when the phone answers that the MIDlet must close first.
     */
    public static void handleJumpMenu(main midlet) {
        String url = midlet.getAppProperty("JumpMenuURL");
        if (url == null) {
            return;
        }
        try {
            if (midlet.platformRequest(url)) {
                // notifyDestroyed ends the MIDlet without calling destroyApp, so the store is
                // closed here first.
                midlet.closeStore();
                midlet.notifyDestroyed();
            }
        } catch (ConnectionNotFoundException cnfe) {
        }
    }

    public void resumeGame() {
        // Unlike showGame, this returns to the game canvas without starting a new level.
        display.setCurrent(gameCanvas);
        gameCanvas.markAllDirty();
    }

    /*
      Persistence Related Code
    */

    public void writeInt(int number, byte[] where, int offset) {

        where[0 + offset] = (byte) ((number >> 24) & 0xff);
        where[1 + offset] = (byte) ((number >> 16) & 0xff);
        where[2 + offset] = (byte) ((number >> 8) & 0xff);
        where[3 + offset] = (byte) (number & 0xff);
    }

    /**
     * Rebuilds a big-endian int, adding 256 to each negative byte so that every byte contributes 0
     * to 255. For 5000 the bytes are 0, 0, 0x13 and 0x88, which read back as 0, 0, 19 and -120.
     * The -120 becomes 136, and 19 << 8 | 136 gives 5000.
     */
    public int readInt(byte[] where, int offset) {
        return ((where[0 + offset] < 0 ? where[0 + offset] + 256 : where[0 + offset]) << 24) |
                ((where[1 + offset] < 0 ? where[1 + offset] + 256 : where[1 + offset]) << 16) |
                ((where[2 + offset] < 0 ? where[2 + offset] + 256 : where[2 + offset]) << 8) |
                (where[3 + offset] < 0 ? where[3 + offset] + 256 : where[3 + offset]);
    }

    public void openStore() {


        int recordCount;
        try {
            // Creates the store when it is absent. If opening fails, the exception is swallowed
            // and recordStore stays null, which every accessor checks.
            recordStore = RecordStore.openRecordStore("HarryPotterJunior", true);
            recordCount = recordStore.getNumRecords();
            RecordEnumeration enumRec = recordStore.enumerateRecords(null, null, false);
            // Takes only the first id the enumeration yields, since recordIds has a single entry.
            for (int counter = 0; counter < recordCount && counter < recordIds.length; counter++) {
                recordIds[counter] = enumRec.nextRecordId();
            }
            // A store with no records, or whose first record is not exactly 34 bytes, is rebuilt
            // with default values.
            if (recordCount >= recordIds.length) {
                for (int counter = 0; counter < recordIds.length; counter++) {
                    if (counter == 0) {
                        if (recordStore.getRecordSize(recordIds[counter]) != 34) {
                            resetStore();
                            break;
                        }
                    }
                }

            } else {
                resetStore();
            }
            enumRec.destroy();
            enumRec = null;
        } catch (RecordStoreException recordE) {

        }
    }

    public void resetStore() {

        try {
            int numRecords = recordStore.getNumRecords();
            // Deletes only the tracked ids, and nothing at all when the store is empty, before the
            // defaults are written.
            for (int i = 0; i < numRecords && i < recordIds.length; i++)
                recordStore.deleteRecord(recordIds[i]);

            recordData[0] = (byte) 255; // Indicates state
            recordData[1] = (byte) 1; // Indicates progress
            // (byte) 255 is -1, so after a reset state equals STATE_NONE.
            state = (byte) 255;
            // A reset store holds progress 1, which the constructor treats as sound on, so sound
            // is enabled to match.
            soundManager.enable();
            writeInt(1, recordData, 22); // Slot 0
            writeInt(1, recordData, 26); // Slot 1
            writeInt(1, recordData, 30); // Slot 2

            // Default high scores run from highest to lowest at offsets 2, 6, 10, 14 and 18.
            writeInt(5000, recordData, 2);
            writeInt(4000, recordData, 6);
            writeInt(3000, recordData, 10);
            writeInt(2000, recordData, 14);
            writeInt(1000, recordData, 18);
            // The new id replaces the tracked one, so later reads and writes go to this record.
            recordIds[0] = recordStore.addRecord(recordData, 0, 34);
        } catch (RecordStoreException rse) {
        }

    }

    public void closeStore() {
        if (recordStore != null)
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {
        }
    }

    /**
     * Fills the first five entries of scoreArray; if the read fails, nothing is written and the
     * array is left as it was.
     */
    public void loadScores(int[] scoreArray) {

        if (recordStore != null)
        try {
            recordStore.getRecord(recordIds[0], recordData, 0);
            scoreArray[0] = readInt(recordData, 2);
            scoreArray[1] = readInt(recordData, 6);
            scoreArray[2] = readInt(recordData, 10);
            scoreArray[3] = readInt(recordData, 14);
            scoreArray[4] = readInt(recordData, 18);
        } catch (RecordStoreNotOpenException rse) {
        } catch (InvalidRecordIDException irie) {
        } catch (RecordStoreException rse) {
        }
    }

    public byte getProgress() {

        if (recordStore != null)
        try {
            recordStore.getRecord(recordIds[0], recordData, 0);
        } catch (RecordStoreNotOpenException rse) {
        } catch (InvalidRecordIDException irie) {
        } catch (RecordStoreException rse) {
        }
        // When the store never opened or the read failed, this returns the buffer's last contents
        // rather than fresh data.
        return recordData[1];
    }

    public byte getStatus() {

        if (recordStore != null)
        try {
            recordStore.getRecord(recordIds[0], recordData, 0);
        } catch (RecordStoreNotOpenException rse) {
        } catch (InvalidRecordIDException irie) {
        } catch (RecordStoreException rse) {
        }
        return recordData[0];
    }

    public void setProgress(byte status) {
        if (recordStore != null)
        try {
            // Rereads the record first so that the write-back keeps the other 33 bytes as stored.
            recordStore.getRecord(recordIds[0], recordData, 0);
            recordData[1] = status;
            recordStore.setRecord(recordIds[0], recordData, 0, 34);
        } catch (RecordStoreNotOpenException rse) {
        } catch (InvalidRecordIDException irie) {
        } catch (RecordStoreException rse) {
        }
    }

    public void setStatus(byte status) {
        if (recordStore != null)
        try {
            recordStore.getRecord(recordIds[0], recordData, 0);
            recordData[0] = status;
            recordStore.setRecord(recordIds[0], recordData, 0, 34);
        } catch (RecordStoreNotOpenException rse) {
        } catch (InvalidRecordIDException irie) {
        } catch (RecordStoreException rse) {
        }
    }

    public void saveScores(int[] scoreArray) {
        if (recordStore != null)
        try {
            // Only bytes 2 to 21 change; status, progress and slots are written back as read.
            recordStore.getRecord(recordIds[0], recordData, 0);
            writeInt(scoreArray[0], recordData, 2);
            writeInt(scoreArray[1], recordData, 6);
            writeInt(scoreArray[2], recordData, 10);
            writeInt(scoreArray[3], recordData, 14);
            writeInt(scoreArray[4], recordData, 18);
            recordStore.setRecord(recordIds[0], recordData, 0, 34);
        } catch (RecordStoreNotOpenException rse) {
        } catch (InvalidRecordIDException irie) {
        } catch (RecordStoreException rse) {
        }
    }

    /**
     * A which outside 0 to 2 changes nothing, but the record is still written back unchanged.
     */
    public void setSlot(byte which, int data) {
        if (recordStore != null)
        try {
            recordStore.getRecord(recordIds[0], recordData, 0);
            switch (which) {
                case 0: {
                    writeInt(data, recordData, 22);
                }
                break;
                case 1:
                    writeInt(data, recordData, 26);
                    break;
                case 2:
                    writeInt(data, recordData, 30);
                    break;
            }
            recordStore.setRecord(recordIds[0], recordData, 0, 34);
        } catch (RecordStoreNotOpenException rse) {
        } catch (InvalidRecordIDException irie) {
        } catch (RecordStoreException rse) {
        }
    }

    public int getSlot(byte which) {
        // Defaults to 1, the value a reset writes. It is returned unchanged when the store is
        // closed, the read fails, or which is outside 0 to 2.
        int slot = 1;
        if (recordStore != null)
        try {
            recordStore.getRecord(recordIds[0], recordData, 0);
            switch (which) {
                case 0: {
                    slot = readInt(recordData, 22);
                }
                break;
                case 1:
                    slot = readInt(recordData, 26);
                    break;
                case 2:
                    slot = readInt(recordData, 30);
                    break;
            }
        } catch (RecordStoreNotOpenException rse) {
        } catch (InvalidRecordIDException irie) {
        } catch (RecordStoreException rse) {
        }
        return slot;
    }

    public void startApp() {
        String readData = null;
        try {
            // getAppProperty returns null when JumpCheat is absent; equals then throws, and the
            // catch leaves cheatEnabled false.
            readData = getAppProperty("JumpCheat");
            if (readData.equals("GotIt")) {
                cheatEnabled = true;
            }
        } catch (Exception ex) {
            System.out.println("Can't find cheat entry in jad...");
        }

    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // The null check covers a MIDlet destroyed before the constructor created the game canvas.
        if (gameCanvas != null)
            gameCanvas.hideNotify();
        gameCanvas = null;
    }
}
