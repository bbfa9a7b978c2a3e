/*
 * Runs a full-screen maze game on a FullCanvas. Rooms of 9 × 9 cells are built from a packed
 * layout resource. The hero is steered by keys, enemies come out of spawner cells and choose turns
 * by fixed rules or at random, and dots and items feed the score. run() is the loop: it re-queues
 * itself through Display.callSerially, runs one game tick per 33 ms of accumulated time and
 * repaints on other calls once frameSkipCounter reaches frameSkip. gameState picks the tick, paint
 * and key branch (0 play, 2 level intro, 1 result, 16 bonus round, 14 victory, 15 game over, 19
 * room fade, 3 menu shown). Entity data sits in parallel arrays indexed by slot (enemies 0–3, hero
 * 4), and startLevel must run before play.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DungeonGameCanvas extends FullCanvas implements Runnable
{
    /**
     * Pixel x of the map's left edge. The MapOffsetLeft config key can replace it, and loadConfig
     * then recomputes mapRight from it.
     */
    public static short mapOffsetLeft = 1;
    /**
     * Pixel y of the map's top edge and so the height of the HUD strip above it. drawEntity lets a
     * sprite show at most 15 pixels above this line.
     */
    public static short mapOffsetTop = 11;
    /**
     * Room grid size. Index formulas throughout use gridColumns and gridRows interchangeably (x *
     * 9 + y), so the two must stay equal.
     */
    public static final byte gridColumns = 9;
    public static final byte gridRows = 9;
    /**
     * Tile size in pixels, overridable by TileWidth/TileHeight. Step offsets are compared with
     * these after the 8 fractional bits are shifted out.
     */
    public static byte tileWidth = 14;
    public static byte tileHeight = 13;
    /**
     * Size of one HUD item icon. drawHud clips to this box and moves the icon sheet up by one icon
     * height per item index.
     */
    public static byte hudIconWidth = 7;
    public static byte hudIconHeight = 10;
    /**
     * Per speedLevel: an enemy touches the hero when it is closer than this many pixels on both
     * axes at once, as tested in updateEntityRender.
     */
    public static byte[] hitRangeX = {6, 6, 6, 6, 6};
    public static byte[] hitRangeY = {6, 6, 6, 6, 6};
    /**
     * Map size in pixels, equal to tile size times 9 (126 and 117 for the default 14 × 13 tiles).
     * loadConfig recomputes these and the two edges below after reading overrides, but skips that
     * when config.txt is missing, so the initial values must match the defaults.
     */
    public static short mapWidth = 126;
    public static short mapHeight = 117;
    public static short mapBottom = (short) (mapOffsetTop + mapHeight);
    public static short mapRight = (short) (mapOffsetLeft + mapWidth);
    /**
     * Scratch speed in 1/256 pixel per tick, set at the start of every updateEntityRender call for
     * the slot being moved.
     */
    public static short moveSpeed;
    /**
     * Sprite geometry per entity kind: index 0 is the hero's kind, 1 and 2 the kinds released by
     * state-100 and state-101 spawners. Config keys with three prefixes override index 0, 1 and 2.
     * Pixel sizes give drawEntity's clip, tile lefts, tops, widths and heights give the cell box
     * for markDirtyRect, and pixel offsets shift the sprite from its cell corner.
     */
    public static byte[] spriteWidths = {14, 14, 14};
    public static byte[] spriteHeights = {17, 17, 17};
    public static byte[] spriteTileTops = {1, 1, 1};
    public static byte[] spriteTileLefts = {0, 0, 0};
    public static byte[] spriteTilesWide = {1, 1, 1};
    public static byte[] spriteTilesHigh = {2, 2, 2};
    public static byte[] spriteOffsetX = {0, 0, 0};
    public static byte[] spriteOffsetY = {-7, -8, -5};
    /**
     * Per difficulty, the fraction scaledSpeed applies to a spawner's delay. Worked: difficulty 2
     * multiplies by 3 and divides by 8.
     */
    public static final byte[] speedNumerators = {3, 1, 3};
    public static final byte[] speedDenominators = {2, 1, 8};
    public static final short[] stepDelays = {1500, 1000, 500};
    public static final short[] slowStepDelays = {750, 500, 300};
    /**
     * Indices into the four exits each room has in LevelData.roomExits, as markVisited reads them.
     */
    public static final byte dirUp = 0;
    public static final byte dirRight = 1;
    public static final byte dirDown = 2;
    public static final byte dirLeft = 3;
    private main midlet;
    private Display display;
    /**
     * Set by anything that changed what is on screen; run() repaints on its next repaint call and
     * clears the flag.
     */
    private boolean repaintNeeded;
    /**
     * Makes paint black out the whole screen once before drawing anything else.
     */
    private boolean clearNeeded;
    /**
     * paint redraws the HUD strip only while this is set and clears it after.
     */
    private boolean hudDirty;
    /**
     * Set to 127 whenever something scores. countUpScore keeps working while it is 0 or more, and
     * counts it down once the pending score is used up.
     */
    private byte bonusFlash;
    /**
     * Points earned but not yet shown. countUpScore moves them into points 10 at a time, and
     * endLevelIfClear flushes the remainder at once.
     */
    private short score;
    private Thread gameThread;
    private Random random;
    /**
     * Per cell of the current room, index x * 9 + y: the row of the tileset image to draw and the
     * code isFree reads for walls. buildLevelTiles zeroes and refills all 81 entries, so these
     * initial values only stand until the first room is built.
     */
    private byte[] tileBehaviour;
    /**
     * Per cell, the layout code of an item still present there. buildLevelTiles turns each
     * non-zero entry into a floor object.
     */
    private byte[] tileEvent;
    /**
     * One bit mask per room, or per layout when the level shares layouts: a set bit means that
     * item has not been taken yet.
     */
    private short[] levelItemMasks;
    /**
     * 83 layouts of 81 cell codes, index (layout * 9 + x) * 9 + y. LevelData.roomLayout maps a
     * room number to its layout.
     */
    private byte[] levelLayout;
    /**
     * Current room; nextLevelIndex is the room being entered and prevLevelIndex the one last left,
     * which enterDoorway compares to detect a return.
     */
    private short levelIndex;
    private short nextLevelIndex;
    private short prevLevelIndex;
    /**
     * Level number 0–28; it indexes the 29-entry per-level tables and LevelData.levelStartRoom.
     */
    private byte currentLevel;
    /**
     * Set when the hero is hit. restartLevel then resumes in savedLevelIndex at savedRow/savedCol
     * instead of the level's start room.
     */
    private boolean restoringLevel;
    /**
     * Respawn point: the room and cell where the hero last entered a room. savedRow holds the
     * column (x) and savedCol the row (y), the same way round as startRow/startCol.
     */
    private short savedLevelIndex;
    private byte savedRow;
    private byte savedCol;
    /**
     * 81 redraw flags, index x * 9 + y. drawTiles draws a cell only while its flag is set and
     * clears it afterwards.
     */
    private byte[] dirtyTiles;
    private Image hudIcons;
    private Image doorSheet;
    private Image comboSheet;
    private Image victoryImage;
    private Image scabbersImage;
    /**
     * Ticks left of the effect started by object type 4. While it is above 0 enemies cannot hit
     * the hero; run() restores the enemies' saved behaviour on its last tick.
     */
    private short speedBoost;
    /**
     * Animation frame of each slot, and ticks since that frame began; both are driven by
     * advanceFrame.
     */
    private short[] frameIndex;
    private short[] frameTick;
    private short[] stepCounter;
    /**
     * Per slot: -1 free, -2 reserved by a spawner that has not released its enemy yet, 0 the hero,
     * 1 and 2 the two enemy kinds. The kind also indexes the sprite arrays and the frame tables.
     */
    private byte[] entityKind;
    /**
     * Cell of each slot. entityCol is the horizontal index (times tileWidth in pixels) and the
     * first index into the x * 9 + y cell arrays; entityRow is vertical.
     */
    private byte[] entityCol;
    private byte[] entityRow;
    /**
     * Facing, which is also the animation row: 0 up, 1 down, 2 right, 3 left, 8 dying. States 4
     * and 5 become 2 and 3 once the slot stops. Frame tables are indexed by kind * 9 + state.
     */
    private byte[] entityState;
    /**
     * Cell a slot is stepping toward. A step right or down leaves col/row on the old cell until
     * the offset reaches a full tile; a step left or up moves col/row at once and slides the
     * offset back to 0.
     */
    private byte[] entityTargetCol;
    private byte[] entityTargetRow;
    /**
     * 0 loops the animation, 1 plays it once and then becomes 2, 2 means standing on a cell and
     * ready for a new step, 3 is set by stepHero when starting from rest. Bit 64 holds the slot
     * still until entityTimer runs out.
     */
    private byte[] entityMode;
    private byte[] entityWait;
    private byte[] entityFrozen;
    /**
     * For the hero, ticks of protection after a start or an absorbed hit. While above 0 enemies
     * cannot hit and run() makes the hero blink.
     */
    private byte[] stepTimer;
    /**
     * Countdown for the bit-64 hold in entityMode, run by advanceFrame.
     */
    private byte[] entityTimer;
    // Sub-tile offsets in 8.8 fixed point
    private short[] entityOffsetX;
    private short[] entityOffsetY;
    /**
     * Offsets as they were before this tick's move. A non-zero whole-pixel part here with a zero
     * offset now means the slot has just finished a step.
     */
    private short[] entityLastX;
    private short[] entityLastY;
    private int[] entityIdA;
    private int[] entityIdB;
    private byte startRow;
    private byte startCol;
    /**
     * Counts the hero's death passes: 0 until the first pass ends, 1 during the second, hidden
     * pass.
     */
    private byte[] entityBlink;
    /**
     * Draw bits per slot: bit 1 draws the sprite, bit 2 draws a doorSheet image over it, set while
     * the type-4 effect runs.
     */
    private int[] entityVisible;
    private byte heroDirection;
    /**
     * Enemies of the room the hero last left. enterDoorway swaps them back in when he goes
     * straight back there; run() sets them to -1 when savedResetTimer runs out.
     */
    private byte[] savedEntityKind;
    private byte[] savedEntityCol;
    private byte[] savedEntityRow;
    private byte savedResetTimer;
    /**
     * Wait counter for chooseRandomTurn when entityFlags bit 16 is set.
     */
    private byte[] entityTurnCounter;
    /**
     * Frame table, not a per-tile array: 27 rows (kind * 9 + state) of 7 frames each; every entry
     * is a sprite row in comboSheet.
     */
    private byte[] tileFlags;
    /**
     * Per kind * 9 + state: number of frames in the animation and ticks a frame is held, as read
     * by advanceFrame.
     */
    private byte[] frameLimit;
    private byte[] frameDelay;
    /**
     * Bit set of carried items. Bit 2 absorbs one enemy hit; bits 1, 4, 8, 16 and 32 each open
     * doors with guard 0 to 4 in canMoveToward. drawHud shows one icon per set bit.
     */
    private short itemsHeld;
    /**
     * Lives left. startLevel takes it from its lives argument, type-7 objects add one and each
     * death takes one.
     */
    private int bonusCount;
    /**
     * Four enemy slots; the hero takes the next one, so per-slot arrays have entitySlots = 5
     * entries while the AI arrays have only 4.
     */
    private byte entityCount;
    private byte entitySlots;
    private byte heroSlot;
    /**
     * Size of the draw list sortDrawOrder rebuilds on each paint, one entry per slot.
     */
    private byte objectSlots;
    private byte lastDirection;
    /**
     * Marks a free draw-list entry; activeObjectKind marks a used one, and paint draws only used
     * ones.
     */
    private byte noObject;
    private byte spareCounter;
    private byte activeObjectKind;
    /**
     * Draw list: kind tag, owning slot and sort key (the sprite's pixel y) per entry.
     */
    private byte[] objectKinds;
    private byte[] objectOwners;
    private short[] objectSortKeys;
    /**
     * Floor objects of the current room, at most 81. objectTypes -1 marks a free entry; types 0–11
     * and 16 come from tileEvent, 13–15 are dots.
     */
    private byte[] objectCols;
    private byte[] objectRows;
    private byte[] objectTypes;
    private short[] objectTimers;
    /**
     * Ticks until the type-16 object is shown or hidden again; reset to 100 on each toggle.
     */
    private short bonusToggleTimer;
    /**
     * bonusActive: the type-16 object is shown now and can be taken. bonusMode: it has not been
     * taken this level; false stops buildLevelTiles from placing it.
     */
    private boolean bonusActive;
    private boolean bonusMode;
    private byte bonusFrame;
    private byte lastMove;
    private int carriedScore;
    /**
     * Score banked across levels; drawResult moves level points into it and saveScore records it.
     */
    private int totalScore;
    /**
     * Score of the current level, shown in the HUD.
     */
    private int points;
    /**
     * Real milliseconds of play, added on every play tick.
     */
    public int elapsedMs;
    public int sessionMs;
    /**
     * nowMs is the time read at the top of run(); lastTickMs the time of the last game tick, so
     * the gap also covers calls without a tick.
     */
    public long nowMs;
    public long lastTickMs;
    private byte keyState;
    /**
     * Selects the branch in run(), paint and keyPressed.
     */
    private byte gameState;
    /**
     * State that was active when the pause menu was opened.
     */
    private byte previousState;
    public static final byte STATE_PLAYING = 0;
    private short baseOffsetLeft;
    /**
     * Paints left in the black room-change fade; refreshAfterMove sets it to 5 and drawFadeOut
     * counts it down.
     */
    private short fadeTimer;
    /**
     * Edge the hero last left a room by: 6 top, 1 bottom, 2 right, 5 left. settleHeroOnCell places
     * him on the opposite edge of the new room by it.
     */
    private byte moveKind;
    /**
     * Countdown in ticks for the intro, result, victory, game-over and bonus screens; the result,
     * victory and game-over screens ignore keys until it is 0.
     */
    private short stateTimer;
    /**
     * After a death the intro shows bonusCount + bonusDisplay lives; bonusPending makes
     * updateLevelIntro drop bonusDisplay to 0 with a sound when 20 ticks are left.
     */
    private byte bonusDisplay;
    private boolean bonusPending;
    /**
     * Arrow code now steering the hero (-1 up, -2 down, -3 left, -4 right) and the code it
     * replaced, which stepHero falls back to when the new direction is blocked.
     */
    private int turnInput;
    private int queuedInput;
    /**
     * Up to 20 door, spawner and spawn-animation entries. pickupStates: -1 free, 1 door, 100 and
     * 101 spawners of enemy kind 1 and 2, 0 a running spawn animation. pickupGuards is the door's
     * item number 0–4, the spawner's delay factor 2–5 or the animation frame 0–5.
     */
    private byte[] pickupCols;
    private byte[] pickupRows;
    private byte[] pickupGuards;
    private byte[] pickupStates;
    private byte[] pickupSpawnSlots;
    private short[] pickupTimers;
    /**
     * Only the current tileset image is kept; drawTiles drops all three before loading one.
     */
    private Image[] tilesets;
    /**
     * tilesetIndex selects the tileset image and, in buildLevelTiles, some tile codes.
     * tilesetPending is copied into it on each room change. nextTileset, when not -1, forces the
     * choice at the next startLevel.
     */
    private byte tilesetIndex;
    private byte tilesetPending;
    private byte nextTileset;
    public static final byte TILESET_DUNGEON = 0;
    public static final byte TILESET_GREENHOUSE = 1;
    public static final byte TILESET_WATER = 2;
    /**
     * Counters of objects taken: hitCount for types 1, 2, 5 and 19, bonusTally for types 0, 17 and
     * 18.
     */
    private byte hitCount;
    private byte bonusTally;
    private short flashCount;
    private boolean spareFlag;
    /**
     * When true, enemies never hit the hero.
     */
    private boolean sideCollisionDisabled;
    private int[] fireTimers;
    private int[] fireCounts;
    /**
     * Copied from main.difficulty by startLevel and restartLevel; indexes the scaledSpeed
     * fractions and decides the free hit-absorbing item at difficulty 0.
     */
    private byte difficulty;
    /**
     * 0–4: difficulty + 1 + the level's offset, clamped. Indexes every per-speed table.
     */
    private byte speedLevel;
    /**
     * Ticks elapsed in the victory or bonus-round animation.
     */
    private int idleTicks;
    /**
     * Bonus-round parade: facing 2 moves right and 3 left; two groups of sprites with their kinds
     * and counts.
     */
    private byte bonusFacing;
    private byte secondCount;
    private byte firstCount;
    private byte secondKind;
    private byte firstKind;
    /**
     * Dot bits: 11 bytes per room or layout, one bit per cell x * 9 + y, set while a dot lies
     * there.
     */
    private byte[] levelBits;
    /**
     * Dots left in the whole level; play ends when it reaches 0.
     */
    private int remainingDots;
    private short[] levelTimeLimits;
    /**
     * Which of the dot types 13, 14 and 15 placeDots uses next.
     */
    private byte dotPhase;
    /**
     * Ticks countUpScore waits between two 10-point steps.
     */
    private byte moveDelay;
    /**
     * Per speedLevel: speedTable feeds scaledSpeed, spawnSlotLimits caps the enemy slots spawners
     * may use, timeoutTable is the type-4 effect length in ticks, and the two speeds are the
     * hero's in 1/256 pixel per tick.
     */
    public static final byte[] speedTable = {40, 40, 30, 30, 25};
    public static final byte[] spawnSlotLimits = {2, 2, 3, 4, 4};
    public static final short[] timeoutTable = {150, 140, 130, 120, 100};
    public static final short[] eatingSpeeds = {175, 165, 150, 150, 150};
    public static final short[] walkingSpeeds = {225, 200, 175, 155, 155};
    private short stepLimit;
    private short fadeLength;
    /**
     * Counts calls without a tick. run() repaints when it equals frameSkip and resets it;
     * advanceFrame steps frames only on ticks that fall while it sits at frameSkip.
     */
    private int frameSkipCounter;
    private byte frameSkip;
    /**
     * Per level (29 entries), added to difficulty + 1 to give speedLevel.
     */
    public static final byte[] levelSpeedOffsets = {-1, -1, 0, -1, 0, 0, -1, -1, -1, 1, 0, 0, -1, 0, 0, -1, 1, 0, 0, -1, 0, 1, 0, -1, 1, 0, 1, 1, 1};
    private boolean dotJustTaken;
    private boolean[] visitedCells;
    /**
     * Multiplier on enemy speed; startLevel sets it to 1.
     */
    private int scaleFactor;
    /**
     * Last direction code each enemy moved (1 up, 6 down, 2 left, 5 right); 0 before its first
     * move. The turn rules use it to avoid going back.
     */
    private byte[] entityLastMove;
    /**
     * Direction chosen by this decision, -1 for none; stepEntity applies it through moveEntity.
     */
    private byte[] entityPendingMove;
    /**
     * Bit 16 makes chooseRandomTurn wait at junctions; each spawn sets it to 0.
     */
    private int[] entityFlags;
    /**
     * 1 makes chooseTurn keep the direction it chose; 0 makes it take the opposite of any
     * direction that differs from the last move.
     */
    private byte[] entityAura;
    /**
     * Values kept while the type-4 effect runs. entityTargetIndex holds the saved entityAI, and -1
     * there means nothing is saved.
     */
    private byte[] savedAura;
    /**
     * 0 chooses turns with chooseTurn, 1 with chooseRandomTurn.
     */
    private byte[] entityAI;
    /**
     * 0–3, taken from cycleIndex at spawn: selects the enemy's speed row and, for 2, the chase
     * countdown in stepEntity.
     */
    private byte[] entityKindIndex;
    private byte[] entityTargetIndex;
    /**
     * Decisions left in kindIndex 2's chase, from maybeTurn.
     */
    private int[] entityCooldown;
    /**
     * Column 0–2 of the speed table: 1 normal, 2 set by the type-4 effect and by maybeTurn.
     */
    private int[] entityStance;
    private int[] savedStance;
    /**
     * Enemy speed in 1/256 pixel per tick at index kindIndex * 3 + stance + speedLevel * 12.
     * Worked: kindIndex 1, stance 1, level 0 is index 4, speed 120; at level 4 it is index 52,
     * speed 145.
     */
    public static final int[] spriteSpeedTable = {150, 150, 225, 120, 120, 225, 150, 150, 225, 110, 110, 225, 150, 150, 225, 130, 130, 225, 150, 150, 225, 120, 120, 225, 150, 150, 225, 135, 135, 225, 150, 150, 225, 125, 125, 225, 150, 150, 225, 140, 140, 225, 150, 150, 225, 135, 135, 225, 150, 150, 225, 145, 145, 225, 150, 150, 225, 140, 140, 225};
    /**
     * Per cycleIndex 0–3, the starting aura and AI. Spawns step cycleIndex before reading, so the
     * first enemy gets index 1 (aura 0, random turns), then 2, 3, and 0 (aura 1, chooseTurn).
     */
    public static final byte[] auraValues = {1, 0, 0, 0};
    public static final byte[] entityAiValues = {0, 1, 0, 1};
    private byte cycleIndex;
    /**
     * Tick budget and time of the previous run() call; see run().
     */
    private int frameTimeAccum;
    private long lastRunMs;
    /**
     * Rooms reachable from the level's start room, keyed by Short and filled by markVisited.
     */
    public Hashtable visitedLevels = null;
    /**
     * Output of markDots: how many dot bits it set for the first time.
     */
    public int newlyVisited = 0;
    public int spriteClipTop;
    /**
     * Index of the tileset image now in memory, -1 before the first load.
     */
    public int loadedTileset = -1;

    /**
     * Spawner delay in ticks for delay factor guard: the difficulty's fraction times (guard ×
     * speedTable[speedLevel], plus one more speedTable step when guard is 5). Worked: difficulty 0
     * (3/2), speedLevel 0 (40), guard 4 gives 3 × 160 / 2 = 240; guard 5 gives 3 × 240 / 2 = 360.
     * Integer division truncates.
     */
    private short scaledSpeed(byte guard)
    {
        return (short) (speedNumerators[this.difficulty] *
                        (guard * speedTable[this.speedLevel] + (guard == 5 ? speedTable[this.speedLevel] : 0)) /
                        speedDenominators[this.difficulty]);
    } //end scaledSpeed

    /**
     * Loads images, allocates every per-slot and per-object array, fills the animation tables,
     * then reads the layout and config resources. A failed image load leaves that field null and
     * skips the loads after it in the same try block.
     */
    public DungeonGameCanvas(main midlet)
    {
        this.tileBehaviour = new byte[]
        {
            4, 5, 4, 0, 4, 5, 4, 5, 2,
            1, 0, 1, 0, 1, 0, 1, 0, 2,
            1, 0, 1, 0, 1, 0, 1, 0, 2,
            1, 0, 1, 0, 1, 0, 1, 0, 1,
            1, 0, 1, 0, 1, 0, 1, 0, 2,
            1, 0, 1, 0, 1, 0, 1, 0, 2,
            1, 0, 1, 0, 1, 0, 1, 0, 2,
            4, 5, 4, 0, 4, 5, 4, 5, 2,
            4, 5, 4, 0, 4, 5, 4, 5, 2
        };
        this.tileEvent = new byte[]
        {
            0, 0, 0, 3, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 2,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 4, 0, 0, 0, 15, 0,
            0, 0, 0, 4, 0, 0, 0, 0, 0
        };

        // 83 layouts × 81 cells, filled by loadLevelLayout.
        this.levelLayout = new byte[6723];
        this.levelIndex = -1;
        this.nextLevelIndex = -1;
        this.prevLevelIndex = -1;
        this.currentLevel = 0;
        this.restoringLevel = false;
        this.savedLevelIndex = -1;
        this.savedRow = -1;
        this.savedCol = -1;
        this.speedBoost = 0;
        this.heroDirection = -1;
        // The hero slot is entityCount, one past the enemies, and the draw list has one entry per
        // slot.
        this.entityCount = 4;
        this.entitySlots = (byte) (this.entityCount + 1);
        this.heroSlot = this.entityCount;
        this.objectSlots = this.entitySlots;
        this.lastDirection = 2;
        this.noObject = -1;
        this.spareCounter = 0;
        this.activeObjectKind = 1;
        this.bonusToggleTimer = 100;
        this.bonusActive = false;
        this.bonusMode = false;
        this.bonusFrame = 0;
        this.baseOffsetLeft = mapOffsetLeft;
        this.fadeTimer = mapOffsetTop;
        this.moveKind = 0;
        this.bonusDisplay = 0;
        this.bonusPending = false;
        this.tilesets = new Image[3];
        this.tilesetIndex = -1;
        this.tilesetPending = -1;
        this.nextTileset = -1;
        this.hitCount = 0;
        this.bonusTally = 0;
        this.flashCount = 0;
        this.spareFlag = false;
        this.sideCollisionDisabled = false;
        this.fireTimers = new int[4];
        this.fireCounts = new int[4];
        this.difficulty = 0;
        this.speedLevel = 0;
        this.levelTimeLimits = new short[]
        {
            45, 44, 88, 39, 49, 97, 196, 43, 273, 92, 50, 49, 119, 55, 86, 260, 50, 59, 173, 93, 245, 277, 220, 38, 173, 41, 316, 241, 325
        };
        this.dotPhase = 0;
        this.moveDelay = 0;
        this.stepLimit = 150;
        this.fadeLength = 100;
        this.frameSkip = 3;
        this.dotJustTaken = false;
        this.scaleFactor = 1;
        this.cycleIndex = 0;
        this.frameTimeAccum = 0;
        this.lastRunMs = 0L;
        // 86 rooms × 11 bytes; 11 bytes hold 88 bits, enough for one bit per cell.
        this.levelBits = new byte[946];
        this.visitedCells = new boolean[86];

        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        this.random = new Random();

        try
        {
            // Each image is loaded only while its field is still null; an IOException skips every
            // load after it in this block.
            if (this.hudIcons == null)
            {
                this.hudIcons = Image.createImage("/hud_icons.png");
            }

            if (this.doorSheet == null)
            {
                this.doorSheet = Image.createImage("/door and stuff combo.png");
            }

            // Tilesets are loaded on demand in drawTiles
            if (this.tilesets[TILESET_DUNGEON] == null)
            {
                this.tilesets[TILESET_DUNGEON] = null;
            }

            if (this.tilesets[TILESET_GREENHOUSE] == null)
            {
                this.tilesets[TILESET_GREENHOUSE] = null;
            }

            if (this.tilesets[TILESET_WATER] == null)
            {
                this.tilesets[TILESET_WATER] = null;
            }

            if (this.comboSheet == null)
            {
                this.comboSheet = Image.createImage("/combo_animations_1pal.png");
            }

            if (this.victoryImage == null)
            {
                this.victoryImage = Image.createImage("/sprite_victory_harry.png");
            }

            if (this.scabbersImage == null)
            {
                this.scabbersImage = Image.createImage("/sprite_scabbers.png");
            }
        }
        catch (IOException e)
        {
        }

        this.objectKinds = new byte[this.objectSlots];
        this.objectOwners = new byte[this.objectSlots];
        this.objectSortKeys = new short[this.objectSlots];
        // 20 shared entries for doors, spawners and spawn animations.
        this.pickupCols = new byte[20];
        this.pickupRows = new byte[20];
        this.pickupGuards = new byte[20];
        this.pickupStates = new byte[20];
        this.pickupSpawnSlots = new byte[20];
        this.pickupTimers = new short[20];
        this.entityBlink = new byte[this.entitySlots];
        this.entityCol = new byte[this.entitySlots];
        this.entityRow = new byte[this.entitySlots];
        this.frameIndex = new short[this.entitySlots];
        this.frameTick = new short[this.entitySlots];
        this.stepCounter = new short[this.entitySlots];
        this.entityState = new byte[this.entitySlots];
        this.entityWait = new byte[this.entitySlots];
        this.entityOffsetX = new short[this.entitySlots];
        this.entityOffsetY = new short[this.entitySlots];
        this.entityLastX = new short[this.entitySlots];
        this.entityLastY = new short[this.entitySlots];
        this.entityFrozen = new byte[this.entitySlots];
        this.stepTimer = new byte[this.entitySlots];
        this.entityTargetCol = new byte[this.entitySlots];
        this.entityTargetRow = new byte[this.entitySlots];
        this.entityMode = new byte[this.entitySlots];
        this.entityKind = new byte[this.entitySlots];
        this.entityTimer = new byte[this.entitySlots];
        // Saved enemies cover only the four enemy slots, never the hero.
        this.savedEntityKind = new byte[this.entityCount];
        this.savedEntityCol = new byte[this.entityCount];
        this.savedEntityRow = new byte[this.entityCount];
        this.entityIdA = new int[this.entitySlots];
        this.entityIdB = new int[this.entitySlots];
        // Frame table of 3 kinds × 9 states × 7 frames = 189 entries; frameLimit and frameDelay
        // hold one entry per kind * 9 + state.
        this.tileFlags = new byte[189];
        this.frameLimit = new byte[27];
        this.frameDelay = new byte[27];
        this.entityVisible = new int[this.entitySlots];
        this.levelItemMasks = new short[86];
        this.dirtyTiles = new byte[81];
        // Creates the per-enemy AI arrays before they are reset by the level setup.
        allocateEntities();
        // At most 81 floor objects, one per cell.
        this.objectCols = new byte[81];
        this.objectRows = new byte[81];
        this.objectTypes = new byte[81];
        this.objectTimers = new short[81];
        // Entry (kind * 9 + state) * 7 + frame holds the sprite row. Kind 0 state 0 (indexes 0–3)
        // and state 1 (7–10) have four frames of one tick. Worked: kind 0, state 1, frame 2 is
        // index 9, row 5.
        this.tileFlags[0] = 0;
        this.tileFlags[1] = 1;
        this.tileFlags[2] = 2;
        this.tileFlags[3] = 1;
        this.frameLimit[0] = 4;
        this.frameDelay[0] = 1;
        this.tileFlags[7] = 3;
        this.tileFlags[8] = 4;
        this.tileFlags[9] = 5;
        this.tileFlags[10] = 4;
        this.frameLimit[1] = 4;
        this.frameDelay[1] = 1;
        // Kind 0 states 3 and 2 have two frames each.
        this.tileFlags[21] = 8;
        this.tileFlags[22] = 9;
        this.frameLimit[3] = 2;
        this.frameDelay[3] = 1;
        this.tileFlags[14] = 6;
        this.tileFlags[15] = 7;
        this.frameLimit[2] = 2;
        this.frameDelay[2] = 1;
        // Indexes 56–62 are kind 0 state 8, the death animation: seven frames held two ticks each,
        // played once (mode 1).
        this.tileFlags[56] = 1;
        this.tileFlags[57] = 7;
        this.tileFlags[58] = 4;
        this.tileFlags[59] = 7;
        this.tileFlags[60] = 1;
        this.tileFlags[61] = 7;
        this.tileFlags[62] = 4;
        this.frameLimit[8] = 7;
        this.frameDelay[8] = 2;
        // Kind 1 has one frame for each facing, rows 9 to 12 of the table.
        this.tileFlags[63] = 0;
        this.frameLimit[9] = 1;
        this.frameDelay[9] = 1;
        this.tileFlags[70] = 0;
        this.frameLimit[10] = 1;
        this.frameDelay[10] = 1;
        this.tileFlags[84] = 1;
        this.frameLimit[12] = 1;
        this.frameDelay[12] = 1;
        this.tileFlags[77] = 0;
        this.frameLimit[11] = 1;
        this.frameDelay[11] = 1;
        // Kind 2 states 0 and 1 (rows 18 and 19) have two frames each.
        this.tileFlags[126] = 2;
        this.tileFlags[127] = 3;
        this.frameLimit[18] = 2;
        this.frameDelay[18] = 1;
        this.tileFlags[133] = 1;
        this.tileFlags[134] = 0;
        this.frameLimit[19] = 2;
        this.frameDelay[19] = 1;
        // The layout must be loaded before any room is built; config comes last so its overrides
        // can change the static geometry before play.
        loadLevelLayout();
        loadConfig();
    }//end constructor

    /**
     * Flags every tile, the screen clear and the HUD for the next paint, and sets gameState to 0
     * so run() resumes play ticks.
     */
    public void markAllDirty()
    {
        markDirtyRect(0, 0, gridColumns, gridRows);
        this.clearNeeded = true;
        this.hudDirty = true;
        this.gameState = 0;
    }//end markAllDirty

    // Starts a level with fresh room state
    public void startLevel(int unused, int level, int lives, int startScore)
    {
        // All dot bits are cleared here; markDots below marks them again.
        clearBits(this.levelBits);
        // moveDelay 0 lets countUpScore count at once; bonusMode true makes the type-16 object
        // available again for this level.
        this.moveDelay = 0;
        this.bonusMode = true;
        // level must be 0–28, since it indexes the 29-entry per-level tables and
        // LevelData.levelStartRoom.
        this.currentLevel = (byte) level;
        // All three room indices start at the start room; prevLevelIndex equal to the current room
        // means no room has been left yet.
        this.levelIndex = LevelData.levelStartRoom[this.currentLevel];
        this.nextLevelIndex = this.levelIndex;
        this.prevLevelIndex = this.levelIndex;
        this.turnInput = 0;
        this.queuedInput = 0;

        byte x;
        byte y;
        for (x = 0; x < gridColumns; ++x)
        {
            for (y = 0; y < gridRows; ++y)
            {
                // Layout bytes are stored column by column: index (layout * 9 + x) * 9 + y. x
                // goes into startRow, which later feeds entityCol. The break only leaves the inner
                // loop, so with several 88 cells the one with the highest x wins.
                if (this.levelLayout[(gridRows * LevelData.roomLayout[this.levelIndex] + x) * gridColumns + y] == 88)
                {
                    this.startRow = x;
                    this.startCol = y;
                    break;
                }
            }
        }

        // The start cell becomes the first respawn point.
        this.restoringLevel = false;
        this.savedLevelIndex = this.levelIndex;
        this.savedRow = this.startRow;
        this.savedCol = this.startCol;
        // speedLevel = difficulty + 1 + the level's entry in levelSpeedOffsets (29 entries, one per
        // level), clamped to 0–4. Worked: difficulty 0, level 0 gives 0.
        this.difficulty = main.difficulty;
        this.speedLevel = (byte) (this.difficulty + 1 + levelSpeedOffsets[this.currentLevel]);
        // Stores currentLevel + 1 in the midlet's slot for this difficulty when that is higher
        // than the stored value.
        if (this.midlet.getSlot(main.difficulty) < (this.currentLevel + 1))
        {
            this.midlet.setSlot(main.difficulty, this.currentLevel + 1);
        }

        if (this.speedLevel < 0)
        {
            this.speedLevel = 0;
        }
        else if (this.speedLevel > 4)
        {
            this.speedLevel = 4;
        }

        this.scaleFactor = 1;
        // A forced tileset, kept by Retry on the game-over screen, wins; otherwise one is picked
        // at random. The % is taken before absoluteValue, so the result is 0, 1 or 2.
        if (this.nextTileset != -1)
        {
            this.tilesetIndex = this.nextTileset;
            this.nextTileset = -1;
        }
        else
        {
            this.tilesetIndex = (byte) absoluteValue(this.random.nextInt() % 3);
        }

        // refreshAfterMove applies tilesetPending on every room change, so the whole level keeps
        // this tileset.
        this.tilesetPending = this.tilesetIndex;
        this.repaintNeeded = true;

        int i;
        // 32767 sets the 15 low bits, so every item in every room starts present.
        for (i = 85; i >= 0; --i)
        {
            this.levelItemMasks[i] = 32767;
        }

        for (i = 0; i < 20; ++i)
        {
            this.pickupStates[i] = -1;
        }

        // Clears the floor objects before buildLevelTiles adds this room's items and placeDots its
        // dots.
        for (i = 80; i >= 0; --i)
        {
            this.objectTimers[i] = this.objectCols[i] = this.objectRows[i] = 0;
            this.objectTypes[i] = -1;
        }

        // Needs tilesetIndex set above, since some layout codes map to different tiles per
        // tileset.
        buildLevelTiles(this.levelIndex);
        // The table is reused between levels and refilled from this level's start room.
        if (this.visitedLevels == null)
        {
            this.visitedLevels = new Hashtable();
        }

        this.visitedLevels.clear();
        markVisited(this.levelIndex);
        this.remainingDots = 0;

        // remainingDots counts each dot once across all rooms reachable from the start room.
        // markDots also sets the bits that placeDots turns into dot objects.
        for (i = 85; i >= 0; --i)
        {
            int dots;
            if (this.visitedLevels.containsKey(new Short((short) i)))
            {
                this.newlyVisited = 0;
                markDots(i);
                dots = this.newlyVisited;
            }
            else
            {
                dots = 0;
            }

            this.remainingDots += dots;
        }

        short timeLimit = this.levelTimeLimits[level];
        // Dots are placed only after markDots has set their bits.
        placeDots(this.levelIndex);
        // The lives left go into bonusCount and the score so far into totalScore.
        this.bonusCount = lives;
        // startRow is the column index, so it goes into entityCol.
        this.entityCol[this.heroSlot] = this.entityTargetCol[this.heroSlot] = this.startRow;
        this.entityRow[this.heroSlot] = this.entityTargetRow[this.heroSlot] = this.startCol;
        // The hero starts facing down (state 1), idle (mode 2), on frame 1.
        this.frameIndex[this.heroSlot] = 1;
        this.frameTick[this.heroSlot] = 0;
        this.entityState[this.heroSlot] = 1;
        this.entityMode[this.heroSlot] = 2;
        this.entityOffsetX[this.heroSlot] = this.entityOffsetY[this.heroSlot] = 0;
        this.entityLastX[this.heroSlot] = this.entityLastY[this.heroSlot] = 1;
        this.entityWait[this.heroSlot] = 0;
        // 80 ticks of starting protection: enemies cannot hit the hero and run() makes him blink.
        this.stepTimer[this.heroSlot] = 80;
        this.stepCounter[this.heroSlot] = 0;
        this.lastMove = 0;
        this.carriedScore = startScore;
        this.totalScore = startScore;
        this.points = 0;
        this.speedBoost = 0;
        this.entityBlink[this.heroSlot] = 0;
        this.entityFrozen[this.heroSlot] = 0;
        this.entityKind[this.heroSlot] = 0;
        this.entityVisible[this.heroSlot] = 1;
        // Difficulty 0 starts with the hit-absorbing item (bit 2).
        this.itemsHeld = 0;
        if (this.difficulty == 0)
        {
            this.itemsHeld |= 2;
        }

        byte slot;
        // Every enemy slot starts free (kind -1), so nothing here moves or draws until a spawner
        // fills it.
        for (slot = (byte) (this.entityCount - 1); slot >= 0; --slot)
        {
            this.entityCol[slot] = this.entityTargetCol[slot] = 1;
            this.entityRow[slot] = this.entityTargetRow[slot] = 1;
            this.frameTick[slot] = this.frameIndex[slot] = 0;
            this.entityState[slot] = 1;
            this.entityMode[slot] = 2;
            this.entityOffsetX[slot] = this.entityLastX[slot] = 256;
            this.entityOffsetY[slot] = this.entityLastY[slot] = 0;
            this.entityWait[slot] = 0;
            this.stepTimer[slot] = 0;
            this.stepCounter[slot] = 0;
            this.entityBlink[slot] = 0;
            this.entityFrozen[slot] = 0;
            this.entityKind[slot] = -1;
        }

        // Empties the draw list; sortDrawOrder rebuilds it on each paint.
        for (slot = (byte) (this.objectSlots - 1); slot >= 0; --slot)
        {
            this.objectOwners[slot] = 0;
            this.objectSortKeys[slot] = 0;
            this.objectKinds[slot] = this.noObject;
        }

        markDirtyRect(0, 0, gridColumns, gridRows);
        this.hitCount = 0;
        this.bonusTally = 0;
        this.flashCount = 0;
        this.sessionMs = 0;
        // State 2 shows the level intro; flushRepaint sets its 40-tick timer and paints it at
        // once.
        this.gameState = 2;
        flushRepaint();
        // Restarting the tick clock here keeps the setup time out of elapsedMs.
        this.lastTickMs = System.currentTimeMillis();
        this.clearNeeded = true;
        this.hudDirty = true;
        this.turnInput = 0;
        this.queuedInput = 0;
    } //end startLevel

    // Re-enters the current level after a death, keeping collected items
    public void restartLevel(int unused, int level, int lives, int startScore)
    {
        // Unlike startLevel this leaves levelBits, item masks, remainingDots, points, bonusMode
        // and the tileset alone, so taken dots and items stay taken after a death.
        this.moveDelay = 0;
        this.currentLevel = (byte) level;
        this.levelIndex = LevelData.levelStartRoom[this.currentLevel];
        this.nextLevelIndex = this.levelIndex;
        this.prevLevelIndex = this.levelIndex;

        byte x;
        byte y;
        // Finds the level's start cell as startLevel does; when resuming it is replaced below.
        for (x = 0; x < gridColumns; ++x)
        {
            for (y = 0; y < gridRows; ++y)
            {
                if (this.levelLayout[(gridRows * LevelData.roomLayout[this.levelIndex] + x) * gridColumns + y] == 88)
                {
                    this.startRow = x;
                    this.startCol = y;
                    break;
                }
            }
        }

        // After a hit restoringLevel is true: the hero resumes in the room where he last entered,
        // at that entry cell.
        if (this.restoringLevel)
        {
            this.levelIndex = this.savedLevelIndex;
            this.nextLevelIndex = this.savedLevelIndex;
            this.prevLevelIndex = this.savedLevelIndex;
            this.startRow = this.savedRow;
            this.startCol = this.savedCol;
        }
        else
        {
            this.savedLevelIndex = this.levelIndex;
            this.savedRow = this.startRow;
            this.savedCol = this.startCol;
        }

        this.difficulty = main.difficulty;
        this.speedLevel = (byte) (this.difficulty + 1 + levelSpeedOffsets[this.currentLevel]);
        if (this.speedLevel < 0)
        {
            this.speedLevel = 0;
        }
        else if (this.speedLevel > 4)
        {
            this.speedLevel = 4;
        }

        this.repaintNeeded = true;

        int i;
        for (i = 0; i < 20; ++i)
        {
            this.pickupStates[i] = -1;
        }

        // Objects are rebuilt from the item masks and dot bits, so only what is still present
        // comes back.
        for (i = 80; i >= 0; --i)
        {
            this.objectTimers[i] = this.objectCols[i] = this.objectRows[i] = 0;
            this.objectTypes[i] = -1;
        }

        buildLevelTiles(this.levelIndex);
        placeDots(this.levelIndex);
        this.entityCol[this.heroSlot] = this.entityTargetCol[this.heroSlot] = this.startRow;
        this.entityRow[this.heroSlot] = this.entityTargetRow[this.heroSlot] = this.startCol;
        this.frameIndex[this.heroSlot] = 1;
        this.frameTick[this.heroSlot] = 0;
        this.entityState[this.heroSlot] = 1;
        this.entityMode[this.heroSlot] = 2;
        this.entityOffsetX[this.heroSlot] = this.entityOffsetY[this.heroSlot] = 0;
        this.entityLastX[this.heroSlot] = this.entityLastY[this.heroSlot] = 1;
        this.entityWait[this.heroSlot] = 0;
        this.stepTimer[this.heroSlot] = 80;
        this.stepCounter[this.heroSlot] = 0;
        this.lastMove = 0;
        this.carriedScore = startScore;
        this.totalScore = startScore;
        this.speedBoost = 0;
        this.entityBlink[this.heroSlot] = 0;
        this.entityFrozen[this.heroSlot] = 0;
        this.entityKind[this.heroSlot] = 0;
        this.entityVisible[this.heroSlot] = 1;

        byte slot;
        // Enemy slots are emptied again; spawners refill them.
        for (slot = (byte) (this.entityCount - 1); slot >= 0; --slot)
        {
            this.entityCol[slot] = this.entityTargetCol[slot] = this.startRow;
            this.entityRow[slot] = this.entityTargetRow[slot] = this.startCol;
            this.frameTick[slot] = this.frameIndex[slot] = 0;
            this.entityState[slot] = 1;
            this.entityMode[slot] = 2;
            this.entityOffsetX[slot] = this.entityLastX[slot] = 256;
            this.entityOffsetY[slot] = this.entityLastY[slot] = 0;
            this.entityWait[slot] = 0;
            this.stepTimer[slot] = 0;
            this.stepCounter[slot] = 0;
            this.entityBlink[slot] = 0;
            this.entityFrozen[slot] = 0;
            this.entityKind[slot] = -1;
        }

        for (slot = (byte) (this.objectSlots - 1); slot >= 0; --slot)
        {
            this.objectOwners[slot] = 0;
            this.objectSortKeys[slot] = 0;
            this.objectKinds[slot] = this.noObject;
        }

        markDirtyRect(0, 0, gridColumns, gridRows);
        this.gameState = 2;
        flushRepaint();
        this.lastTickMs = System.currentTimeMillis();
        this.clearNeeded = true;
        this.hudDirty = true;
        // Clears the flag so the next hit sets it afresh, and puts the hero back on frame 0,
        // standing and facing down.
        if (this.restoringLevel)
        {
            this.restoringLevel = false;
            this.repaintNeeded = true;
            this.entityState[this.heroSlot] = 1;
            this.entityMode[this.heroSlot] = 2;
            this.frameTick[this.heroSlot] = this.frameIndex[this.heroSlot] = 0;
        }

        this.turnInput = 0;
        this.queuedInput = 0;
    } //end restartLevel

    /**
     * Reads 83 × 81 bytes from /layout40 in layout, x, y order, matching levelLayout's index. An
     * IOException ends the read and leaves the remaining cells 0.
     */
    public void loadLevelLayout()
    {
        try
        {
            InputStream var1 = this.getClass().getResourceAsStream("/layout40");

            for (int var2 = 0; var2 < 83; ++var2)
            {
                for (int var3 = 0; var3 < gridRows; ++var3)
                {
                    for (int var4 = 0; var4 < gridColumns; ++var4)
                    {
                        // Each byte is the cell code plus 32. Worked: byte 120 gives code 88, the
                        // start cell.
                        int var5 = var1.read() - 32;
                        this.levelLayout[(var2 * gridRows + var3) * gridColumns + var4] = (byte) var5;
                    }
                }
            }

            var1.close();
        }
        catch (IOException var6)
        {
        }

        System.gc();
    } //end loadLevelLayout

    /**
     * Reads /config.txt as key=value lines and applies each pair through applyConfigEntry, with
     * key and value trimmed. A missing file returns before the map size is recomputed, so the
     * initial sizes stay.
     */
    public void loadConfig()
    {
        try
        {
            InputStream stream = this.getClass().getResourceAsStream("/config.txt");
            if (stream == null)
            {
                return;
            }

            InputStreamReader reader = new InputStreamReader(stream);
            StringBuffer buffer = new StringBuffer();

            int next;
            while ((next = reader.read()) != -1)
            {
                buffer.append((char) next);
            }

            // The added newline lets the last pair end even when the file has no final newline.
            buffer.append("\n");
            String text = buffer.toString();
            int start = 0;

            // Text from the current position up to '=' is the key, so a line without '=' becomes
            // part of the next key rather than being skipped.
            while ((next = text.indexOf("=", start)) != -1)
            {
                String key = text.substring(start, next).trim();
                start = next + 1;
                if ((next = text.indexOf("\n", start)) == -1)
                {
                    break;
                }

                String value = text.substring(start, next).trim();
                start = next + 1;
                applyConfigEntry(key, value);
            }

            reader.close();
        }
        catch (IOException e)
        {
        }

        // Recomputed after the overrides so the map follows the configured tile size. Worked:
        // TileWidth 16 gives mapWidth 144 and mapRight 145 with the default left offset.
        mapWidth = (short) (tileWidth * gridColumns);
        mapHeight = (short) (tileHeight * gridRows);
        mapBottom = (short) (mapOffsetTop + mapHeight);
        mapRight = (short) (mapOffsetLeft + mapWidth);
        System.gc();
    } //end loadConfig

    /**
     * Sets one static value or field from a config pair. Values go through Short.parseShort,
     * Byte.parseByte or Integer.parseInt, so a non-number throws NumberFormatException, which
     * loadConfig's IOException handler does not catch, and byte values must fit -128 to 127. The
     * legal-text keys set statics on IntroCanvas; sprite keys write index 0, 1 or 2 of the sprite
     * arrays by their prefix.
     */
    private void applyConfigEntry(String var1, String var2)
    {
        if (var1.equals("MapOffsetLeft"))
        {
            mapOffsetLeft = Short.parseShort(var2);
        }
        else if (var1.equals("MapOffsetTop"))
        {
            mapOffsetTop = Short.parseShort(var2);
        }
        else if (var1.equals("TileWidth"))
        {
            tileWidth = Byte.parseByte(var2);
        }
        else if (var1.equals("TileHeight"))
        {
            tileHeight = Byte.parseByte(var2);
        }
        else if (var1.equals("FrameSkip"))
        {
            this.frameSkip = Byte.parseByte(var2);
        }
        else if (var1.equals("HudIconTileWidth"))
        {
            hudIconWidth = Byte.parseByte(var2);
        }
        else if (var1.equals("HudIconTileHeight"))
        {
            hudIconHeight = Byte.parseByte(var2);
        }
        else if (var1.equals("LegalTextVerticalSpacing"))
        {
            IntroCanvas.lineHeight = Byte.parseByte(var2);
        }
        else if (var1.equals("LegalTextCharactersPerLine"))
        {
            IntroCanvas.charsPerLine = Byte.parseByte(var2);
        }
        else if (var1.equals("DementorPixelsWide"))
        {
            spriteWidths[1] = Byte.parseByte(var2);
        }
        else if (var1.equals("DementorPixelsHigh"))
        {
            spriteHeights[1] = Byte.parseByte(var2);
        }
        else if (var1.equals("DementorTileOffsetTop"))
        {
            spriteTileTops[1] = Byte.parseByte(var2);
        }
        else if (var1.equals("DementorTileOffsetLeft"))
        {
            spriteTileLefts[1] = Byte.parseByte(var2);
        }
        else if (var1.equals("DementorTilesWide"))
        {
            spriteTilesWide[1] = Byte.parseByte(var2);
        }
        else if (var1.equals("DementorTilesHigh"))
        {
            spriteTilesHigh[1] = Byte.parseByte(var2);
        }
        else if (var1.equals("DementorPixelOffsetX"))
        {
            spriteOffsetX[1] = Byte.parseByte(var2);
        }
        else if (var1.equals("DementorPixelOffsetY"))
        {
            spriteOffsetY[1] = Byte.parseByte(var2);
        }
        else if (var1.equals("HarryPixelsWide"))
        {
            spriteWidths[0] = Byte.parseByte(var2);
        }
        else if (var1.equals("HarryPixelsHigh"))
        {
            spriteHeights[0] = Byte.parseByte(var2);
        }
        else if (var1.equals("HarryTileOffsetTop"))
        {
            spriteTileTops[0] = Byte.parseByte(var2);
        }
        else if (var1.equals("HarryTileOffsetLeft"))
        {
            spriteTileLefts[0] = Byte.parseByte(var2);
        }
        else if (var1.equals("HarryTilesWide"))
        {
            spriteTilesWide[0] = Byte.parseByte(var2);
        }
        else if (var1.equals("HarryTilesHigh"))
        {
            spriteTilesHigh[0] = Byte.parseByte(var2);
        }
        else if (var1.equals("HarryPixelOffsetX"))
        {
            spriteOffsetX[0] = Byte.parseByte(var2);
        }
        else if (var1.equals("HarryPixelOffsetY"))
        {
            spriteOffsetY[0] = Byte.parseByte(var2);
        }
        else if (var1.equals("SpiderPixelsWide"))
        {
            spriteWidths[2] = Byte.parseByte(var2);
        }
        else if (var1.equals("SpiderPixelsHigh"))
        {
            spriteHeights[2] = Byte.parseByte(var2);
        }
        else if (var1.equals("SpiderTileOffsetTop"))
        {
            spriteTileTops[2] = Byte.parseByte(var2);
        }
        else if (var1.equals("SpiderTileOffsetLeft"))
        {
            spriteTileLefts[2] = Byte.parseByte(var2);
        }
        else if (var1.equals("SpiderTilesWide"))
        {
            spriteTilesWide[2] = Byte.parseByte(var2);
        }
        else if (var1.equals("SpiderTilesHigh"))
        {
            spriteTilesHigh[2] = Byte.parseByte(var2);
        }
        else if (var1.equals("SpiderPixelOffsetX"))
        {
            spriteOffsetX[2] = Byte.parseByte(var2);
        }
        else if (var1.equals("SpiderPixelOffsetY"))
        {
            spriteOffsetY[2] = Byte.parseByte(var2);
        }
        else
        {
            int var3 = Integer.parseInt(var2);
        }
    } //end applyConfigEntry

    // Build tile behaviour, item, and object arrays from the current level layout
    private void buildLevelTiles(int var1)
    {
        // var2 is the item bit counter, raised before each test, so item bits start at 1, or at 0
        // when roomItemFlags is -1. clearItemBit counts the same cell codes in the same order and
        // must stay in step with this method.
        int var2 = LevelData.roomItemFlags[var1] != -1 ? 0 : -1;
        short var4;
        // Rooms that share a layout in this level also share one item mask, keyed by layout.
        if (LevelData.sharedLayout[this.currentLevel] == 1)
        {
            var4 = this.levelItemMasks[LevelData.roomLayout[var1]];
        }
        else
        {
            var4 = this.levelItemMasks[var1];
        }

        int var5;
        // The whole grid is redrawn for the new room.
        markDirtyRect(0, 0, gridColumns, gridRows);

        // All floor objects and door and spawner entries are dropped here; this method re-adds
        // items, so placeDots must run after it to add the dots.
        for (var5 = 80; var5 >= 0; --var5)
        {
            this.objectTypes[var5] = -1;
        }

        for (var5 = 19; var5 >= 0; --var5)
        {
            this.pickupStates[var5] = -1;
        }

        int var6;
        // Both cell arrays are zeroed first so nothing of the previous room survives.
        for (var5 = gridRows - 1; var5 >= 0; --var5)
        {
            for (var6 = gridColumns - 1; var6 >= 0; --var6)
            {
                this.tileEvent[var5 * gridColumns + var6] = this.tileBehaviour[var5 * gridColumns + var6] = 0;
            }
        }

        // Scans x from 8 down to 0 and, within each x, y from 8 down; this order fixes which bit
        // each item cell gets.
        for (var5 = gridRows - 1; var5 >= 0; --var5)
        {
            for (var6 = gridColumns - 1; var6 >= 0; --var6)
            {
                byte var7 = this.levelLayout[(gridRows * LevelData.roomLayout[var1] + var5) * gridColumns + var6];
                int var9;
                // Codes 52–56 are doors: one whose bit is still set becomes a pickup entry in
                // state 1 with guard = code − 52, the item that opens it (see canMoveToward). The
                // cell draws as tile 0. With all 20 entries used the door is dropped.
                if (var7 >= 52 && var7 <= 56)
                {
                    ++var2;
                    if ((var4 & 1 << var2) > 0)
                    {
                        for (var9 = 0; var9 < 20; ++var9)
                        {
                            if (this.pickupStates[var9] == -1)
                            {
                                this.pickupStates[var9] = 1;
                                this.pickupCols[var9] = (byte) var5;
                                this.pickupRows[var9] = (byte) var6;
                                this.pickupGuards[var9] = (byte) (var7 - 52);
                                this.pickupTimers[var9] = 0;
                                break;
                            }
                        }
                    }

                    this.tileBehaviour[var5 * gridColumns + var6] = 0;
                }
                else if (var7 >= 40 && var7 <= 51)
                {
                    // Codes 40–51 are items: a present one goes into tileEvent and becomes a floor
                    // object in the switch below.
                    ++var2;
                    if ((var4 & 1 << var2) > 0)
                    {
                        this.tileEvent[var5 * gridColumns + var6] = var7;
                    }

                    this.tileBehaviour[var5 * gridColumns + var6] = 0;
                }
                else if (var7 != 59 && var7 != 63 && var7 != 67 && var7 != 71)
                {
                    if (var7 != 60 && var7 != 64 && var7 != 68 && var7 != 72)
                    {
                        if (var7 != 73 && var7 != 74 && var7 != 75 && var7 != 76)
                        {
                            if (var7 != 77 && var7 != 78 && var7 != 79 && var7 != 80)
                            {
                                if (var7 != 81 && var7 != 82 && var7 != 83 && var7 != 84)
                                {
                                    // 88 is the start cell and 85 plain floor; 86 and 87 map to
                                    // tiles 1 and 2.
                                    if (var7 == 88)
                                    {
                                        this.tileBehaviour[var5 * gridColumns + var6] = 0;
                                    }
                                    else if (var7 == 85)
                                    {
                                        this.tileBehaviour[var5 * gridColumns + var6] = 0;
                                    }
                                    else if (var7 == 86)
                                    {
                                        this.tileBehaviour[var5 * gridColumns + var6] = 1;
                                    }
                                    else if (var7 == 87)
                                    {
                                        this.tileBehaviour[var5 * gridColumns + var6] = 2;
                                    }
                                    else if (var7 == 89)
                                    {
                                        // Codes 89–95 choose a tile per tileset, which is why
                                        // tilesetIndex must be set before rooms are built. Worked:
                                        // code 91 gives tile 10 in tileset 0, 13 in tileset 1 and
                                        // 8 in tileset 2.
                                        switch (this.tilesetIndex)
                                        {
                                            case 0:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 11;
                                                break;
                                            case 1:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 11;
                                                break;
                                            case 2:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 8;
                                        }
                                    }
                                    else if (var7 == 90)
                                    {
                                        switch (this.tilesetIndex)
                                        {
                                            case 0:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 6;
                                                break;
                                            case 1:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 6;
                                                break;
                                            case 2:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 6;
                                        }
                                    }
                                    else if (var7 == 91)
                                    {
                                        switch (this.tilesetIndex)
                                        {
                                            case 0:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 10;
                                                break;
                                            case 1:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 13;
                                                break;
                                            case 2:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 8;
                                        }
                                    }
                                    else if (var7 == 92)
                                    {
                                        switch (this.tilesetIndex)
                                        {
                                            case 0:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 15;
                                                break;
                                            case 1:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 13;
                                                break;
                                            case 2:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 8;
                                        }
                                    }
                                    else if (var7 == 93)
                                    {
                                        switch (this.tilesetIndex)
                                        {
                                            case 0:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 35;
                                                break;
                                            case 1:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 6;
                                                break;
                                            case 2:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 6;
                                        }
                                    }
                                    else if (var7 == 94)
                                    {
                                        switch (this.tilesetIndex)
                                        {
                                            case 0:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 18;
                                                break;
                                            case 1:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 6;
                                                break;
                                            case 2:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 6;
                                        }
                                    }
                                    else if (var7 == 95)
                                    {
                                        switch (this.tilesetIndex)
                                        {
                                            case 0:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 19;
                                                break;
                                            case 1:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 6;
                                                break;
                                            case 2:
                                                this.tileBehaviour[var5 * gridColumns + var6] = 6;
                                        }
                                    }
                                    else if (var7 == 96)
                                    {
                                        // 96 is the bonus object: it takes an item bit but is
                                        // placed only while bonusMode holds; outside it the bit is
                                        // cleared in the local mask copy only.
                                        ++var2;
                                        if (this.bonusMode)
                                        {
                                            if ((var4 & 1 << var2) > 0)
                                            {
                                                this.tileEvent[var5 * gridColumns + var6] = var7;
                                            }
                                        }
                                        else
                                        {
                                            var4 = (short) (var4 & ~(1 << var2));
                                        }

                                        this.tileBehaviour[var5 * gridColumns + var6] = 0;
                                    }
                                    else
                                    {
                                        // Any other code is used directly as the tile and wall
                                        // code.
                                        this.tileBehaviour[var5 * gridColumns + var6] = var7;
                                    }
                                }
                                else
                                {
                                    // Codes 81–84 carry an item (object type 4) on a cell with
                                    // wall code 20–23 (code − 61).
                                    ++var2;
                                    if ((var4 & 1 << var2) > 0)
                                    {
                                        this.tileEvent[var5 * gridColumns + var6] = var7;
                                    }

                                    this.tileBehaviour[var5 * gridColumns + var6] = (byte) (var7 - 61);
                                }
                            }
                            else
                            {
                                // Codes 77–80 carry an item (object type 4) on wall code 24–27
                                // (code − 53).
                                ++var2;
                                if ((var4 & 1 << var2) > 0)
                                {
                                    this.tileEvent[var5 * gridColumns + var6] = var7;
                                }

                                this.tileBehaviour[var5 * gridColumns + var6] = (byte) (var7 - 53);
                            }
                        }
                        else
                        {
                            // Codes 73–76 carry an item (object type 3) on wall code 20–23 (code −
                            // 53).
                            ++var2;
                            if ((var4 & 1 << var2) > 0)
                            {
                                this.tileEvent[var5 * gridColumns + var6] = var7;
                            }

                            this.tileBehaviour[var5 * gridColumns + var6] = (byte) (var7 - 53);
                        }
                    }
                    else
                    {
                        // Codes 60, 64, 68 and 72 become a spawner of enemy kind 2 (state 101).
                        // The delay factor is (code − 57) / 4 + 2; worked: 72 gives 15 / 4 + 2 =
                        // 5. Its countdown starts at scaledSpeed of that factor. The cell draws as
                        // floor, but isFree still refuses it by its layout code.
                        for (var9 = 0; var9 < 20; ++var9)
                        {
                            if (this.pickupStates[var9] == -1)
                            {
                                this.pickupStates[var9] = 101;
                                this.pickupCols[var9] = (byte) var5;
                                this.pickupRows[var9] = (byte) var6;
                                this.pickupGuards[var9] = (byte) ((var7 - 57) / 4 + 2);
                                this.pickupTimers[var9] = this.scaledSpeed(this.pickupGuards[var9]);
                                break;
                            }
                        }

                        this.tileBehaviour[var5 * gridColumns + var6] = 0;
                    }
                }
                else
                {
                    // Codes 59, 63, 67 and 71 become a spawner of enemy kind 1 (state 100).
                    // Worked: 67 gives delay factor 10 / 4 + 2 = 4.
                    for (var9 = 0; var9 < 20; ++var9)
                    {
                        if (this.pickupStates[var9] == -1)
                        {
                            this.pickupStates[var9] = 100;
                            this.pickupCols[var9] = (byte) var5;
                            this.pickupRows[var9] = (byte) var6;
                            this.pickupGuards[var9] = (byte) ((var7 - 57) / 4 + 2);
                            this.pickupTimers[var9] = this.scaledSpeed(this.pickupGuards[var9]);
                            break;
                        }
                    }

                    this.tileBehaviour[var5 * gridColumns + var6] = 0;
                }

                // Turns the cell's item code into a floor object type. Worked: code 47 becomes
                // type 6 and 80 becomes type 4. Case 96 falls through into default, which leaves
                // the cell's tile at 0.
                switch (this.tileEvent[var5 * gridColumns + var6])
                {
                    case 0:
                        break;
                    case 40:
                        addObject(var5, var6, 0);
                        break;
                    case 41:
                        addObject(var5, var6, 1);
                        break;
                    case 42:
                        addObject(var5, var6, 2);
                        break;
                    case 43:
                        addObject(var5, var6, 5);
                        break;
                    case 44:
                    case 73:
                    case 74:
                    case 75:
                    case 76:
                        addObject(var5, var6, 3);
                        break;
                    case 45:
                    case 77:
                    case 78:
                    case 79:
                    case 80:
                    case 81:
                    case 82:
                    case 83:
                    case 84:
                        addObject(var5, var6, 4);
                        break;
                    case 46:
                        addObject(var5, var6, 7);
                        break;
                    case 47:
                        addObject(var5, var6, 6);
                        break;
                    case 48:
                        addObject(var5, var6, 8);
                        break;
                    case 49:
                        addObject(var5, var6, 9);
                        break;
                    case 50:
                        addObject(var5, var6, 10);
                        break;
                    case 51:
                        addObject(var5, var6, 11);
                        break;
                    case 96:
                        addObject(var5, var6, 16);
                    default:
                        this.tileBehaviour[var5 * gridColumns + var6] = 0;
                }
            }
        }
    } //end buildLevelTiles

    /**
     * Leaves the room through edge exit 0 top, 1 bottom, 2 right or 3 left (the hero's facing as
     * stepHero passes it). With no room on that side (-1) it returns and the hero stays. Otherwise
     * it keeps or swaps the enemies, stores the dots of the room being left, switches levelIndex
     * and starts the fade state 19.
     */
    private void enterDoorway(int exit)
    {
        switch (exit)
        {
            case 0:
                this.moveKind = 6;
                this.nextLevelIndex = LevelData.roomExits[this.levelIndex * 4 + 0];
                break;
            case 1:
                this.moveKind = 1;
                this.nextLevelIndex = LevelData.roomExits[this.levelIndex * 4 + 1];
                break;
            case 2:
                this.moveKind = 2;
                this.nextLevelIndex = LevelData.roomExits[this.levelIndex * 4 + 2];
                break;
            case 3:
                this.moveKind = 5;
                this.nextLevelIndex = LevelData.roomExits[this.levelIndex * 4 + 3];
                break;
            default:
                break;
        }

        if (this.nextLevelIndex == -1)
        {
            return;
        }

        // Remembered enemies are kept 120 ticks; after that run() clears them, so a later return
        // finds empty slots.
        this.savedResetTimer = 120;
        int slot;
        if (this.prevLevelIndex == this.nextLevelIndex)
        {
            // Going back to the previous room: swap the remembered enemies back in
            for (slot = this.entityCount - 1; slot >= 0; --slot)
            {
                byte swap = this.savedEntityKind[slot];
                // A slot reserved by a spawner (-2) is saved and restored as free, since spawner
                // entries are dropped on leaving.
                if (this.entityKind[slot] == -2)
                {
                    this.entityKind[slot] = -1;
                }

                this.savedEntityKind[slot] = this.entityKind[slot];
                this.entityKind[slot] = swap;
                swap = this.savedEntityCol[slot];
                this.savedEntityCol[slot] = this.entityCol[slot];
                this.entityCol[slot] = this.entityTargetCol[slot] = swap;
                swap = this.savedEntityRow[slot];
                this.savedEntityRow[slot] = this.entityRow[slot];
                this.entityRow[slot] = this.entityTargetRow[slot] = swap;
                // Offset 256 (one pixel) makes the swapped-in enemy count as arriving on its cell
                // at its next update, which sets mode 2 so it chooses a fresh direction.
                this.entityTimer[slot] = 1;
                this.frameTick[slot] = this.frameIndex[slot] = 0;
                this.entityState[slot] = 1;
                this.entityOffsetX[slot] = this.entityLastX[slot] = 256;
                this.entityOffsetY[slot] = this.entityLastY[slot] = 0;
                this.entityWait[slot] = 0;
                this.stepCounter[slot] = 0;
                this.entityBlink[slot] = 0;
                this.entityFrozen[slot] = 0;
            }
        }
        else
        {
            // Moving on to a different room: the enemies here are saved and their slots emptied.
            for (slot = this.entityCount - 1; slot >= 0; --slot)
            {
                if (this.entityKind[slot] == -2)
                {
                    this.entityKind[slot] = -1;
                }

                this.savedEntityKind[slot] = this.entityKind[slot];
                this.entityKind[slot] = -1;
                this.savedEntityCol[slot] = this.entityCol[slot];
                this.savedEntityRow[slot] = this.entityRow[slot];
            }
        }

        // Dots must be stored while levelIndex still names the room being left, since storeDots
        // keys them by room.
        this.storeDots(this.levelIndex);
        this.prevLevelIndex = this.levelIndex;
        this.levelIndex = this.nextLevelIndex;

        for (slot = 19; slot >= 0; --slot)
        {
            this.pickupStates[slot] = -1;
        }

        // State 19 stops play ticks; paint runs drawFadeOut, which ends by calling
        // settleHeroOnCell.
        this.gameState = 19;
        this.refreshAfterMove();
    } //end enterDoorway

    /**
     * Builds the new room during the fade: applies the level's tileset, rebuilds cells and
     * objects, places the stored dots and starts a 5-paint fade.
     */
    private void refreshAfterMove()
    {
        this.tilesetIndex = this.tilesetPending;
        this.buildLevelTiles(this.levelIndex);
        this.placeDots(this.levelIndex);
        this.fadeTimer = 5;
    } //end refreshAfterMove

    // Place Harry on the edge he entered the room from, remember it as respawn point, then check for objects
    private void settleHeroOnCell()
    {
        // The room entered and the hero's entry cell become the respawn point used after a hit.
        this.repaintNeeded = true;
        this.savedLevelIndex = this.levelIndex;
        switch (this.moveKind)
        {
            // moveKind 1 (left by the bottom edge) puts the hero on row 0 of the new room in the
            // same column; 2, 5 and 6 put him on column 0, column 8 and row 8.
            case 1:
                this.entityOffsetY[this.heroSlot] = this.entityOffsetX[this.heroSlot] = 0;
                this.entityTargetRow[this.heroSlot] = this.entityRow[this.heroSlot] = 0;
                this.savedRow = this.entityCol[this.heroSlot];
                this.savedCol = 0;
                break;
            case 2:
                this.entityOffsetY[this.heroSlot] = this.entityOffsetX[this.heroSlot] = 0;
                this.entityTargetCol[this.heroSlot] = this.entityCol[this.heroSlot] = 0;
                this.savedRow = 0;
                this.savedCol = this.entityRow[this.heroSlot];
                break;
            case 5:
                this.entityOffsetY[this.heroSlot] = this.entityOffsetX[this.heroSlot] = 0;
                this.entityTargetCol[this.heroSlot] = this.entityCol[this.heroSlot] = 8;
                this.savedRow = 8;
                this.savedCol = this.entityRow[this.heroSlot];
                break;
            case 6:
                this.entityOffsetY[this.heroSlot] = this.entityOffsetX[this.heroSlot] = 0;
                this.entityTargetRow[this.heroSlot] = this.entityRow[this.heroSlot] = 8;
                this.savedRow = this.entityCol[this.heroSlot];
                this.savedCol = 8;
                break;
            default:
                break;
        }

        // Takes any object lying on the entry cell.
        this.checkPickups(this.heroSlot);
    } //end settleHeroOnCell

    /**
     * Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
     */
    public int absoluteValue(int value)
    {
        if (value < 0)
        {
            return -value;
        }
        else
        {
            return value;
        }
    } //end absoluteValue

    /**
     * Whether slot may step into (x, y) moving in direction. For the hero a closed door there
     * opens only if he carries its item: guard 0 needs bit 1, guard 1 bit 4, guard 2 bit 8, guard
     * 3 bit 16, guard 4 bit 32. Opening uses up the item, clears the door's item bit so it stays
     * open, and allows the step without asking isFree; without the item the step is refused. Other
     * cells go to isFree.
     */
    private boolean canMoveToward(int slot, int x, int y, int direction)
    {
        if (slot == this.heroSlot)
        {
            for (int pickup = 19; pickup >= 0; --pickup)
            {
                if (this.pickupStates[pickup] == 1 && this.pickupCols[pickup] == x && this.pickupRows[pickup] == y)
                {
                    if (this.pickupGuards[pickup] == 0 && (this.itemsHeld & 1) > 0)
                    {
                        // -2 is ~1 and clears bit 1; -5, -9, -17 and -33 below clear 4, 8, 16 and
                        // 32.
                        this.itemsHeld &= -2;
                        this.hudDirty = true;
                        this.clearItemBit(this.levelIndex, x, y);
                        this.pickupStates[pickup] = -1;
                        return true;
                    }

                    if (this.pickupGuards[pickup] == 1 && (this.itemsHeld & 4) > 0)
                    {
                        this.itemsHeld &= -5;
                        this.hudDirty = true;
                        this.clearItemBit(this.levelIndex, x, y);
                        this.pickupStates[pickup] = -1;
                        return true;
                    }

                    if (this.pickupGuards[pickup] == 2 && (this.itemsHeld & 8) > 0)
                    {
                        this.itemsHeld &= -9;
                        this.hudDirty = true;
                        this.clearItemBit(this.levelIndex, x, y);
                        this.pickupStates[pickup] = -1;
                        return true;
                    }

                    if (this.pickupGuards[pickup] == 3 && (this.itemsHeld & 16) > 0)
                    {
                        this.itemsHeld &= -17;
                        this.hudDirty = true;
                        this.clearItemBit(this.levelIndex, x, y);
                        this.pickupStates[pickup] = -1;
                        return true;
                    }

                    if (this.pickupGuards[pickup] == 4 && (this.itemsHeld & 32) > 0)
                    {
                        this.itemsHeld &= -33;
                        this.hudDirty = true;
                        this.clearItemBit(this.levelIndex, x, y);
                        this.pickupStates[pickup] = -1;
                        return true;
                    }

                    return false;
                }
            }
        }

        if (this.isFree(x, y, direction))
        {
            return true;
        }
        else
        {
            return false;
        }
    } //end canMoveToward

    /**
     * Handles keys for every screen; during the intro (state 2) all keys are ignored.
     */
    public void keyPressed(int keyCode)
    {
        if (this.gameState == 2)
        {
            return;
        }

        this.repaintNeeded = true;
        // Codes -6 and -7 during play open menu 9; previousState 0 records play as the state to go
        // back to.
        if (this.gameState == 0 && (keyCode == -6 || keyCode == -7))
        {
            this.keyState = 0;
            this.previousState = 0;
            this.gameState = 3;
            this.midlet.menuCanvas.showMenu((byte) 9);
            return;
        }

        // On the result screen any key continues once the banner timer has ended and drawResult
        // has moved all points into totalScore: no lives left leads to game over, a next level to
        // the bonus round, finishing level 29 to the victory screen.
        if (this.gameState == 1 && this.stateTimer == 0 && this.points == 0)
        {
            if (this.bonusCount < 1)
            {
                this.bonusCount = 0;
                this.repaintNeeded = true;
                this.clearNeeded = true;
                this.startGameOver();
                this.gameState = 15;
            }
            else if (this.currentLevel + 1 < 29)
            {
                this.startBonusRound();
                this.gameState = 16;
            }
            else
            {
                this.startResultScreen();
                this.gameState = 14;
                this.midlet.soundManager.play(3, 1, 10);
                this.repaintNeeded = true;
            }
        }

        // Victory screen: -6 starts over at level 0 keeping lives and total score; -7 saves the
        // score and opens menu 0.
        if (this.gameState == 14 && this.stateTimer == 0)
        {
            if (keyCode == -6)
            {
                this.startLevel(this.heroSlot, 0, this.bonusCount, this.totalScore);
            }

            if (keyCode == -7)
            {
                this.saveScore();
                this.midlet.menuCanvas.showMenu((byte) 0);
            }
        }

        // Game over: the score is saved on any key; -6 retries the same level with 5 lives, score
        // 0 and the same tileset; -7 opens menu 0.
        if (this.gameState == 15 && this.stateTimer == 0)
        {
            this.saveScore();
            if (keyCode == -6)
            {
                this.nextTileset = this.tilesetIndex;
                this.startLevel(this.heroSlot, this.currentLevel, 5, 0);
            }

            if (keyCode == -7)
            {
                this.midlet.menuCanvas.showMenu((byte) 0);
            }
        }

        // Steering only applies in play and not while dying; the screen branches above leave
        // gameState non-zero, so a key that changed screens ends here.
        if (this.entityState[this.heroSlot] == 8 || this.gameState != 0)
        {
            return;
        }

        // Digit keys 4, 2, 6 and 8 (codes 52, 50, 54, 56) are folded onto the arrow codes -3, -1,
        // -4 and -2.
        int arrowKey = keyCode;
        if (keyCode == 52)
        {
            arrowKey = -3;
        }
        else if (keyCode == 50)
        {
            arrowKey = -1;
        }
        else if (keyCode == 54)
        {
            arrowKey = -4;
        }
        else if (keyCode == 56)
        {
            arrowKey = -2;
        }

        // A key opposite to the current one replaces it and leaves the queue alone, so reversing
        // is immediate; any other new key becomes turnInput and pushes the old one into
        // queuedInput. Worked: moving right (-4) and pressing up (-1) gives turnInput -1 and
        // queuedInput -4; on the next whole cell up is tried, and if closed stepHero falls back to
        // -4 and up is dropped.
        if ((arrowKey != -3 || this.turnInput != -4) && (arrowKey != -4 || this.turnInput != -3) && (arrowKey != -2 || this.turnInput != -1) && (arrowKey != -1 || this.turnInput != -2))
        {
            if (arrowKey != this.turnInput)
            {
                this.queuedInput = this.turnInput;
                this.turnInput = arrowKey;
            }
        }
        else
        {
            this.turnInput = arrowKey;
        }
    } //end keyPressed

    /**
     * Releases are ignored; the hero keeps the last pressed direction.
     */
    public void keyReleased(int keyCode)
    {
    } //end keyReleased

    /**
     * Starts a one-cell step for the hero. Up (1) and left (2) move the cell at once and start the
     * offset at tile size minus 2 pixels, sliding back to 0; right (5) and down (6) move only the
     * target and start at 2 pixels, growing until a full tile, when updateEntityRender advances
     * the cell. Worked with tileWidth 14 at speed 225: a right step goes from 512 to 3584 in 14
     * ticks.
     */
    private void nudgeEntity(byte slot, int direction)
    {
        switch (direction)
        {
            case 1:
                this.entityTargetRow[slot] = (byte) (this.entityTargetRow[slot] - 1);
                this.entityOffsetY[slot] = (short) ((tileHeight - 2) << 8);
                --this.entityRow[slot];
                this.entityMode[slot] = 0;
                break;
            case 2:
                this.entityTargetCol[slot] = (byte) (this.entityTargetCol[slot] - 1);
                this.entityOffsetX[slot] = (short) ((tileWidth - 2) << 8);
                --this.entityCol[slot];
                this.entityMode[slot] = 0;
                break;
            case 5:
                this.entityTargetCol[slot] = (byte) (this.entityTargetCol[slot] + 1);
                this.entityOffsetX[slot] = 512;
                this.entityMode[slot] = 0;
                break;
            case 6:
                this.entityTargetRow[slot] = (byte) (this.entityTargetRow[slot] + 1);
                this.entityOffsetY[slot] = 512;
                this.entityMode[slot] = 0;
                break;
            default:
                break;
        }
    } //end nudgeEntity

    // Turn the current input into hero movement, or a room change at an open edge
    public void stepHero()
    {
        // Dying heroes ignore input.
        if (this.entityState[this.heroSlot] == 8)
        {
            return;
        }

        // Each case follows one pattern: no turn while a step on the other axis is under way; a
        // reverse mid-step on the same axis flips facing and target; on the grid edge without a
        // wall on that side the room is left; otherwise a step starts or continues if
        // canMoveToward allows, and if not turnInput falls back to queuedInput.
        switch (this.turnInput)
        {
            case -4:
                // -4 is right: direction code 5, column + 1.
                if (this.entityOffsetY[this.heroSlot] >> 8 != 0)
                {
                    return;
                }

                if (this.entityOffsetX[this.heroSlot] >> 8 != 0)
                {
                    // Mid-step left (state 3): turn round and aim back at the cell just left.
                    if (this.entityState[this.heroSlot] == 3)
                    {
                        this.entityState[this.heroSlot] = 2;
                        ++this.entityTargetCol[this.heroSlot];
                    }

                    return;
                }

                this.repaintNeeded = true;
                // Wall codes 23, 29, 25 and 27 have a wall on the right, so only other cells on
                // column 8 lead out.
                if (this.entityCol[this.heroSlot] == 8
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 23
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 29
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 25
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 27)
                {
                    this.entityState[this.heroSlot] = 2;
                    this.enterDoorway(this.entityState[this.heroSlot]);
                    return;
                }

                // Already facing right: keep stepping, or go idle (mode 2) against a wall.
                if (this.entityState[this.heroSlot] == 2)
                {
                    if (this.canMoveToward(this.heroSlot, this.entityTargetCol[this.heroSlot] + 1, this.entityTargetRow[this.heroSlot], 5))
                    {
                        this.nudgeEntity(this.heroSlot, 5);
                    }
                    else
                    {
                        this.entityMode[this.heroSlot] = 2;
                    }

                    break;
                }

                // Turning right from another facing: face right, restart the animation, flag the
                // sprite's cells for redraw, and step unless already at column 8.
                if (this.canMoveToward(this.heroSlot, this.entityTargetCol[this.heroSlot] + 1, this.entityTargetRow[this.heroSlot], 5))
                {
                    this.entityState[this.heroSlot] = 2;
                    this.entityMode[this.heroSlot] = 3;
                    this.frameTick[this.heroSlot] = this.frameIndex[this.heroSlot] = 0;
                    this.markDirtyRect(this.entityCol[this.heroSlot] - spriteTileLefts[this.entityKind[this.heroSlot]], this.entityRow[this.heroSlot] - spriteTileTops[this.entityKind[this.heroSlot]], spriteTilesWide[this.entityKind[this.heroSlot]], spriteTilesHigh[this.entityKind[this.heroSlot]]);
                    if (this.entityTargetCol[this.heroSlot] < 8)
                    {
                        this.nudgeEntity(this.heroSlot, 5);
                    }

                    break;
                }

                // Blocked: fall back to the previous key. The recursive call tries it unless it is
                // this same direction; if it is blocked too, the fallback returns the same value,
                // so the recursion is at most one level deep.
                this.turnInput = this.queuedInput;
                if (this.turnInput != -4)
                {
                    this.stepHero();
                }

                break;
            // -3 is left: direction code 2, column − 1; it mirrors the right case.
            case -3:
                if (this.entityOffsetY[this.heroSlot] >> 8 != 0)
                {
                    return;
                }

                if (this.entityOffsetX[this.heroSlot] >> 8 != 0)
                {
                    if (this.entityState[this.heroSlot] == 2)
                    {
                        this.entityState[this.heroSlot] = 3;
                        --this.entityTargetCol[this.heroSlot];
                    }

                    return;
                }

                this.repaintNeeded = true;
                // Wall codes 22, 14, 24 and 26 have a wall on the left.
                if (this.entityCol[this.heroSlot] == 0
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 22
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 14
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 24
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 26)
                {
                    this.entityState[this.heroSlot] = 3;
                    this.enterDoorway(this.entityState[this.heroSlot]);
                    return;
                }

                if (this.entityState[this.heroSlot] == 3)
                {
                    if (this.canMoveToward(this.heroSlot, this.entityTargetCol[this.heroSlot] - 1, this.entityTargetRow[this.heroSlot], 2))
                    {
                        this.nudgeEntity(this.heroSlot, 2);
                    }
                    else
                    {
                        this.entityMode[this.heroSlot] = 2;
                    }

                    break;
                }

                if (this.canMoveToward(this.heroSlot, this.entityTargetCol[this.heroSlot] - 1, this.entityTargetRow[this.heroSlot], 2))
                {
                    this.entityState[this.heroSlot] = 3;
                    this.entityMode[this.heroSlot] = 3;
                    this.frameTick[this.heroSlot] = this.frameIndex[this.heroSlot] = 0;
                    this.markDirtyRect(this.entityCol[this.heroSlot] - spriteTileLefts[this.entityKind[this.heroSlot]], this.entityRow[this.heroSlot] - spriteTileTops[this.entityKind[this.heroSlot]], spriteTilesWide[this.entityKind[this.heroSlot]], spriteTilesHigh[this.entityKind[this.heroSlot]]);
                    if (this.entityTargetCol[this.heroSlot] > 0)
                    {
                        this.nudgeEntity(this.heroSlot, 2);
                    }

                    break;
                }

                this.turnInput = this.queuedInput;
                if (this.turnInput != -3)
                {
                    this.stepHero();
                }

                break;
            // -2 is down: direction code 6, row + 1.
            case -2:
                if (this.entityOffsetX[this.heroSlot] >> 8 != 0)
                {
                    return;
                }

                if (this.entityOffsetY[this.heroSlot] >> 8 != 0)
                {
                    if (this.entityState[this.heroSlot] == 0)
                    {
                        this.entityState[this.heroSlot] = 1;
                        ++this.entityTargetRow[this.heroSlot];
                    }

                    return;
                }

                this.repaintNeeded = true;
                // Wall codes 21, 28, 27 and 26 have a wall at the bottom.
                if (this.entityRow[this.heroSlot] == 8
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 21
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 28
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 27
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 26)
                {
                    this.entityState[this.heroSlot] = 1;
                    this.enterDoorway(this.entityState[this.heroSlot]);
                    return;
                }

                if (this.entityState[this.heroSlot] == 1)
                {
                    if (this.canMoveToward(this.heroSlot, this.entityTargetCol[this.heroSlot], this.entityTargetRow[this.heroSlot] + 1, 6))
                    {
                        this.nudgeEntity(this.heroSlot, 6);
                    }
                    else
                    {
                        this.entityMode[this.heroSlot] = 2;
                    }

                    break;
                }

                if (this.canMoveToward(this.heroSlot, this.entityTargetCol[this.heroSlot], this.entityTargetRow[this.heroSlot] + 1, 6))
                {
                    this.entityState[this.heroSlot] = 1;
                    this.entityMode[this.heroSlot] = 3;
                    this.frameTick[this.heroSlot] = this.frameIndex[this.heroSlot] = 0;
                    this.markDirtyRect(this.entityCol[this.heroSlot] - spriteTileLefts[this.entityKind[this.heroSlot]], this.entityRow[this.heroSlot] - spriteTileTops[this.entityKind[this.heroSlot]], spriteTilesWide[this.entityKind[this.heroSlot]], spriteTilesHigh[this.entityKind[this.heroSlot]]);
                    if (this.entityTargetRow[this.heroSlot] < 8)
                    {
                        this.nudgeEntity(this.heroSlot, 6);
                    }

                    break;
                }

                this.turnInput = this.queuedInput;
                if (this.turnInput != -2)
                {
                    this.stepHero();
                }

                break;
            // -1 is up: direction code 1, row − 1.
            case -1:
                if (this.entityOffsetX[this.heroSlot] >> 8 != 0)
                {
                    return;
                }

                if (this.entityOffsetY[this.heroSlot] >> 8 != 0)
                {
                    if (this.entityState[this.heroSlot] == 1)
                    {
                        this.entityState[this.heroSlot] = 0;
                        --this.entityTargetRow[this.heroSlot];
                    }

                    return;
                }

                this.repaintNeeded = true;
                // Wall codes 20, 24 and 25 have a wall on top.
                if (this.entityRow[this.heroSlot] == 0
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 20
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 24
                        && this.tileBehaviour[this.entityCol[this.heroSlot] * gridColumns + this.entityRow[this.heroSlot]] != 25)
                {
                    this.entityState[this.heroSlot] = 0;
                    this.enterDoorway(this.entityState[this.heroSlot]);
                    return;
                }

                if (this.entityState[this.heroSlot] == 0)
                {
                    if (this.canMoveToward(this.heroSlot, this.entityTargetCol[this.heroSlot], this.entityTargetRow[this.heroSlot] - 1, 1))
                    {
                        this.nudgeEntity(this.heroSlot, 1);
                    }
                    else
                    {
                        this.entityMode[this.heroSlot] = 2;
                    }

                    break;
                }

                if (this.canMoveToward(this.heroSlot, this.entityTargetCol[this.heroSlot], this.entityTargetRow[this.heroSlot] - 1, 1))
                {
                    this.entityState[this.heroSlot] = 0;
                    this.entityMode[this.heroSlot] = 3;
                    this.frameTick[this.heroSlot] = this.frameIndex[this.heroSlot] = 0;
                    this.markDirtyRect(this.entityCol[this.heroSlot] - spriteTileLefts[this.entityKind[this.heroSlot]], this.entityRow[this.heroSlot] - spriteTileTops[this.entityKind[this.heroSlot]], spriteTilesWide[this.entityKind[this.heroSlot]], spriteTilesHigh[this.entityKind[this.heroSlot]]);
                    if (this.entityTargetRow[this.heroSlot] > 0)
                    {
                        this.nudgeEntity(this.heroSlot, 1);
                    }

                    break;
                }

                this.turnInput = this.queuedInput;
                if (this.turnInput != -1)
                {
                    this.stepHero();
                }

                break;
            default:
                break;
        }
    } //end stepHero

    // Clear the "still present" bit of the item at the given cell
    private void clearItemBit(int room, int x, int y)
    {
        // Recomputes the bit buildLevelTiles gave the item at (x, y) by counting item cells at or
        // before it in the same scan order. Since the loops run downward, foundX/foundY end on the
        // last counted cell, which is (x, y) only if that cell holds an item. Worked: items at (8,
        // 3) and (5, 7) with roomItemFlags not -1 get bits 1 and 2; clearing (5, 7) counts both
        // and clears bit 2.
        int itemBit = LevelData.roomItemFlags[room] != -1 ? 0 : -1;
        int foundX = -1;
        int foundY = -1;
        if (x != -1 || y != -1)
        {
            byte tile;
            for (int scanX = gridRows - 1; scanX >= 0; --scanX)
            {
                for (int scanY = gridColumns - 1; scanY >= 0; --scanY)
                {
                    tile = this.levelLayout[(gridRows * LevelData.roomLayout[room] + scanX) * gridColumns + scanY];
                    if ((scanX > x || scanX == x && scanY >= y)
                            && (tile >= 40 && tile <= 51 || tile >= 52 && tile <= 56 || tile >= 73 && tile <= 84 || tile == 96))
                    {
                        ++itemBit;
                        foundX = scanX;
                        foundY = scanY;
                    }
                }
            }
        }

        if (foundX == x && foundY == y)
        {
            if (LevelData.sharedLayout[this.currentLevel] == 1)
            {
                this.levelItemMasks[LevelData.roomLayout[room]] &= ~(1 << itemBit);
            }
            else
            {
                this.levelItemMasks[room] &= ~(1 << itemBit);
            }
        }
    } //end clearItemBit

    /**
     * Moves one slot for one tick and handles what follows from it: the dying sequence, stopping
     * facings 4 and 5, sliding the offset at the slot's speed, the enemy-touches-hero test and
     * arriving on a cell. It also flags the cells the sprite covers in dirtyTiles.
     */
    private void updateEntityRender(int var1)
    {
        // Dying: the death animation (mode 1) plays twice. When the first pass ends a life is
        // taken and a hidden second pass starts; when that one ends the room is rebuilt by
        // restartLevel.
        if (this.entityState[var1] == 8)
        {
            this.markDirtyRect(this.entityCol[var1] - spriteTileLefts[this.entityKind[var1]], this.entityRow[var1] - spriteTileTops[this.entityKind[var1]], spriteTilesWide[this.entityKind[var1]] + (this.entityOffsetX[var1] >> 8 == 0 ? 0 : 1), spriteTilesHigh[this.entityKind[var1]] + (this.entityOffsetY[var1] >> 8 == 0 ? 0 : 1));
            if (this.entityMode[var1] == 2 && this.entityBlink[var1] == 0)
            {
                ++this.entityBlink[var1];
                this.entityState[var1] = 8;
                this.entityMode[var1] = 1;
                this.frameTick[var1] = this.frameIndex[var1] = 0;
                this.repaintNeeded = true;
                this.entityVisible[var1] = 0;
                // A life is taken only when the JumpCheat property has not turned the cheat on.
                if (!main.cheatEnabled)
                {
                    --this.bonusCount;
                    // With no lives left checkLivesLeft switches to state 1; run() then stops
                    // calling this method, so restartLevel is not reached.
                    this.checkLivesLeft();
                }

                // Difficulty 0 gets the hit-absorbing item back after every death.
                if (this.difficulty == 0)
                {
                    this.itemsHeld |= 2;
                }
            }
            else if (this.entityMode[var1] == 2 && this.entityBlink[var1] == 1)
            {
                this.entityBlink[var1] = 0;
                this.entityVisible[var1] = 1;
                // Dots eaten so far are stored before the room is rebuilt; without this, placeDots
                // would place them again.
                this.storeDots(this.levelIndex);
                this.bonusDisplay = 1;
                this.bonusPending = true;
                this.restartLevel(var1, this.currentLevel, this.bonusCount, this.totalScore);
            }

            return;
        }

        // Facings 4 and 5 turn into 2 and 3 once the slot has stopped, starting on frame 1.
        if (this.entityMode[var1] == 2 && (this.entityState[var1] == 5 || this.entityState[var1] == 4))
        {
            if (this.entityState[var1] == 5)
            {
                this.entityState[var1] = 3;
                this.frameTick[var1] = this.frameIndex[var1] = 1;
                this.repaintNeeded = true;
            }
            else
            {
                this.entityState[var1] = 2;
                this.frameTick[var1] = this.frameIndex[var1] = 1;
                this.repaintNeeded = true;
            }
        }

        if (this.heroSlot == var1)
        {
            // Hero speed is in 1/256 pixel per tick. eatingSpeeds (175 at speed level 0) is lower
            // than walkingSpeeds (225). It is used right after checkPickups took a dot, when
            // dotJustTaken is true.
            moveSpeed = this.dotJustTaken ? eatingSpeeds[this.speedLevel] : walkingSpeeds[this.speedLevel];
        }
        else
        {
            // Enemy speed from spriteSpeedTable by kindIndex, stance and speedLevel, times
            // scaleFactor.
            moveSpeed = (short) (spriteSpeedTable[this.entityKindIndex[var1] * 3 + this.entityStance[var1] + this.speedLevel * (3 * 4)] * this.scaleFactor);
        }

        // Offsets before this move, kept to detect an arrival at the end.
        this.entityLastX[var1] = this.entityOffsetX[var1];
        this.entityLastY[var1] = this.entityOffsetY[var1];
        // Bit 64 of the mode holds the slot still; the hit test below also ignores it.
        if ((this.entityMode[var1] & 64) <= 0)
        {
            // The x offset is handled first; a y step moves only when x is on a whole pixel 0. A
            // step flags one extra tile column or row, since the sprite then spans two cells.
            if (this.entityOffsetX[var1] >> 8 != 0)
            {
                this.markDirtyRect(this.entityCol[var1] - spriteTileLefts[this.entityKind[var1]], this.entityRow[var1] - spriteTileTops[this.entityKind[var1]], spriteTilesWide[this.entityKind[var1]] + 1, spriteTilesHigh[this.entityKind[var1]]);
                // Right: the offset grows and the cell advances once it passes a full tile. Left:
                // the cell has already moved, so the offset only shrinks to 0.
                if (this.entityCol[var1] < this.entityTargetCol[var1])
                {
                    if (var1 == this.heroSlot)
                    {
                        this.heroDirection = 2;
                    }

                    this.entityOffsetX[var1] += moveSpeed;
                    if (this.entityOffsetX[var1] >> 8 >= tileWidth)
                    {
                        this.entityOffsetX[var1] = 0;
                        ++this.entityCol[var1];
                    }
                }
                else
                {
                    if (var1 == this.heroSlot)
                    {
                        this.heroDirection = 3;
                    }

                    this.entityOffsetX[var1] -= moveSpeed;
                    if (this.entityOffsetX[var1] >> 8 <= 0)
                    {
                        this.entityOffsetX[var1] = 0;
                    }
                }

                this.repaintNeeded = true;
            }
            else if (this.entityOffsetY[var1] >> 8 != 0)
            {
                this.markDirtyRect(this.entityCol[var1] - spriteTileLefts[this.entityKind[var1]], this.entityRow[var1] - spriteTileTops[this.entityKind[var1]], spriteTilesWide[this.entityKind[var1]], spriteTilesHigh[this.entityKind[var1]] + 1);
                if (this.entityRow[var1] < this.entityTargetRow[var1])
                {
                    if (var1 == this.heroSlot)
                    {
                        this.heroDirection = 1;
                    }

                    this.entityOffsetY[var1] += moveSpeed;
                    if (this.entityOffsetY[var1] >> 8 >= tileHeight)
                    {
                        this.entityOffsetY[var1] = 0;
                        ++this.entityRow[var1];
                    }
                }
                else
                {
                    if (var1 == this.heroSlot)
                    {
                        this.heroDirection = 0;
                    }

                    this.entityOffsetY[var1] -= moveSpeed;
                    if (this.entityOffsetY[var1] >> 8 <= 0)
                    {
                        this.entityOffsetY[var1] = 0;
                    }
                }

                this.repaintNeeded = true;
            }
        }

        // Hit test on pixel positions: both distances must be below the speed level's hitRange (6
        // by default). It is skipped for the hero himself, while he is hidden, dying, protected by
        // stepTimer, during the type-4 effect, and for a held enemy. Worked: an enemy 10 pixels
        // right of the hero on the same row is no hit; 5 pixels is.
        if (!this.sideCollisionDisabled
                && var1 != this.heroSlot
                && (this.entityVisible[this.heroSlot] & 1) > 0
                && this.entityState[this.heroSlot] != 8
                && this.stepTimer[this.heroSlot] == 0
                && this.speedBoost == 0
                && (this.entityMode[var1] & 64) == 0
                && this.absoluteValue(this.entityCol[var1] * tileWidth + (this.entityOffsetX[var1] >> 8) - this.entityCol[this.heroSlot] * tileWidth - (this.entityOffsetX[this.heroSlot] >> 8)) < hitRangeX[this.speedLevel]
                && this.absoluteValue(this.entityRow[var1] * tileHeight + (this.entityOffsetY[var1] >> 8) - this.entityRow[this.heroSlot] * tileHeight - (this.entityOffsetY[this.heroSlot] >> 8)) < hitRangeY[this.speedLevel])
        {
            // The carried bit-2 item absorbs the hit and gives 80 ticks of protection.
            if ((this.itemsHeld & 2) > 0)
            {
                this.itemsHeld &= -3;
                this.hudDirty = true;
                this.stepTimer[this.heroSlot] = 80;
            }
            else
            {
                // Otherwise the hero dies; restoringLevel makes the later restart resume at his
                // last room entry.
                this.restoringLevel = true;
                this.bonusFlash = 127;
                this.entityState[this.heroSlot] = 8;
                this.entityMode[this.heroSlot] = 1;
                this.frameTick[this.heroSlot] = this.frameIndex[this.heroSlot] = 0;
                this.midlet.soundManager.play(2, 1, 10);
                this.repaintNeeded = true;
            }
        }

        // On a whole cell on both axes.
        if (this.entityOffsetX[var1] >> 8 == 0 && this.entityOffsetY[var1] >> 8 == 0)
        {
            // An idle slot's cells are flagged only while the hero's protection blink runs; moving
            // or animating slots always are.
            if (this.entityMode[var1] != 2 || this.stepTimer[this.heroSlot] > 0)
            {
                this.markDirtyRect(this.entityCol[var1] - spriteTileLefts[this.entityKind[var1]], this.entityRow[var1] - spriteTileTops[this.entityKind[var1]], spriteTilesWide[this.entityKind[var1]], spriteTilesHigh[this.entityKind[var1]]);
            }

            // Just arrived on a cell
            if (this.entityLastX[var1] >> 8 != 0 || this.entityLastY[var1] >> 8 != 0)
            {
                // A once-only animation (mode 1, such as dying) is left to finish.
                if (this.entityMode[var1] != 2 && this.entityMode[var1] != 1)
                {
                    this.entityMode[var1] = 2;
                }

                this.repaintNeeded = true;
                // Only the hero takes objects, and only when he reaches a cell.
                if (var1 == this.heroSlot)
                {
                    this.checkPickups(var1);
                }
            }
        }
    } //end updateEntityRender

    /**
     * Handles whatever object lies on the entity's cell. A key or the shield stays on the floor
     * while one of the same kind is already held. Dots (13–15) do not use clearItemBit; they
     * persist through levelBits via storeDots.
     */
    private void checkPickups(int var1)
    {
        // dotJustTaken is true only right after a dot was taken, and makes updateEntityRender use
        // eatingSpeeds for the hero.
        this.dotJustTaken = false;

        // Every object on the slot's cell is handled, so two objects on one cell are both taken in
        // one call.
        for (int var2 = 80; var2 >= 0; --var2)
        {
            if (this.objectTypes[var2] != -1 && this.entityCol[var1] == this.objectCols[var2] && this.entityRow[var1] == this.objectRows[var2])
            {
                switch (this.objectTypes[var2])
                {
                    // Types 0, 17 and 18: 20 points. Clearing the item bit keeps the object gone
                    // when the room is rebuilt.
                    case 0:
                    case 17:
                    case 18:
                        ++this.bonusTally;
                        this.hudDirty = true;
                        this.score += 20;
                        this.objectTypes[var2] = -1;
                        this.clearItemBit(this.levelIndex, this.entityCol[var1], this.entityRow[var1]);
                        this.bonusFlash = 127;
                        break;
                    // Types 1, 2, 5 and 19: 50 points.
                    case 1:
                    case 2:
                    case 5:
                    case 19:
                        this.bonusFlash = 127;
                        ++this.hitCount;
                        this.score += 50;
                        this.objectTypes[var2] = -1;
                        this.clearItemBit(this.levelIndex, this.entityCol[var1], this.entityRow[var1]);
                        break;
                    // Type 3: the hit-absorbing item (bit 2); hudDirty is set even when it is left
                    // lying.
                    case 3:
                        this.hudDirty = true;
                        if ((this.itemsHeld & 2) == 0)
                        {
                            this.itemsHeld |= 2;
                            this.objectTypes[var2] = -1;
                            this.clearItemBit(this.levelIndex, this.entityCol[var1], this.entityRow[var1]);
                            this.midlet.soundManager.play(0, 1, 2);
                        }
                        break;
                    // Type 4: starts the timed effect. Each enemy not already saved
                    // (entityTargetIndex -1) keeps its aura, AI and stance, then switches to
                    // chooseTurn with aura 0 and stance 2. run() restores them when speedBoost
                    // reaches 1. Worked: speedLevel 0 gives 150 ticks.
                    case 4:
                        this.entityVisible[this.heroSlot] |= 2;
                        for (int var3 = this.entityCount - 1; var3 >= 0; --var3)
                        {
                            if (this.entityTargetIndex[var3] == -1)
                            {
                                this.savedAura[var3] = this.entityAura[var3];
                                this.entityTargetIndex[var3] = this.entityAI[var3];
                                this.savedStance[var3] = this.entityStance[var3];
                                this.entityAI[var3] = 0;
                                this.entityAura[var3] = 0;
                                this.entityStance[var3] = 2;
                            }
                        }

                        this.speedBoost = timeoutTable[this.speedLevel];
                        this.objectTypes[var2] = -1;
                        this.clearItemBit(this.levelIndex, this.entityCol[var1], this.entityRow[var1]);
                        this.midlet.soundManager.play(0, 1, 2);
                        break;
                    // Type 6: item bit 1; types 8 to 11 below give bits 4, 8, 16 and 32 the same
                    // way.
                    case 6:
                        this.hudDirty = true;
                        if ((this.itemsHeld & 1) == 0)
                        {
                            this.itemsHeld |= 1;
                            this.objectTypes[var2] = -1;
                            this.clearItemBit(this.levelIndex, this.entityCol[var1], this.entityRow[var1]);
                            this.midlet.soundManager.play(0, 1, 2);
                        }
                        break;
                    // Type 7: one more life.
                    case 7:
                        this.bonusFlash = 127;
                        ++this.bonusCount;
                        this.objectTypes[var2] = -1;
                        this.clearItemBit(this.levelIndex, this.entityCol[var1], this.entityRow[var1]);
                        this.midlet.soundManager.play(0, 1, 2);
                        break;
                    case 8:
                        this.hudDirty = true;
                        if ((this.itemsHeld & 4) == 0)
                        {
                            this.itemsHeld |= 4;
                            this.objectTypes[var2] = -1;
                            this.clearItemBit(this.levelIndex, this.entityCol[var1], this.entityRow[var1]);
                            this.midlet.soundManager.play(0, 1, 2);
                        }
                        break;
                    case 9:
                        this.hudDirty = true;
                        if ((this.itemsHeld & 8) == 0)
                        {
                            this.itemsHeld |= 8;
                            this.objectTypes[var2] = -1;
                            this.clearItemBit(this.levelIndex, this.entityCol[var1], this.entityRow[var1]);
                            this.midlet.soundManager.play(0, 1, 2);
                        }
                        break;
                    case 10:
                        this.hudDirty = true;
                        if ((this.itemsHeld & 16) == 0)
                        {
                            this.itemsHeld |= 16;
                            this.objectTypes[var2] = -1;
                            this.clearItemBit(this.levelIndex, this.entityCol[var1], this.entityRow[var1]);
                            this.midlet.soundManager.play(0, 1, 2);
                        }
                        break;
                    case 11:
                        this.hudDirty = true;
                        if ((this.itemsHeld & 32) == 0)
                        {
                            this.itemsHeld |= 32;
                            this.objectTypes[var2] = -1;
                            this.clearItemBit(this.levelIndex, this.entityCol[var1], this.entityRow[var1]);
                            this.midlet.soundManager.play(0, 1, 2);
                        }
                        break;
                    // Dots: no item bit is touched; storeDots records which dots still lie there
                    // when the room is left.
                    case 13:
                    case 14:
                    case 15:
                        --this.remainingDots;
                        this.objectTypes[var2] = -1;
                        this.score += 20;
                        this.bonusFlash = 127;
                        this.dotJustTaken = true;
                        break;
                    // Type 16 is taken only while bonusActive; taking it ends bonusMode for the
                    // rest of the level, so it is not placed again.
                    case 16:
                        if (this.bonusActive)
                        {
                            this.bonusFlash = 127;
                            this.objectTypes[var2] = -1;
                            this.clearItemBit(this.levelIndex, this.entityCol[var1], this.entityRow[var1]);
                            this.bonusMode = false;
                            this.bonusActive = false;
                            this.score += 300;
                            this.midlet.soundManager.play(0, 1, 2);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    } //end checkPickups

    // Count the pending score up into the level points a bit at a time
    private void countUpScore()
    {
        // Runs only while bonusFlash is 0 or more; every scoring event sets it to 127.
        if (this.bonusFlash < 0)
        {
            return;
        }

        this.hudDirty = true;
        this.repaintNeeded = true;
        if (this.score > 0)
        {
            if (this.moveDelay == 0)
            {
                if (this.score >= 10)
                {
                    this.score -= 10;
                }

                this.points += 10;
                if (this.points + this.totalScore >= 999999)
                {
                    this.points = 999999 - this.totalScore;
                    this.score = 0;
                }

                this.moveDelay = 2;
            }
            else
            {
                --this.moveDelay;
            }
        }
        else
        {
            this.bonusFlash = 0;
        }

        if (this.score == 0)
        {
            --this.bonusFlash;
        }
    } //end countUpScore

    private void drawHud(Graphics var1)
    {
        int var2 = this.getWidth() - 8;
        int var3 = (mapOffsetTop - hudIconHeight) / 2;
        var1.setClip(0, 0, this.getWidth(), this.getHeight());
        var1.setColor(0);
        var1.fillRect(0, 0, this.getWidth(), mapOffsetTop);
        var1.setColor(16777215);
        var1.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        String var4 = "0000" + String.valueOf(this.points);
        var4 = var4.substring(var4.length() - 4) + "  ";
        String var5 = "000" + String.valueOf(this.remainingDots);
        var5 = "(" + var5.substring(var5.length() - 3) + ")";
        var5 = var4 + var5;
        var1.drawString(var5, 2, 1, 20);
        if ((this.itemsHeld & 2) > 0)
        {
            var1.setClip(var2, 0, hudIconWidth, hudIconHeight);
            var1.drawImage(this.hudIcons, var2, var3 - 0 * hudIconHeight, 20);
            var2 -= hudIconWidth + 1;
        }

        if ((this.itemsHeld & 1) > 0)
        {
            var1.setClip(var2, 0, hudIconWidth, hudIconHeight);
            var1.drawImage(this.hudIcons, var2, var3 - 1 * hudIconHeight, 20);
            var2 -= hudIconWidth + 1;
        }

        if ((this.itemsHeld & 4) > 0)
        {
            var1.setClip(var2, 0, hudIconWidth, hudIconHeight);
            var1.drawImage(this.hudIcons, var2, var3 - 2 * hudIconHeight, 20);
            var2 -= hudIconWidth + 1;
        }

        if ((this.itemsHeld & 8) > 0)
        {
            var1.setClip(var2, 0, hudIconWidth, hudIconHeight);
            var1.drawImage(this.hudIcons, var2, var3 - 3 * hudIconHeight, 20);
            var2 -= hudIconWidth + 1;
        }

        if ((this.itemsHeld & 16) > 0)
        {
            var1.setClip(var2, 0, hudIconWidth, hudIconHeight);
            var1.drawImage(this.hudIcons, var2, var3 - 4 * hudIconHeight, 20);
            var2 -= hudIconWidth + 1;
        }

        if ((this.itemsHeld & 32) > 0)
        {
            var1.setClip(var2, 0, hudIconWidth, hudIconHeight);
            var1.drawImage(this.hudIcons, var2, var3 - 5 * hudIconHeight, 20);
            var2 -= hudIconWidth + 1;
        }
    } //end drawHud

    private void clearScreen(Graphics var1)
    {
        var1.setColor(0, 0, 0);
        var1.setClip(0, 0, this.getWidth(), this.getHeight());
        var1.fillRect(0, 0, this.getWidth(), this.getHeight());
    } //end clearScreen

    private void advanceFrame(int slot)
    {
        if (this.entityMode[slot] == 2)
        {
            return;
        }

        if ((this.entityMode[slot] & 64) > 0)
        {
            --this.entityTimer[slot];
            if (this.entityTimer[slot] == 0)
            {
                this.entityMode[slot] &= -65;
            }

            return;
        }

        ++this.frameTick[slot];
        if (this.frameSkipCounter == this.frameSkip && this.frameTick[slot] > this.frameDelay[this.entityKind[slot] * 9 + this.entityState[slot]])
        {
            this.frameTick[slot] = 0;
            ++this.frameIndex[slot];
            if (this.frameIndex[slot] >= this.frameLimit[this.entityKind[slot] * 9 + this.entityState[slot]])
            {
                if (this.entityMode[slot] == 0)
                {
                    this.frameIndex[slot] = 0;
                }
                else
                {
                    --this.frameIndex[slot];
                    this.entityMode[slot] = 2;
                }
            }

            this.repaintNeeded = true;
        }
    } //end advanceFrame

    public void paint(Graphics var1)
    {
        if (this.gameState == STATE_PLAYING)
        {
            var1.setClip(0, 11, 96, 54);
            var1.setColor(0);
            var1.fillRect(0, 11, 96, 65);
            var1.translate(41 - (this.entityCol[this.heroSlot] * tileWidth + (this.entityOffsetX[this.heroSlot] >> 8) + mapOffsetLeft + spriteOffsetX[this.entityKind[this.heroSlot]]),
                    29 - (this.entityRow[this.heroSlot] * tileHeight + (this.entityOffsetY[this.heroSlot] >> 8) + mapOffsetTop + spriteOffsetY[this.entityKind[this.heroSlot]]));
            this.hudDirty = true;
            this.markDirtyRect(0, 0, gridColumns, gridRows);
        }

        if (this.gameState == 19)
        {
            this.drawFadeOut(var1);
            this.repaintNeeded = true;
        }
        else
        {
            if (this.clearNeeded)
            {
                this.clearScreen(var1);
                this.clearNeeded = false;
            }

            if (this.gameState == 2)
            {
                this.drawIntro(var1);
            }
            else if (this.gameState == 1)
            {
                this.drawResult(var1);
            }
            else if (this.gameState == 14)
            {
                this.drawVictory(var1);
            }
            else if (this.gameState == 15)
            {
                this.drawGameOver(var1);
            }
            else if (this.gameState == 16)
            {
                this.drawBonusRound(var1);
            }
            else
            {
                this.drawTiles(var1);

                int var5;
                for (var5 = 19; var5 >= 0; --var5)
                {
                    if (this.pickupStates[var5] == 1)
                    {
                        var1.setClip(this.pickupCols[var5] * tileWidth + mapOffsetLeft, this.pickupRows[var5] * tileHeight + mapOffsetTop, tileWidth, tileHeight);
                        var1.drawImage(this.doorSheet, this.pickupCols[var5] * tileWidth + mapOffsetLeft, (this.pickupRows[var5] - this.pickupGuards[var5]) * tileHeight + mapOffsetTop, 20);
                    }
                    else if (this.pickupStates[var5] == 100 || this.pickupStates[var5] == 101)
                    {
                        var1.setClip(this.pickupCols[var5] * tileWidth + mapOffsetLeft, this.pickupRows[var5] * tileHeight + mapOffsetTop, tileWidth, tileHeight);
                        var1.drawImage(this.doorSheet, this.pickupCols[var5] * tileWidth + mapOffsetLeft, (this.pickupRows[var5] - (this.pickupStates[var5] - 100 + 26)) * tileHeight + mapOffsetTop, 20);
                    }
                }

                for (var5 = 19; var5 >= 0; --var5)
                {
                    if (this.pickupStates[var5] == 0)
                    {
                        var1.setClip(this.pickupCols[var5] * tileWidth + mapOffsetLeft, this.pickupRows[var5] * tileHeight + mapOffsetTop, tileWidth, tileHeight);
                        var1.drawImage(this.doorSheet, this.pickupCols[var5] * tileWidth + mapOffsetLeft, (this.pickupRows[var5] - (this.pickupGuards[var5] + 5)) * tileHeight + mapOffsetTop, 20);
                    }
                }

                for (var5 = 80; var5 >= 0; --var5)
                {
                    if (this.objectTypes[var5] != -1)
                    {
                        var1.setClip(this.objectCols[var5] * tileWidth + mapOffsetLeft, this.objectRows[var5] * tileHeight + mapOffsetTop, tileWidth, tileHeight);
                        if (this.objectTypes[var5] == 16)
                        {
                            if (this.bonusActive)
                            {
                                var1.drawImage(this.doorSheet, this.objectCols[var5] * tileWidth + mapOffsetLeft, this.objectRows[var5] * tileHeight + mapOffsetTop - tileHeight * (this.bonusFrame + 10), 0);
                            }
                        }
                        else
                        {
                            var1.drawImage(this.doorSheet, this.objectCols[var5] * tileWidth + mapOffsetLeft, this.objectRows[var5] * tileHeight + mapOffsetTop - tileHeight * (this.objectTypes[var5] + 10), 0);
                        }
                    }
                }

                this.sortDrawOrder();

                for (var5 = 0; var5 < this.objectSlots; ++var5)
                {
                    if (this.objectKinds[var5] != this.noObject && this.objectKinds[var5] == this.activeObjectKind)
                    {
                        this.drawEntity(var1, this.objectOwners[var5], this.entityVisible[this.objectOwners[var5]]);
                    }
                }

                var1.translate(-var1.getTranslateX(), -var1.getTranslateY());
                var1.setClip(0, 0, this.getWidth(), this.getHeight());
                if (this.hudDirty)
                {
                    this.drawHud(var1);
                    this.hudDirty = false;
                }

                var1.setClip(0, 0, this.getWidth(), this.getHeight());
            }
        }
    } //end paint

    private void drawEntity(Graphics var1, int var2, int var3)
    {
        // spriteClipTop is the top of the clip, kept in a public field. For sprites that reach
        // above the map it stops at 15 pixels above mapOffsetTop.
        this.spriteClipTop = this.entityRow[var2] * tileHeight + (this.entityOffsetY[var2] >> 8) + mapOffsetTop + spriteOffsetY[this.entityKind[var2]];
        int var5 = this.entityCol[var2] * tileWidth + (this.entityOffsetX[var2] >> 8) + mapOffsetLeft + spriteOffsetX[this.entityKind[var2]];
        int var4 = this.entityRow[var2] * tileHeight + (this.entityOffsetY[var2] >> 8) + mapOffsetTop + spriteOffsetY[this.entityKind[var2]];
        if (this.gameState == 0 && var4 < mapOffsetTop)
        {
            // Sprite pokes above the map: let at most 15 pixels show over the HUD
            int var6 = spriteHeights[this.entityKind[var2]] - (mapOffsetTop - var4);
            if (this.spriteClipTop < mapOffsetTop - 15)
            {
                this.spriteClipTop = mapOffsetTop - 15;
            }

            var1.setClip(var5, this.spriteClipTop, spriteWidths[this.entityKind[var2]], var6 + (mapOffsetTop - this.spriteClipTop));
        }
        else
        {
            var1.setClip(var5, var4, spriteWidths[this.entityKind[var2]], spriteHeights[this.entityKind[var2]]);
        }

        if ((var3 & 1) > 0)
        {
            byte var7;
            if (this.entityKind[var2] == 0)
            {
                var7 = 2;
            }
            else if (this.entityKind[var2] == 2)
            {
                var7 = 12;
            }
            else
            {
                var7 = 0;
            }

            var1.drawImage(this.comboSheet, var5, var4 - (this.tileFlags[(this.entityKind[var2] * 9 + this.entityState[var2]) * 7 + this.frameIndex[var2]] + var7) * spriteHeights[this.entityKind[var2]], 20);
        }

        if ((var3 & 2) > 0)
        {
            var1.drawImage(this.doorSheet, var5, var4 - 28 * tileHeight, 20);
        }
    } //end drawEntity

    private void drawTiles(Graphics var1)
    {
        if (this.tilesetIndex != this.loadedTileset)
        {
            this.loadedTileset = this.tilesetIndex;

            int var2;
            for (var2 = 0; var2 < 3; ++var2)
            {
                this.tilesets[var2] = null;
            }

            System.gc();
            if (this.tilesetIndex == TILESET_DUNGEON)
            {
                try
                {
                    this.tilesets[this.tilesetIndex] = Image.createImage("/dungeon_tileset.png");
                }
                catch (IOException var13)
                {
                }
            }

            if (this.tilesetIndex == TILESET_GREENHOUSE)
            {
                try
                {
                    this.tilesets[this.tilesetIndex] = Image.createImage("/greenhouse_tileset.png");
                }
                catch (IOException var10)
                {
                }
            }

            if (this.tilesetIndex == TILESET_WATER)
            {
                try
                {
                    this.tilesets[this.tilesetIndex] = Image.createImage("/water_dungeon_tileset.png");
                }
                catch (IOException var7)
                {
                }
            }
        }

        int var4 = 0;
        int var5 = 0;
        int var6;
        int var8;

        for (var6 = mapOffsetTop; var5 < gridColumns; var6 += tileHeight)
        {
            var4 = 0;

            for (var8 = mapOffsetLeft; var4 < gridRows; var8 += tileWidth)
            {
                if (this.dirtyTiles[var4 * gridColumns + var5] != 0)
                {
                    var1.setClip(var8, var6, tileWidth, tileHeight);
                    var1.drawImage(this.tilesets[this.tilesetIndex], var8, var6 - this.tileBehaviour[var4 * gridColumns + var5] * tileHeight, 0);
                    this.dirtyTiles[var4 * gridColumns + var5] = 0;
                }

                ++var4;
            }

            ++var5;
        }
    } //end drawTiles

    private void drawFadeOut(Graphics var1)
    {
        --this.fadeTimer;
        if (this.fadeTimer > 0)
        {
            var1.setColor(0);
            var1.setClip(0, 0, this.getWidth(), this.getHeight());
            var1.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
        else
        {
            this.markDirtyRect(0, 0, gridColumns, gridRows);
            this.hudDirty = true;
            this.clearNeeded = true;
            this.gameState = 0;
            this.settleHeroOnCell();
        }
    } //end drawFadeOut

    private void markDirtyRect(int x, int y, int width, int height)
    {
        if (height + y > gridColumns)
        {
            height = gridColumns - y;
        }

        if (width + x > gridRows)
        {
            width = gridRows - x;
        }

        for (int cellY = y > 0 ? y : 0; cellY < y + height; ++cellY)
        {
            for (int cellX = x > 0 ? x : 0; cellX < x + width; ++cellX)
            {
                this.dirtyTiles[cellX * gridColumns + cellY] = 1;
            }
        }
    } //end markDirtyRect

    // Marks the dot cells of a room; newlyVisited counts the ones not marked before
    private int markDots(int room)
    {
        int count = 0;
        int bit = 0;

        for (int x = 0; x < gridRows; ++x)
        {
            for (int y = 0; y < gridColumns; ++y)
            {
                boolean hasDot;
                if ((x + y) % 2 == 0)
                {
                    hasDot = false;
                }
                else
                {
                    hasDot = this.isWalkable(room, x, y);
                }

                if (hasDot)
                {
                    if (LevelData.sharedLayout[this.currentLevel] == 1)
                    {
                        if (!this.testBit(this.levelBits, LevelData.roomLayout[room] * 11, bit))
                        {
                            this.setBit(this.levelBits, LevelData.roomLayout[room] * 11, bit);
                            ++this.newlyVisited;
                        }
                    }
                    else if (!this.testBit(this.levelBits, room * 11, bit))
                    {
                        this.setBit(this.levelBits, room * 11, bit);
                        ++this.newlyVisited;
                    }

                    ++count;
                }

                ++bit;
            }
        }

        return count;
    } //end markDots

    // Store which dots are still on the floor of a room before leaving it
    private void storeDots(int room)
    {
        int bit = 0;

        for (int x = 0; x < gridRows; ++x)
        {
            for (int y = 0; y < gridColumns; ++y)
            {
                // Only walkable cells are stored. Item codes are not walkable layout values, so
                // every object found here is a dot placed by placeDots.
                if (this.isWalkable(room, x, y))
                {
                    if (this.removeObject(x, y))
                    {
                        if (LevelData.sharedLayout[this.currentLevel] == 1)
                        {
                            this.setBit(this.levelBits, LevelData.roomLayout[room] * 11, bit);
                        }
                        else
                        {
                            this.setBit(this.levelBits, room * 11, bit);
                        }
                    }
                    else if (LevelData.sharedLayout[this.currentLevel] == 1)
                    {
                        this.clearBit(this.levelBits, LevelData.roomLayout[room] * 11, bit);
                    }
                    else
                    {
                        this.clearBit(this.levelBits, room * 11, bit);
                    }
                }

                ++bit;
            }
        }

        for (int i = 80; i >= 0; --i)
        {
            // All objects are then dropped; buildLevelTiles and placeDots rebuild them for the next
            // room.
            this.objectTimers[i] = this.objectCols[i] = this.objectRows[i] = 0;
            this.objectTypes[i] = -1;
        }
    } //end storeDots

    /**
     * Places a dot object on every cell whose bit is set. dotPhase keeps cycling through 13, 14
     * and 15 from one call to the next.
     */
    private void placeDots(int room)
    {
        int bit = 0;

        for (int x = 0; x < gridRows; ++x)
        {
            for (int y = 0; y < gridColumns; ++y)
            {
                if (LevelData.sharedLayout[this.currentLevel] == 1)
                {
                    if (this.testBit(this.levelBits, LevelData.roomLayout[room] * 11, bit))
                    {
                        if (this.dotPhase == 0)
                        {
                            this.addObject(x, y, 13);
                            this.dotPhase = 1;
                        }
                        else if (this.dotPhase == 1)
                        {
                            this.addObject(x, y, 14);
                            this.dotPhase = 2;
                        }
                        else if (this.dotPhase == 2)
                        {
                            this.addObject(x, y, 15);
                            this.dotPhase = 0;
                        }
                    }
                }
                else if (this.testBit(this.levelBits, room * 11, bit))
                {
                    if (this.dotPhase == 0)
                    {
                        this.addObject(x, y, 13);
                        this.dotPhase = 1;
                    }
                    else if (this.dotPhase == 1)
                    {
                        this.addObject(x, y, 14);
                        this.dotPhase = 2;
                    }
                    else if (this.dotPhase == 2)
                    {
                        this.addObject(x, y, 15);
                        this.dotPhase = 0;
                    }
                }

                ++bit;
            }
        }
    }//end placeDots

    private void setBit(byte[] bits, int start, int n)
    {
        bits[start + (n >> 3)] = (byte) (bits[start + (n >> 3)] | 1 << (n & 7));
    } //end setBit

    private void clearBit(byte[] bits, int start, int n)
    {
        bits[start + (n >> 3)] = (byte) (bits[start + (n >> 3)] & ~(1 << (n & 7)));
    } //end clearBit

    private boolean testBit(byte[] bits, int start, int n)
    {
        return (bits[start + (n >> 3)] & 1 << (n & 7)) > 0;
    } //end testBit

    private void clearBits(byte[] bits)
    {
        for (int i = 0; i < 946; ++i)
        {
            bits[i] = 0;
        }
    } //end clearBits

    private void sortDrawOrder()
    {
        int var1;
        for (var1 = this.objectSlots - 1; var1 >= 0; --var1)
        {
            this.objectOwners[var1] = 0;
            this.objectSortKeys[var1] = 0;
            this.objectKinds[var1] = this.noObject;
        }

        for (var1 = this.entitySlots - 1; var1 >= 0; --var1)
        {
            if (this.entityKind[var1] != -1 && this.entityKind[var1] != -2)
            {
                for (int var2 = this.objectSlots - 1; var2 >= 0; --var2)
                {
                    if (this.objectKinds[var2] == this.noObject)
                    {
                        this.objectKinds[var2] = this.activeObjectKind;
                        this.objectOwners[var2] = (byte) var1;
                        this.objectSortKeys[var2] = (short) (this.entityRow[var1] * tileHeight + (this.entityOffsetY[var1] >> 8));
                        break;
                    }
                }
            }
        }

        for (var1 = this.objectSlots - 1; var1 >= 0; --var1)
        {
            if (this.objectKinds[var1] != -1 && this.objectKinds[var1] != -2)
            {
                for (int var4 = var1; var4 >= 0; --var4)
                {
                    if (this.objectKinds[var4] != -1 && this.objectKinds[var4] != -2 && this.objectSortKeys[var1] < this.objectSortKeys[var4])
                    {
                        short var5 = this.objectSortKeys[var1];
                        this.objectSortKeys[var1] = this.objectSortKeys[var4];
                        this.objectSortKeys[var4] = var5;
                        var5 = this.objectKinds[var1];
                        this.objectKinds[var1] = this.objectKinds[var4];
                        this.objectKinds[var4] = (byte) var5;
                        var5 = this.objectOwners[var1];
                        this.objectOwners[var1] = this.objectOwners[var4];
                        this.objectOwners[var4] = (byte) var5;
                    }
                }
            }
        }
    } //end sortDrawOrder

    private void addObject(int x, int y, int type)
    {
        for (int i = 80; i >= 0; --i)
        {
            if (this.objectTypes[i] == -1)
            {
                this.objectTypes[i] = (byte) type;
                this.objectCols[i] = (byte) x;
                this.objectRows[i] = (byte) y;
                return;
            }
        }
    } //end addObject

    private boolean removeObject(int x, int y)
    {
        for (int i = 80; i >= 0; --i)
        {
            if (this.objectTypes[i] != -1 && x == this.objectCols[i] && y == this.objectRows[i])
            {
                this.objectCols[i] = 0;
                this.objectRows[i] = 0;
                this.objectTypes[i] = -1;
                return true;
            }
        }

        return false;
    } //end removeObject

    // Ends the running game: its total score goes into the high score table
    public void endGame()
    {
        this.saveScore();
    } //end endGame

    // Insert the total score into the high score table
    public void saveScore()
    {
        int[] scores =
        {
            0, 0, 0, 0, 0
        };
        this.midlet.loadScores(scores);

        int rank;
        for (rank = 0; rank < scores.length && this.totalScore <= scores[rank]; ++rank)
        {
            if (this.totalScore == scores[rank])
            {
                return;
            }
        }

        if (rank == scores.length)
        {
            return;
        }

        for (int i = scores.length - 1; i > rank; --i)
        {
            scores[i] = scores[i - 1];
        }

        scores[rank] = this.totalScore;
        this.midlet.saveScores(scores);
    } //end saveScore

    private void advancePickupTimers()
    {
        for (int var1 = 0; var1 < 20; ++var1)
        {
            if (this.pickupStates[var1] != -1 && this.pickupStates[var1] == 0)
            {
                --this.pickupTimers[var1];
                if (this.pickupTimers[var1] < 0)
                {
                    this.pickupTimers[var1] = 4;
                    ++this.pickupGuards[var1];
                    this.dirtyTiles[this.pickupCols[var1] * gridColumns + this.pickupRows[var1]] = 1;
                    if (this.pickupGuards[var1] == 5)
                    {
                        this.pickupStates[var1] = -1;
                    }

                    this.repaintNeeded = true;
                }
            }
        }
    } //end advancePickupTimers

    private int indexOfByte(byte[] array, int limit, int value)
    {
        int found = -1;

        for (int i = limit - 1; i >= 0; --i)
        {
            if (array[i] == value)
            {
                found = i;
                break;
            }
        }

        return found;
    } //end indexOfByte

    // Spawners reserve a free enemy slot at timer 15 and release the enemy at timer 0
    private void updateSpawners()
    {
        for (int var1 = 0; var1 < 20; ++var1)
        {
            if (this.pickupStates[var1] == 100)
            {
                --this.pickupTimers[var1];
                if (this.pickupTimers[var1] == 15)
                {
                    // indexOfByte scans down from spawnSlotLimits[speedLevel] - 1. Spawners therefore
                    // use only the first 2 enemy slots at speed levels 0–1, 3 at level 2 and 4 at
                    // levels 3–4, taking the highest free one.
                    this.pickupSpawnSlots[var1] = (byte) this.indexOfByte(this.entityKind, spawnSlotLimits[this.speedLevel], -1);
                    if (this.pickupSpawnSlots[var1] != -1)
                    {
                        this.midlet.soundManager.play(1, 1, 2);
                        int var2 = this.indexOfByte(this.pickupStates, 20, -1);
                        if (var2 != -1)
                        {
                            this.entityKind[this.pickupSpawnSlots[var1]] = -2;
                            this.pickupStates[var2] = 0;
                            this.pickupTimers[var2] = 4;
                            this.pickupGuards[var2] = 0;
                            this.pickupCols[var2] = this.pickupCols[var1];
                            this.pickupRows[var2] = this.pickupRows[var1];
                        }
                    }
                }
                else if (this.pickupTimers[var1] == 0)
                {
                    this.pickupTimers[var1] = this.scaledSpeed(this.pickupGuards[var1]);
                    byte var3 = this.pickupSpawnSlots[var1];
                    if (var3 != -1)
                    {
                        this.entityCol[var3] = this.entityTargetCol[var3] = this.pickupCols[var1];
                        this.entityRow[var3] = this.entityTargetRow[var3] = this.pickupRows[var1];
                        this.frameTick[var3] = this.frameIndex[var3] = 0;
                        this.entityState[var3] = 1;
                        this.entityMode[var3] = 0;
                        this.entityOffsetX[var3] = 256;
                        this.entityOffsetY[var3] = 0;
                        this.entityWait[var3] = 0;
                        this.stepCounter[var3] = 0;
                        this.entityBlink[var3] = 0;
                        this.entityFrozen[var3] = 0;
                        this.entityKind[var3] = 1;
                        this.entityTimer[var3] = 0;
                        this.cycleIndex = this.cycleIndex == 3 ? 0 : (byte) (this.cycleIndex + 1);
                        this.entityKindIndex[var3] = this.cycleIndex;
                        this.entityAura[var3] = auraValues[this.cycleIndex];
                        this.entityAI[var3] = entityAiValues[this.cycleIndex];
                        this.entityCooldown[var3] = 10;
                        this.entityStance[var3] = 1;
                        this.entityFlags[var3] = 0;
                        this.entityTurnCounter[var3] = 10;
                        this.entityVisible[var3] = 1;
                    }
                }
            }
            else if (this.pickupStates[var1] == 101)
            {
                --this.pickupTimers[var1];
                if (this.pickupTimers[var1] == 15)
                {
                    this.pickupSpawnSlots[var1] = (byte) this.indexOfByte(this.entityKind, spawnSlotLimits[this.speedLevel], -1);
                    if (this.pickupSpawnSlots[var1] != -1)
                    {
                        this.midlet.soundManager.play(1, 1, 2);
                        int var2 = this.indexOfByte(this.pickupStates, 20, -1);
                        if (var2 != -1)
                        {
                            this.entityKind[this.pickupSpawnSlots[var1]] = -2;
                            this.pickupStates[var2] = 0;
                            this.pickupTimers[var2] = 4;
                            this.pickupGuards[var2] = 0;
                            this.pickupCols[var2] = this.pickupCols[var1];
                            this.pickupRows[var2] = this.pickupRows[var1];
                        }
                    }
                }
                else if (this.pickupTimers[var1] == 0)
                {
                    this.pickupTimers[var1] = this.scaledSpeed(this.pickupGuards[var1]);
                    byte var3 = this.pickupSpawnSlots[var1];
                    if (var3 != -1)
                    {
                        this.entityCol[var3] = this.entityTargetCol[var3] = this.pickupCols[var1];
                        this.entityRow[var3] = this.entityTargetRow[var3] = this.pickupRows[var1];
                        this.frameTick[var3] = this.frameIndex[var3] = 0;
                        this.entityState[var3] = 1;
                        this.entityMode[var3] = 0;
                        this.entityOffsetX[var3] = 256;
                        this.entityOffsetY[var3] = 0;
                        this.entityWait[var3] = 0;
                        this.stepCounter[var3] = 0;
                        this.entityBlink[var3] = 0;
                        this.entityFrozen[var3] = 0;
                        this.entityKind[var3] = 2;
                        this.entityTimer[var3] = 0;
                        this.cycleIndex = this.cycleIndex == 3 ? 0 : (byte) (this.cycleIndex + 1);
                        this.entityKindIndex[var3] = this.cycleIndex;
                        this.entityAura[var3] = auraValues[this.cycleIndex];
                        this.entityAI[var3] = entityAiValues[this.cycleIndex];
                        this.entityCooldown[var3] = 10;
                        this.entityStance[var3] = 1;
                        this.entityFlags[var3] = 0;
                        this.entityVisible[var3] = 1;
                    }
                }
            }
        }
    } //end updateSpawners

    private void allocateEntities()
    {
        this.entityLastMove = new byte[this.entityCount];
        this.entityPendingMove = new byte[this.entityCount];
        this.entityAura = new byte[this.entityCount];
        this.savedAura = new byte[this.entityCount];
        this.entityAI = new byte[this.entityCount];
        this.entityKindIndex = new byte[this.entityCount];
        this.entityTargetIndex = new byte[this.entityCount];
        this.entityCooldown = new int[this.entityCount];
        this.entityStance = new int[this.entityCount];
        this.savedStance = new int[this.entityCount];

        int var1;
        for (var1 = this.entityCount - 1; var1 >= 0; --var1)
        {
            this.entityTargetIndex[var1] = -1;
            this.savedStance[var1] = -1;
            this.savedAura[var1] = -1;
        }

        this.entityFlags = new int[this.entityCount];
        this.entityTurnCounter = new byte[this.entityCount];
    } //end allocateEntities

    private boolean isFree(int x, int y, int direction)
    {
        if (x >= 0 && x < gridRows && y >= 0 && y < gridColumns)
        {
            byte tile;
            if (direction == 6 && y > 0)
            {
                tile = this.tileBehaviour[x * gridColumns + y - 1];
                if (tile == 21 || tile == 28 || tile == 27 || tile == 26)
                {
                    return false;
                }
            }

            if (direction == 1 && y < 8)
            {
                tile = this.tileBehaviour[x * gridColumns + y + 1];
                if (tile == 20 || tile == 24 || tile == 25)
                {
                    return false;
                }
            }

            if (direction == 5 && x > 0)
            {
                tile = this.tileBehaviour[(x - 1) * gridColumns + y];
                if (tile == 23 || tile == 29 || tile == 27 || tile == 25)
                {
                    return false;
                }
            }

            if (direction == 2 && x < 8)
            {
                tile = this.tileBehaviour[(x + 1) * gridColumns + y];
                if (tile == 22 || tile == 14 || tile == 26 || tile == 24)
                {
                    return false;
                }
            }

            tile = this.levelLayout[(gridRows * LevelData.roomLayout[this.levelIndex] + x) * gridColumns + y];
            if (tile == 60 || tile == 64 || tile == 68 || tile == 72 || tile == 59 || tile == 63 || tile == 67 || tile == 71)
            {
                return false;
            }

            byte behaviour = this.tileBehaviour[x * gridColumns + y];
            if (behaviour >= 0 && behaviour <= 4 || behaviour >= 36 && behaviour <= 39 || behaviour == 88 || behaviour == 20 && direction != 6 || behaviour == 21 && direction != 1
                    || behaviour == 23 && direction != 2 || behaviour == 22 && direction != 5 || behaviour == 28 && direction != 1 || behaviour == 29 && direction != 2
                    || behaviour == 14 && direction != 5 || behaviour == 24 && direction != 5 && direction != 6 || behaviour == 25 && direction != 2 && direction != 6
                    || behaviour == 26 && direction != 1 && direction != 5 || behaviour == 27 && direction != 2 && direction != 1)
            {
                return true;
            }
        }

        return false;
    } //end isFree

    private boolean isWalkable(int room, int x, int y)
    {
        if (x >= 0
                && x < gridRows
                && y >= 0
                && y < gridColumns
                && (this.levelLayout[(gridRows * LevelData.roomLayout[room] + x) * gridColumns + y] >= 0
                    && this.levelLayout[(gridRows * LevelData.roomLayout[room] + x) * gridColumns + y] <= 4
                    || this.levelLayout[(gridRows * LevelData.roomLayout[room] + x) * gridColumns + y] >= 24
                    && this.levelLayout[(gridRows * LevelData.roomLayout[room] + x) * gridColumns + y] <= 27
                    || this.levelLayout[(gridRows * LevelData.roomLayout[room] + x) * gridColumns + y] >= 20
                    && this.levelLayout[(gridRows * LevelData.roomLayout[room] + x) * gridColumns + y] <= 23
                    || this.levelLayout[(gridRows * LevelData.roomLayout[room] + x) * gridColumns + y] == 29
                    || this.levelLayout[(gridRows * LevelData.roomLayout[room] + x) * gridColumns + y] == 28
                    || this.levelLayout[(gridRows * LevelData.roomLayout[room] + x) * gridColumns + y] == 14))
        {
            return true;
        }
        else
        {
            return false;
        }
    } //end isWalkable

    private void setRenderDirection(byte slot, int direction)
    {
        this.entityPendingMove[slot] = (byte) direction;
    } //end setRenderDirection

    private void moveEntity(byte slot, int direction)
    {
        switch (direction)
        {
            case 1:
                this.entityTargetRow[slot] = (byte) (this.entityRow[slot] - 1);
                this.entityOffsetY[slot] = (short) ((tileHeight - 2) << 8);
                --this.entityRow[slot];
                if (this.entityKind[slot] == 2)
                {
                    this.entityState[slot] = 0;
                }

                this.entityMode[slot] = 0;
                break;
            case 2:
                this.entityTargetCol[slot] = (byte) (this.entityCol[slot] - 1);
                this.entityOffsetX[slot] = (short) ((tileWidth - 2) << 8);
                --this.entityCol[slot];
                if (this.entityKind[slot] == 1)
                {
                    this.entityState[slot] = 3;
                }

                this.entityMode[slot] = 0;
                break;
            case 5:
                this.entityTargetCol[slot] = (byte) (this.entityCol[slot] + 1);
                this.entityOffsetX[slot] = 512;
                if (this.entityKind[slot] == 1)
                {
                    this.entityState[slot] = 2;
                }

                this.entityMode[slot] = 0;
                break;
            case 6:
                this.entityTargetRow[slot] = (byte) (this.entityRow[slot] + 1);
                this.entityOffsetY[slot] = 512;
                if (this.entityKind[slot] == 2)
                {
                    this.entityState[slot] = 1;
                }

                this.entityMode[slot] = 0;
                break;
            default:
                return;
        }

        this.entityLastMove[slot] = (byte) direction;
    } //end moveEntity

    private boolean canEntityMove(byte slot, int direction)
    {
        switch (direction)
        {
            case 1:
                return this.isFree(this.entityCol[slot], this.entityRow[slot] - 1, 1);
            case 2:
                return this.isFree(this.entityCol[slot] - 1, this.entityRow[slot], 2);
            case 5:
                return this.isFree(this.entityCol[slot] + 1, this.entityRow[slot], 5);
            case 6:
                return this.isFree(this.entityCol[slot], this.entityRow[slot] + 1, 6);
            default:
                return false;
        }
    } //end canEntityMove

    private int countOpenSides(byte slot)
    {
        int count = 0;
        if (this.canEntityMove(slot, 1))
        {
            ++count;
        }

        if (this.canEntityMove(slot, 6))
        {
            ++count;
        }

        if (this.canEntityMove(slot, 2))
        {
            ++count;
        }

        if (this.canEntityMove(slot, 5))
        {
            ++count;
        }

        return count;
    } //end countOpenSides

    private int corridorKind(byte slot)
    {
        if (this.canEntityMove(slot, 1) && this.canEntityMove(slot, 2) && this.canEntityMove(slot, 5) && !this.canEntityMove(slot, 6))
        {
            return 0;
        }
        else if (this.canEntityMove(slot, 6) && this.canEntityMove(slot, 2) && this.canEntityMove(slot, 5) && !this.canEntityMove(slot, 1))
        {
            return 1;
        }
        else if (this.canEntityMove(slot, 1) && this.canEntityMove(slot, 6) && this.canEntityMove(slot, 5) && !this.canEntityMove(slot, 2))
        {
            return 2;
        }
        else if (this.canEntityMove(slot, 1) && this.canEntityMove(slot, 6) && this.canEntityMove(slot, 2) && !this.canEntityMove(slot, 5))
        {
            return 3;
        }
        else
        {
            return -1;
        }
    } //end corridorKind

    private int cornerKind(byte slot)
    {
        if (this.canEntityMove(slot, 5) && this.canEntityMove(slot, 6))
        {
            return 0;
        }
        else if (this.canEntityMove(slot, 2) && this.canEntityMove(slot, 6))
        {
            return 1;
        }
        else if (this.canEntityMove(slot, 1) && this.canEntityMove(slot, 5))
        {
            return 2;
        }
        else if (this.canEntityMove(slot, 1) && this.canEntityMove(slot, 2))
        {
            return 3;
        }
        else
        {
            return -1;
        }
    } //end cornerKind

    private int minInt(int a, int b)
    {
        if (a < b)
        {
            return a;
        }
        else
        {
            return b;
        }
    } //end minInt

    private int reverseDirection(int direction)
    {
        if (direction == 1)
        {
            direction = 6;
        }
        else if (direction == 6)
        {
            direction = 1;
        }
        else if (direction == 2)
        {
            direction = 5;
        }
        else if (direction == 5)
        {
            direction = 2;
        }

        return direction;
    }

    // Switches the enemy to chase mode when it is on or next to the hero's cell
    private void maybeTurn(byte slot, int x, int y, int heroX, int heroY)
    {
        boolean near = false;
        if (x == heroX && y == heroY)
        {
            near = true;
        }
        else if (x - 1 == heroX && y == heroY)
        {
            near = true;
        }
        else if (x + 1 == heroX && y == heroY)
        {
            near = true;
        }
        else if (x == heroX && y - 1 == heroY)
        {
            near = true;
        }
        else if (x == heroX && y + 1 == heroY)
        {
            near = true;
        }

        if (near == true)
        {
            this.entityAura[slot] = 1;
            this.entityCooldown[slot] = 10;
            this.entityStance[slot] = 2;
        }
    } //end maybeTurn

    // Pick a direction that heads toward (or, without aura, away from) the hero
    private void chooseTurn(byte var1)
    {
        int var2 = this.entityCol[this.heroSlot] + (this.entityOffsetX[this.heroSlot] >> 8 > 0 && this.entityState[this.heroSlot] == 2 ? 1 : 0);
        int var3 = this.entityRow[this.heroSlot] + (this.entityOffsetY[this.heroSlot] >> 8 > 0 && this.entityState[this.heroSlot] == 1 ? 1 : 0);
        int var4 = -1;
        int var5 = this.countOpenSides(var1);
        boolean var6 = this.canEntityMove(var1, 1);
        boolean var7 = this.canEntityMove(var1, 6);
        boolean var8 = this.canEntityMove(var1, 2);
        boolean var9 = this.canEntityMove(var1, 5);
        if (var5 == 2 && (var6 && var7 || var8 && var9))
        {
            var5 = 1;
        }

        int var13;
        if (var5 == 4)
        {
            int var10;
            if (this.entityCol[var1] >= var2)
            {
                var10 = 3;
            }
            else
            {
                var10 = 2;
            }

            int var11;
            if (this.entityRow[var1] >= var3)
            {
                var11 = 0;
            }
            else
            {
                var11 = 1;
            }

            if (var11 == 0 && var10 == 2)
            {
                if (var6 && var9)
                {
                    var13 = var2 - this.entityCol[var1];
                    int var14 = this.entityRow[var1] - var3;
                    if (var13 == var14)
                    {
                        if (this.entityLastMove[var1] == 6)
                        {
                            var4 = 5;
                        }
                        else
                        {
                            var4 = 1;
                        }
                    }
                    else if (var13 == 0)
                    {
                        if (this.entityLastMove[var1] == 6)
                        {
                            var4 = 5;
                        }
                        else
                        {
                            var4 = 1;
                        }
                    }
                    else if (var14 == 0)
                    {
                        if (this.entityLastMove[var1] == 2)
                        {
                            var4 = 6;
                        }
                        else
                        {
                            var4 = 5;
                        }
                    }
                    else if (this.minInt(var13, var14) == var14)
                    {
                        if (this.entityLastMove[var1] == 6)
                        {
                            var4 = 5;
                        }
                        else
                        {
                            var4 = 1;
                        }
                    }
                    else if (this.entityLastMove[var1] == 2)
                    {
                        var4 = 5;
                    }
                    else
                    {
                        var4 = 1;
                    }
                }
                else if (var6)
                {
                    var4 = 1;
                }
                else if (var9)
                {
                    var4 = 5;
                }

                if (this.entityAura[var1] == 0)
                {
                    int var12 = this.reverseDirection(var4);
                    if (this.reverseDirection(this.entityLastMove[var1]) != var12)
                    {
                        var4 = this.reverseDirection(var4);
                    }
                }
            }
            else if (var11 == 0 && var10 == 3)
            {
                if (var6 && var8)
                {
                    var13 = this.entityCol[var1] - var2;
                    int var14 = this.entityRow[var1] - var3;
                    if (var13 == var14)
                    {
                        if (this.entityLastMove[var1] == 5)
                        {
                            var4 = 1;
                        }
                        else
                        {
                            var4 = 2;
                        }
                    }
                    else if (var13 == 0)
                    {
                        if (this.entityLastMove[var1] == 6)
                        {
                            var4 = 2;
                        }
                        else
                        {
                            var4 = 1;
                        }
                    }
                    else if (var14 == 0)
                    {
                        if (this.entityLastMove[var1] == 5)
                        {
                            var4 = 1;
                        }
                        else
                        {
                            var4 = 2;
                        }
                    }
                    else if (this.minInt(var13, var14) == var14)
                    {
                        if (this.entityLastMove[var1] == 6)
                        {
                            var4 = 2;
                        }
                        else
                        {
                            var4 = 1;
                        }
                    }
                    else if (this.entityLastMove[var1] == 5)
                    {
                        var4 = 1;
                    }
                    else
                    {
                        var4 = 2;
                    }
                }
                else if (var6)
                {
                    var4 = 1;
                }
                else if (var8)
                {
                    var4 = 2;
                }

                if (this.entityAura[var1] == 0)
                {
                    int var12 = this.reverseDirection(var4);
                    if (this.reverseDirection(this.entityLastMove[var1]) != var12)
                    {
                        var4 = this.reverseDirection(var4);
                    }
                }
            }
            else if (var11 == 1 && var10 == 2)
            {
                if (this.canEntityMove(var1, 6) && this.canEntityMove(var1, 5))
                {
                    var13 = this.entityCol[var1] - var2;
                    int var14 = this.entityRow[var1] - var3;
                    if (var13 == var14)
                    {
                        if (this.entityLastMove[var1] == 1)
                        {
                            var4 = 5;
                        }
                        else
                        {
                            var4 = 6;
                        }
                    }
                    else if (var13 == 0)
                    {
                        if (this.entityLastMove[var1] == 1)
                        {
                            var4 = 5;
                        }
                        else
                        {
                            var4 = 6;
                        }
                    }
                    else if (var14 == 0)
                    {
                        if (this.entityLastMove[var1] == 2)
                        {
                            var4 = 6;
                        }
                        else
                        {
                            var4 = 5;
                        }
                    }
                    else if (this.minInt(var13, var14) == var14)
                    {
                        if (this.entityLastMove[var1] == 1)
                        {
                            var4 = 5;
                        }
                        else
                        {
                            var4 = 6;
                        }
                    }
                    else if (this.entityLastMove[var1] == 2)
                    {
                        var4 = 6;
                    }
                    else
                    {
                        var4 = 5;
                    }
                }
                else if (var7)
                {
                    var4 = 6;
                }
                else if (var9)
                {
                    var4 = 5;
                }

                if (this.entityAura[var1] == 0)
                {
                    int var12 = this.reverseDirection(var4);
                    if (this.reverseDirection(this.entityLastMove[var1]) != var12)
                    {
                        var4 = this.reverseDirection(var4);
                    }
                }
            }
            else if (var11 == 1 && var10 == 3)
            {
                if (var7 && var8)
                {
                    var13 = this.entityCol[var1] - var2;
                    int var14 = var3 - this.entityRow[var1];
                    if (var13 == var14)
                    {
                        if (this.entityLastMove[var1] == 1)
                        {
                            var4 = 2;
                        }
                        else
                        {
                            var4 = 6;
                        }
                    }
                    else if (var13 == 0)
                    {
                        if (this.entityLastMove[var1] == 1)
                        {
                            var4 = 2;
                        }
                        else
                        {
                            var4 = 6;
                        }
                    }
                    else if (var13 == 0)
                    {
                        if (this.entityLastMove[var1] == 5)
                        {
                            var4 = 6;
                        }
                        else
                        {
                            var4 = 2;
                        }
                    }
                    else if (this.minInt(var13, var14) == var14)
                    {
                        if (this.entityLastMove[var1] == 1)
                        {
                            var4 = 2;
                        }
                        else
                        {
                            var4 = 6;
                        }
                    }
                    else if (this.entityLastMove[var1] == 5)
                    {
                        var4 = 6;
                    }
                    else
                    {
                        var4 = 2;
                    }
                }
                else if (var7)
                {
                    var4 = 6;
                }
                else if (var8)
                {
                    var4 = 2;
                }

                if (this.entityAura[var1] == 0)
                {
                    int var12 = this.reverseDirection(var4);
                    if (this.reverseDirection(this.entityLastMove[var1]) != var12)
                    {
                        var4 = this.reverseDirection(var4);
                    }
                }
            }
        }
        else if (var5 == 3)
        {
            int var10 = this.corridorKind(var1);
            int var11;
            if (this.entityCol[var1] >= var2)
            {
                var11 = 3;
            }
            else
            {
                var11 = 2;
            }

            int var12;
            if (this.entityRow[var1] >= var3)
            {
                var12 = 0;
            }
            else
            {
                var12 = 1;
            }

            int var14;
            if (var10 == 0)
            {
                if (this.entityLastMove[var1] == 6 || this.entityLastMove[var1] == 1)
                {
                    if (var11 == 3)
                    {
                        var4 = 2;
                    }
                    else
                    {
                        var4 = 5;
                    }
                }
                else if (this.entityLastMove[var1] == 2)
                {
                    if (var11 == 3)
                    {
                        var13 = this.entityCol[var1] - var2;
                    }
                    else
                    {
                        var13 = var2 - this.entityCol[var1];
                    }

                    if (var12 == 1)
                    {
                        var14 = this.entityRow[var1] - var3;
                    }
                    else
                    {
                        var14 = var3 - this.entityRow[var1];
                    }

                    if (this.minInt(var13, var14) == var14)
                    {
                        var4 = 1;
                    }
                    else
                    {
                        var4 = 2;
                    }

                    if (this.entityAura[var1] == 0)
                    {
                        if (var3 == this.entityRow[var1])
                        {
                            var4 = 1;
                        }
                        else
                        {
                            var4 = 2;
                        }
                    }
                }
                else if (this.entityLastMove[var1] == 5)
                {
                    if (var11 == 3)
                    {
                        var13 = this.entityCol[var1] - var2;
                    }
                    else
                    {
                        var13 = var2 - this.entityCol[var1];
                    }

                    if (var12 == 1)
                    {
                        var14 = this.entityRow[var1] - var3;
                    }
                    else
                    {
                        var14 = var3 - this.entityRow[var1];
                    }

                    if (this.minInt(var13, var14) == var14)
                    {
                        var4 = 1;
                    }
                    else
                    {
                        var4 = 5;
                    }

                    if (this.entityAura[var1] == 0)
                    {
                        if (var3 == this.entityRow[var1])
                        {
                            var4 = 1;
                        }
                        else
                        {
                            var4 = 5;
                        }
                    }
                }
                else
                {
                    this.entityLastMove[var1] = 1;
                }
            }
            else if (var10 == 1)
            {
                if (this.entityLastMove[var1] == 1 || this.entityLastMove[var1] == 6)
                {
                    if (var11 == 3)
                    {
                        var4 = 2;
                    }
                    else
                    {
                        var4 = 5;
                    }
                }
                else if (this.entityLastMove[var1] == 2)
                {
                    if (var11 == 3)
                    {
                        var13 = this.entityCol[var1] - var2;
                    }
                    else
                    {
                        var13 = var2 - this.entityCol[var1];
                    }

                    if (var12 == 1)
                    {
                        var14 = this.entityRow[var1] - var3;
                    }
                    else
                    {
                        var14 = var3 - this.entityRow[var1];
                    }

                    if (this.minInt(var13, var14) == var14)
                    {
                        var4 = 6;
                    }
                    else
                    {
                        var4 = 2;
                    }

                    if (this.entityAura[var1] == 0)
                    {
                        if (var3 == this.entityRow[var1])
                        {
                            var4 = 6;
                        }
                        else
                        {
                            var4 = 2;
                        }
                    }
                }
                else if (this.entityLastMove[var1] == 5)
                {
                    if (var11 == 3)
                    {
                        var13 = this.entityCol[var1] - var2;
                    }
                    else
                    {
                        var13 = var2 - this.entityCol[var1];
                    }

                    if (var12 == 1)
                    {
                        var14 = this.entityRow[var1] - var3;
                    }
                    else
                    {
                        var14 = var3 - this.entityRow[var1];
                    }

                    if (this.minInt(var13, var14) == var14)
                    {
                        var4 = 6;
                    }
                    else
                    {
                        var4 = 5;
                    }

                    if (this.entityAura[var1] == 0)
                    {
                        if (var3 == this.entityRow[var1])
                        {
                            var4 = 6;
                        }
                        else
                        {
                            var4 = 5;
                        }
                    }
                }
                else
                {
                    this.entityLastMove[var1] = 6;
                }
            }
            else if (var10 == 2)
            {
                if (this.entityLastMove[var1] == 1)
                {
                    if (var11 == 3)
                    {
                        var13 = this.entityCol[var1] - var2;
                    }
                    else
                    {
                        var13 = var2 - this.entityCol[var1];
                    }

                    if (var12 == 1)
                    {
                        var14 = this.entityRow[var1] - var3;
                    }
                    else
                    {
                        var14 = var3 - this.entityRow[var1];
                    }

                    if (this.minInt(var13, var14) == var14)
                    {
                        var4 = 1;
                    }
                    else
                    {
                        var4 = 5;
                    }

                    if (this.entityAura[var1] == 0)
                    {
                        if (var3 == this.entityRow[var1])
                        {
                            var4 = 1;
                        }
                        else
                        {
                            var4 = 5;
                        }
                    }
                }
                else if (this.entityLastMove[var1] == 6)
                {
                    if (var11 == 3)
                    {
                        var13 = this.entityCol[var1] - var2;
                    }
                    else
                    {
                        var13 = var2 - this.entityCol[var1];
                    }

                    if (var12 == 1)
                    {
                        var14 = this.entityRow[var1] - var3;
                    }
                    else
                    {
                        var14 = var3 - this.entityRow[var1];
                    }

                    if (this.minInt(var13, var14) == var14)
                    {
                        var4 = 6;
                    }
                    else
                    {
                        var4 = 5;
                    }

                    if (this.entityAura[var1] == 0)
                    {
                        if (var3 == this.entityRow[var1])
                        {
                            var4 = 6;
                        }
                        else
                        {
                            var4 = 5;
                        }
                    }
                }
                else if (this.entityLastMove[var1] == 2 || this.entityLastMove[var1] == 5)
                {
                    if (var12 == 1)
                    {
                        var4 = 6;
                    }
                    else
                    {
                        var4 = 1;
                    }
                }
                else
                {
                    this.entityLastMove[var1] = 5;
                }
            }
            else if (var10 == 3)
            {
                if (this.entityLastMove[var1] == 1)
                {
                    if (var11 == 3)
                    {
                        var13 = this.entityCol[var1] - var2;
                    }
                    else
                    {
                        var13 = var2 - this.entityCol[var1];
                    }

                    if (var12 == 1)
                    {
                        var14 = this.entityRow[var1] - var3;
                    }
                    else
                    {
                        var14 = var3 - this.entityRow[var1];
                    }

                    if (this.minInt(var13, var14) == var14)
                    {
                        var4 = 1;
                    }
                    else
                    {
                        var4 = 2;
                    }

                    if (this.entityAura[var1] == 0)
                    {
                        if (var3 == this.entityRow[var1])
                        {
                            var4 = 1;
                        }
                        else
                        {
                            var4 = 2;
                        }
                    }
                }
                else if (this.entityLastMove[var1] == 6)
                {
                    if (var11 == 3)
                    {
                        var13 = this.entityCol[var1] - var2;
                    }
                    else
                    {
                        var13 = var2 - this.entityCol[var1];
                    }

                    if (var12 == 1)
                    {
                        var14 = this.entityRow[var1] - var3;
                    }
                    else
                    {
                        var14 = var3 - this.entityRow[var1];
                    }

                    if (this.minInt(var13, var14) == var14)
                    {
                        var4 = 6;
                    }
                    else
                    {
                        var4 = 2;
                    }

                    if (this.entityAura[var1] == 0)
                    {
                        if (var3 == this.entityRow[var1])
                        {
                            var4 = 6;
                        }
                        else
                        {
                            var4 = 2;
                        }
                    }
                }
                else if (this.entityLastMove[var1] == 5 || this.entityLastMove[var1] == 2)
                {
                    if (var12 == 1)
                    {
                        var4 = 6;
                    }
                    else
                    {
                        var4 = 1;
                    }
                }
                else
                {
                    this.entityLastMove[var1] = 2;
                }
            }
        }
        else if (var5 == 2)
        {
            int var10 = this.cornerKind(var1);
            if (var10 == 0)
            {
                if (this.entityLastMove[var1] == 1)
                {
                    var4 = 5;
                }
                else
                {
                    var4 = 6;
                }
            }
            else if (var10 == 1)
            {
                if (this.entityLastMove[var1] == 1)
                {
                    var4 = 2;
                }
                else
                {
                    var4 = 6;
                }
            }
            else if (var10 == 2)
            {
                if (this.entityLastMove[var1] == 6)
                {
                    var4 = 5;
                }
                else
                {
                    var4 = 1;
                }
            }
            else if (var10 == 3)
            {
                if (this.entityLastMove[var1] == 5)
                {
                    var4 = 1;
                }
                else
                {
                    var4 = 2;
                }
            }
        }
        else if (this.entityLastMove[var1] == 1)
        {
            if (var6)
            {
                var4 = 1;
            }
            else if (var7)
            {
                var4 = 6;
            }
            else if (var8)
            {
                var4 = 2;
            }
            else if (var9)
            {
                var4 = 5;
            }
        }
        else if (this.entityLastMove[var1] == 6)
        {
            if (var7)
            {
                var4 = 6;
            }
            else if (var6)
            {
                var4 = 1;
            }
            else if (var8)
            {
                var4 = 2;
            }
            else if (var9)
            {
                var4 = 5;
            }
        }
        else if (this.entityLastMove[var1] == 2)
        {
            if (var8)
            {
                var4 = 2;
            }
            else if (var9)
            {
                var4 = 5;
            }
            else if (var6)
            {
                var4 = 1;
            }
            else if (var7)
            {
                var4 = 6;
            }
        }
        else if (this.entityLastMove[var1] == 5)
        {
            if (var9)
            {
                var4 = 5;
            }
            else if (var8)
            {
                var4 = 2;
            }
            else if (var6)
            {
                var4 = 1;
            }
            else if (var7)
            {
                var4 = 6;
            }
        }
        else if (var6)
        {
            var4 = 1;
        }
        else if (var7)
        {
            var4 = 6;
        }
        else if (var8)
        {
            var4 = 2;
        }
        else if (var9)
        {
            var4 = 5;
        }

        if (var4 != -1)
        {
            this.setRenderDirection(var1, var4);
        }
    } //end chooseTurn

    private void chooseRandomTurn(byte var1)
    {
        int var2 = -1;
        int var3 = this.countOpenSides(var1);
        int var4 = this.absoluteValue(this.random.nextInt()) & 100;
        boolean var5 = this.canEntityMove(var1, 1);
        boolean var6 = this.canEntityMove(var1, 6);
        boolean var7 = this.canEntityMove(var1, 2);
        boolean var8 = this.canEntityMove(var1, 5);
        if (var3 == 2 && (var5 && var6 || var7 && var8))
        {
            var3 = 1;
        }

        if ((this.entityFlags[var1] & 16) > 0)
        {
            if (var3 != 1)
            {
                if (this.entityTurnCounter[var1]-- != 0)
                {
                    this.entityPendingMove[var1] = -1;
                    return;
                }

                this.entityTurnCounter[var1] = 10;
            }
            else
            {
                this.setRenderDirection(var1, this.entityLastMove[var1]);
            }
        }

        if (var3 == 4 && this.entityLastMove[var1] != 0)
        {
            if (this.entityLastMove[var1] == 1)
            {
                if (var4 <= 33)
                {
                    var2 = 1;
                }
                else if (var4 >= 34 && var4 <= 67)
                {
                    var2 = 2;
                }
                else
                {
                    var2 = 5;
                }
            }
            else if (this.entityLastMove[var1] == 6)
            {
                if (var4 <= 33)
                {
                    var2 = 6;
                }
                else if (var4 >= 34 && var4 <= 67)
                {
                    var2 = 2;
                }
                else
                {
                    var2 = 5;
                }
            }
            else if (this.entityLastMove[var1] == 2)
            {
                if (var4 <= 33)
                {
                    var2 = 1;
                }
                else if (var4 >= 34 && var4 <= 67)
                {
                    var2 = 6;
                }
                else
                {
                    var2 = 2;
                }
            }
            else if (this.entityLastMove[var1] == 5)
            {
                if (var4 <= 33)
                {
                    var2 = 1;
                }
                else if (var4 >= 34 && var4 <= 67)
                {
                    var2 = 6;
                }
                else
                {
                    var2 = 5;
                }
            }
        }
        else if (var3 == 3 && this.entityLastMove[var1] != 0)
        {
            int var9 = this.corridorKind(var1);
            if (var9 == 0)
            {
                if (this.entityLastMove[var1] == 6 || this.entityLastMove[var1] == 1)
                {
                    if (var4 <= 49)
                    {
                        var2 = 2;
                    }
                    else
                    {
                        var2 = 5;
                    }
                }
                else if (this.entityLastMove[var1] == 2)
                {
                    if (var4 <= 49)
                    {
                        var2 = 2;
                    }
                    else
                    {
                        var2 = 1;
                    }
                }
                else if (this.entityLastMove[var1] == 5)
                {
                    if (var4 <= 49)
                    {
                        var2 = 5;
                    }
                    else
                    {
                        var2 = 1;
                    }
                }
            }
            else if (var9 == 1)
            {
                if (this.entityLastMove[var1] == 1 || this.entityLastMove[var1] == 6)
                {
                    if (var4 <= 49)
                    {
                        var2 = 2;
                    }
                    else
                    {
                        var2 = 5;
                    }
                }
                else if (this.entityLastMove[var1] == 2)
                {
                    if (var4 <= 49)
                    {
                        var2 = 2;
                    }
                    else
                    {
                        var2 = 6;
                    }
                }
                else if (this.entityLastMove[var1] == 5)
                {
                    if (var4 <= 49)
                    {
                        var2 = 5;
                    }
                    else
                    {
                        var2 = 6;
                    }
                }
            }
            else if (var9 == 2)
            {
                if (this.entityLastMove[var1] == 1)
                {
                    if (var4 <= 49)
                    {
                        var2 = 5;
                    }
                    else
                    {
                        var2 = 1;
                    }
                }
                else if (this.entityLastMove[var1] == 6)
                {
                    if (var4 <= 49)
                    {
                        var2 = 5;
                    }
                    else
                    {
                        var2 = 6;
                    }
                }
                else if (this.entityLastMove[var1] == 2)
                {
                    if (var4 <= 49)
                    {
                        var2 = 6;
                    }
                    else
                    {
                        var2 = 1;
                    }
                }
                else if (this.entityLastMove[var1] == 5)
                {
                    if (var4 <= 49)
                    {
                        var2 = 6;
                    }
                    else
                    {
                        var2 = 1;
                    }
                }
            }
            else if (var9 == 3)
            {
                if (this.entityLastMove[var1] == 1)
                {
                    if (var4 <= 49)
                    {
                        var2 = 2;
                    }
                    else
                    {
                        var2 = 1;
                    }
                }
                else if (this.entityLastMove[var1] == 6)
                {
                    if (var4 <= 49)
                    {
                        var2 = 2;
                    }
                    else
                    {
                        var2 = 6;
                    }
                }
                else if (this.entityLastMove[var1] == 5 || this.entityLastMove[var1] == 2)
                {
                    if (var4 <= 49)
                    {
                        var2 = 6;
                    }
                    else
                    {
                        var2 = 1;
                    }
                }
            }
        }
        else if (var3 == 2 && this.entityLastMove[var1] != 0)
        {
            int var10 = this.cornerKind(var1);
            if (var10 == 0)
            {
                if (this.entityLastMove[var1] == 1)
                {
                    var2 = 5;
                }
                else
                {
                    var2 = 6;
                }
            }
            else if (var10 == 1)
            {
                if (this.entityLastMove[var1] == 1)
                {
                    var2 = 2;
                }
                else
                {
                    var2 = 6;
                }
            }
            else if (var10 == 2)
            {
                if (this.entityLastMove[var1] == 6)
                {
                    var2 = 5;
                }
                else
                {
                    var2 = 1;
                }
            }
            else if (var10 == 3)
            {
                if (this.entityLastMove[var1] == 5)
                {
                    var2 = 1;
                }
                else
                {
                    var2 = 2;
                }
            }
        }
        else if (this.entityLastMove[var1] == 1)
        {
            if (var5)
            {
                var2 = 1;
            }
            else if (var6)
            {
                var2 = 6;
            }
            else if (var7)
            {
                var2 = 2;
            }
            else if (var8)
            {
                var2 = 5;
            }
        }
        else if (this.entityLastMove[var1] == 6)
        {
            if (var6)
            {
                var2 = 6;
            }
            else if (var5)
            {
                var2 = 1;
            }
            else if (var7)
            {
                var2 = 2;
            }
            else if (var8)
            {
                var2 = 5;
            }
        }
        else if (this.entityLastMove[var1] == 2)
        {
            if (var7)
            {
                var2 = 2;
            }
            else if (var8)
            {
                var2 = 5;
            }
            else if (var5)
            {
                var2 = 1;
            }
            else if (var6)
            {
                var2 = 6;
            }
        }
        else if (this.entityLastMove[var1] == 5)
        {
            if (var8)
            {
                var2 = 5;
            }
            else if (var7)
            {
                var2 = 2;
            }
            else if (var5)
            {
                var2 = 1;
            }
            else if (var6)
            {
                var2 = 6;
            }
        }
        else if (var5)
        {
            var2 = 1;
        }
        else if (var6)
        {
            var2 = 6;
        }
        else if (var7)
        {
            var2 = 2;
        }
        else if (var8)
        {
            var2 = 5;
        }

        if (var2 != -1)
        {
            this.setRenderDirection(var1, var2);
        }
    } //end chooseRandomTurn

    private void stepEntity(byte slot)
    {
        if (this.entityKind[slot] != 7 && this.entityMode[slot] != 2)
        {
            return;
        }

        // For kindIndex 2 with aura on, a 10-call countdown ends the chase and resets aura from
        // auraValues[kindIndex]. With aura off, maybeTurn can switch it on.
        if (this.entityKindIndex[slot] == 2)
        {
            if (this.entityAura[slot] == 1)
            {
                --this.entityCooldown[slot];
                if (this.entityCooldown[slot] == 0)
                {
                    this.entityCooldown[slot] = 10;
                    this.entityAura[slot] = auraValues[this.entityKindIndex[slot]];
                    this.entityStance[slot] = 1;
                }
                else
                {
                    this.entityStance[slot] = 1;
                }
            }
            else
            {
                this.maybeTurn(slot, this.entityCol[slot], this.entityRow[slot], this.entityCol[this.heroSlot], this.entityRow[this.heroSlot]);
            }
        }

        this.entityPendingMove[slot] = -1;
        switch (this.entityAI[slot])
        {
            case 0:
                this.chooseTurn(slot);
                break;
            case 1:
                this.chooseRandomTurn(slot);
                break;
            default:
                break;
        }

        if (this.entityPendingMove[slot] != -1)
        {
            this.moveEntity(slot, this.entityPendingMove[slot]);
        }
    } //end stepEntity

    public void showNotify()
    {
        this.gameThread = new Thread(this);
        this.gameThread.start();
        this.repaintNeeded = true;
        this.repaint();
        this.serviceRepaints();
        this.lastRunMs = this.lastTickMs = System.currentTimeMillis();
        this.frameTimeAccum = 0;
    } //end showNotify

    public void hideNotify()
    {
        this.saveScore();
        if (this.gameState == 0)
        {
            this.previousState = this.gameState;
            this.gameState = 3;
            this.midlet.menuCanvas.showMenu((byte) 9);
        }

        if (this.gameState == 2)
        {
            this.previousState = this.gameState;
            this.gameState = 3;
            this.midlet.menuCanvas.showMenu((byte) 9);
        }

        this.gameThread = null;
        this.turnInput = 0;
    } //end hideNotify

    public void run()
    {
        if (this.gameThread == null)
        {
            return;
        }

        this.nowMs = System.currentTimeMillis();
        this.frameTimeAccum = (int) (this.frameTimeAccum + (this.nowMs - this.lastRunMs));
        if (this.frameTimeAccum > 2000)
        {
            this.frameTimeAccum = 0;
        }

        this.frameTimeAccum = (int) (this.frameTimeAccum - (this.nowMs - this.lastRunMs) / 3L);
        this.lastRunMs = this.nowMs;
        if (this.frameTimeAccum > 33L)
        {
            // One game tick every 33 ms of accumulated time
            this.frameTimeAccum = (int) (this.frameTimeAccum - 33L);
            if (this.gameState == 0)
            {
                int var3;
                if (this.savedResetTimer > 0)
                {
                    --this.savedResetTimer;
                    if (this.savedResetTimer == 0)
                    {
                        for (var3 = this.entityCount - 1; var3 >= 0; --var3)
                        {
                            this.savedEntityKind[var3] = -1;
                            this.savedEntityRow[var3] = -1;
                            this.savedEntityCol[var3] = -1;
                        }
                    }
                }

                this.elapsedMs = (int) (this.elapsedMs + (this.nowMs - this.lastTickMs));
                this.sessionMs = (int) (this.sessionMs + (this.nowMs - this.lastTickMs));
                if (this.speedBoost > 0)
                {
                    if (this.speedBoost == 1)
                    {
                        for (var3 = this.entityCount - 1; var3 >= 0; --var3)
                        {
                            if (this.entityTargetIndex[var3] != -1)
                            {
                                this.entityAura[var3] = this.savedAura[var3];
                                this.entityAI[var3] = this.entityTargetIndex[var3];
                                this.entityStance[var3] = this.savedStance[var3];
                            }

                            this.entityTargetIndex[var3] = -1;
                            this.savedAura[var3] = -1;
                            this.savedStance[var3] = -1;
                        }

                        this.entityVisible[this.heroSlot] &= -3;
                    }

                    --this.speedBoost;
                }

                if (this.stepTimer[this.heroSlot] > 0)
                {
                    if (this.stepTimer[this.heroSlot] == 1)
                    {
                        this.entityVisible[this.heroSlot] |= 1;
                        this.repaintNeeded = true;
                    }

                    --this.stepTimer[this.heroSlot];
                }

                if (this.bonusMode && --this.bonusToggleTimer == 0)
                {
                    this.bonusToggleTimer = 100;
                    var3 = this.indexOfByte(this.objectTypes, 81, 16);
                    if (var3 != -1)
                    {
                        if (this.bonusActive)
                        {
                            this.bonusActive = false;
                        }
                        else
                        {
                            this.bonusActive = true;
                            this.checkPickups(this.heroSlot);
                        }

                        this.markDirtyRect(this.objectCols[var3], this.objectRows[var3], 1, 1);
                        this.repaintNeeded = true;
                    }
                }

                this.stepHero();
                this.advancePickupTimers();
                if (this.entityKind[this.heroSlot] != -1 && this.entityKind[this.heroSlot] != -2)
                {
                    this.updateEntityRender(this.heroSlot);
                }

                if (this.entityKind[this.heroSlot] != -1 && this.entityKind[this.heroSlot] != -2)
                {
                    this.advanceFrame(this.heroSlot);
                }

                if (this.entityState[this.heroSlot] != 8)
                {
                    this.updateSpawners();

                    for (byte var4 = (byte) (this.entityCount - 1); var4 >= 0; --var4)
                    {
                        if (this.entityKind[var4] != -1)
                        {
                            if (this.entityKind[var4] != -1 && this.entityKind[var4] != -2)
                            {
                                this.stepEntity(var4);
                            }

                            if (this.entityKind[var4] != -1 && this.entityKind[var4] != -2)
                            {
                                this.updateEntityRender(var4);
                            }

                            if (this.entityKind[var4] != -1 && this.entityKind[var4] != -2)
                            {
                                this.advanceFrame(var4);
                            }
                        }
                    }
                }

                // countUpScore first counts part of the pending score into points. When the room is
                // cleared, endLevelIfClear then adds the rest in one go.
                this.countUpScore();
                this.endLevelIfClear();
            }
            else if (this.gameState == 2)
            {
                this.updateLevelIntro();
            }
            else if (this.gameState == 1)
            {
                this.updateResultScreen();
            }
            else if (this.gameState == 14)
            {
                this.updateVictory();
            }
            else if (this.gameState == 15)
            {
                this.updateGameOver();
            }
            else if (this.gameState == 16)
            {
                this.updateBonusRound();
            }

            this.lastTickMs = this.nowMs;
        }
        else if (this.frameSkipCounter == this.frameSkip)
        {
            if (this.stepTimer[this.heroSlot] > 0)
            {
                this.markDirtyRect(this.entityCol[this.heroSlot] - spriteTileLefts[this.entityKind[this.heroSlot]], this.entityRow[this.heroSlot] - spriteTileTops[this.entityKind[this.heroSlot]], spriteTilesWide[this.entityKind[this.heroSlot]], spriteTilesHigh[this.entityKind[this.heroSlot]]);
                if ((this.entityVisible[this.heroSlot] & 1) > 0)
                {
                    this.entityVisible[this.heroSlot] &= -2;
                }
                else
                {
                    this.entityVisible[this.heroSlot] |= 1;
                }

                this.repaintNeeded = true;
            }

            if (this.speedBoost > 0)
            {
                this.markDirtyRect(this.entityCol[this.heroSlot] - spriteTileLefts[this.entityKind[this.heroSlot]], this.entityRow[this.heroSlot] - spriteTileTops[this.entityKind[this.heroSlot]], spriteTilesWide[this.entityKind[this.heroSlot]], spriteTilesHigh[this.entityKind[this.heroSlot]]);
                this.repaintNeeded = true;
                if (this.speedBoost < 30)
                {
                    if ((this.entityVisible[this.heroSlot] & 2) > 0)
                    {
                        this.entityVisible[this.heroSlot] &= -3;
                    }
                    else
                    {
                        this.entityVisible[this.heroSlot] |= 2;
                    }

                    this.repaintNeeded = true;
                }
            }

            this.frameSkipCounter = 0;
            if (this.repaintNeeded)
            {
                this.repaintNeeded = false;
                this.repaint();
                this.serviceRepaints();
            }
        }
        else
        {
            ++this.frameSkipCounter;
        }

        this.display.callSerially(this);
    } //end run

    public void endLevelIfClear()
    {
        if (this.remainingDots == 0)
        {
            if (this.score > 0)
            {
                this.points += this.score;
                this.score = 0;
            }

            this.gameState = 1;
            this.startBannerTimer();
            this.clearNeeded = true;
        }
    } //end endLevelIfClear

    public void flushRepaint()
    {
        this.stateTimer = 40;
        this.repaint();
        this.serviceRepaints();
    } //end flushRepaint

    public void updateLevelIntro()
    {
        if (this.stateTimer > 0)
        {
            if (this.bonusPending && this.stateTimer == 20)
            {
                this.bonusPending = false;
                this.bonusDisplay = 0;
                this.midlet.soundManager.play(2, 1, 10);
            }

            --this.stateTimer;
        }
        else
        {
            this.gameState = 0;
            this.clearNeeded = true;
            this.hudDirty = true;
            this.markDirtyRect(0, 0, gridColumns, gridRows);
            this.repaintNeeded = true;
        }
    } //end updateLevelIntro

    public void startBannerTimer()
    {
        this.stateTimer = 70;
    } //end startBannerTimer

    public void updateResultScreen()
    {
        if (this.stateTimer > 0)
        {
            --this.stateTimer;
        }

        this.repaintNeeded = true;
    } //end updateResultScreen

    public void startResultScreen()
    {
        this.stateTimer = 300;
        this.idleTicks = 0;
    } //end startResultScreen

    public void updateVictory()
    {
        if (this.stateTimer > 0)
        {
            --this.stateTimer;
            ++this.idleTicks;
            this.repaintNeeded = true;
        }
    } //end updateVictory

    public void startGameOver()
    {
        this.stateTimer = 40;
    } //end startGameOver

    public void updateGameOver()
    {
        if (this.stateTimer > 0)
        {
            --this.stateTimer;
        }
    } //end updateGameOver

    public void startBonusRound()
    {
        this.stateTimer = 250;
        this.idleTicks = 0;
        if (this.random.nextInt() % 2 == 0)
        {
            this.bonusFacing = 3;
        }
        else
        {
            this.bonusFacing = 2;
        }

        if (this.random.nextInt() % 3 == 0)
        {
            this.firstKind = 1;
            this.firstCount = (byte) (this.currentLevel / 4 + 1);
            if (this.firstCount > 4)
            {
                this.firstCount = 4;
            }

            this.secondKind = 0;
            this.secondCount = 1;
            this.midlet.soundManager.play(3, 1, 10);
        }
        else
        {
            this.firstKind = 0;
            this.firstCount = 1;
            this.secondKind = 1;
            this.secondCount = (byte) (this.currentLevel / 4 + 1);
            if (this.secondCount > 4)
            {
                this.secondCount = 4;
            }

            this.midlet.soundManager.play(4, 1, 10);
        }

        int roll = Math.abs(this.random.nextInt()) % 3;
        if (roll < 0)
        {
            roll *= -1;
        }

        this.entityRow[0] = (byte) (roll % 7);
        roll = this.random.nextInt();
        if (roll < 0)
        {
            roll *= -1;
        }

        this.entityOffsetY[0] = (short) ((roll % tileHeight) << 8);
        this.entityState[0] = this.bonusFacing;
    } //end startBonusRound

    public void updateBonusRound()
    {
        if (this.stateTimer > 0)
        {
            --this.stateTimer;
            ++this.idleTicks;
            this.repaintNeeded = true;
        }
        else
        {
            this.startLevel(this.heroSlot, ++this.currentLevel, this.bonusCount, this.totalScore);
        }
    } //end updateBonusRound

    private void drawIntro(Graphics var1)
    {
        var1.setColor(0);
        var1.setClip(0, 0, this.getWidth(), this.getHeight());
        var1.fillRect(0, 0, this.getWidth(), this.getHeight());
        var1.setColor(16777215);
        var1.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        var1.drawString("Level " + (this.currentLevel + 1), this.getWidth() / 2, this.getHeight() * 3 / 8, 17);
        var1.setClip(this.getWidth() * 3 / 8 - tileWidth / 2, this.getHeight() * 5 / 8 - tileHeight / 2, tileWidth, tileHeight);
        var1.drawImage(this.doorSheet, this.getWidth() * 3 / 8 - tileWidth / 2, this.getHeight() * 5 / 8 - tileHeight / 2 - tileHeight * 17, 20);
        var1.setClip(0, 0, this.getWidth(), this.getHeight());
        var1.drawString("x", this.getWidth() / 2, this.getHeight() * 5 / 8 - tileHeight / 2, 17);
        var1.drawString(String.valueOf(this.bonusCount + this.bonusDisplay), this.getWidth() * 5 / 8, this.getHeight() * 5 / 8 - tileHeight / 2, 17);
    } //end drawIntro

    private void drawResult(Graphics var1)
    {
        if (this.stateTimer == 0 && this.points > 0)
        {
            int var2 = this.points / 5;
            if (var2 < 17)
            {
                var2 = 17;
            }

            if (var2 > this.points)
            {
                var2 = this.points;
            }

            this.points -= var2;
            this.totalScore += var2;
        }

        var1.setColor(0, 0, 0);
        var1.setClip(0, 0, this.getWidth(), this.getHeight());
        var1.fillRect(0, 0, this.getWidth(), this.getHeight());
        var1.setColor(16777215);
        Font var3 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        var1.setFont(var3);
        if (this.stateTimer / 10 < 6)
        {
            var1.drawString("Level " + (this.currentLevel + 1), this.getWidth() / 2, (this.getHeight() / 2 - var3.getHeight() * 2) / 10 * 10, 65);
        }

        if (this.stateTimer / 10 < 5)
        {
            if (this.points > 0)
            {
                var1.drawString("Score", this.getWidth() / 2, (this.getHeight() / 2 - var3.getHeight()) / 10 * 10, 65);
            }
            else if (this.bonusCount > 0)
            {
                var1.drawString("Complete", this.getWidth() / 2, (this.getHeight() / 2 - var3.getHeight()) / 10 * 10, 65);
            }
        }

        if (this.stateTimer / 10 < 4 && this.points > 0)
        {
            var1.drawString(String.valueOf(this.points), this.getWidth() / 2, this.getHeight() / 2 / 10 * 10, 65);
        }

        if (this.stateTimer / 10 < 3)
        {
            var1.drawString("Total Score", this.getWidth() / 2, (this.getHeight() / 2 + var3.getHeight()) / 10 * 10, 65);
        }

        if (this.stateTimer / 10 < 2)
        {
            var1.drawString(String.valueOf(this.totalScore), this.getWidth() / 2, (this.getHeight() / 2 + var3.getHeight() * 2) / 10 * 10, 65);
        }

        var1.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (this.points == 0)
        {
            var1.drawString("Press Any Key", this.getWidth() / 2, (this.getHeight() - 2) / 10 * 10 + 3, 33);
        }
    } //end drawResult

    private void drawVictory(Graphics var1)
    {
        var1.setColor(0);
        var1.setClip(0, 0, this.getWidth(), this.getHeight());
        var1.fillRect(0, 0, this.getWidth(), this.getHeight());
        int var2 = 100 * this.idleTicks / 300;
        if (var2 < 60)
        {
            this.entityKind[0] = 1;
            this.frameIndex[0] = 0;
            this.placeEntity(this.getWidth() / 2 - tileWidth / 2, var2 * (this.getHeight() / 2 - 2 * tileHeight) / 60);
            this.entityState[0] = 3;
            this.drawEntity(var1, 0, 1);
            this.placeEntity(this.getWidth() / 2 - tileWidth / 2, this.getHeight() - var2 * (this.getHeight() / 2 - tileHeight) / 60);
            this.entityState[0] = 2;
            this.drawEntity(var1, 0, 1);
            this.placeEntity(var2 * (this.getWidth() / 2 - 2 * tileWidth) / 60, this.getHeight() / 2 - tileHeight / 2);
            this.entityState[0] = 2;
            this.drawEntity(var1, 0, 1);
            this.placeEntity(this.getWidth() - var2 * (this.getWidth() / 2 - tileHeight) / 60, this.getHeight() / 2 - tileHeight / 2);
            this.entityState[0] = 3;
            this.drawEntity(var1, 0, 1);
            if (var2 < 15)
            {
                this.entityState[0] = 1;
            }
            else if (var2 < 30)
            {
                this.entityState[0] = 0;
            }
            else if (var2 < 45)
            {
                this.entityState[0] = 3;
            }
            else
            {
                this.entityState[0] = 2;
            }

            this.entityKind[0] = 0;
            this.frameIndex[0] = 0;
            int var3 = this.getWidth() / 2 - tileWidth / 2;
            int var4 = this.getHeight() / 2 - tileHeight / 2;
            this.entityCol[0] = (byte) (var3 / tileWidth);
            this.entityRow[0] = (byte) (var4 / tileHeight);
            this.entityOffsetX[0] = (short) ((var3 % tileWidth) << 8);
            this.entityOffsetY[0] = (short) ((var4 % tileHeight) << 8);
            this.drawEntity(var1, 0, 1);
        }
        else if (var2 < 90)
        {
            this.entityKind[0] = 1;
            this.frameIndex[0] = 0;
            this.placeEntity(this.getWidth() / 2 - tileWidth / 2, this.getHeight() / 2 - 2 * tileHeight - (var2 - 60) * (this.getHeight() / 2 - 2 * tileHeight) / 15);
            this.entityState[0] = 2;
            this.drawEntity(var1, 0, 1);
            this.placeEntity(this.getWidth() / 2 - tileWidth / 2, this.getHeight() / 2 + tileHeight + (var2 - 60) * (this.getHeight() / 2 - tileHeight) / 15);
            this.entityState[0] = 3;
            this.drawEntity(var1, 0, 1);
            this.placeEntity(this.getWidth() / 2 - 2 * tileWidth - (var2 - 60) * (this.getWidth() / 2 - 2 * tileWidth) / 15, this.getHeight() / 2 - tileHeight / 2);
            this.entityState[0] = 3;
            this.drawEntity(var1, 0, 1);
            this.placeEntity(this.getWidth() / 2 + tileWidth + (var2 - 60) * (this.getWidth() / 2 - tileWidth) / 15, this.getHeight() / 2 - tileHeight / 2);
            this.entityState[0] = 2;
            this.drawEntity(var1, 0, 1);
            this.entityKind[0] = 0;
            this.frameIndex[0] = 0;
            this.placeEntity(this.getWidth() / 2 - tileWidth / 2, this.getHeight() / 2 - tileHeight / 2);
            this.speedBoost = 100;
            this.entityState[0] = 1;
            this.drawEntity(var1, 0, 3);
        }
        else if (var2 < 99)
        {
            this.entityKind[0] = 0;
            this.frameIndex[0] = 0;
            this.placeEntity(this.getWidth() / 2 - tileWidth / 2, this.getHeight() / 2 - tileHeight / 2);
            this.entityState[0] = 1;
            this.drawEntity(var1, 0, 1);
        }
        else
        {
            var1.setColor(16777215);
            Font var14 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            var1.setFont(var14);
            Font var15 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            var1.drawImage(this.victoryImage, this.getWidth() - 7 + 10, this.getHeight(), 40);
            var1.drawImage(this.scabbersImage, this.getWidth() / 2 + 10, this.getHeight() - 7, 40);
            var1.drawString("Congratulations!", 0, 2 / 10 * 10 + 5 - 5, 20);
            var1.setFont(var15);
            var1.drawString("You found", 0, (2 + var14.getHeight()) / 10 * 10 + 5, 20);
            var1.drawString("Scabbers!", 0, (2 + var14.getHeight() + var15.getHeight()) / 10 * 10 + 5, 20);
            var1.drawString("Final Score", 0, (2 + var14.getHeight() + 3 * var15.getHeight()) / 10 * 10 + 5 - 10, 20);
            var1.drawString(String.valueOf(this.totalScore), 0, (2 + var14.getHeight() + 4 * var15.getHeight()) / 10 * 10 + 5, 20);
            var1.setFont(var15);
            var1.drawString("Continue", 2, this.getHeight() - 2, 36);
            var1.drawString("End", this.getWidth() - 2, this.getHeight() - 2, 40);
        }
    } //end drawVictory

    private void placeEntity(int x, int y)
    {
        this.entityCol[0] = (byte) (x / tileWidth);
        this.entityRow[0] = (byte) (y / tileHeight);
        this.entityOffsetX[0] = (short) ((x % tileWidth) << 8);
        this.entityOffsetY[0] = (short) ((y % tileHeight) << 8);
    } //end placeEntity

    private void drawGameOver(Graphics var1)
    {
        var1.setColor(100, 50, 50);
        var1.setClip(0, 0, this.getWidth(), this.getHeight());
        var1.fillRect(0, 0, this.getWidth(), this.getHeight());
        var1.setColor(16777215);
        Font var3 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        var1.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        var1.drawString("Game Over", this.getWidth() / 2, this.getHeight() / 2 - var3.getHeight() * 2, 65);
        var1.setFont(var3);
        var1.drawString("Final Score", this.getWidth() / 2, this.getHeight() / 2, 65);
        var1.drawString(String.valueOf(this.totalScore), this.getWidth() / 2, this.getHeight() / 2 + var3.getHeight(), 65);
        var1.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        var1.drawString("Retry", 2, this.getHeight() - 2, 36);
        var1.drawString("End", this.getWidth() - 2, this.getHeight() - 2, 40);
    } //end drawGameOver

    private void drawBonusRound(Graphics var1)
    {
        var1.setColor(0);
        var1.setClip(0, 0, this.getWidth(), this.getHeight());
        var1.fillRect(0, 0, this.getWidth(), this.getHeight());
        int var2 = 100 * this.idleTicks / 250;
        this.entityKind[0] = this.firstKind;
        this.frameIndex[0] = (short) (this.idleTicks / 3 % this.frameLimit[this.firstKind * 9 + this.bonusFacing]);

        int var3;
        int var4;
        for (var3 = 0; var3 < this.firstCount; ++var3)
        {
            if (this.bonusFacing == 2)
            {
                var4 = var2 * (this.getWidth() + 6 * tileWidth) / 80 - 5 * tileWidth + var3 * (tileWidth * 5 / 4);
            }
            else
            {
                var4 = this.getWidth() - var2 * (this.getWidth() + 6 * tileWidth) / 80 + 4 * tileWidth - var3 * (tileWidth * 5 / 4);
            }

            this.entityCol[0] = (byte) (var4 / tileWidth);
            this.entityOffsetX[0] = (short) ((var4 % tileWidth) << 8);
            this.drawEntity(var1, 0, 1);
        }

        this.entityKind[0] = this.secondKind;
        this.frameIndex[0] = (short) (this.idleTicks / 3 % this.frameLimit[this.secondKind * 9 + this.bonusFacing]);

        for (var3 = 0; var3 < this.secondCount; ++var3)
        {
            if (this.bonusFacing == 2)
            {
                var4 = (var2 - 40) * (this.getWidth() + 6 * tileWidth) / 60 - tileWidth - var3 * (tileWidth * 5 / 4);
            }
            else
            {
                var4 = this.getWidth() - (var2 - 40) * (this.getWidth() + 6 * tileWidth) / 60 + var3 * (tileWidth * 5 / 4);
            }

            this.entityCol[0] = (byte) (var4 / tileWidth);
            this.entityOffsetX[0] = (short) ((var4 % tileWidth) << 8);
            this.drawEntity(var1, 0, 1);
        }
    } //end drawBonusRound

    private void checkLivesLeft()
    {
        if (this.bonusCount < 1)
        {
            this.startBannerTimer();
            this.gameState = 1;
        }
    } //end checkLivesLeft

    // Flood-fill the rooms reachable from the given room
    public void markVisited(short room)
    {
        this.visitedLevels.put(new Short(room), new Object());
        short upRoom = LevelData.roomExits[room * 4 + dirUp];
        if (!this.visitedLevels.containsKey(new Short(upRoom)) && upRoom != -1)
        {
            this.markVisited(upRoom);
        }

        short rightRoom = LevelData.roomExits[room * 4 + dirRight];
        if (!this.visitedLevels.containsKey(new Short(rightRoom)) && rightRoom != -1)
        {
            this.markVisited(rightRoom);
        }

        short downRoom = LevelData.roomExits[room * 4 + dirDown];
        if (!this.visitedLevels.containsKey(new Short(downRoom)) && downRoom != -1)
        {
            this.markVisited(downRoom);
        }

        short leftRoom = LevelData.roomExits[room * 4 + dirLeft];
        if (!this.visitedLevels.containsKey(new Short(leftRoom)) && leftRoom != -1)
        {
            this.markVisited(leftRoom);
        }
    } //end markVisited

}
