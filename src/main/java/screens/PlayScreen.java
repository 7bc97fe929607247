/*
 * Runs the play screen of a falling-block game on a six-by-six board. It has three states (play,
 * result, and a default-result state) and shows a pause menu or help panel as popups. Each paint2
 * call draws the current state and, when no popup is open, advances the game by one tick, so
 * drawing and logic share one frame clock and an open popup freezes play. During play, updateGame
 * runs the item and row-drop timers, the push and pull animations started by handleGameKey, and
 * then updateShake, updateBlocks and updateCursor. All of them share the per-cell byte records in
 * grid and the parallel blockSprites and effectSprites arrays, which must stay in step. Reaching
 * the target, clearing a bonus level or overflowing the last row calls requestEnd; after a delay
 * nextLevel switches to the result state, whose timer posts the follow-up command.
 */
package screens;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.AnimatedSprite;
import lib.Event;
import lib.Menu;
import lib.Painter;
import lib.ResourceUtils;
import lib.Screen;
import lib.SpriteSheet;
import lib.TextPanel;

import midlet.Azrael;

public class PlayScreen extends Screen {

    /**
     * Horizontal offset added to board coordinates. The shake and the bottom-row jiggle swing it
     * between small negative and positive values, and both put it back to 0 when they stop.
     */
    int scrollX = 0;
    int scrollY = 0;
    // Cell data: [0] state, [1] block type, [2] colour, [3] eaten count, [4]/[5] chain source cell,
    // [6] item, [7] animation sequence, [8] step counter
    byte[][][] grid;
    private Vector messages = new Vector();
    private int stateTimer;
    private Image backImage, fenceImage, lvImage;
    private SpriteSheet levelDigitSprite, scoreDigitSprite;
    private Image azrealImage;
    private Image[] ballImages, explosionImages, bonusImages;
    private Image itemImage;
    private SpriteSheet heartSprite, bladeSprite;
    private Image resultImage;
    /**
     * 0 is play, 1 the result screen with its timer, and 2 a state that only shows the default
     * result image; paint2 and tick switch on this value.
     */
    private int state;
    /**
     * Outcome recorded by requestEnd: 1 for a win and 2 for a loss, while updateGame forces 4 from
     * level 11 on. Modes 1, 3 and 4 share the result image, music and stage unlock; tick maps each
     * mode to the command it posts.
     */
    private int mode;
    private int pendingLevel;
    private boolean firstRun;
    /**
     * True when level % 4 == 3 (levels 3, 7 and 11). Those levels start from a fixed layout,
     * freeze the drop and item timers, and count down pushes instead of adding progress.
     */
    private boolean bonusLevel;
    private int idleCounter;
    /**
     * Indexed by level 0 to 11. On normal levels it holds the progress total that wins; at the
     * bonus indices 3, 7 and 11 it holds the number of pushes allowed, drawn as hearts.
     */
    private int[] levelTargets = {500, 1000, 1500, 3, 3000, 4000, 5000, 5, 8000, 9000, 10000, 4};
    /**
     * Left, top, right and bottom of the player's hit box relative to its position; only the first
     * four values are read. With the player at y 138 the box spans y 288 to 316, the floor line
     * where bonuses settle.
     */
    private int[] playerBoxOffsets = {-14, 150, 14, 178, -14, 150, 14, 178};
    /**
     * Hit box of a flying item, a 30-pixel square starting at its position.
     */
    private int[] itemBoxOffsets = {0, 0, 30, 30};
    /**
     * Bonus hit boxes indexed by the bonus sprite's layer, which equals its template index; each
     * box ends at the bonus's y, so it lies above that point.
     */
    private int[][] bonusBoxOffsets = {{-8, -16, 8, 0}, {-12, -23, 12, 0}, {-13, -32, 14, 0}};
    /**
     * Column the player stands under, 0 to cols - 1. It changes only when a walk of three 11-pixel
     * steps completes in updateCursor.
     */
    private int standCol;
    /**
     * Row picked by the last fire key for a pull, grab or push; -1 means none was found.
     */
    private int aimRow;
    /**
     * Walk progress: 0 at rest, -1 to -3 walking left, 1 to 3 walking right, moving one step per
     * tick.
     */
    private int moveDir;
    private int score;
    private boolean facingRight;
    /**
     * Set from the tick a block bursts until every bursting cell is gone and the gaps are closed;
     * fire is refused and the drop clock paused meanwhile.
     */
    private boolean blockDisappeared;
    /**
     * Set while a dropped row slides down; cleared by updateBlocks when the marked cells arrive.
     */
    private boolean fallingDown;
    /**
     * True while the player holds a pulled block, so the next fire pushes it back instead of
     * pulling another.
     */
    private boolean pulling;
    /**
     * Set during the five-tick push animation, whose progress is pushStep.
     */
    private boolean pushing;
    /**
     * Set during the seven-tick pull or bonus-grab animation, whose progress is pullStep.
     */
    private boolean collided;
    /**
     * Set when the pushed block will be fed to the block it is aimed at, rather than placed in a
     * cell.
     */
    private boolean ateGhost;
    /**
     * Set when the running push carries carriedBlock (a used item) instead of pulledBlock.
     */
    private boolean usingItem;
    private boolean itemGot;
    /**
     * Set when the running grab targets the falling bonus bonuses[itemIndex] instead of a board
     * block.
     */
    private boolean goldGot;
    /**
     * True when any block occupies the last row. The board then jiggles each tick, and the next
     * drop ends the game with mode 2 instead of adding a row.
     */
    private boolean bottomRowFull;
    /**
     * Bonus slot being grabbed, or -1 when there is none.
     */
    private int itemIndex;
    /**
     * On normal levels currentScore rises towards targetScore as blocks burst; on bonus levels it
     * starts at targetScore and loses one per push.
     */
    private int targetScore;
    private int currentScore;
    private byte pulledEater;
    /**
     * The nine cell bytes of the block taken by pullBlock, held until putBlock writes them back.
     */
    private byte[] savedCell;
    private String levelText;
    private String scoreText;
    private AnimatedSprite player;
    private AnimatedSprite pulledBlock;
    /**
     * Loaded once. The index is block type - 1 and the layer is 2 * index; each new block is a
     * copy of one of these.
     */
    private AnimatedSprite[] blockTemplates;
    /**
     * One sprite per cell, parallel to grid; a null draws nothing for that cell.
     */
    private AnimatedSprite[][] blockSprites;
    /**
     * Index 0 and 1 are the burst effects for types 2 and 3, and index 2 is the marker drawn on a
     * cell that holds an item.
     */
    private AnimatedSprite[] effectTemplates;
    private AnimatedSprite[][] effectSprites;
    private AnimatedSprite[] bonusTemplates;
    /**
     * Two bonus slots. While a bonus falls, anchorY serves as its vertical speed; once it lies on
     * the floor, anchorX counts its ticks there.
     */
    private AnimatedSprite[] bonuses;
    private AnimatedSprite[] itemTemplates;
    /**
     * Item thrown out of a bursting cell. It rises, falls with gravity, and becomes pickedItem if
     * it touches the player.
     */
    private AnimatedSprite flyingItem;
    /**
     * Item held for use with keys 6 or 17, drawn at the bottom left of the screen.
     */
    private AnimatedSprite pickedItem;
    private AnimatedSprite carriedBlock;
    /**
     * New top row built at each drop, one entry per column, moved into row 0 when the fall
     * completes.
     */
    private Vector fallRowBytes;
    private Vector fallRowSprites;
    /**
     * Zero-based level index, used directly as the levelTargets index and shown as level + 1.
     */
    private int level = 0;
    private int startLives = 3;
    private boolean paused;
    private boolean finished;
    private byte[] cellTemp = new byte[2];
    private int[] pendingArgs = new int[2];
    private int[] pendingKeys = new int[2];
    private int frameSkip = 0;
    private String[] titles = new String[1];
    private boolean timerRunning;
    private int timerTicks;
    private int rows;
    private int cols;
    private int spawnCounter;
    private int loadIndex;
    private int animTick;
    /**
     * 0 or -1 means idle. Values 1 to 6 run a 1-pixel shake and 101 to 112 a stronger one; see
     * updateShake.
     */
    private int shakeTimer;
    private int pushStep;
    private int pullStep;
    /**
     * Counts unbusy play ticks until the next row drop, which happens at 300 - 10 * level.
     */
    private int dropTimer;
    /**
     * Counts play ticks until an item is tried in a random cell, at 1200 * (level + 1).
     */
    private int createTimer;
    /**
     * 0 while playing. From 1 it counts up after requestEnd, which blocks game keys and freezes
     * the drop and item timers; past 20 it leads to nextLevel.
     */
    private int endTimer;
    private Azrael midlet;
    /**
     * Menu or help panel drawn over the game. While it is set, it gets events first and tick is
     * not called.
     */
    private Screen popup;
    private Menu menu;
    /**
     * Starting boards for the three bonus levels, indexed by level / 4, with each inner array
     * listing block types of one row from the top. A row may be shorter than cols, leaving the
     * rest empty.
     */
    byte[][][] levelLayouts = {{{1, 0, 2, 2, 0, 1}, {0, 0, 3, 3, 0, 0}, {0, 0, 2, 1, 0, 0}}, {{1, 2, 2, 2, 0}, {0, 1, 0, 3, 0, 0}}, {{1, 0, 2, 2, 0, 1}, {0, 0, 3, 3, 0, 0}, {0, 0, 2, 1, 0, 0}}};

    /**
     * Enters the play state at once, which builds the board for level 0 and loads all images.
     */
    public PlayScreen(Azrael azrael, boolean restarted) {
        midlet = azrael;
        if (GameCanvas.checkpoint <= 0) {
            firstRun = true;
        }
        changeState(0);
    }

    /**
     * Clears per-level flags and timers. createTimer starts at 1000, so on level 0 the first item
     * is tried after 200 ticks rather than 1200; standCol 5 puts the player under the rightmost of
     * the six columns.
     */
    private void resetState() {
        shakeTimer = 0;
        scrollX = 0;
        scrollY = 0;
        dropTimer = 0;
        createTimer = 1000;
        standCol = 5;
        moveDir = 0;
        idleCounter = 0;
        paused = false;
        finished = false;
        facingRight = false;
        blockDisappeared = false;
        fallingDown = false;
        pulling = false;
        pushing = false;
        collided = false;
        ateGhost = false;
        itemGot = false;
        goldGot = false;
        bottomRowFull = false;
    }

    /**
     * Reloads the background on every call but loads the other board images only when fenceImage
     * is null. That holds on first entry and after releaseImages has run for a result screen.
     */
    private void loadImages() {
        clearResultImage();
        backImage = null;
        System.gc();
        // Even levels use bk0 and odd levels bk1.
        backImage = ResourceUtils.loadImage("bk" + (level % 2));
        if (fenceImage == null) {
            fenceImage = ResourceUtils.loadImage("fense");
            lvImage = ResourceUtils.loadImage("lv");
            System.gc();
            // Digit strips with ten fixed-width frames, frame i taken from x = width * i: 9 by 12
            // pixels for the level number and 14 by 20 for the score.
            levelDigitSprite = new SpriteSheet(ResourceUtils.loadImage("gn"), 10);
            int i = 0;
            while (i < levelDigitSprite.frameCount) {
                levelDigitSprite.addFrame(9 * i, 0, 9, 12);
                i++;
            }
            scoreDigitSprite = new SpriteSheet(ResourceUtils.loadImage("gf"), 10);
            i = 0;
            while (i < scoreDigitSprite.frameCount) {
                scoreDigitSprite.addFrame(14 * i, 0, 14, 20);
                i++;
            }
            System.gc();
            // File g<i><j> is stored at index 2 * i + j, so ballImages[layer] with the block
            // template layers 0, 2 and 4 picks g00, g10 and g20.
            ballImages = new Image[6];
            i = 0;
            while (i < 3) {
                int j = 0;
                while (j < 2) {
                    ballImages[2 * i + j] = ResourceUtils.loadImage("g" + i + j);
                    j++;
                }
                i++;
            }
            explosionImages = new Image[2];
            i = 0;
            while (i < explosionImages.length) {
                explosionImages[i] = ResourceUtils.loadImage("e" + i);
                i++;
            }
            bonusImages = new Image[3];
            i = 0;
            while (i < bonusImages.length) {
                bonusImages[i] = ResourceUtils.loadImage("b" + i);
                i++;
            }
            itemImage = ResourceUtils.loadImage("item");
            azrealImage = ResourceUtils.loadImage("azreal");
            System.gc();
            // Five 7-by-18 frames. drawStatus cycles frames 0 to 3 for filled hearts and uses
            // frame 4 for empty ones.
            heartSprite = new SpriteSheet(ResourceUtils.loadImage("ht"), 5);
            int k = 0;
            while (k < heartSprite.frameCount) {
                heartSprite.addFrame(7 * k, 0, 7, 18);
                k++;
            }
            // Frames 1 and 3 are drawn before the board cells and frames 0 and 2 after them, so
            // the grabbed block or bonus appears between the two blade parts.
            bladeSprite = new SpriteSheet(ResourceUtils.loadImage("blade"), 4);
            bladeSprite.addFrame(0, 0, 19, 25);
            bladeSprite.addFrame(19, 0, 25, 12);
            bladeSprite.addFrame(44, 0, 19, 25);
            bladeSprite.addFrame(19, 12, 25, 12);
        }
    }

    /**
     * Frees the board images and loads the result picture for the mode: gr1 for modes 1, 3 and 4,
     * gr2 for mode 2, and gr0 otherwise.
     */
    private void loadResultImage() {
        releaseImages();
        System.gc();
        int i = 0;
        if (mode == 1 || mode == 3 || mode == 4) {
            i = 1;
        } else if (mode == 2) {
            i = 2;
        }
        resultImage = ResourceUtils.loadImage("gr" + i);
    }

    /**
     * Used by state 2: frees the board images and loads gr0 whatever the mode.
     */
    private void loadDefaultResultImage() {
        releaseImages();
        resultImage = null;
        System.gc();
        resultImage = ResourceUtils.loadImage("gr0");
    }

    private void clearResultImage() {
        resultImage = null;
    }

    /**
     * Drops the large board images before a result picture is loaded. Nulling fenceImage makes the
     * next loadImages reload the whole set.
     */
    private void releaseImages() {
        backImage = null;
        fenceImage = null;
        lvImage = null;
        levelDigitSprite = null;
        scoreDigitSprite = null;
        if (ballImages != null) {
            int i = ballImages.length - 1;
            while (i >= 0) {
                ballImages[i] = null;
                i--;
            }
        }
        ballImages = null;
        azrealImage = null;
        heartSprite = null;
    }

    /**
     * Frees images and the result picture; it does nothing while GameCanvas.isHalted() reports
     * true.
     */
    private void unloadAll() {
        Object guard = null;
        if (GameCanvas.isHalted()) {
            return;
        }
        releaseImages();
        clearResultImage();
        System.gc();
    }

    /**
     * Maps a result type to a music track: 0 to track 2, 1 to track 3, 2 to track 4. Any other
     * value only resumes whatever track is selected.
     */
    private void startMusicType(int type) {
        Object guard = null;
        if (GameCanvas.isHalted()) {
            return;
        }
        switch (type) {
            case 0:
                GameCanvas.selectMusic(2);
                break;
            case 1:
                GameCanvas.selectMusic(3);
                break;
            case 2:
                GameCanvas.selectMusic(4);
                break;
        }
        GameCanvas.resumeMusic();
    }

    /**
     * Gives an open popup first refusal, then handles game keys, soft keys and command codes. It
     * returns false only for type 5 codes it does not know and for unknown event types, leaving
     * those to the caller.
     */
    public boolean handleEvent(Event event) {
        if (popup != null && popup.handleEvent(event)) {
            return true;
        }
        // Game keys reach handleGameKey only in play, with no popup open and no end countdown
        // running; otherwise they are swallowed.
        if (event.type == 2) {
            if (popup == null) {
                switch (state) {
                    case 0:
                        if (endTimer <= 0) {
                            handleGameKey(event);
                            break;
                        }
                        break;
                    case 1:
                        handleOtherKey(event);
                        break;
                }
            }
            return true;
        } else if (event.type == 4) {
            if (popup == null) {
                if (event.code == 18) {
                    if (leftKeyCode != -1) {
                        postEvent(5, leftKeyCode);
                    }
                } else if (event.code == 19 && rightKeyCode != -1) {
                    postEvent(5, rightKeyCode);
                }
            }
            return true;
        } else if (event.type == 1) {
            return true;
        } else {
            if (event.type == 5) {
                switch (event.code) {
                    case 1025:
                        openMenu();
                        break;
                    case 1026:
                    // Music resumes only if openMenu recorded that the play track was selected;
                    // then the popup closes.
                    case 1030:
                        if (GameCanvas.wasPlayingMusic) {
                            GameCanvas.resumeMusic();
                        }
                        closePopup();
                        break;
                    case 1027:
                        GameCanvas.musicVolume = GameCanvas.musicVolume == 0 ? 1 : 0;
                        menu.setItemText(3, "Вибрация[" + (GameCanvas.musicVolume == 0 ? "Выкл" : "Вкл") + "]");
                        break;
                    case 1028:
                        // Sound toggles between 0 and 3. Turning it on also marks the music to
                        // resume when the menu closes.
                        GameCanvas.soundEnabled = GameCanvas.soundEnabled == 0 ? 3 : 0;
                        if (GameCanvas.soundEnabled != 0) {
                            GameCanvas.wasPlayingMusic = true;
                        }
                        menu.setItemText(2, "Звук[" + (GameCanvas.soundEnabled == 0 ? "Выкл" : "Вкл") + "]");
                        break;
                    // Restarts the board at pendingLevel with a transition.
                    case 1032:
                        level = pendingLevel;
                        changeState(0);
                        GameCanvas.startTransitionType(1);
                        break;
                    case 1033:
                        // Help text comes from the resource /s and is shown in a scrolling panel
                        // whose two soft keys both send 1030, which closes it.
                        TextPanel help = new TextPanel();
                        help.setSize(screenWidth, screenHeight);
                        help.setTitle("Помощь");
                        help.setScrollType(4);
                        help.setText(ResourceUtils.decodeUtf8(ResourceUtils.readResource("/s", 0)));
                        help.setRightSoftKey(1030, null);
                        help.setLeftSoftKey(1030, null);
                        setPopup(help);
                        break;
                    case 1034:
                        closePopup();
                        break;
                    case 1035:
                        // Moves on to the next level and rebuilds the board. levelTargets has 12
                        // entries, so level must stay within 0 to 11; after level 11, tick posts
                        // 132 instead of this code.
                        level++;
                        changeState(0);
                        GameCanvas.startTransitionType(1);
                        break;
                    case 1037:
                        level = pendingLevel;
                        changeState(0);
                        GameCanvas.startTransitionType(1);
                        break;
                    default:
                        return false;

                }
                return true;
            }
            return false;
        }
    }

    /**
     * Fire keys 3 and 13 push the held block, or grab a bonus, or pull a block, in that order of
     * priority. Left and right start a one-column walk, and 6 or 17 use the held item. Every key
     * reports as handled.
     */
    private boolean handleGameKey(Event event) {
        switch (event.code) {
            case 3:
            case 13:
                // Fire is refused unless the player stands in sequence 0 or 1 and no fall, push or
                // pull is running.
                if ((player.getSequence() != 0 && player.getSequence() != 1) || fallingDown || pushing || collided) {
                    break;
                }
                if (pulling) {
                    aimRow = -1;
                    // Finds the lowest idle block in the column, scanning from the last row up. A
                    // bursting, moving or empty cell does not count, so the scan can pass over a
                    // busy block.
                    for (int row = rows - 1; row >= 0; row--) {
                        if (grid[row][standCol][1] != 0 && grid[row][standCol][0] == 0) {
                            aimRow = row;
                            break;
                        }
                    }
                    boolean push = false;
                    if (aimRow >= 0) {
                        if (aimRow < rows - 1) {
                            pushing = true;
                            // Template layers 0, 2 and 4 give kinds 1, 2 and 3. A kind 1 block
                            // aimed at a type 2 block, or a kind 2 at a type 3, stays aimed at
                            // that row and is fed to it. Anything else goes one row lower, and
                            // kind 3 always does. Example: a kind 1 aimed at a type 1 in row 2 is
                            // placed in row 3.
                            int kind = 1 + (pulledBlock.layer >> 1);
                            if (kind == 3) {
                                aimRow++;
                            } else if (kind == 2) {
                                if (grid[aimRow][standCol][1] == 3) {
                                    push = true;
                                } else {
                                    aimRow++;
                                }
                            } else if (kind == 1) {
                                if (grid[aimRow][standCol][1] == 2) {
                                    push = true;
                                } else {
                                    aimRow++;
                                }
                            }
                        } else if (aimRow == rows - 1) {
                            aimRow = -1;
                            break;
                        }
                    } else {
                        aimRow = 0;
                        pushing = true;
                    }
                    // Either way the hold ends and a push starts. ateGhost then decides whether
                    // pushStep 2 feeds the target or pushStep 4 places the block in aimRow.
                    if (push) {
                        pulling = false;
                        ateGhost = true;
                        pushStep = 1;
                    } else {
                        pulling = false;
                        ateGhost = false;
                        pushStep = 1;
                    }
                    // On bonus levels each push spends a heart; spending the last one ends the
                    // level as a loss.
                    if (bonusLevel) {
                        currentScore--;
                        if (currentScore <= 0) {
                            endTimer = 1;
                            requestEnd(2);
                        }
                    }
                    break;
                }
                // With nothing held, a bonus falling in this column is grabbed before any block is
                // pulled.
                boolean found = false;
                for (int idx = 0; idx < bonuses.length; idx++) {
                    // 20 is the board's left edge and 16 the bonus's centre offset that was added
                    // when it spawned; dividing by the 33-pixel column width gives the column.
                    if (bonuses[idx] != null && (bonuses[idx].posX - (scrollX + 20 + 16)) / 33 == standCol) {
                        int top = bonuses[idx].posY;
                        int speed = bonuses[idx].anchorY;
                        // Projects the bonus four ticks ahead with the same gravity used in
                        // updateCursor (velocity + 2 per tick), so the grab aims where the bonus
                        // will be.
                        for (int k = 0; k < 4; k++) {
                            top += speed;
                            speed += 2;
                        }
                        // 32 is the board's top edge, 15 the bonus offset, and 31 the row height;
                        // for example top = 47 + 62 gives slot 2.
                        int slot = (top - (scrollY + 32 + 15)) / 31;
                        // Only a bonus that will be within the board's rows is grabbed; its row
                        // becomes aimRow, which chooses the player's reach animation.
                        if (slot >= 0 && slot < rows) {
                            itemIndex = idx;
                            aimRow = slot;
                            found = true;
                            goldGot = true;
                            break;
                        }
                    }
                }
                if (found) {
                    collided = true;
                    pullStep = 1;
                    System.out.println("collision : aim_row=" + aimRow + "; stand_col=" + standCol);
                    // Sequences 4 to 9 face left and 10 to 15 face right, offset by 5 - aimRow:
                    // row 5 uses 4 or 10, and row 0 uses 9 or 15.
                    player.setSequence((facingRight ? 10 : 4) + (5 - aimRow), true);
                    break;
                }
                // No pull while a burst is still being resolved.
                if (blockDisappeared) {
                    break;
                }
                // Picks the lowest occupied cell of the column, but pulls it only when it is idle;
                // a bursting or moving lowest block makes the key do nothing.
                aimRow = -1;
                int row = rows - 1;
                while (row >= 0) {
                    if (grid[row][standCol][1] != 0) {
                        aimRow = row;
                        break;
                    }
                    row--;
                }
                System.out.println("pull : aim_row=" + aimRow + ", stand_col=" + standCol);
                if (aimRow >= 0 && grid[aimRow][standCol][0] == 0) {
                    pulling = true;
                    collided = true;
                    pullStep = 1;
                    player.setSequence((facingRight ? 10 : 4) + (5 - aimRow), true);
                    pullBlock(aimRow, standCol);
                }
                break;
            case 5:
            case 15:
                // A walk starts only from rest and only if a column exists on that side;
                // updateCursor moves the player and updates standCol when the walk ends.
                if (moveDir == 0 && standCol > 0) {
                    facingRight = false;
                    moveDir = -1;
                    player.setSequence(2, true);
                }
                break;
            case 6:
            case 17:
                // Only items of layer 1 or 2 can be used. The held item is consumed, and a fresh
                // template copy becomes carriedBlock for the push animation.
                if (pickedItem != null && (pickedItem.layer == 1 || pickedItem.layer == 2)) {
                    pushing = true;
                    pushStep = 1;
                    usingItem = true;
                    // Layer 1 carries template 3 and layer 2 template 0.
                    carriedBlock = itemTemplates[pickedItem.layer == 1 ? 3 : 0].copy();
                    pickedItem = null;
                }
                break;
            case 7:
            case 16:
                if (moveDir == 0 && standCol < cols - 1) {
                    facingRight = true;
                    moveDir = 1;
                    player.setSequence(3, true);
                }
                break;
        }
        return true;
    }

    private boolean handleOtherKey(Event event) {
        return true;
    }

    /**
     * Runs from paint2 when no popup is open. In play it runs updateGame. On the result screen it
     * waits more than 30 ticks and for the music to stop, then posts the follow-up command.
     */
    private void tick() {
        switch (state) {
            case 0:
                updateGame();
                break;
            case 1:
                if (timerRunning) {
                    timerTicks++;
                    if (!GameCanvas.isMusicPlaying() && timerTicks > 30) {
                        // A win posts 1035 (next level). A loss posts 1041 when
                        // GameCanvas.addScore accepts the score, after saving the records, and
                        // otherwise 132, the code of the pause menu's last item. Mode 4 always
                        // posts 132.
                        switch (mode) {
                            case 1:
                            case 3:
                                postEvent(5, 1035);
                                break;
                            case 2:
                                if (GameCanvas.addScore(score)) {
                                    GameCanvas.saveRecords();
                                    postEvent(5, 1041);
                                } else {
                                    postEvent(5, 132);
                                }
                                break;
                            case 4:
                                postEvent(5, 132);
                                break;
                        }
                    }
                }
                break;
        }
        // animTick drives the heart animation and the bonus-level banner; changeState resets it.
        animTick++;
    }

    /**
     * Draws the state's picture, then either the popup or one tick. The tick follows the draw, so
     * each frame shows the board as it was before that frame's update.
     */
    public void paint2(Graphics graphics) {
        switch (state) {
            case 0:
                drawBackground(graphics);
                drawBoard(graphics);
                break;
            case 1:
                drawResultImage(graphics);
                break;
            case 2:
                drawPlaceholder(graphics);
                break;
        }
        if (popup != null) {
            // The clip is reset before the popup draws over the finished frame.
            Painter.resetClip(graphics);
            popup.paint2(graphics);
        } else {
            tick();
        }
    }

    private void drawBackground(Graphics graphics) {
        graphics.drawImage(backImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(fenceImage, 0, 20, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * The status bar is drawn last, over the board sprites.
     */
    private void drawBoard(Graphics graphics) {
        drawOverlay(graphics);
        drawSprites(graphics);
        drawStatus(graphics);
    }

    private void drawOverlay(Graphics graphics) {
    }

    /**
     * Values above 100 give the strong shake: 4-pixel swings for 101 to 106, 2-pixel swings to
     * 110, no change at 111 and 112, then -1 with scrollX 0. Values 1 to 100 give 1-pixel swings
     * for six ticks before stopping. At 0 or -1 nothing happens.
     */
    private void updateShake() {
        if (shakeTimer > 100) {
            if (shakeTimer <= 106) {
                scrollX = scrollX == -4 ? 4 : -4;
            } else if (shakeTimer <= 110) {
                scrollX = scrollX == -2 ? 2 : -2;
            }
            shakeTimer++;
            if (shakeTimer > 112) {
                shakeTimer = -1;
                scrollX = 0;
            }
        } else if (shakeTimer > 0) {
            scrollX = scrollX == -1 ? 1 : -1;
            shakeTimer++;
            if (shakeTimer > 6) {
                shakeTimer = -1;
                scrollX = 0;
            }
        }
    }

    /**
     * One play tick in fixed order: item timer, drop timer, push step, pull step, then shake,
     * cells and player, and last the end countdown. Nothing runs while paused.
     */
    private void updateGame() {
        if (paused) {
            return;
        }
        if (endTimer <= 0 && !bonusLevel) {
            createTimer++;
        }
        // The timer starts at 1000, so on level 0 the first try comes 200 ticks in and later ones
        // every 1200; on level 1 the first comes after 1400 and then every 2400. Only an idle,
        // item-free block that is neither empty nor type 1 can receive an item, and a miss still
        // restarts the count.
        if (createTimer == 1200 * (level + 1)) {
            int randRow = ResourceUtils.randomBelow(rows);
            int randCol = ResourceUtils.randomBelow(cols);
            System.out.println("create_time=" + createTimer + "; row=" + randRow + ", col=" + randCol);
            if (grid[randRow][randCol][1] != 0 && grid[randRow][randCol][1] != 1 && grid[randRow][randCol][0] == 0 && grid[randRow][randCol][6] == 0) {
                grid[randRow][randCol][6] = (byte) ResourceUtils.randomBelow(2);
                if (grid[randRow][randCol][6] != 0) {
                    effectSprites[randRow][randCol] = effectTemplates[2].copy();
                }
            }
            createTimer = 0;
        }
        // The drop clock pauses during any push, pull, fall or burst, and after an end has been
        // requested.
        if (endTimer <= 0 && !bonusLevel && !pushing && !collided && !fallingDown && !blockDisappeared) {
            dropTimer++;
        }
        // On level 0 a row drops every 300 counted ticks, and on level 10 every 200. If the last
        // row is already occupied, this drop ends the game with mode 2 instead.
        if (dropTimer == 300 - level * 10) {
            dropTimer = 0;
            if (bottomRowFull) {
                endTimer = 1;
                requestEnd(2);
                return;
            }
            fallingDown = true;
            fallRowBytes.removeAllElements();
            fallRowSprites.removeAllElements();
            int col = 0;
            while (col < cols) {
                // Each new cell gets type 1 + ResourceUtils.randomBelow(3) with every other byte
                // zero, and a sprite copied from that type's template.
                byte[] fallRow = new byte[9];
                fallRow[1] = (byte) (1 + ResourceUtils.randomBelow(3));
                fallRowBytes.addElement(fallRow);
                fallRowSprites.addElement(blockTemplates[fallRow[1] - 1].copy());
                col++;
            }
            col = 0;
            // Marks every idle block in each column as falling (state 4, counter 1). A column with
            // no idle block marks its top row instead, so row 0 still receives the new block.
            while (col < cols) {
                int found = -1;
                int k = 0;
                while (k < rows) {
                    if (grid[k][col][1] != 0 && grid[k][col][0] == 0) {
                        grid[k][col][0] = 4;
                        grid[k][col][8] = 1;
                        found = k;
                    }
                    k++;
                }
                if (found == -1) {
                    grid[0][col][0] = 4;
                    grid[0][col][8] = 1;
                }
                col++;
            }
        }
        if (bottomRowFull) {
            scrollX = scrollX == -1 ? 1 : -1;
        }
        // Five-tick push. Step 1 shows the block at the floor under the player (y 210), steps 2
        // and 3 raise it to 20 and then 10 pixels below its target row, step 4 lands it, and step
        // 5 only waits.
        if (pushing && pushStep > 0) {
            System.out.println("stand_col=" + standCol + ";push_time=" + pushStep + "; " + (pulledBlock == null) + "; " + (aimRow < 0 || blockSprites[aimRow][standCol] == null) + "; eat=" + ateGhost);
            if (pushStep == 1) {
                if (usingItem) {
                    if (carriedBlock.layer == 1) {
                        carriedBlock.setPosition(scrollX + 20 + 33 * standCol, scrollY + 32 + 186 - 8);
                    } else if (carriedBlock.layer == 2) {
                        carriedBlock.setPosition(scrollX + 20 + 33 * standCol, scrollY + 32 + 186 - 8);
                    }
                } else {
                    pulledBlock.visible = true;
                    pulledBlock.setSequence(0, true);
                    pulledBlock.setPosition(scrollX + 20 + 33 * standCol, scrollY + 32 + 186 - 8);
                }
            } else if (pushStep == 2) {
                if (usingItem) {
                    if (carriedBlock.layer == 1) {
                        carriedBlock.setPosition(scrollX + 20 + 33 * standCol, scrollY + 32 + 31 * aimRow + 20);
                    } else if (carriedBlock.layer == 2) {
                        carriedBlock.advance();
                    }
                } else {
                    if (ateGhost) {
                        // Feeding adds 1 for a type 1 and 2 for a type 2, plus whatever the fed
                        // block had already eaten. Example: a type 2 that had eaten one type 1,
                        // fed to a type 3 at count 0, leaves it at 3. Sequence 2 then plays, and
                        // updateBlocks decides at its end whether the block bursts.
                        grid[aimRow][standCol][3] += (savedCell[1] == 1 ? 1 : savedCell[1] == 2 ? 2 : 0) + savedCell[3];
                        grid[aimRow][standCol][7] = 2;
                        blockSprites[aimRow][standCol].setSequence(grid[aimRow][standCol][7], true);
                    }
                    System.out.println("eat_ghost" + grid[aimRow][standCol][3]);
                    pulledBlock.setPosition(scrollX + 20 + 33 * standCol, scrollY + 32 + 31 * aimRow + 20);
                }
            } else if (pushStep == 3) {
                if (usingItem) {
                    if (carriedBlock.layer == 1) {
                        carriedBlock.setPosition(scrollX + 20 + 33 * standCol, scrollY + 32 + 31 * aimRow + 10);
                    } else if (carriedBlock.layer == 2) {
                        carriedBlock.advance();
                    }
                } else {
                    pulledBlock.setPosition(scrollX + 20 + 33 * standCol, scrollY + 32 + 31 * aimRow + 10);
                }
            } else if (pushStep == 4) {
                if (usingItem) {
                    if (carriedBlock.layer == 1) {
                        // A layer 1 item removes the lowest block of the player's column outright,
                        // with no burst, progress or bonus.
                        int target = -1;
                        for (int row = rows - 1; row >= 0; row--) {
                            if (grid[row][standCol][1] != 0) {
                                target = row;
                                break;
                            }
                        }
                        if (target >= 0) {
                            clearCell(target, standCol);
                            blockSprites[target][standCol] = null;
                            effectSprites[target][standCol] = null;
                        }
                    } else if (carriedBlock.layer == 2) {
                        // A layer 2 item keeps only the lowest row that holds any block, moving it
                        // to row 0 and discarding every row above it. Example: with rows 0 to 2
                        // occupied, row 2 becomes row 0 and rows 1 to 5 end up empty.
                        int target = -1;
                        search:
                        for (int row = rows - 1; row >= 0; row--) {
                            for (int col = 0; col < cols; col++) {
                                if (grid[row][col][1] != 0) {
                                    target = row;
                                    break search;
                                }
                            }
                        }
                        if (target >= 0) {
                            byte[][] saved = grid[target];
                            grid[0] = saved;
                            blockSprites[0] = blockSprites[target];
                            effectSprites[0] = effectSprites[target];
                            // The other rows get new arrays, as the grid does, since the moved
                            // row's arrays now stand at row 0.
                            for (int row = 1; row < rows; row++) {
                                grid[row] = new byte[cols][9];
                                blockSprites[row] = new AnimatedSprite[cols];
                                effectSprites[row] = new AnimatedSprite[cols];
                            }
                        }
                    }
                    carriedBlock = null;
                } else {
                    // A fed block is simply let go here; otherwise putBlock writes it into aimRow.
                    if (!ateGhost) {
                        putBlock(aimRow, standCol);
                    }
                    pulledBlock = null;
                    pulledEater = 0;
                }
            }
            pushStep++;
            // After step 5 the flags reset and bottomRowFull is recomputed from the last row,
            // which the placed block may now occupy.
            if (pushStep > 5) {
                pushStep = 0;
                pushing = false;
                ateGhost = false;
                usingItem = false;
                boolean anyBlock = false;
                int col = 0;
                while (col < cols) {
                    if (grid[rows - 1][col][1] != 0) {
                        anyBlock = true;
                    }
                    col++;
                }
                if (anyBlock) {
                    bottomRowFull = true;
                } else {
                    bottomRowFull = false;
                    scrollX = 0;
                }
            }
        }
        // Seven-tick pull or grab. Steps 1 to 3 only let the reach animation play. Step 4 stops
        // the bonus, or switches the block to sequence 1 and lowers it 10 pixels. Step 5 lowers it
        // further, and step 6 brings it to the floor under the player.
        if (collided && pullStep > 0) {
            System.out.println("stand_col=" + standCol + "; pull_time=" + pullStep + ";item_get=" + itemGot + ";gold_get=" + goldGot + "; item_index=" + itemIndex);
            if (pullStep == 4) {
                if (!itemGot) {
                    if (goldGot) {
                        bonuses[itemIndex].setAnchor(0, 0);
                    } else {
                        pulledBlock.setSequence(1, true);
                        pulledBlock.setPosition(pulledBlock.posX, pulledBlock.posY + 10);
                    }
                }
            } else if (pullStep == 5) {
                if (!itemGot) {
                    if (goldGot) {
                        bonuses[itemIndex].setPosition(bonuses[itemIndex].posX, bonuses[itemIndex].posY + 10);
                    } else {
                        pulledBlock.setPosition(pulledBlock.posX, pulledBlock.posY + 2);
                    }
                }
            } else if (pullStep == 6) {
                if (!itemGot) {
                    if (goldGot) {
                        bonuses[itemIndex].setPosition(bonuses[itemIndex].posX, scrollY + 32 + 186);
                    } else {
                        pulledBlock.setPosition(scrollX + 20 + 33 * standCol, scrollY + 32 + 186 + 10);
                    }
                }
            }
            pullStep++;
            // A grab takes seven ticks; at the end a bonus is scored and removed, or the pulled
            // block is hidden and held until the next push.
            if (pullStep > 7) {
                pullStep = 0;
                collided = false;
                if (itemGot) {
                    itemGot = false;
                    itemIndex = -1;
                } else if (goldGot) {
                    // Bonus layer 2 scores 50, layer 1 scores 30, and layer 0 scores 10; the same
                    // values apply when a bonus touches the player.
                    score += bonuses[itemIndex].layer == 2 ? 50 : bonuses[itemIndex].layer == 1 ? 30 : 10;
                    updateScoreText();
                    bonuses[itemIndex] = null;
                    goldGot = false;
                    itemIndex = -1;
                } else {
                    // The pulled block stays in pulledBlock, hidden, and pulling stays true until
                    // the next fire pushes it back.
                    pulledBlock.visible = false;
                    pulledBlock.setSequence(0, true);
                    boolean anyBlock = false;
                    int col = 0;
                    while (col < cols) {
                        if (grid[rows - 1][col][1] != 0) {
                            anyBlock = true;
                        }
                        col++;
                    }
                    if (anyBlock) {
                        bottomRowFull = true;
                    } else {
                        bottomRowFull = false;
                        scrollX = 0;
                    }
                }
            }
        }
        updateShake();
        // Cells update before the player, so a bonus spawned by a burst this tick already falls in
        // this tick's updateCursor.
        updateBlocks();
        updateCursor();
        if (endTimer > 0) {
            endTimer++;
            // The level ends 20 ticks after requestEnd, and only once every explosion effect (the
            // effect of a bursting cell) has finished; until then this check is repeated each tick.
            if (endTimer > 20) {
                boolean allFinished = true;
                int row = 0;
                while (row < rows) {
                    for (int col = 0; col < cols; col++) {
                        if (effectSprites[row][col] != null && grid[row][col][0] == 1) {
                            allFinished = false;
                        }
                    }
                    row++;
                }
                System.out.println("finish=" + allFinished);
                if (!allFinished) {
                    return;
                }
                row = 0;
                while (row < bonuses.length) {
                    bonuses[row] = null;
                    row++;
                }
                // From level 11 on, mode becomes 4 whatever the outcome, so tick posts 132 after
                // the result screen.
                if (level >= 11) {
                    mode = 4;
                }
                nextLevel();
            }
        }
    }

    /**
     * Advances each cell's state in byte 0 (0 idle, 1 bursting, 2 burst and empty, 3 moving up a
     * row, 4 moving down a row), with byte 8 counting ticks within the state. It then finishes any
     * row drop and, once a burst is over, closes the gaps it left.
     */
    private void updateBlocks() {
        Object guard = null;
        if (GameCanvas.isHalted()) {
            return;
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (grid[row][col][1] != 0) {
                    if (grid[row][col][0] == 0) {
                        if (blockSprites[row][col] != null) {
                            // Sequence 0 loops the idle animation and 3 loops after feeding.
                            // Sequences 1 and 2 play once, then decide whether the block bursts,
                            // merges or settles.
                            switch (blockSprites[row][col].getSequence()) {
                                case 0:
                                    // The idle animation pauses while byte 8 is at most the column
                                    // index. The counter wraps from 99 to 0, so column col pauses
                                    // for col + 1 ticks in every 100.
                                    if (grid[row][col][8] > col) {
                                        blockSprites[row][col].advance();
                                    }
                                    break;
                                case 1:
                                case 2:
                                    if (!blockSprites[row][col].advanceNoLoop()) {
                                        // A type 2 bursts after eating 2 and a type 3 after eating
                                        // 4. Example: a type 2 fed two type 1 blocks reaches 1 + 1
                                        // = 2 and bursts.
                                        if (grid[row][col][1] == 2 && grid[row][col][3] >= 2 || grid[row][col][1] == 3 && grid[row][col][3] >= 4) {
                                            grid[row][col][0] = 1;
                                            grid[row][col][8] = 1;
                                            grid[row][col][7] = 3;
                                            blockSprites[row][col].setSequence(grid[row][col][7], true);
                                            // The bursting block starts its counter at 1, and the
                                            // cells it spreads to start at 0 until their source is
                                            // far enough along.
                                            effectSprites[row][col] = effectTemplates[grid[row][col][1] == 2 ? 0 : 1].copy();
                                            blockDisappeared = true;
                                            byte blockType = grid[row][col][1];
                                            byte blockColor = grid[row][col][2];
                                            byte[][] dirs = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
                                            // Flood-fill the connected cells of the same type and colour
                                            Vector group = new Vector();
                                            group.addElement(new int[]{row, col});
                                            for (int k = 0; k < group.size(); k++) {
                                                int[] cell = (int[]) group.elementAt(k);
                                                // A cell holding an item throws it upward with speed
                                                // 2. There is one flyingItem, so a later item cell
                                                // in the same group replaces an earlier one.
                                                if (grid[cell[0]][cell[1]][6] != 0) {
                                                    flyingItem = itemTemplates[grid[cell[0]][cell[1]][6]].copy();
                                                    flyingItem.setPosition(scrollX + 20 + 33 * cell[1], scrollY + 32 + 31 * cell[0]);
                                                    flyingItem.setAnchor(0, -2);
                                                }
                                                for (int d = 0; d < dirs.length; d++) {
                                                    int nr = cell[0] + dirs[d][0];
                                                    int nc = cell[1] + dirs[d][1];
                                                    // Each reached neighbour records the cell it came
                                                    // from in bytes 4 and 5; the state 1 branch below
                                                    // uses those links to spread the burst outward step
                                                    // by step.
                                                    if (nr >= 0 && nr < rows && nc >= 0 && nc < cols && grid[nr][nc][1] == blockType && grid[nr][nc][2] == blockColor && grid[nr][nc][0] == 0) {
                                                        group.addElement(new int[]{nr, nc});
                                                        grid[nr][nc][0] = 1;
                                                        grid[nr][nc][8] = 0;
                                                        grid[nr][nc][4] = (byte) cell[0];
                                                        grid[nr][nc][5] = (byte) cell[1];
                                                        effectSprites[nr][nc] = effectTemplates[grid[row][col][1] == 2 ? 0 : 1].copy();
                                                        blockSprites[nr][nc].setSequence(blockSprites[nr][nc].getSequence(), true);
                                                    }
                                                }
                                            }
                                            // Progress: a type 2 burst adds 10. A type 3 adds 25
                                            // for an eaten count up to 3, 40 at 4, and 40 + 5 for
                                            // each count above 4. Each group cell then adds 20 for
                                            // type 2 or 50 for type 3. Example: a lone type 3 with
                                            // count 5 gives 45 + 50 = 95.
                                            if (!bonusLevel) {
                                                if (grid[row][col][1] == 2) {
                                                    currentScore += 10;
                                                } else if (grid[row][col][1] == 3) {
                                                    if (grid[row][col][3] <= 3) {
                                                        currentScore += 25;
                                                    } else if (grid[row][col][3] == 4) {
                                                        currentScore += 40;
                                                    } else if (grid[row][col][3] > 4) {
                                                        currentScore += 40;
                                                        currentScore += 5 * (grid[row][col][3] - 4);
                                                    }
                                                }
                                                currentScore += group.size() * (grid[row][col][1] == 2 ? 20 : grid[row][col][1] == 3 ? 50 : 0);
                                                if (currentScore >= targetScore) {
                                                    requestEnd(1);
                                                }
                                            }
                                            // A lone burst spawns one bonus at the cell with
                                            // upward speed 10: template 0 for a type 2, and for a
                                            // type 3 template 1 at count 10 or more, otherwise
                                            // template 0. A group of two or more spawns template
                                            // 2. With both slots taken, no bonus appears.
                                            if (group.size() == 1) {
                                                if (grid[row][col][1] == 2) {
                                                    for (int slot = 0; slot < bonuses.length; slot++) {
                                                        if (bonuses[slot] == null) {
                                                            bonuses[slot] = bonusTemplates[0].copy();
                                                            bonuses[slot].setPosition(scrollX + 20 + 16 + 33 * col, scrollY + 32 + 15 + 31 * row);
                                                            bonuses[slot].setAnchor(0, -10);
                                                            break;
                                                        }
                                                    }
                                                } else if (grid[row][col][1] == 3) {
                                                    int slot = -1;
                                                    // Unlike the other cases, this loop keeps scanning
                                                    // and ends on the last free bonus slot.
                                                    for (int k = 0; k < bonuses.length; k++) {
                                                        if (bonuses[k] == null) {
                                                            slot = k;
                                                        }
                                                    }
                                                    if (slot >= 0) {
                                                        if (grid[row][col][3] >= 10) {
                                                            bonuses[slot] = bonusTemplates[1].copy();
                                                        } else {
                                                            bonuses[slot] = bonusTemplates[0].copy();
                                                        }
                                                        bonuses[slot].setPosition(scrollX + 20 + 16 + 33 * col, scrollY + 32 + 15 + 31 * row);
                                                        bonuses[slot].setAnchor(0, -10);
                                                    }
                                                }
                                            } else if (group.size() > 1) {
                                                for (int slot = 0; slot < bonuses.length; slot++) {
                                                    if (bonuses[slot] == null) {
                                                        bonuses[slot] = bonusTemplates[2].copy();
                                                        bonuses[slot].setPosition(scrollX + 20 + 16 + 33 * col, scrollY + 32 + 15 + 31 * row);
                                                        bonuses[slot].setAnchor(0, -10);
                                                        break;
                                                    }
                                                }
                                            }
                                            // This break leaves the sequence switch only; the
                                            // loops go on with the remaining cells.
                                            break;
                                        }
                                        // A type 2 that finished feeding without bursting merges
                                        // into a type 3 directly above it (row - 1). That block
                                        // replays sequence 2 and is checked for a burst when its
                                        // animation ends on a later tick.
                                        if (grid[row][col][1] == 2 && row > 0 && grid[row - 1][col][1] == 3) {
                                            // Adding 10 to the large block's eaten count marks a
                                            // medium block merged into it; that count of 10 or
                                            // more later selects the larger bonus template.
                                            grid[row - 1][col][3] = (byte) (10 + grid[row][col][3]);
                                            grid[row - 1][col][7] = 2;
                                            blockSprites[row - 1][col].setSequence(grid[row - 1][col][7], true);
                                            clearCell(row, col);
                                            blockSprites[row][col] = null;
                                            System.out.println("Мал->Средн->Больш");
                                            pulledEater = 0;
                                            break;
                                        }
                                        // A fed block that neither bursts nor merges settles into
                                        // the looping sequence 3.
                                        grid[row][col][7] = 3;
                                        blockSprites[row][col].setSequence(grid[row][col][7], true);
                                    }
                                    break;
                                case 3:
                                    blockSprites[row][col].advance();
                                    break;
                            }
                        }
                        if (effectSprites[row][col] != null) {
                            effectSprites[row][col].advance();
                        }
                        // In the idle state the counter runs 0 to 99 and wraps; it is read only by
                        // the idle animation check above.
                        grid[row][col][8]++;
                        if (grid[row][col][8] >= 100) {
                            grid[row][col][8] = 0;
                        }
                    } else if (grid[row][col][0] == 1) {
                        if (grid[row][col][8] <= 5 && blockSprites[row][col] != null) {
                            blockSprites[row][col].advanceNoLoop();
                        }
                        if (grid[row][col][8] > 0) {
                            if (grid[row][col][8] > 5 && effectSprites[row][col] != null) {
                                effectSprites[row][col].advanceNoLoop();
                            }
                            grid[row][col][8]++;
                            if (grid[row][col][8] > 10) {
                                blockSprites[row][col] = null;
                                effectSprites[row][col] = null;
                                grid[row][col][0] = 2;
                            }
                        } else if (grid[row][col][8] == 0 && grid[grid[row][col][4]][grid[row][col][5]][8] == 2) {
                            grid[row][col][8] = 1;
                        }
                    } else if (grid[row][col][0] == 2) {
                        if (blockSprites[row][col] != null) {
                            blockSprites[row][col] = null;
                        }
                    } else if (grid[row][col][0] == 3) {
                        grid[row][col][8]++;
                        if (grid[row][col][8] > 3) {
                            int above = row - 1;
                            if (above >= 0 && grid[above][col][1] == 0) {
                                int above2 = above - 1;
                                if (above2 >= 0 && grid[above2][col][1] == 0) {
                                    grid[above][col][0] = grid[row][col][0];
                                } else {
                                    grid[above][col][0] = 0;
                                }
                                grid[above][col][1] = grid[row][col][1];
                                grid[above][col][2] = grid[row][col][2];
                                grid[above][col][3] = grid[row][col][3];
                                grid[above][col][4] = grid[row][col][4];
                                grid[above][col][5] = grid[row][col][5];
                                grid[above][col][6] = grid[row][col][6];
                                grid[above][col][8] = 1;
                                blockSprites[above][col] = blockSprites[row][col];
                            }
                            clearCell(row, col);
                            blockSprites[row][col] = null;
                            effectSprites[row][col] = null;
                        }
                    }
                }
            }
        }
        // Finishes a drop once the marked counters pass 3, three ticks after the drop starts. Rows
        // are scanned from the bottom up so each block moves into the row below before the block
        // above takes its old place; row 0 then takes the new row.
        if (fallingDown) {
            System.out.println("111111111falldown");
            for (int row = rows - 1; row >= 0; row--) {
                for (int col = 0; col < cols; col++) {
                    if (grid[row][col][0] == 4 && grid[row][col][8] >= 0) {
                        grid[row][col][8]++;
                        if (grid[row][col][8] > 3) {
                            fallingDown = false;
                            grid[row][col][0] = 0;
                            // A block arriving in the last row sets bottomRowFull.
                            if (row == rows - 2) {
                                bottomRowFull = true;
                            }
                            int below = row + 1;
                            if (below < rows) {
                                // The row below receives this cell's byte array itself; row 0
                                // later gets a fresh array from fallRowBytes.
                                grid[below][col] = grid[row][col];
                                blockSprites[below][col] = blockSprites[row][col];
                                blockSprites[row][col] = null;
                            }
                            if (row == 0) {
                                grid[row][col] = (byte[]) fallRowBytes.elementAt(col);
                                blockSprites[row][col] = (AnimatedSprite) fallRowSprites.elementAt(col);
                            }
                        }
                    }
                }
            }
        }
        // Once no block is left in state 1, each burst cell is cleared, and the unbroken run of
        // blocks below it is set moving up, closing the gap.
        if (blockDisappeared) {
            boolean allGone = true;
            int row = 0;
            while (row < rows) {
                for (int col = 0; col < cols; col++) {
                    if (grid[row][col][1] != 0 && grid[row][col][0] == 1) {
                        allGone = false;
                    }
                }
                row++;
            }
            System.out.println("111111111disappeared" + allGone);
            if (allGone) {
                int col = 0;
                while (col < cols) {
                    for (row = 0; row < rows; row++) {
                        if (grid[row][col][1] != 0 && grid[row][col][0] == 2) {
                            clearCell(row, col);
                            for (int k = row + 1; k < rows && grid[k][col][1] != 0 && grid[k][col][0] != 2; k++) {
                                grid[k][col][0] = 3;
                                grid[k][col][8] = 1;
                            }
                        }
                    }
                    col++;
                }
                System.out.println("222222222" + allGone);
                row = 0;
                while (row < rows) {
                    System.out.print("{");
                    for (col = 0; col < cols; col++) {
                        System.out.print("{" + grid[row][col][1] + "," + grid[row][col][0] + "},");
                    }
                    System.out.println("},");
                    row++;
                }
                blockDisappeared = false;
                // A bonus level is won when no block remains other than burst cells.
                if (bonusLevel) {
                    boolean allClear = true;
                    col = 0;
                    while (col < cols) {
                        for (row = 0; row < rows; row++) {
                            if (grid[row][col][1] != 0 && grid[row][col][0] != 2) {
                                allClear = false;
                            }
                        }
                        col++;
                    }
                    if (allClear) {
                        requestEnd(1);
                    }
                }
            }
        }
    }

    /**
     * Animates the player and finishes walks. It also moves the flying item and the bonuses under
     * a gravity that adds 2 to their speed each tick, and collects any that touch the player.
     */
    private void updateCursor() {
        switch (player.getSequence()) {
            case 0:
            case 1:
            case 2:
            case 3:
                player.advance();
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // Reach animations play once and return to the standing sequence for the same
                // facing: 0 after 4 to 9, and 1 after 10 to 15.
                if (!player.advanceNoLoop()) {
                    player.setSequence(0, true);
                }
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                if (!player.advanceNoLoop()) {
                    player.setSequence(1, true);
                }
                break;
        }
        // A walk moves 11 pixels on each of three ticks, 33 in all, one column width. moveDir goes
        // -1, -2, -3 and stops at -4, and only then does standCol change.
        if (moveDir != 0) {
            if (moveDir <= -1) {
                player.translate(-11, 0);
                moveDir--;
                if (moveDir <= -4) {
                    moveDir = 0;
                    player.setSequence(0, true);
                    standCol--;
                }
            } else if (moveDir >= 1) {
                player.translate(11, 0);
                moveDir++;
                if (moveDir >= 4) {
                    moveDir = 0;
                    player.setSequence(1, true);
                    standCol++;
                }
            }
        }
        if (flyingItem != null) {
            System.out.println("cur_item");
            // anchorY is the item's vertical speed. Starting at -2 it rises 2 pixels, stops for a
            // tick, then falls faster each tick; it is dropped once it passes the bottom of the
            // screen.
            flyingItem.translate(0, flyingItem.anchorY);
            flyingItem.anchorY += 2;
            if (flyingItem.posY >= screenHeight) {
                flyingItem = null;
            } else if (ResourceUtils.rectsOverlap(flyingItem.posX + itemBoxOffsets[0], flyingItem.posY + itemBoxOffsets[1], flyingItem.posX + itemBoxOffsets[2], flyingItem.posY + itemBoxOffsets[3], player.posX + playerBoxOffsets[0], player.posY + playerBoxOffsets[1], player.posX + playerBoxOffsets[2], player.posY + playerBoxOffsets[3])) {
                pickedItem = flyingItem;
                flyingItem = null;
            }
        }
        for (int idx = 0; idx < bonuses.length; idx++) {
            if (bonuses[idx] != null) {
                bonuses[idx].advance();
                // 316 is the floor line: a bonus falls with gravity until it reaches that point,
                // then stays for 24 ticks to be collected.
                if (bonuses[idx].posY < 316) {
                    // The bonus being grabbed is frozen while the blade animation holds it.
                    if (goldGot && pullStep >= 4 && itemIndex == idx) {
                    } else {
                        bonuses[idx].translate(0, bonuses[idx].anchorY);
                        bonuses[idx].anchorY += 2;
                        if (bonuses[idx].posY >= 316) {
                            bonuses[idx].posY = 316;
                            bonuses[idx].anchorY = 0;
                        }
                    }
                } else if (ResourceUtils.rectsOverlap(bonuses[idx].posX + bonusBoxOffsets[bonuses[idx].layer][0],
                        bonuses[idx].posY + bonusBoxOffsets[bonuses[idx].layer][1],
                        bonuses[idx].posX + bonusBoxOffsets[bonuses[idx].layer][2],
                        bonuses[idx].posY + bonusBoxOffsets[bonuses[idx].layer][3],
                        player.posX + playerBoxOffsets[0], player.posY + playerBoxOffsets[1],
                        player.posX + playerBoxOffsets[2], player.posY + playerBoxOffsets[3])) {
                    score += bonuses[idx].layer == 2 ? 50 : bonuses[idx].layer == 1 ? 30 : 10;
                    updateScoreText();
                    bonuses[idx] = null;
                } else {
                    // A bonus on the floor that the player has not touched counts its ticks in
                    // anchorX.
                    bonuses[idx].anchorX++;
                    if (bonuses[idx].anchorX > 24) {
                        bonuses[idx] = null;
                    }
                }
            }
        }
    }

    /**
     * Takes a block out of the board. Its sprite becomes pulledBlock, placed at the cell's
     * position, and its nine bytes move to savedCell while the cell is zeroed.
     */
    private void pullBlock(int row, int col) {
        Object guard = null;
        if (GameCanvas.isHalted()) {
            return;
        }
        pulledEater = grid[row][col][3];
        pulledBlock = blockSprites[row][col];
        pulledBlock.setPosition(scrollX + 20 + 33 * col, scrollY + 32 + 31 * aimRow);
        blockSprites[row][col] = null;
        for (int k = 0; k < 9; k++) {
            savedCell[k] = grid[row][col][k];
            grid[row][col][k] = 0;
        }
    }

    /**
     * Reverses pullBlock: the held sprite and the savedCell bytes go into the cell, savedCell is
     * zeroed, and the sprite restarts the sequence stored in byte 7.
     */
    private void putBlock(int row, int col) {
        blockSprites[row][col] = pulledBlock;
        for (int k = 0; k < 9; k++) {
            grid[row][col][k] = savedCell[k];
            savedCell[k] = 0;
        }
        blockSprites[row][col].setSequence(grid[row][col][7], true);
    }

    /**
     * Empties a cell. Type 0 means no block, so the cell joins no flood fill, and colour and chain
     * source are set to -1.
     */
    private void clearCell(int row, int col) {
        grid[row][col][0] = 0;
        grid[row][col][1] = 0;
        grid[row][col][2] = -1;
        grid[row][col][3] = 0;
        grid[row][col][4] = -1;
        grid[row][col][5] = -1;
        grid[row][col][6] = 0;
        grid[row][col][7] = 0;
        grid[row][col][8] = 0;
    }

    /**
     * Resets the per-state counters and sets up the new state. Entering state 0 rebuilds the board
     * for the current level and reloads images. State 1 starts the result timer that tick watches,
     * and state 2 shows the default result picture with the timer stopped. Nothing changes while
     * GameCanvas.isHalted() reports true.
     */
    private void changeState(int newState) {
        Object guard = null;
        if (!GameCanvas.isHalted()) {
            System.out.println("change state to " + newState);
            animTick = 0;
            endTimer = 0;
            state = newState;
            stateTimer = 0;
            messages.removeAllElements();
            switch (newState) {
                case 0:
                    paused = false;
                    resetState();
                    buildLevelText();
                    updateScoreText();
                    loadLevel();
                    loadImages();
                    // Both soft keys send 1025 during play, so either one opens the pause menu.
                    setLeftSoftKey(1025, null);
                    setRightSoftKey(1025, null);
                    GameCanvas.selectMusic(1);
                    GameCanvas.resumeMusic();
                    break;
                case 1:
                    timerRunning = true;
                    timerTicks = 0;
                    break;
                case 2:
                    loadDefaultResultImage();
                    timerRunning = false;
                    timerTicks = 0;
                    break;
            }
        }
    }

    /**
     * Records the outcome and starts the end countdown that updateGame advances; it is ignored
     * while GameCanvas.isLocked() reports true.
     */
    private void requestEnd(int endMode) {
        Object guard = null;
        if (GameCanvas.isLocked()) {
            return;
        }
        endTimer = 1;
        mode = endMode;
    }

    /**
     * Switches to the result state, starts the matching music and loads the result picture. A win
     * or final level also unlocks the next stage when this level is the furthest unlocked or
     * beyond and stage is below 12. Example: winning level 0 with stage 1 sets stage 2 and saves
     * it.
     */
    private void nextLevel() {
        animTick = 0;
        changeState(1);
        switch (mode) {
            case 1:
            case 3:
            case 4:
                if (level >= GameCanvas.stage - 1 && GameCanvas.stage < 12) {
                    GameCanvas.stage = level + 2;
                    GameCanvas.saveRecords();
                }
                startMusicType(1);
                break;
            case 2:
                startMusicType(2);
                break;
        }
        loadResultImage();
    }

    /**
     * The picture is centred and drawn only while the result timer runs.
     */
    private void drawResultImage(Graphics graphics) {
        if (timerRunning && resultImage != null) {
            graphics.drawImage(resultImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawPlaceholder(Graphics graphics) {
    }

    /**
     * Draws the level number, the right-aligned score and a row of hearts 8 pixels apart. On bonus
     * levels there is one heart per allowed push, filled for those left. Otherwise there are
     * seven, filled in proportion to progress: currentScore 250 of 500 fills 250 * 7 / 500 = 3.
     */
    private void drawStatus(Graphics graphics) {
        Painter.resetClip(graphics);
        graphics.drawImage(lvImage, 24, 4, Graphics.TOP | Graphics.LEFT);
        Painter.setFont(levelDigitSprite, 0, 0);
        Painter.drawNumber(graphics, levelText, 44, 4, Graphics.LEFT);
        Painter.setFont(scoreDigitSprite, 0, 0);
        Painter.drawNumber(graphics, scoreText, 216, 2, Graphics.RIGHT);
        if (bonusLevel) {
            for (int idx = targetScore - 1; idx >= 0; idx--) {
                if (idx < currentScore) {
                    // Filled hearts animate through frames 0 to 3, four ticks each; frame 4 is the
                    // empty heart.
                    heartSprite.drawFrame(graphics, animTick % 16 >> 2, 70 + 8 * idx, 1);
                } else {
                    heartSprite.drawFrame(graphics, 4, 70 + 8 * idx, 1);
                }
            }
        } else {
            int filled = currentScore * 7 / targetScore;
            int col = 0;
            while (col < 7) {
                if (col < filled) {
                    heartSprite.drawFrame(graphics, animTick % 16 >> 2, 70 + 8 * col, 1);
                } else {
                    heartSprite.drawFrame(graphics, 4, 70 + 8 * col, 1);
                }
                col++;
            }
        }
    }

    public void release() {
        unloadAll();
        popup = null;
        System.gc();
    }

    private void setPopup(Screen popup) {
        this.popup = popup;
    }

    private void closePopup() {
        popup = null;
        System.gc();
    }

    /**
     * Shows the pause menu, created once with four items. It pauses any playing music and sets
     * wasPlayingMusic only when track 1, the track play selects, is current, so closing the menu
     * resumes only that track.
     */
    public void openMenu() {
        if (popup == null) {
            if (menu == null) {
                menu = new Menu();
                menu.addItem(1026, "Продолжить");
                menu.addItem(1033, "Помощь");
                menu.addItem(1028, "Звук[" + (GameCanvas.soundEnabled == 0 ? "Выкл" : "Вкл") + "]");
                menu.addItem(132, "Главное меню");
                menu.setRightSoftKey(1026, null);
            }
            setPopup(menu);
        }
        if (GameCanvas.isMusicPlaying()) {
            GameCanvas.pauseMusic();
        }
        if (GameCanvas.musicTrack == 1) {
            GameCanvas.wasPlayingMusic = true;
        } else {
            GameCanvas.wasPlayingMusic = false;
        }
    }

    /**
     * Shown one-based: level 0 reads 1.
     */
    private void buildLevelText() {
        levelText = (level + 1) + "";
    }

    /**
     * Rebuilds the score string drawn by drawStatus; ignored while GameCanvas.isLocked() reports
     * true.
     */
    private void updateScoreText() {
        Object guard = null;
        if (GameCanvas.isLocked()) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(score);
        scoreText = buffer.toString();
    }

    /**
     * Builds the board for the current level on a 6 by 6 grid, reusing the arrays of earlier
     * levels after clearing them. It places the player at y 138 under standCol, at x 202 for
     * column 5.
     */
    private void loadLevel() {
        rows = 6;
        cols = 6;
        loadResources();
        player.setSequence(0, true);
        player.setPosition(scrollX + 37 + 33 * standCol, 138);
        if (effectSprites == null) {
            effectSprites = new AnimatedSprite[rows][cols];
        }
        if (blockSprites == null) {
            blockSprites = new AnimatedSprite[rows][cols];
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                effectSprites[row][col] = null;
                blockSprites[row][col] = null;
            }
        }
        // Only two bonus slots exist, so at most two bonuses are on screen at once.
        if (bonuses == null) {
            bonuses = new AnimatedSprite[2];
        }
        savedCell = new byte[9];
        if (grid == null) {
            grid = new byte[rows][cols][9];
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                clearCell(row, col);
            }
        }
        // Bonus levels start full of hearts and copy their fixed layout from the top row down.
        if (level % 4 == 3) {
            bonusLevel = true;
            targetScore = levelTargets[level];
            currentScore = targetScore;
            int layout = level / 4;
            for (int row = 0; row < levelLayouts[layout].length; row++) {
                for (int col = 0; col < levelLayouts[layout][row].length; col++) {
                    grid[row][col][1] = levelLayouts[layout][row][col];
                    if (levelLayouts[layout][row][col] > 0) {
                        blockSprites[row][col] = blockTemplates[levelLayouts[layout][row][col] - 1].copy();
                    }
                }
            }
        } else {
            bonusLevel = false;
            currentScore = 0;
            targetScore = levelTargets[level];
            // Only the top three rows are filled, each cell with ResourceUtils.randomBelow(4),
            // where 0 leaves the cell empty.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < cols; col++) {
                    grid[row][col][1] = (byte) ResourceUtils.randomBelow(4);
                }
            }
            // Let blocks settle upwards so there are no gaps in the starting rows
            for (int col = 0; col < cols; col++) {
                // Each empty cell takes the next block lower in the same column. Reading from the
                // top, a column 0, 2, 0 becomes 2, 0, 0, and 1, 0, 3 becomes 1, 3, 0.
                for (int row = 0; row < 3; row++) {
                    if (grid[row][col][1] == 0) {
                        for (int k = row + 1; k < 3; k++) {
                            if (grid[k][col][1] != 0) {
                                grid[row][col][1] = grid[k][col][1];
                                grid[k][col][1] = 0;
                                break;
                            }
                        }
                    }
                }
            }
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < cols; col++) {
                    if (grid[row][col][1] > 0) {
                        blockSprites[row][col] = blockTemplates[grid[row][col][1] - 1].copy();
                    }
                }
            }
        }
        // Only normal levels drop rows, so only they need the new-row buffers.
        if (!bonusLevel) {
            fallRowBytes = new Vector();
            fallRowSprites = new Vector();
        }
        spawnCounter = 0;
        loadIndex = 0;
    }

    /**
     * Loads every sprite template on the first level only; later levels reuse them.
     */
    private void loadResources() {
        if (player == null) {
            player = new AnimatedSprite();
            DataInputStream azData = ResourceUtils.openResource("/az");
            player.load(azData);
            ResourceUtils.closeQuietly(azData);
            blockTemplates = new AnimatedSprite[3];
            for (int idx = 0; idx < blockTemplates.length; idx++) {
                blockTemplates[idx] = new AnimatedSprite();
                // Layer 2 * index serves both as the ballImages index and, halved, as the kind in
                // the push rule.
                blockTemplates[idx].layer = idx * 2;
                DataInputStream gData = ResourceUtils.openResource("/g" + idx);
                blockTemplates[idx].load(gData);
                ResourceUtils.closeQuietly(gData);
            }
            effectTemplates = new AnimatedSprite[3];
            effectTemplates[0] = new AnimatedSprite();
            DataInputStream starData = ResourceUtils.openResource("/star");
            effectTemplates[0].load(starData);
            ResourceUtils.closeQuietly(starData);
            // The second burst effect is the star sprite set to sequence 1.
            effectTemplates[1] = effectTemplates[0].copy();
            effectTemplates[1].setSequence(1, true);
            effectTemplates[2] = new AnimatedSprite();
            DataInputStream lightData = ResourceUtils.openResource("/light");
            effectTemplates[2].load(lightData);
            ResourceUtils.closeQuietly(lightData);
            bonusTemplates = new AnimatedSprite[3];
            for (int idx = 0; idx < bonusTemplates.length; idx++) {
                bonusTemplates[idx] = new AnimatedSprite();
                bonusTemplates[idx].layer = idx;
                DataInputStream bonusData = ResourceUtils.openResource("/b" + idx);
                bonusTemplates[idx].load(bonusData);
                ResourceUtils.closeQuietly(bonusData);
            }
            itemTemplates = new AnimatedSprite[4];
            itemTemplates[0] = new AnimatedSprite();
            DataInputStream itemData = ResourceUtils.openResource("/item");
            itemTemplates[0].load(itemData);
            for (int idx = 1; idx < itemTemplates.length; idx++) {
                itemTemplates[idx] = itemTemplates[0].copy();
                itemTemplates[idx].setSequence(idx, true);
            }
            // Item layers alternate 2, 1, 2, 1. When used, layer 1 items remove a block and layer
            // 2 items cut the board down to one row.
            itemTemplates[0].layer = 2;
            itemTemplates[1].layer = 1;
            itemTemplates[2].layer = 2;
            itemTemplates[3].layer = 1;
            ResourceUtils.closeQuietly(itemData);
        }
    }

    /**
     * Draws a sprite at a cell's spot, x 20 + 33 * col and y 32 + 31 * row plus the scroll offset.
     * On bonus levels it also prints the yellow banner during the first 50 ticks after
     * changeState.
     */
    private void drawBlock(Graphics graphics, AnimatedSprite block, Image image, int row, int col) {
        Object guard = null;
        if (GameCanvas.isLocked()) {
            return;
        }
        block.paint(graphics, image, scrollX + 20 + 33 * col, scrollY + 32 + 31 * row);
        if (bonusLevel) {
            graphics.setColor(0xFFFF00);
            if (animTick < 50) {
                graphics.drawString("Завершающий круг.", screenWidth >> 3, screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the held item icon, the player, the blade's back frames, the pulled block, each cell
     * by state, the blade's front frames, the flying item and the bonuses, in that order, so later
     * ones cover earlier ones.
     */
    private void drawSprites(Graphics graphics) {
        if (pickedItem != null) {
            pickedItem.paint(graphics, itemImage, 2, screenHeight - 32);
        }
        player.paint(graphics, azrealImage, player.posX - scrollX, player.posY - scrollY);
        if (collided && pullStep >= 5 && !itemGot) {
            if (goldGot) {
                if (facingRight) {
                    bladeSprite.drawFrame(graphics, 3, bonuses[itemIndex].posX - 22, bonuses[itemIndex].posY - 27);
                } else {
                    bladeSprite.drawFrame(graphics, 1, bonuses[itemIndex].posX - 1, bonuses[itemIndex].posY - 27);
                }
            } else if (facingRight) {
                bladeSprite.drawFrame(graphics, 3, pulledBlock.posX - 7, pulledBlock.posY - 1);
            } else {
                bladeSprite.drawFrame(graphics, 1, pulledBlock.posX + 15, pulledBlock.posY - 1);
            }
        }
        if (pulledBlock != null && pulledBlock.visible) {
            pulledBlock.paint(graphics, ballImages[pulledBlock.layer], pulledBlock.posX - scrollX, pulledBlock.posY - scrollY);
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (grid[row][col][1] != 0) {
                    // Rising cells are drawn counter * 10 pixels above their row; at counter 3
                    // they sit 30 pixels up, one pixel short of the 31-pixel row above, just
                    // before they move into it.
                    if (grid[row][col][0] == 3) {
                        if (blockSprites[row][col] != null) {
                            System.out.println("time=" + grid[row][col][8]);
                            blockSprites[row][col].paint(graphics, ballImages[blockSprites[row][col].layer], scrollX + 20 + 33 * col, scrollY + 32 + 31 * row - grid[row][col][8] * 10);
                        }
                    } else if (grid[row][col][0] == 4) {
                        // Falling cells are drawn the same distance below their row.
                        if (blockSprites[row][col] != null) {
                            blockSprites[row][col].paint(graphics, ballImages[blockSprites[row][col].layer], scrollX + 20 + 33 * col, scrollY + 32 + 31 * row + grid[row][col][8] * 10);
                        }
                    } else if (grid[row][col][0] == 1) {
                        if (grid[row][col][8] <= 5 && blockSprites[row][col] != null) {
                            drawBlock(graphics, blockSprites[row][col], ballImages[blockSprites[row][col].layer], row, col);
                        }
                        if (grid[row][col][8] > 0 && grid[row][col][8] > 5 && effectSprites[row][col] != null) {
                            drawBlock(graphics, effectSprites[row][col], explosionImages[effectSprites[row][col].layer], row, col);
                        }
                    } else if (grid[row][col][0] != 2) {
                        if (blockSprites[row][col] != null) {
                            // Blocks in the player's column shift by pullStep / 3 - pushStep / 2
                            // pixels during an animation: pullStep 6 moves them down 2, and
                            // pushStep 4 moves them up 2.
                            if (standCol == col && (pushStep > 0 || pullStep > 0)) {
                                blockSprites[row][col].paint(graphics, ballImages[blockSprites[row][col].layer], scrollX + 20 + 33 * col, scrollY + 32 + 31 * row + (pullStep / 3 - pushStep / 2));
                            } else {
                                drawBlock(graphics, blockSprites[row][col], ballImages[blockSprites[row][col].layer], row, col);
                            }
                        }
                        if (effectSprites[row][col] != null) {
                            drawBlock(graphics, effectSprites[row][col], explosionImages[effectSprites[row][col].layer], row, col);
                        }
                    }
                }
            }
        }
        if (collided && pullStep >= 5 && !itemGot) {
            if (goldGot) {
                if (facingRight) {
                    bladeSprite.drawFrame(graphics, 2, bonuses[itemIndex].posX + 3, bonuses[itemIndex].posY - 21);
                } else {
                    bladeSprite.drawFrame(graphics, 0, bonuses[itemIndex].posX - 20, bonuses[itemIndex].posY - 21);
                }
            } else if (facingRight) {
                bladeSprite.drawFrame(graphics, 2, pulledBlock.posX + 18, pulledBlock.posY + 5);
            } else {
                bladeSprite.drawFrame(graphics, 0, pulledBlock.posX - 4, pulledBlock.posY + 5);
            }
        }
        if (flyingItem != null) {
            flyingItem.paint(graphics, itemImage, flyingItem.posX - scrollX, flyingItem.posY - scrollY);
        }
        for (int idx = 0; idx < bonuses.length; idx++) {
            if (bonuses[idx] != null) {
                bonuses[idx].paint(graphics, bonusImages[bonuses[idx].layer], bonuses[idx].posX - scrollX, bonuses[idx].posY - scrollY);
            }
        }
    }
}
