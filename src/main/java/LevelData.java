/**
 * Rooms and levels for DungeonGameCanvas. Every level starts in room 0, which joins room 1 through
 * its right edge; the rooms use layouts 0 and 1 of /layout40.
 */
public class LevelData {
	// Per level (29): the start room, and 1 to keep dots and items per layout instead of per room.
	public static final short[] levelStartRoom = new short[29];
	public static final byte[] sharedLayout = new byte[29];

	// Per room: the layout it uses, and -1 so its first item takes mask bit 0.
	public static final byte[] roomLayout = {0, 1};
	public static final byte[] roomItemFlags = {-1, -1};

	// Per room: the rooms entered through the top, bottom, right and left edges; -1 is no exit.
	public static final short[] roomExits = {-1, -1, 1, -1, -1, -1, -1, 0};
}
