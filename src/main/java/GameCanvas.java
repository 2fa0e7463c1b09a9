/*
 * Runs a vertical-scrolling shooter on a MIDP Canvas. The constructor starts a thread that loops
 * about every 20 ms: it calls update() unless the game is paused, applies the music setting while
 * the canvas is visible, and requests a repaint. The int state picks which update branch and which
 * draw routine run (splash, menu, controls, about, stage intro, gameplay, stage clear, ending),
 * and the key handlers move between states. Player shots, enemies, enemy bullets and items live in
 * fixed-size parallel arrays whose used flags mark live slots. A per-stage wave script spawns
 * enemies every 30 gameplay updates until the inner BossSprite takes over, and several hit tests
 * and animation counters advance during paint rather than update.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas
        implements Runnable, CommandListener {

    /**
     * Created once in the constructor from /1.mid and set to loop without end; syncMusic starts or
     * stops it on every visible frame to follow musicOn.
     */
    public static Player musicPlayer;
    private InputStream midiStream;
    private MainMidlet host;
    private Thread gameThread;
    private Random random;
    /**
     * Boss for the coming fight. startStage builds it when it is null, updateBoss ticks it, and
     * takeBoss moves it into currentBoss once the stage script has run out.
     */
    private BossSprite pendingBoss;
    /**
     * Null until takeBoss hands over pendingBoss; then drawn, moved and fired every frame, and
     * dropped again by updateBoss after its 40-step death sequence.
     */
    private BossSprite currentBoss;
    /**
     * When false, run() skips update() but still repaints, so everything on screen freezes except
     * the counters that drawGame advances itself.
     */
    private boolean unpaused = true;
    /**
     * Holds one of the state id constants below; it starts at 0 but loadSplashAssets sets
     * stateTitle during construction, before the thread starts.
     */
    private int state = 0;
    /**
     * Advanced by BossSprite.draw on each paint and read modulo 8 or 4 to choose the boss
     * animation cell, so boss animation speed follows paint rate.
     */
    private int animTick = 0;
    /**
     * Counts gameplay updates only and is never reset; it paces the wave script (every 30), the
     * two-frame sprite blinks (modulo 4) and boss movement (every third update).
     */
    private int frameCounter = 0;
    /**
     * Set to 100 by BossSprite.finish once the death sequence is over; update() counts it down and
     * leaves gameplay at 0, about 2 s at the 20 ms frame.
     */
    private int bossExplodeTimer = 0;
    /**
     * Fixed at 176 by 204 in the constructor rather than read from the Canvas, so every layout and
     * bound below assumes that size.
     */
    private final int screenWidth;
    private final int screenHeight;
    /**
     * State ids.
     */
    private final int stateTitle = 1;
    private final int stateMenu = 2;
    private final int stateAbout = 3;
    private final int stateGameplay = 8;
    private final int stateControls = 10;
    private final int stateStageClear = 12;
    private final int stateEnding = 13;
    private final int stateIntro = 14;
    /**
     * Raised only inside addScore; the boss bonus added straight to score in finish does not
     * update it.
     */
    private int bestScore = 0;
    /**
     * Set by BossSprite.finish; together with bossFlashTimer it gates the block in drawGame that
     * plays the boss death explosion and advances deathFrame.
     */
    private boolean bossInvulnerable;
    /**
     * Loaded with 40 by finish and counted down once per paint in drawGame, so the death sequence
     * lasts 40 paints.
     */
    private int bossFlashTimer;
    /**
     * Direction table read in pairs with spreadDy at the same index; each pair is a step of about
     * 10. Index 0 points right, 8 up, 16 left, 24 down and 32 right again, so 32 to 39 repeat 0 to
     * 7 and callers can add offsets up to 39 without wrapping. Indices 16 to 32 all have dy of 0
     * or more, which is the half firePattern uses for downward fans. Index 24 times 3 gives (0,
     * 30): three pixels per update straight down for a bullet stored in tenths.
     */
    private final int[] spreadDx = new int[]{
        10, 10, 9, 8, 7, 6, 3, 2,
        0, -2, -3, -6, -7, -8, -9, -10,
        -10, -10, -9, -8, -7, -6, -3, -2,
        0, 2, 3, 6, 7, 8, 9, 10,
        10, 10, 9, 8, 7, 6, 3, 2};
    private final int[] spreadDy = new int[]{
        0, -2, -3, -6, -7, -8, -9, -10,
        -10, -10, -9, -8, -7, -6, -3, -2,
        0, 2, 3, 6, 7, 8, 9, 10,
        10, 10, 9, 8, 7, 6, 3, 2,
        0, -2, -3, -6, -7, -8, -9, -10};
    /**
     * Boss draw sizes indexed by currentStage 1 to 4, with slot 0 a placeholder; BossSprite uses
     * them as its clip box and as the stride between cells of its sprite sheet.
     */
    private final int[] bossWidths = new int[]{0, 143, 131, 103, 175};
    private final int[] bossHeights = new int[]{0, 93, 74, 70, 85};
    /**
     * Hit box sizes per stage, halved in checkPlayerShotHits to give the allowed distance from the
     * boss centre; on stage 3 the hit box is 87 by 66 against a 103 by 70 sprite, so shots at the
     * sprite's side edges pass through.
     */
    private final int[] bossHitWidths = new int[]{0, 143, 131, 87, 134};
    private final int[] bossHitHeights = new int[]{0, 93, 74, 66, 85};
    private static Image titleImage;
    private static Image menuImage;
    private static Image arrowImage;
    /**
     * Current menu entry, 1 to 7. drawMenu uses it to pick a 13 px row of menuImage; 4 and 5 are
     * the music on and off forms of one entry, and 7 is a resume entry that keyReleased only
     * reaches while inGame is true.
     */
    private int menuIndex = 1;
    private static Image playerImage;
    private static Image stageBackground;
    private static Image lifeImage;
    private static Image bombIconImage;
    private static Image shotImage;
    /**
     * Index 0 draws shot type 10 (upward wing fire) and index 1 draws type 11 (sideways wing
     * fire).
     */
    private static Image[] wingShotImages = new Image[2];
    private static Image superShotImage;
    private static Image strikerImage;
    /**
     * 0 means no bomb is running. fireBomb sets it to 1 and updatePlayerTimers adds 1 per update
     * while it is positive; its value then drives the red flash (2 to 8, even), the explosion
     * barrage (7 to 37) and the height of the striker image.
     */
    private int bombTimer = 0;
    private static Image[] wingImages = new Image[5];
    /**
     * Index 0 is the wing 14 px left of the player, index 1 the wing 14 px right. When a wing is
     * off, drawGame plays its explosion by advancing wingAnimFrame on each paint.
     */
    private boolean[] wingOn = new boolean[2];
    private int[] wingSprite = new int[2];
    /**
     * Recomputed from the player position by drawWings on every paint; firing, bullet hits and
     * item pickup all read the values from the last paint.
     */
    private int[] wingX = new int[2];
    private int[] wingY = new int[2];
    private int[] wingAnimFrame = new int[2];
    /**
     * Pixel coordinates of the centre of the player sprite. The constructor places it at (88,
     * 160); startStage and respawn put it 20 px below the screen.
     */
    private int playerX;
    private int playerY;
    private int playerSpeed = 3;
    private boolean playerAlive = true;
    /**
     * Counted up per paint in drawGame while the player is dead; updatePlayerTimers respawns the
     * player once it reaches 40 and lives remain.
     */
    private int deathTimer = 0;
    /**
     * Updates left of the automatic fly-in after start or respawn: movePlayer lifts the player 4
     * px per update and ignores input meanwhile, so 20 updates take it from 224 to 144.
     */
    private int respawnTimer = 0;
    /**
     * Starts at 4; the HUD shows lives - 1 icons, and checkGameEnd starts the game-over countdown
     * when it reaches 0.
     */
    private int lives = 4;
    private int bombs = 3;
    /**
     * Grows by 1 per update and by 3 per key press and per key release while fewer than 3 bombs
     * are held; updatePlayerTimers grants a bomb when it reaches 450, and the HUD fills bombCharge
     * / 30 px of the charge box.
     */
    private int bombCharge = 0;
    private int score = 0;
    /**
     * While positive, loseLife does nothing and drawPlayer blinks the sprite; fireBomb and item
     * pickup set 30, start and respawn set 60.
     */
    private int invulnTimer = 0;
    /**
     * Player shot pool of 80 slots. A spawn takes the first free slot and is dropped when all are
     * in use; types are 0 for the main gun, 1 for bomb explosions and 10 or 11 for wing fire.
     */
    private boolean[] playerShotUsed = new boolean[80];
    private int[] playerShotType = new int[80];
    /**
     * Positions and velocities are in tenths of a pixel, so a dy of -120 moves a shot 12 px up per
     * update and drawing divides by 10.
     */
    private int[] playerShotX = new int[80];
    private int[] playerShotY = new int[80];
    private int[] playerShotDx = new int[80];
    private int[] playerShotDy = new int[80];
    /**
     * Updates since the shot was spawned; type 1 shots are removed when it equals 8.
     */
    private int[] playerShotAge = new int[80];
    /**
     * Decremented before the test and reset to 4 once it drops below 0, so the three-way main
     * volley fires every 5 updates.
     */
    private int fireTimer;
    /**
     * Fires when it reaches 0 and is reset to 4, so wing shots come every 4 updates, starting on
     * the first.
     */
    private int wingFireTimer;
    /**
     * Runs 0 to 219 and is the y offset of the first background copy.
     */
    private int scrollOffset;
    /**
     * Held-direction flags set by keyPressed and cleared by keyReleased or clearInputs; movePlayer
     * reads them every update and drawPlayer uses left and right to pick the banking frame.
     */
    private boolean moveUp = false;
    private boolean moveDown = false;
    private boolean moveLeft = false;
    private boolean moveRight = false;
    /**
     * Indexed by enemy type. Slots 1 to 8, 10 and 11 are loaded by loadTitleImages; 0 and 9 stay
     * null, and drawEnemies draws nothing for type 9.
     */
    private static Image[] enemyImages = new Image[12];
    private static Image bombImage;
    /**
     * Enemy pool of 20 slots. A slot is live while enemyUsed is true; enemyType 0 marks it free,
     * and spawnEnemy also waits for its explosion to finish before reusing it.
     */
    private boolean[] enemyUsed = new boolean[20];
    private int[] enemyType = new int[20];
    private int[] enemyX = new int[20];
    private int[] enemyY = new int[20];
    /**
     * Movement mode read by updateEnemies: 1 to 3 steer down-left, down and down-right, 0 homes on
     * a point a third of the way down, and 5 hovers.
     */
    private int[] enemyAi = new int[20];
    private int[] enemyDx = new int[20];
    private int[] enemyDy = new int[20];
    private int[] enemyWidth = new int[20];
    private int[] enemyHeight = new int[20];
    private int[] enemyHp = new int[20];
    private int[] enemyScore = new int[20];
    private int[] enemyShotDelay = new int[20];
    /**
     * 99 means idle; killEnemy sets 0 and drawEnemies advances it per paint while it is below 16
     * to play the explosion at the enemy's last position.
     */
    private int[] enemyDeathTimer = new int[20];
    /**
     * Updates since spawn; updateEnemyFire tests it modulo a per-type period to space each enemy's
     * shots.
     */
    private int[] enemyAge = new int[20];
    /**
     * Loaded from /eshot0.png to /eshot5.png and indexed by enemy bullet type.
     */
    private Image[] enemyShotImages = new Image[6];
    /**
     * Enemy bullet pool of 100 slots; positions and velocities are in tenths of a pixel, as for
     * player shots.
     */
    private boolean[] enemyBulletUsed = new boolean[100];
    private int[] enemyBulletType = new int[100];
    private int[] enemyBulletX = new int[100];
    private int[] enemyBulletY = new int[100];
    private int[] enemyBulletDx = new int[100];
    private int[] enemyBulletDy = new int[100];
    /**
     * Holds the last aimVector result; aimVector builds a new array on each call, so the reference
     * is replaced every time.
     */
    private int[] aimResult = new int[2];
    /**
     * Item pool of 10 slots. killEnemy spawns types 1 to 4, which name the wing sprite a pickup
     * gives; coordinates are in whole pixels.
     */
    private boolean[] itemUsed = new boolean[10];
    private static Image itemImage;
    private int[] itemType = new int[10];
    private int[] itemX = new int[10];
    private int[] itemY = new int[10];
    private static Image bossBombImage;
    /**
     * Read only by drawLoading, which maps 0 to 16 onto a 1 to 100 px bar.
     */
    private int loadProgress = 0;
    /**
     * Splash clock counted in update: below 100 shows the first image, 100 to 199 the second, 200
     * to 259 the logo with a bar while assets load, and above 260 switches to the menu.
     */
    private int titleTimer = 0;
    /**
     * Stage intro clock: the stage background is loaded during 1 to 60 and the stage starts on 61.
     */
    private int introTimer = 0;
    /**
     * Reset to 0 whenever the menu cursor moves; drawMenu hides the entry for the first two frames
     * and blinks the arrows on a 6-frame cycle.
     */
    private int menuTimer = 0;
    private static Image netImage;
    private static Image spImage;
    private static Image logoImage;
    /**
     * Stage 1 to 4. It selects the wave script, the /stageN.png background and every boss table,
     * so it must be updated before startStage builds a new boss.
     */
    private int currentStage = 1;
    /**
     * The first runScript call of a stage only loads the array and sets this; later calls step
     * through it.
     */
    private boolean scriptLoaded = false;
    private int[] scriptData = null;
    /**
     * Next script entry to spawn; it stops at the last entry.
     */
    private int scriptIndex;
    private boolean scriptDone = false;
    /**
     * Set by takeBoss so the handover from pendingBoss happens once per stage; startStage clears
     * it.
     */
    private boolean bossPending = false;
    /**
     * Counted up per update while lives is 0: the game-over text appears at 40, and at 100 the
     * game returns to the menu.
     */
    private int gameOverTimer = 0;
    private boolean bossDefeatedFlag = false;
    /**
     * Requested music state; syncMusic applies it to the player on each visible frame, and
     * togglePause mutes it while paused.
     */
    private boolean musicOn = false;
    /**
     * True from New Game until game over, the end screen or a quit from the game-over screen; it
     * decides whether the menu offers entry 7 (resume).
     */
    private boolean inGame = false;
    /**
     * Package-visible so the exit entry can stop the run() loop before destroying the MIDlet.
     */
    boolean gameLoop = true;
    /**
     * 1 when music was on at the moment of pausing, so unpausing turns it back on; it stays 0 when
     * music was already off.
     */
    private int musicPending = 0;
    /**
     * Tracks hideNotify and showNotify; music is synced only while the canvas is shown.
     */
    private boolean visible = true;
    /**
     * Key sequence checked by keyReleased on the controls screen; cheatIndex walks forward on each
     * matching key and falls back to 0 on any other.
     */
    private final int[] cheatCode = new int[]{0, 50, 50, 56, 56, 52, 54, 52, 54, 53, 0};
    /**
     * Position in cheatCode of the next expected key; entry 0 never matches a real key, so the
     * walk starts when KEY_NUM2 moves it to 1 first.
     */
    private int cheatIndex = 0;
    private boolean cheatOn = false;
    /**
     * Set to 20 when the cheat switches on; update counts it down on the controls screen and
     * drawControls fills the screen blue on its even values, ten flashes in all.
     */
    private int cheatFlash = 0;

    /**
     * Sets up a full-screen canvas of fixed logical size, loads the splash images, prepares
     * looping MIDI music and finally starts the game thread, so run() only ever sees initialised
     * fields. A media or IO error is printed and leaves musicPlayer unset; syncMusic swallows the
     * exceptions that follow.
     */
    public GameCanvas(MainMidlet midlet) {
        this.setFullScreenMode(true);
        this.setCommandListener(this);

        screenWidth = 176;
        screenHeight = 204;
        this.host = midlet;
        this.gameThread = null;
        this.random = new Random();
        // (88, 160): centred horizontally and four fifths of the way down, since 204 / 5 * 4 =
        // 160.
        this.playerX = this.screenWidth / 2;
        this.playerY = this.screenHeight / 5 * 4;
        this.loadSplashAssets();
        try {
            this.midiStream = this.getClass().getResourceAsStream("/1.mid");
            musicPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
            // A loop count of -1 repeats the track until the player is stopped.
            musicPlayer.setLoopCount(-1);
        } catch (MediaException e) {
            System.out.println(e.toString());
        } catch (IOException e) {
            System.out.println("2");
        }

        // Starting the thread last means update() and paint() cannot run before the state and
        // assets above are in place.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Puts the canvas on the splash state and prepares the pools: each player shot gets a default
     * upward velocity of 24 px per update, which spawns overwrite, and every enemy death timer is
     * set to 99 so no explosion plays and spawnEnemy treats all slots as free. The three splash
     * images are static and loaded only if null; a failed load is printed and leaves that image
     * null.
     */
    public void loadSplashAssets() {

        this.state = this.stateTitle;
        for (int i = 0; i < this.playerShotUsed.length; ++i) {
            this.playerShotDx[i] = 0;
            this.playerShotDy[i] = -24;
        }

        for (int i = 0; i < 20; ++i) {
            this.enemyDeathTimer[i] = 99;
        }

        try {
            if (netImage == null) {
                netImage = Image.createImage("/net.png");
            }
            if (spImage == null) {
                spImage = Image.createImage("/sp.png");
            }
            if (logoImage == null) {
                logoImage = Image.createImage("/cp.png");
            }

        } catch (Exception e) {
            System.out.println("no photo of net||sp");
        }

    }

    protected void setState(int state) {
        this.state = state;
    }

    /**
     * Game loop. Each pass updates (unless paused), syncs music while visible and repaints, then
     * sleeps only the rest of the 20 ms budget; a frame that takes 25 ms is followed at once by
     * the next, so the game slows down rather than skipping updates.
     */
    public void run() {
        long frameMs = 20L;

        while (this.gameLoop) {
            long startTime = System.currentTimeMillis();
            Thread.yield();
            // While the game is paused the screen keeps repainting, so the pause overlay still
            // shows.
            if (this.unpaused) {
                this.update();
            }

            if (this.visible) {
                this.syncMusic();
            }

            this.repaint();
            // Time spent on update and repaint request only; the paint itself happens later on the
            // UI thread, so it is not counted.
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed < frameMs) {
                try {
                    Thread.sleep(frameMs - elapsed);
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Flips unpaused. Held directions are cleared first because keyReleased ignores movement keys
     * while paused; without this a key let go during the pause would keep the ship moving after
     * it. Pausing remembers whether music was on and mutes it; unpausing restores it only in that
     * case.
     */
    protected void togglePause() {
        clearInputs();
        if (this.unpaused) {
            if (this.musicOn) {
                this.musicPending = 1;
                this.musicOn = false;
            }
            unpaused = false;
        } else {
            unpaused = true;
            if (this.musicPending == 1) {
                this.musicOn = true;
                this.musicPending = 0;
            }
        }
    }

    protected void clearInputs() {
        this.moveUp = false;
        this.moveDown = false;
        this.moveLeft = false;
        this.moveRight = false;
    }

    /**
     * Sets visible false and, only during unpaused gameplay, pauses the game so it does not run on
     * while hidden. showNotify below does not unpause, so play resumes only when the player
     * presses the pause key again.
     */
    public void hideNotify() {
        this.visible = false;
        if (this.unpaused && this.state == this.stateGameplay) {
            togglePause();
        }
    }

    public void showNotify() {
        this.visible = true;
    }

    /**
     * One update step, picked by state. Title advances the splash clock and loads assets in
     * batches; gameplay runs all game logic; intro loads the stage background then starts the
     * stage. About, stage clear, ending and unlisted ids do nothing per update and wait for a key.
     */
    public void update() {
        switch (this.state) {
            case stateTitle:
                // From 201 onward the two splash images are released and loadTitleImages is called
                // every update; it decides by titleTimer which batch to load.
                ++this.titleTimer;
                if (this.titleTimer > 200) {
                    netImage = null;
                    spImage = null;
                    this.loadTitleImages();
                }

                // The bar is full from 250, so the logo stays on screen a few frames before the
                // menu appears at 261.
                if (this.titleTimer > 260) {
                    this.setState(this.stateMenu);
                }
                break;
            case stateMenu:
                ++this.menuTimer;
                break;
            case stateAbout:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 11:
            default:
                break;
            case stateGameplay:
                // Only gameplay advances frameCounter, so script pacing and blink timing stop in
                // all other states, including pause since update() is skipped.
                ++this.frameCounter;
                // scrollOffset wraps at 220 to match the two background copies drawn 220 px apart.
                if (this.scrollOffset == 219) {
                    this.scrollOffset = 0;
                } else {
                    ++this.scrollOffset;
                }

                // Order matters: player timers fire and move shots before the player moves, then
                // the script spawns and enemies move and shoot, then the boss, items and game-over
                // check run, and contact hits come last. Shot hits and bullet hits on the player
                // are found later, during paint.
                this.updatePlayerTimers();
                this.movePlayer();
                this.updateSprites();
                this.updateBoss();
                this.updateStageBoss();
                this.updateItemsAll();
                this.checkGameEnd();
                this.checkPlayerCollisions();
                // After the boss is confirmed destroyed, bossExplodeTimer counts 100 updates
                // before leaving gameplay; stages 1 to 3 go to the stage-clear screen and stage 4
                // to the ending.
                if (this.bossDefeatedFlag) {
                    if (this.bossExplodeTimer > 0) {
                        --this.bossExplodeTimer;
                    }

                    if (this.bossExplodeTimer == 0) {
                        if (this.currentStage < 4) {
                            this.setState(this.stateStageClear);
                        } else {
                            this.setState(this.stateEnding);
                        }
                        // Releasing the background makes the next intro's loadStageImage load the
                        // image for the new stage.
                        stageBackground = null;
                    }
                }
                break;
            case stateControls:
                if (this.cheatFlash > 0) {
                    --this.cheatFlash;
                }
                break;
            case stateStageClear:
                break;
            case stateEnding:
                break;
            case stateIntro:
                ++this.introTimer;
                // loadStageImage is called on each of these 60 updates but only loads while the
                // background is null, so after the first success the calls cost only the check.
                if (this.introTimer > 0 && this.introTimer <= 60) {
                    this.loadStageImage();
                }

                // On update 61 the stage is reset and play starts; drawIntro keeps the bar full
                // from 51 to 60.
                if (this.introTimer > 60) {
                    this.startStage();
                    this.setState(this.stateGameplay);
                }
        }

    }

    /**
     * Loads the menu and game images while the splash bar runs, one batch per 5-update window of
     * titleTimer (201 to 204, 205 to 209 and so on), so no single frame takes all the decoding.
     * Each load is guarded by a null check, so repeat calls inside a window do little and statics
     * loaded by an earlier instance are kept. A failed load is printed with titleTimer and leaves
     * that image null; the next call inside the same window tries it again.
     */
    protected void loadTitleImages() {
        try {
            if (this.titleTimer >= 200) {
                // The first window starts at 201 rather than 200 because update() only calls this
                // once titleTimer is above 200.
                if (this.titleTimer > 200 && this.titleTimer < 205) {
                    if (titleImage == null) {
                        titleImage = Image.createImage("/title.png");
                    }

                    if (menuImage == null) {
                        menuImage = Image.createImage("/menu.png");
                    }

                    if (arrowImage == null) {
                        arrowImage = Image.createImage("/arrow.png");
                    }
                }

                if (this.titleTimer >= 205 && this.titleTimer < 210) {
                    if (playerImage == null) {
                        playerImage = Image.createImage("/p.png");
                    }
                    if (shotImage == null) {
                        shotImage = Image.createImage("/tshot.png");
                    }
                    for (int i = 0; i < wingShotImages.length; ++i) {
                        if (wingShotImages[i] == null) {
                            wingShotImages[i] = Image.createImage("/subShot_" + i + ".png");
                        }
                    }
                }

                if (this.titleTimer >= 210 && this.titleTimer < 215) {
                    if (lifeImage == null) {
                        lifeImage = Image.createImage("/lifeicon.png");
                    }

                    if (bombIconImage == null) {
                        bombIconImage = Image.createImage("/bombicon.png");
                    }

                    // wingImages starts at index 1 and slot 0 stays null, so wing sprites and
                    // item types must be 1..4.
                    for (int i = 1; i < wingImages.length; ++i) {
                        if (wingImages[i] == null) {
                            wingImages[i] = Image.createImage("/sub_" + i + ".png");
                        }
                    }

                    if (bombImage == null) {
                        bombImage = Image.createImage("/bomb_p.png");
                    }
                }

                if (this.titleTimer >= 215 && this.titleTimer < 220) {
                }

                if (this.titleTimer >= 220 && this.titleTimer < 225) {
                    if (strikerImage == null) {
                        strikerImage = Image.createImage("/striker.png");
                    }

                    if (superShotImage == null) {
                        superShotImage = Image.createImage("/superShot.png");
                    }
                }

                if (this.titleTimer >= 225 && this.titleTimer < 230) {
                    if (bossBombImage == null) {
                        bossBombImage = Image.createImage("/bomb_boss.png");
                    }
                }

                if (this.titleTimer >= 230 && this.titleTimer < 235) {
                }

                if (this.titleTimer >= 235 && this.titleTimer < 240) {
                    for (int i = 1; i < 9; ++i) {
                        if (enemyImages[i] == null) {
                            enemyImages[i] = Image.createImage("/e" + i + ".png");
                        }
                    }

                    if (enemyImages[10] == null) {
                        enemyImages[10] = Image.createImage("/e10.png");
                    }

                    if (enemyImages[11] == null) {
                        enemyImages[11] = Image.createImage("/e11.png");
                    }
                }

                if (this.titleTimer >= 245 && this.titleTimer < 250) {
                    for (int i = 0; i < this.enemyX.length; ++i) {
                        this.enemyX[i] = 0;
                        this.enemyY[i] = 0;
                    }

                    // These six images are per instance and have no null check, so they are loaded
                    // again on each of the five updates in this window.
                    for (int i = 0; i < this.enemyShotImages.length; ++i) {
                        this.enemyShotImages[i] = Image.createImage("/eshot" + i + ".png");
                    }
                }

                if (this.titleTimer >= 250 && this.titleTimer < 255 && itemImage == null) {
                    itemImage = Image.createImage("/itemB.png");
                }

                // Music turns on near the end of loading, 6 updates before the menu appears at
                // 261.
                if (this.titleTimer == 255) {
                    this.musicOn = true;
                }
            }
        } catch (Exception e) {
            // The value of titleTimer printed here tells which load window failed.
            System.out.println("no photo");
            this.log("" + this.titleTimer);
        }

    }

    /**
     * Loads the background for currentStage once; errors are swallowed and leave stageBackground
     * null.
     */
    protected void loadStageImage() {
        if (this.introTimer == 20) {
        }

        try {
            if (stageBackground == null) {
                stageBackground = Image.createImage("/stage" + this.currentStage + ".png");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Starts a new game from stage 1 with score 0, 4 lives, 3 bombs and both wings on with sprite
     * 1 (single upward shot). menuIndex 7 leaves the menu cursor on resume for the next visit.
     * Pools and the player position are reset later by startStage.
     */
    protected void resetGame() {
        this.menuIndex = 7;
        this.inGame = true;
        this.scrollOffset = 0;
        this.currentStage = 1;
        this.score = 0;
        this.lives = 4;
        this.bombs = 3;
        this.bossDefeatedFlag = false;
        this.wingOn[0] = true;
        this.wingOn[1] = true;
        this.wingAnimFrame[0] = 0;
        this.wingAnimFrame[1] = 0;
        this.wingSprite[0] = 1;
        this.wingSprite[1] = 1;
    }

    /**
     * Resets everything for the current stage: the player is placed 20 px below the screen to fly
     * in for 20 updates with 60 updates of invulnerability, the script restarts and all shot,
     * enemy, bullet and item slots are freed. A boss is built only when pendingBoss is null, as it
     * is after takeBoss or releaseImages, so this must run after currentStage has been set.
     */
    protected void startStage() {
        this.bossDefeatedFlag = false;
        this.unpaused = true;
        this.playerAlive = true;
        this.playerX = this.screenWidth / 2;
        this.playerY = this.screenHeight + 20;
        this.moveUp = false;
        this.moveDown = false;
        this.moveLeft = false;
        this.moveRight = false;
        this.deathTimer = 0;
        this.invulnTimer = 60;
        this.respawnTimer = 20;
        this.scriptLoaded = false;
        this.gameOverTimer = 0;
        this.scriptIndex = 0;
        this.scriptDone = false;
        this.bossPending = false;
        this.currentBoss = null;
        if (this.pendingBoss == null) {
            this.pendingBoss = new BossSprite(this.currentStage);
        }

        int i;
        for (i = 0; i < playerShotUsed.length; ++i) {
            this.playerShotUsed[i] = false;
        }

        // Death timers are set to 99 as well, so explosions left over from the last stage neither
        // draw nor block spawnEnemy.
        for (i = 0; i < 20; ++i) {
            this.enemyUsed[i] = false;
            this.enemyType[i] = 0;
            this.enemyDeathTimer[i] = 99;
            this.enemyShotDelay[i] = 99;
        }

        for (i = 0; i < 100; ++i) {
            this.enemyBulletUsed[i] = false;
        }

        for (i = 0; i < 10; ++i) {
            this.itemUsed[i] = false;
        }

    }

    /**
     * Drops the pending boss and the stage background so the next startStage builds a boss and the
     * intro loads a background for whatever stage is current; it runs before a new game and on
     * game over.
     */
    protected void releaseImages() {
        this.pendingBoss = null;
        stageBackground = null;
    }

    /**
     * Draw order is also z-order. Collisions are resolved here as well: checkPlayerShotHits runs
     * inside drawPlayerShots and checkEnemyBulletHits inside drawEnemyBullets. deathTimer,
     * wingAnimFrame, enemyDeathTimer and deathFrame are also advanced here. All of these therefore
     * step once per paint, not once per update, and keep stepping while the game is paused.
     */
    protected void drawGame(Graphics graphics) {
        this.drawBackground(graphics);
        // The red flash shows on bombTimer 2, 4, 6 and 8, under every sprite.
        if (this.bombTimer > 0 && this.bombTimer < 10 && this.bombTimer % 2 == 0) {
            this.drawScreenFlash(graphics);
        }

        if (this.currentBoss != null) {
            this.currentBoss.draw(graphics);
            // This runs for 40 paints after finish(), driving deathFrame from 0 to 40.
            if (this.bossInvulnerable && this.bossFlashTimer > 0) {
                this.currentBoss.drawDeathExplosion(graphics);
                ++this.currentBoss.deathFrame;
                --this.bossFlashTimer;
            }
        }

        this.drawEnemies(graphics);
        this.drawItems(graphics);
        this.drawPlayerShots(graphics);
        this.drawPlayer(graphics);
        // deathTimer advances once per paint until 40; updatePlayerTimers then respawns the player
        // if lives remain.
        if (!this.playerAlive && this.deathTimer < 40) {
            this.drawPlayerDeath(graphics);
            ++this.deathTimer;
        }

        this.drawWings(graphics);

        // A wing's explosion frame keeps counting while the wing is off; drawWingExplosion stops
        // drawing after 16, and setWingSprite restarts the count when the wing is restored.
        for (int i = 0; i < this.wingOn.length; ++i) {
            if (!this.wingOn[i]) {
                this.drawWingExplosion(graphics, i);
                ++this.wingAnimFrame[i];
            }
        }

        this.drawEnemyBullets(graphics);
        if (this.currentBoss != null) {
            this.currentBoss.drawFlash(graphics);
        }

        // Whenever boss hp is 0 or below, the death explosion is also drawn here, above enemies,
        // shots and bullets.
        if (this.currentBoss != null && this.currentBoss.bossHp <= 0) {
            this.currentBoss.drawDeathExplosion(graphics);
        }

        // The striker image rises 15 px per update from the bottom while a bomb is running.
        if (this.bombTimer > 0) {
            this.drawStriker(graphics);
        }

        this.drawHud(graphics);
        this.drawGameOver(graphics);
        this.drawBossHitText(graphics);
        if (!this.unpaused) {
            this.drawPaused(graphics);
        }

    }

    protected void updateStageBoss() {
        if (this.scriptDone && this.currentBoss != null && !this.currentBoss.stageDone) {
            switch (this.currentStage) {
                default:
                    break;
            }
        }

    }

    /**
     * Contact tests between the player and enemy bodies, run each update. Touching a type 5 enemy
     * costs a life; touching a type 1 to 3 enemy destroys that enemy and pays its score with no
     * harm to the player; touching the boss within 27 px on both axes costs a life. loseLife
     * itself ignores hits during invulnerability.
     */
    protected void checkPlayerCollisions() {
        for (int i = 0; i < this.enemyType.length; ++i) {
            // The box is the enemy's half size plus a margin: a type 5 enemy (23 by 22) hits when
            // |dx| <= 15 and |dy| <= 17.
            if (this.enemyType[i] == 5 && this.enemyUsed[i] && this.playerAlive && Math.abs(this.enemyX[i] - this.playerX) <= this.enemyWidth[i] / 2 + 4 && Math.abs(this.enemyY[i] - this.playerY) <= this.enemyHeight[i] / 2 + 6) {
                this.loseLife();
            }

            // A type 1 enemy (15 by 20) is rammed when |dx| <= 14 and |dy| <= 24, a much taller
            // reach than the type 5 test.
            if ((this.enemyType[i] == 1 || this.enemyType[i] == 2 || this.enemyType[i] == 3) && this.enemyUsed[i] && this.playerAlive && Math.abs(this.enemyX[i] - this.playerX) <= this.enemyWidth[i] / 2 + 7 && Math.abs(this.enemyY[i] - this.playerY) <= this.enemyHeight[i] / 2 + 14) {
                this.killEnemy(i);
            }
        }

        if (this.currentBoss != null && this.currentBoss.active && this.playerAlive && Math.abs(this.currentBoss.bossX - this.playerX) <= 27 && Math.abs(this.currentBoss.bossY - this.playerY) <= 27) {
            this.loseLife();
        }

    }

    /**
     * Per-update player bookkeeping: respawn after death, the fly-in and invulnerability
     * countdowns, the main and wing gun cadences, shot movement, bomb recharge and the bomb
     * barrage.
     */
    protected void updatePlayerTimers() {
        if (!this.playerAlive) {
            // Respawn waits until drawGame has counted deathTimer to 40 paints; with no lives left
            // the player stays dead and checkGameEnd runs the game-over countdown. Respawning also
            // refills bombs to 3.
            if (this.deathTimer >= 40 && this.lives > 0) {
                this.playerAlive = true;
                this.deathTimer = 0;
                this.bombs = 3;
                this.invulnTimer = 60;
                this.respawnTimer = 20;
                this.playerX = this.screenWidth / 2;
                this.playerY = this.screenHeight + 20;
            }
        }

        if (this.respawnTimer > 0) {
            --this.respawnTimer;
        }

        if (this.invulnTimer > 0) {
            --this.invulnTimer;
        }

        --this.fireTimer;
        if (this.fireTimer < 0) {
            this.firePlayerShots();
            this.fireTimer = 4;
        }

        if (this.wingFireTimer > 0) {
            --this.wingFireTimer;
        }

        // Wing shots start from wingX and wingY as drawWings left them on the last paint.
        if (this.wingFireTimer == 0) {
            this.fireWingShots();
            this.wingFireTimer = 4;
        }

        this.movePlayerShots();
        // Charging only runs while a bomb is missing; with 3 bombs key presses reset bombCharge to
        // 0 instead.
        if (this.bombs < 3) {
            ++this.bombCharge;
        }

        // bombCharge / 30 equals 15 for 450 to 479; that range is 30 wide, so steps of 1 or 3
        // cannot skip over it. Charging alone takes 450 updates, about 9 s at 20 ms.
        if (this.bombCharge / 30 == 15) {
            ++this.bombs;
            this.bombCharge = 0;
        }

        // Once started, bombTimer keeps climbing every update; the flash, barrage and striker each
        // use their own range of it.
        if (this.bombTimer > 0) {
            ++this.bombTimer;
        }

        this.updateBombBarrage();
    }

    /**
     * Steps the wave script every 30 gameplay updates, then moves and fires enemies and moves
     * their bullets. frameCounter is not reset between stages, so a stage's first script call
     * (which only loads the array) lands on its next multiple of 30.
     */
    protected void updateSprites() {
        if (this.frameCounter % 30 == 0) {
            this.runScript();
        }

        this.updateEnemies();
        this.updateEnemyFire();
        this.moveEnemyBullets();
    }

    /**
     * Boss lifecycle per update: hand over the pending boss once the script is done, drop it after
     * its death sequence, and otherwise move it, advance its attack clock, run the three fire
     * patterns for the current stage and call finish once hp falls below 0.
     */
    protected void updateBoss() {
        if (this.pendingBoss != null) {
            this.pendingBoss.tick();
        }

        // bossDefeatedFlag keeps a defeated stage from taking another boss after currentBoss is
        // cleared below.
        if (this.scriptDone && this.currentBoss == null && !this.bossDefeatedFlag) {
            this.takeBoss();
        }

        // deathFrame reaches 40 only after the 40 paints of the death sequence, so the boss is
        // dropped at that point, once finish has set bossDefeatedFlag.
        if (this.currentBoss != null && this.currentBoss.deathFrame >= 40 && this.bossDefeatedFlag) {
            this.currentBoss = null;
        }

        // Keeps running after defeat: move and firePattern both check active, so they do nothing,
        // while finish is called again each update until it sets bossDefeatedFlag.
        if (this.scriptDone && this.currentBoss != null) {
            this.currentBoss.move();
            // phaseFrame runs 0 to bossShotInterval and wraps, so on stage 1 (interval 140) the
            // attack cycle is 141 updates long; it stays at 0 until the boss has come down to y
            // 50.
            if (this.currentBoss.entered) {
                if (this.currentBoss.phaseFrame == this.currentBoss.bossShotInterval) {
                    this.currentBoss.phaseFrame = 0;
                } else {
                    ++this.currentBoss.phaseFrame;
                }
            }

            // Each stage uses three patterns, and each pattern fires only inside its own window of
            // phaseFrame, so together they form the boss's attack cycle.
            switch (this.currentStage) {
                case 1:
                    this.currentBoss.firePattern(0);
                    this.currentBoss.firePattern(1);
                    this.currentBoss.firePattern(2);
                    break;
                case 2:
                    this.currentBoss.firePattern(3);
                    this.currentBoss.firePattern(4);
                    this.currentBoss.firePattern(5);
                    break;
                case 3:
                    this.currentBoss.firePattern(6);
                    this.currentBoss.firePattern(7);
                    this.currentBoss.firePattern(8);
                    break;
                case 4:
                    this.currentBoss.firePattern(9);
                    this.currentBoss.firePattern(10);
                    this.currentBoss.firePattern(11);
            }

            if (this.currentBoss.bossHp < 0) {
                this.currentBoss.finish();
            }
        }

    }

    protected void updateItemsAll() {
        this.moveItems();
        this.collectItems();
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Applies musicOn to the shared player on each visible frame. Every exception is swallowed,
     * including the ones thrown when the player was never created, so a media failure cannot stop
     * the game loop.
     */
    protected void syncMusic() {
        if (this.musicOn) {
            try {
                musicPlayer.start();
            } catch (Exception ex) {
            }
        }

        if (!this.musicOn) {
            try {
                musicPlayer.stop();
            } catch (Exception e) {
            }
        } else {
            try {
                musicPlayer.start();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Handles presses by state. -21 is the select or back key in every screen, -20 also selects in
     * the menu, and -22 pauses during play; the direction cases pair a negative key code with the
     * matching numeric key. After any press, bombCharge gains 3 if a bomb is missing.
     */
    protected void keyPressed(int keyCode) {
        switch (this.state) {

            // The first press jumps to the second splash image at 100 and the next to the loading
            // logo at 200; a press at exactly 100, or once loading has begun, changes nothing.
            case stateTitle:
                if (this.titleTimer < 100) {
                    this.titleTimer = 100;
                } else if (this.titleTimer > 100 && this.titleTimer < 200) {
                    this.titleTimer = 200;
                }
                break;

            case stateMenu:
                switch (keyCode) {

                    case -21:
                    case -20:
                        switch (this.menuIndex) {

                            case 1:
                                // 新游戏
                                this.releaseImages();
                                // Releasing first drops any boss and background from a previous
                                // game, so the intro and startStage load stage 1 assets; System.gc
                                // asks the VM to reclaim the freed images before they are
                                // replaced.
                                this.resetGame();
                                this.introTimer = 0;
                                this.setState(this.stateIntro);
                                System.gc();
                                break;
                            case 2:
                                // 操作方法
                                this.setState(this.stateControls);
                                break;
                            case 3:
                                // 关于
                                this.setState(this.stateAbout);
                                break;
                            case 4:
                                // 打开音乐
                                this.musicOn = true;
                                this.menuIndex = 5;
                                break;
                            case 5:
                                // 关闭音乐
                                this.musicOn = false;
                                this.menuIndex = 4;
                                break;
                            case 6:
                                // 退出
                                try {
                                    // Clearing gameLoop first lets run() end its loop before the
                                    // MIDlet is destroyed.
                                    this.gameLoop = false;
                                    this.host.destroyApp(false);
                                    this.host.notifyDestroyed();
                                } catch (Exception ex) {
                                }

                                break;
                            case 7:
                                // Resume only works while a game is in progress; otherwise the key
                                // is ignored.
                                if (this.inGame) {
                                    this.setState(this.stateGameplay);
                                }
                                break;
                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case stateAbout:
                switch (keyCode) {
                    case -21:
                        this.setState(this.stateMenu);
                        break;
                    default:
                        break;
                }
                break;

            case stateGameplay:
                switch (keyCode) {
                    // The pause key works at any time during play, including after game over.
                    case -22:
                        this.togglePause();
                        break;
                    case -21:
                        // From 40 on the game-over text is showing, and this key ends the game;
                        // while paused it only clears inGame and stays on the game screen.
                        if (this.gameOverTimer >= 40) {
                            this.menuIndex = 1;
                            if (this.unpaused) {
                                this.setState(this.stateMenu);
                            }

                            this.inGame = false;
                        } else if (this.unpaused) {
                            this.clearInputs();
                            this.setState(this.stateMenu);
                        }
                        break;
                    case -6:
                    case KEY_NUM8:
                        if (this.unpaused) {
                            this.moveDown = true;
                        }
                        break;
                    case -5:
                    case KEY_NUM6:
                        if (this.unpaused) {
                            this.moveRight = true;
                        }
                        break;
                    case -2:
                    case KEY_NUM4:
                        if (this.unpaused) {
                            this.moveLeft = true;
                        }
                        break;
                    case -1:
                    case KEY_NUM2:
                        if (this.unpaused) {
                            this.moveUp = true;
                        }
                        break;
                    // Bombs only go off while unpaused; fireBomb itself also needs a bomb in stock
                    // and a living player.
                    case KEY_NUM0:
                        if (this.unpaused) {
                            this.fireBomb();
                        }
                        break;
                    default:
                        break;
                }
                break;

            case stateControls:
                switch (keyCode) {
                    case -21:
                        this.setState(this.stateMenu);
                        break;
                    default:
                        break;
                }
                break;

            case stateStageClear:
                switch (keyCode) {
                    // Advances to the next stage through the intro; update already sends stage 4
                    // to the ending, so this branch normally sees stages 1 to 3.
                    case -21:
                        if (this.currentStage >= 4) {
                            this.setState(this.stateEnding);
                        } else {
                            ++this.currentStage;
                            this.introTimer = 0;
                            this.setState(this.stateIntro);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case stateEnding:
                switch (keyCode) {
                    // Back to the menu with no game in progress and the cursor on New Game.
                    case -21:
                        this.menuIndex = 1;
                        this.setState(this.stateMenu);
                        this.inGame = false;
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }

        // Runs for every state, so taps anywhere speed up recharge: press and release together add
        // 6, so 75 taps fill a bomb from 0.
        if (this.bombs < 3) {
            this.bombCharge += 3;
        } else {
            this.bombCharge = 0;
        }

    }

    /**
     * Handles releases: menu navigation, letting go of movement keys, and the cheat sequence on
     * the controls screen. Like keyPressed, it adds 3 to bombCharge when a bomb is missing.
     */
    protected void keyReleased(int whichKey) {
        switch (this.state) {
            case stateMenu:
                switch (whichKey) {
                    // Moving right runs 1, 2, 3, then 4 or 5 by music state, then 6, then 7 if a
                    // game is in progress or back to 1; 5 steps to 6 through the plain increment.
                    case -5:
                    case KEY_NUM6:
                        if (this.menuIndex == 6) {
                            if (this.inGame) {
                                this.menuIndex = 7;
                            } else {
                                this.menuIndex = 1;
                            }
                        } else if (this.menuIndex == 7) {
                            this.menuIndex = 1;
                        } else if (this.menuIndex == 3) {
                            if (this.musicOn) {
                                this.menuIndex = 5;
                            } else {
                                this.menuIndex = 4;
                            }
                        } else if (this.menuIndex == 4) {
                            this.menuIndex = 6;
                        } else {
                            ++this.menuIndex;
                        }

                        // Resetting menuTimer hides the new entry for two frames and restarts the
                        // arrow blink, which shows that the cursor moved.
                        this.menuTimer = 0;
                        break;
                    // Moving left is the reverse walk: 1 goes to 7 or 6, 6 to 5 or 4, 5 to 3, and
                    // the rest step down by one, so 7 goes to 6 and 4 to 3.
                    case -2:
                    case KEY_NUM4:
                        if (this.menuIndex == 1) {
                            if (this.inGame) {
                                this.menuIndex = 7;
                            } else {
                                this.menuIndex = 6;
                            }
                        } else if (this.menuIndex == 6) {
                            if (this.musicOn) {
                                this.menuIndex = 5;
                            } else {
                                this.menuIndex = 4;
                            }
                        } else if (this.menuIndex == 5) {
                            this.menuIndex = 3;
                        } else {
                            --this.menuIndex;
                        }

                        this.menuTimer = 0;
                        break;
                    default:
                        break;
                }
                break;
            case stateGameplay:
                // While paused releases are ignored; togglePause already cleared the flags.
                if (this.unpaused) {
                    switch (whichKey) {
                        case -6:
                        case KEY_NUM8:
                            this.moveDown = false;
                            break;
                        case -5:
                        case KEY_NUM6:
                            this.moveRight = false;
                            break;
                        case -2:
                        case KEY_NUM4:
                            this.moveLeft = false;
                            break;
                        case -1:
                        case KEY_NUM2:
                            this.moveUp = false;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case stateControls:
                // Once the cheat is on, these keys are no longer checked.
                if (!this.cheatOn) {
                    switch (whichKey) {
                        case KEY_NUM2:
                            if (this.cheatIndex == 0) {
                                this.cheatIndex = 1;
                            }
                            break;
                        default:
                            break;
                    }

                    // A wrong key restarts the sequence from 0 rather than checking whether it
                    // could begin a new attempt, so only the exact sequence works.
                    if (this.cheatCode[this.cheatIndex] == whichKey) {
                        ++this.cheatIndex;
                    } else {
                        this.cheatIndex = 0;
                    }

                    // More than 9 matches means entries 1 to 10 were matched in order; the cheat
                    // turns on, the screen flashes and drawHud shows the infinity mark, while
                    // loseLife stops removing lives.
                    if (this.cheatIndex > 9) {
                        if (!this.cheatOn) {
                            this.cheatOn = true;
                        } else {
                            this.cheatOn = false;
                        }

                        this.cheatFlash = 20;
                    }
                }
                break;
            default:
                break;
        }

        if (this.bombs < 3) {
            this.bombCharge += 3;
        } else {
            this.bombCharge = 0;
        }

    }

    protected void paint(Graphics graphics) {
        this.renderScreen(graphics);
    }

    /**
     * Clears to the dark blue backdrop, then draws the screen for the current state; unlisted
     * states show only that backdrop.
     */
    public void renderScreen(Graphics graphics) {
        this.clearScreen(graphics);
        switch (this.state) {
            case stateTitle:
                this.drawTitle(graphics);
                break;
            case stateMenu:
                this.drawMenu(graphics);
                break;
            case stateAbout:
                this.drawAbout(graphics);
                break;
            case stateGameplay:
                this.drawGame(graphics);
                break;
            case stateControls:
                this.drawControls(graphics);
                break;
            case stateStageClear:
                this.drawStageClear(graphics);
                break;
            case stateEnding:
                this.drawEnding(graphics);
                break;
            case stateIntro:
                this.drawIntro(graphics);
                break;
            default:
        }

    }

    /**
     * Splash screens on white: the first image, the second image, then the logo with a loading bar
     * that grows while loadTitleImages runs. Anchor 3 centres an image on the point given.
     */
    protected void drawTitle(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.screenWidth + 2, this.screenHeight + 2);
        if (this.titleTimer < 100) {
            graphics.drawImage(netImage, this.screenWidth / 2, this.screenHeight / 2, 3);
        } else if (this.titleTimer >= 100 && this.titleTimer < 200) {
            graphics.drawImage(spImage, this.screenWidth / 2, this.screenHeight / 2, 3);
        } else if (this.titleTimer >= 200 && this.titleTimer < 250) {
            graphics.drawImage(logoImage, this.screenWidth / 2, this.screenHeight / 2, 3);
            graphics.setColor(65280);
            graphics.drawRect(this.screenWidth / 2 - 50 - 1, this.screenHeight / 2 + 30 - 1, 102, 10);
            graphics.setColor(255, 168, 0);
            // The subtraction binds before the shift, so the width is (titleTimer - 200) * 2:
            // titleTimer 230 gives 60 px, and 249 gives 98.
            graphics.fillRect(this.screenWidth / 2 - 50, this.screenHeight / 2 + 30, this.titleTimer - 200 << 1, 8);
        } else if (this.titleTimer >= 250 && this.titleTimer < 260) {
            graphics.drawImage(logoImage, this.screenWidth / 2, this.screenHeight / 2, 3);
            graphics.setColor(65280);
            graphics.drawRect(this.screenWidth / 2 - 50 - 1, this.screenHeight / 2 + 30 - 1, 102, 10);
            graphics.setColor(255, 168, 0);
            graphics.fillRect(this.screenWidth / 2 - 50, this.screenHeight / 2 + 30, 100, 8);
        }

    }

    /**
     * The menu image is a column of 13 px rows shown through a 53 by 13 window at height - 39. Its
     * top is placed at height - 13 * (menuIndex + 2), so the window shows the row starting 13 *
     * (menuIndex - 1) px down: entry 1 shows row 0 and entry 4 shows the row at 39.
     */
    protected void drawMenu(Graphics graphics) {
        graphics.drawImage(titleImage, 0, 0, 20);
        if (this.menuTimer > 1) {
            graphics.setClip(63, this.getHeight() - 39, 53, 13);
            graphics.drawImage(menuImage, 63, this.getHeight() - 13 * (this.menuIndex + 2), 20);
        }

        // Arrows blink on a 6-frame cycle, shown for 3; arrowImage holds both arrows side by side,
        // and the left window shows image columns 0 to 7 while the right one, offset by 7, shows
        // columns 7 to 14.
        if (this.menuTimer % 6 < 3) {
            graphics.setClip(53, this.getHeight() - 39, 8, 13);
            graphics.drawImage(arrowImage, 53, this.getHeight() - 39, 20);
            graphics.setClip(117, this.getHeight() - 39, 8, 13);
            graphics.drawImage(arrowImage, 110, this.getHeight() - 39, 20);
        }

        // Resets the clip so the label and later draws are not cut to the last arrow window.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        drawOutlinedText("选择", 1, this.screenHeight - 1, 36, graphics);
    }

    /**
     * Loading screen with a shadowed caption and a bar whose fill is loadProgress * 99 / 16 + 1
     * px: 0 gives 1 px and 16 gives 100 px.
     */
    protected void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth + 1, this.screenHeight + 1);
        graphics.setColor(8421504);
        graphics.drawString("请稍侯", this.screenWidth / 2 + 1, this.screenHeight / 2 - 4, 33);
        graphics.setColor(16777215);
        graphics.drawString("请稍侯", this.screenWidth / 2, this.screenHeight / 2 - 3, 33);
        graphics.setColor(8421504);
        graphics.drawRect(this.screenWidth / 2 - 50 + 1, this.screenHeight / 2 - 5 + 1, 101, 10);
        graphics.setColor(16777215);
        graphics.drawRect(this.screenWidth / 2 - 50, this.screenHeight / 2 - 5, 101, 10);
        graphics.setColor(8421376);
        graphics.fillRect(this.screenWidth / 2 - 50 + 1, this.screenHeight / 2 - 5 + 1, this.loadProgress * 99 / 16 + 1, 9);
        graphics.setColor(16777215);
    }

    /**
     * A black band 48 px high across the middle with one line of text above the centre line
     * (bottom anchor) and one below it (top anchor).
     */
    protected void drawPaused(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, this.screenHeight / 2 - 22, this.screenWidth, 48);
        drawOutlinedText("游戏暂停", this.screenWidth / 2, this.screenHeight / 2, 33, graphics);
        drawOutlinedText("按右软键返回", this.screenWidth / 2, this.screenHeight / 2, 17, graphics);
    }

    /**
     * Stage intro drawn like the splash logo: the bar grows 2 px per update and reaches 100 at
     * introTimer 50, then stays full until the stage starts at 61.
     */
    protected void drawIntro(Graphics graphics) {
        if (this.introTimer <= 50 && this.introTimer >= 0) {
            graphics.setColor(16777215);
            graphics.fillRect(-1, -1, this.screenWidth + 2, this.screenHeight + 2);
            graphics.drawImage(logoImage, this.screenWidth / 2, this.screenHeight / 2, 3);
            graphics.setColor(65280);
            graphics.drawRect(this.screenWidth / 2 - 50 - 1, this.screenHeight / 2 + 30 - 1, 102, 10);
            graphics.setColor(255, 168, 0);
            graphics.fillRect(this.screenWidth / 2 - 50, this.screenHeight / 2 + 30, this.introTimer << 1, 8);
        } else {
            graphics.setColor(16777215);
            graphics.fillRect(-1, -1, this.screenWidth + 2, this.screenHeight + 2);
            graphics.drawImage(logoImage, this.screenWidth / 2, this.screenHeight / 2, 3);
            graphics.setColor(65280);
            graphics.drawRect(this.screenWidth / 2 - 50 - 1, this.screenHeight / 2 + 30 - 1, 102, 10);
            graphics.setColor(255, 168, 0);
            graphics.fillRect(this.screenWidth / 2 - 50, this.screenHeight / 2 + 30, 100, 8);
        }

    }

    /**
     * Static list of controls on the backdrop; while cheatFlash runs the screen flashes blue on
     * its even values, and an extra line appears once the cheat is on.
     */
    protected void drawControls(Graphics graphics) {
        this.clearScreen(graphics);
        if (this.cheatFlash > 0 && this.cheatFlash % 2 == 0) {
            graphics.setColor(255);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
        drawOutlinedText("操作方法", this.screenWidth / 2, 11, 17, graphics);
        drawOutlinedText("2或上：向上移动", this.screenWidth / 2, 31, 17, graphics);
        drawOutlinedText("8或下：向下移动", this.screenWidth / 2, 51, 17, graphics);
        drawOutlinedText("4或左：向左移动", this.screenWidth / 2, 71, 17, graphics);
        drawOutlinedText("6或右：向右移动", this.screenWidth / 2, 91, 17, graphics);
        drawOutlinedText("0：放炸弹", this.screenWidth / 2, 111, 17, graphics);
        drawOutlinedText("左软键：返回菜单", this.screenWidth / 2, 131, 17, graphics);
        drawOutlinedText("右软键：暂停", this.screenWidth / 2, 151, 17, graphics);
        if (this.cheatOn) {
            drawOutlinedText("生命无限：开启", this.screenWidth / 2, 171, 17, graphics);
        }

        drawOutlinedText("确认", 1, this.screenHeight - 1, 36, graphics);
    }

    protected void drawAbout(Graphics graphics) {
        drawOutlinedText("确认", 1, this.screenHeight - 1, 36, graphics);
        graphics.drawString("关于", this.screenWidth / 2, 4, 17);
        graphics.drawString("发行：星海游戏", 4, 22, 0);
        graphics.drawString("客服电话:", 4, 40, 0);
        graphics.drawString("000-00000000", 4, 58, 0);
        graphics.drawString("客服信箱：", 4, 76, 0);
        graphics.drawString("service@publisher.example", 4, 94, 0);
    }

    protected void drawStageClear(Graphics graphics) {
        this.clearScreen(graphics);
        drawOutlinedText("任务完成", this.screenWidth / 2, this.screenHeight / 2, 33, graphics);
        drawOutlinedText("进入下一关", this.screenWidth / 2, this.screenHeight / 2, 17, graphics);
        drawOutlinedText("确定", 1, this.screenHeight - 1, 36, graphics);
    }

    protected void drawEnding(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        drawOutlinedText("恭喜您通过所有关卡", this.screenWidth / 2, this.screenHeight / 2, 33, graphics);
        drawOutlinedText("确认", 1, this.screenHeight - 1, 36, graphics);
    }

    /**
     * Fills 2 px beyond the fixed size so the canvas edges are covered as well.
     */
    protected void clearScreen(Graphics graphics) {
        graphics.setColor(16, 32, 64);
        graphics.fillRect(-1, -1, this.screenWidth + 2, this.screenHeight + 2);
    }

    protected void drawBackground(Graphics graphics) {
        // During deathFrame 21 to 39 of a boss death, the screen alternates white and black every 2
        // steps in place of the scrolling image.
        if (this.currentBoss != null && !this.currentBoss.active && this.currentBoss.deathFrame > 20 && this.currentBoss.deathFrame < 40) {
            if (this.currentBoss.deathFrame % 4 != 0 && this.currentBoss.deathFrame % 4 != 1) {
                graphics.setColor(255, 255, 255);
            } else {
                graphics.setColor(0, 0, 0);
            }

            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        } else {
            // Two copies 220 px apart let the scroll wrap without a gap while scrollOffset runs
            // 0..219.
            graphics.drawImage(stageBackground, 0, this.scrollOffset, 20);
            graphics.drawImage(stageBackground, 0, this.scrollOffset - 220, 20);
        }

    }

    /**
     * Text blinks white and red, 2 updates each, using frameCounter, which keeps advancing during
     * the game-over countdown because update() still runs.
     */
    protected void drawGameOver(Graphics graphics) {
        if (this.gameOverTimer >= 40) {
            if (this.frameCounter % 4 < 2) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(16711680);
            }

            graphics.drawString("游戏结束", this.screenWidth / 2, this.screenHeight / 2, 17);
        }
    }

    /**
     * With no lives left, counts 100 updates and then returns to the menu with no game in
     * progress, releasing the boss and background so the next game loads them again. With the
     * cheat on lives never reach 0, so this does nothing.
     */
    protected void checkGameEnd() {
        if (this.lives == 0) {
            if (this.gameOverTimer >= 100) {
                this.menuIndex = 1;
                this.setState(this.stateMenu);
                this.inGame = false;
                this.releaseImages();
            } else {
                ++this.gameOverTimer;
            }
        }

    }

    /**
     * Blinks during the 100-update countdown after the boss is destroyed.
     */
    protected void drawBossHitText(Graphics graphics) {
        if (this.bossDefeatedFlag && this.frameCounter % 4 < 2) {
            graphics.drawString("击   破!", this.screenWidth / 2, this.screenHeight / 2 - 15, 17);
        }

    }

    /**
     * Draws the ship from a sheet of 14 px cells through a 14 by 30 clip: cell 0 when moving left,
     * cell 3 when moving right, and otherwise cells 1 and 2 alternating every 2 frames. While
     * invulnerable the ship appears only on paints where invulnTimer is a multiple of 4, giving a
     * blink.
     */
    public void drawPlayer(Graphics graphics) {
        graphics.setClip(this.playerX - 7, this.playerY - 14, 14, 30);
        if (this.playerAlive) {
            // invulnTimer changes per update while this tests it per paint, so the blink rate
            // follows both rates.
            if (this.invulnTimer > 0 && this.invulnTimer % 4 == 0) {

                if (this.moveLeft) {
                    graphics.drawImage(playerImage, playerX - 7, playerY - 14, 20);
                } else if(this.moveRight) {
                    graphics.drawImage(playerImage, playerX - 7 - 42, playerY - 14, 20);
                } else if(this.frameCounter % 4 < 2) {
                    graphics.drawImage(playerImage, this.playerX - 7 - 14, this.playerY - 14, 20);
                } else if(this.frameCounter % 4 < 4) {
                    graphics.drawImage(playerImage, this.playerX - 7 - 28, this.playerY - 14, 20);
                }

            } else
                
                if (invulnTimer <= 0) {

                    if (moveLeft) {
                        graphics.drawImage(playerImage, playerX - 7, playerY - 14, 20);
                    }else if(moveRight) {
                        graphics.drawImage(playerImage, playerX - 7 - 42, playerY - 14, 20);
                    }else if(frameCounter % 4 < 2) {
                        graphics.drawImage(playerImage, this.playerX - 7 - 14, this.playerY - 14, 20);

                    } else if(frameCounter % 4 < 4) {
                        graphics.drawImage(playerImage, this.playerX - 7 - 28, this.playerY - 14, 20);
                        
                    }
                }
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (!this.playerAlive) {
            this.drawPlayerDeath(graphics);
        }

    }

    /**
     * During the fly-in the ship rises 4 px per update whatever the input. Afterwards each held
     * direction moves it 3 px, and a step that would cross a bound is allowed once and then
     * snapped: y 8 moving up goes to 5, then to 7 on the next update.
     */
    protected void movePlayer() {
        if (this.respawnTimer > 0) {
            this.playerY -= 4;
        }

        if (this.playerAlive && this.respawnTimer <= 0) {
            if (this.moveUp) {
                if (this.playerY <= 7) {
                    this.playerY = 7;
                } else {
                    this.playerY -= this.playerSpeed;
                }
            }

            if (this.moveDown) {
                if (this.playerY >= this.screenHeight - 7) {
                    this.playerY = this.screenHeight - 7;
                } else {
                    this.playerY += this.playerSpeed;
                }
            }

            if (this.moveLeft) {
                if (this.playerX <= 3) {
                    this.playerX = 3;
                } else {
                    this.playerX -= this.playerSpeed;
                }
            }

            if (this.moveRight) {
                if (this.playerX >= this.screenWidth - 3) {
                    this.playerX = this.screenWidth - 3;
                } else {
                    this.playerX += this.playerSpeed;
                }
            }
        }

    }

    /**
     * Places both wings 14 px either side of the player on each paint and draws those that are on;
     * the positions are also what collision and pickup code reads until the next paint.
     */
    protected void drawWings(Graphics graphics) {
        this.wingX[0] = this.playerX - 14;
        this.wingY[0] = this.playerY;
        this.wingX[1] = this.playerX + 14;
        this.wingY[1] = this.playerY;
        if (this.playerAlive) {
            if (this.wingOn[0]) {
                graphics.drawImage(wingImages[this.wingSprite[0]], this.wingX[0], this.wingY[0], 3);
            }

            if (this.wingOn[1]) {
                graphics.drawImage(wingImages[this.wingSprite[1]], this.wingX[1], this.wingY[1], 3);
            }
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Plays the 16-frame explosion at the wing's last position and draws nothing afterwards.
     */
    void drawWingExplosion(Graphics graphics, int index) {
        if (this.wingAnimFrame[index] < 16) {
            this.drawExplosion(graphics, this.wingAnimFrame[index], this.wingX[index], this.wingY[index]);
        }

    }

    /**
     * Spare lives sit along the bottom edge 10 px apart, lives - 1 of them; with the cheat on, one
     * icon and an infinity mark are drawn instead. Bomb icons start at the screen centre 17 px
     * apart, score goes top left and the stage number top right.
     */
    protected void drawHud(Graphics graphics) {
        if (!this.cheatOn) {
            for (int i = 0; i < this.lives - 1; i++) {
                graphics.drawImage(lifeImage, 2 + i * 10, screenHeight, 36);
            }

        } else {
            graphics.drawImage(lifeImage, 2, screenHeight, 36);
            graphics.setColor(16777215);
            graphics.drawString("∞", 12, screenHeight + 7, 36);
        }

        for (int i = 0; i < this.bombs; i++) {
            graphics.drawImage(bombIconImage, screenWidth / 2 + i * 17, screenHeight, 36);
        }

        // The charge box sits in the slot of the next missing bomb; with 1 bomb and bombCharge 225
        // it is drawn at x 105 and filled 7 px from x 106.
        if (this.bombs < 3) {
            graphics.setColor(255, 255, 255);
            graphics.drawRect(screenWidth / 2 + this.bombs * 17, screenHeight - 7, 17, 6);
            graphics.setColor(16432961);
            graphics.fillRect(screenWidth / 2 + this.bombs * 17 + 1, screenHeight - 6, this.bombCharge / 30, 5);
        }

        graphics.setColor(255, 255, 255);
        graphics.drawString("" + this.score, 2, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("第 " + this.currentStage + " 关", screenWidth, 0, Graphics.TOP | Graphics.RIGHT);

    }

    /**
     * Plays a 16-step explosion from bombImage, a strip of four 32 px cells each held for 4 steps:
     * frame 9 falls in the third cell, so the image is shifted 64 px left inside the 32 by 32
     * clip.
     */
    protected void drawExplosion(Graphics graphics, int frame, int cx, int cy) {
        graphics.setClip(cx - 16, cy - 16, 32, 32);
        if (frame % 16 < 4) {
            graphics.drawImage(bombImage, cx - 16, cy - 16, 20);
        } else if (frame % 16 < 8) {
            graphics.drawImage(bombImage, cx - 16 - 32, cy - 16, 20);
        } else if (frame % 16 < 12) {
            graphics.drawImage(bombImage, cx - 16 - 64, cy - 16, 20);
        } else if (frame % 16 < 16) {
            graphics.drawImage(bombImage, cx - 16 - 96, cy - 16, 20);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * The large explosion uses five 68 by 55 cells, each held 4 steps, so it cycles every 20
     * frames; bomb shots call it with age * 2, which covers the first 15 steps in their 8 updates.
     */
    protected void drawBossExplosion(Graphics graphics, int frame, int cx, int cy) {
        graphics.setClip(cx - 34, cy - 27, 68, 55);
        if (frame % 20 < 4) {
            graphics.drawImage(bossBombImage, cx - 34, cy - 27, 20);
        } else if (frame % 20 < 8) {
            graphics.drawImage(bossBombImage, cx - 34 - 68, cy - 27, 20);
        } else if (frame % 20 < 12) {
            graphics.drawImage(bossBombImage, cx - 34 - 136, cy - 27, 20);
        } else if (frame % 20 < 16) {
            graphics.drawImage(bossBombImage, cx - 34 - 204, cy - 27, 20);
        } else if (frame % 20 < 20) {
            graphics.drawImage(bossBombImage, cx - 34 - 272, cy - 27, 20);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Turns the wing back on with the new sprite, which also selects its shot pattern in
     * fireWingShots, and restarts its explosion frame for the next loss.
     */
    protected void setWingSprite(int sprite, int index) {
        this.wingOn[index] = true;
        this.wingSprite[index] = sprite;
        this.wingAnimFrame[index] = 0;
    }

    /**
     * Leaves the colour white so later text draws are not tinted red.
     */
    protected void drawScreenFlash(Graphics graphics) {
        graphics.setColor(242, 76, 78);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
    }

    /**
     * Centre y is screenHeight - bombTimer * 15: 189 at bombTimer 1 and 9 at 13, after which the
     * image slides off the top.
     */
    protected void drawStriker(Graphics graphics) {
        graphics.drawImage(strikerImage, screenWidth / 2, screenHeight - this.bombTimer * 15, 3);
    }

    /**
     * Spends a bomb: 30 updates of invulnerability, starts bombTimer and at once clears every
     * enemy bullet. With no bombs or a dead player the key does nothing.
     */
    protected void fireBomb() {
        if (this.bombs <= 0 || !this.playerAlive) {
            return;
        }

        this.invulnTimer = 30;
        this.bombTimer = 1;
        --this.bombs;

        for (int i = 0; i < 100; ++i) {
            this.enemyBulletUsed[i] = false;
        }

    }

    /**
     * While bombTimer is 7 to 37, every even v = bombTimer - 6 places a pair of type 1 explosions
     * at x 54 and 122, so a bomb produces 15 pairs, 30 shots in all.
     */
    void updateBombBarrage() {
        int v;
        if (this.bombTimer > 6 && this.bombTimer < 38) {
            v = this.bombTimer - 6;
            if (v % 2 == 0) {
                // - binds tighter than * here, and v / 4 is integer division. v 2 gives y 224, v 4
                // and 6 give 164, and v 8 and 10 give 104, so each row after the first is placed
                // twice. spawnPlayerShotAt adds nothing once the player is dead.
                this.spawnPlayerShotAt(1, 0, 0, this.screenWidth / 2 - 34, this.screenHeight + 24 - v / 4 * 60);
                this.spawnPlayerShotAt(1, 0, 0, this.screenWidth / 2 + 34, this.screenHeight + 24 - v / 4 * 60);
            }
        }
    }

    /**
     * Fires from each wing that is on, by sprite: 1 one shot straight up at 9 px per update, 2 two
     * such shots 4 px apart, 3 one shot sideways away from the player (left wing left, right wing
     * right), 4 two sideways shots 4 px apart vertically.
     */
    protected void fireWingShots() {
        if (this.wingOn[0]) {
            switch (this.wingSprite[0]) {
                case 1:
                    this.spawnPlayerShotAt(10, 0, -90, this.wingX[0], this.wingY[0]);
                    break;
                case 2:
                    this.spawnPlayerShotAt(10, 0, -90, this.wingX[0] - 2, this.wingY[0]);
                    this.spawnPlayerShotAt(10, 0, -90, this.wingX[0] + 2, this.wingY[0]);
                    break;
                case 3:
                    this.spawnPlayerShotAt(11, -90, 0, this.wingX[0], this.wingY[0]);
                    break;
                case 4:
                    this.spawnPlayerShotAt(11, -90, 0, this.wingX[0], this.wingY[0] - 2);
                    this.spawnPlayerShotAt(11, -90, 0, this.wingX[0], this.wingY[0] + 2);
            }
        }

        if (this.wingOn[1]) {
            switch (this.wingSprite[1]) {
                case 1:
                    this.spawnPlayerShotAt(10, 0, -90, this.wingX[1], this.wingY[1]);
                    break;
                case 2:
                    this.spawnPlayerShotAt(10, 0, -90, this.wingX[1] - 2, this.wingY[1]);
                    this.spawnPlayerShotAt(10, 0, -90, this.wingX[1] + 2, this.wingY[1]);
                    break;
                case 3:
                    this.spawnPlayerShotAt(11, 90, 0, this.wingX[1], this.wingY[1]);
                    break;
                case 4:
                    this.spawnPlayerShotAt(11, 90, 0, this.wingX[1], this.wingY[1] - 2);
                    this.spawnPlayerShotAt(11, 90, 0, this.wingX[1], this.wingY[1] + 2);
            }
        }

    }

    /**
     * Ignored while invulnerable. Otherwise the player dies: a life is removed unless the cheat is
     * on, both wings are knocked out (their explosions start in drawGame), and bomb charge drops
     * to 0. Invulnerability comes from the respawn, not from here.
     */
    protected void loseLife() {
        if (this.invulnTimer <= 0) {
            if (!this.cheatOn) {
                --this.lives;
            }

            this.playerAlive = false;
            this.wingOn[0] = false;
            this.wingOn[1] = false;
            this.bombCharge = 0;
        }

    }

    /**
     * Only the first 16 steps of deathTimer draw the explosion; steps 16 to 39 leave the spot
     * empty until respawn.
     */
    public void drawPlayerDeath(Graphics graphics) {
        if (this.deathTimer < 16) {
            this.drawExplosion(graphics, this.deathTimer, this.playerX, this.playerY);
        }

    }

    /**
     * Takes the first free slot of the 80 and starts the shot at the player's centre, scaled to
     * tenths; with all slots in use, or the player dead, nothing is spawned.
     */
    protected void spawnPlayerShot(int type, int dx, int dy) {
        if (this.playerAlive) {
            int slot = 0;

            while (true) {
                if (slot >= this.playerShotUsed.length) {
                    return;
                }

                if (!this.playerShotUsed[slot]) {
                    break;
                }

                ++slot;
            }

            this.playerShotUsed[slot] = true;
            this.playerShotType[slot] = type;
            this.playerShotX[slot] = 10 * this.playerX;
            this.playerShotY[slot] = 10 * this.playerY;
            this.playerShotDx[slot] = dx;
            this.playerShotDy[slot] = dy;
            this.playerShotAge[slot] = 0;
        }

    }

    /**
     * Same slot search as spawnPlayerShot but with an explicit start point, used by the wings and
     * the bomb barrage.
     */
    protected void spawnPlayerShotAt(int type, int dx, int dy, int x, int y) {
        if (this.playerAlive) {
            int slot = 0;

            while (true) {
                if (slot >= this.playerShotUsed.length) {
                    return;
                }

                if (!this.playerShotUsed[slot]) {
                    break;
                }

                ++slot;
            }

            this.playerShotUsed[slot] = true;
            this.playerShotType[slot] = type;
            this.playerShotX[slot] = 10 * x;
            this.playerShotY[slot] = 10 * y;
            this.playerShotDx[slot] = dx;
            this.playerShotDy[slot] = dy;
            this.playerShotAge[slot] = 0;
        }

    }

    /**
     * Three-way main volley: one shot straight up at 12 px per update and two angled ones drifting
     * 2 px sideways while rising 11 px.
     */
    protected void firePlayerShots() {
        this.spawnPlayerShot(0, 0, -120);
        this.spawnPlayerShot(0, -20, -110);
        this.spawnPlayerShot(0, 20, -110);
    }

    /**
     * Moves every slot, used or not; free slots move harmlessly because a spawn rewrites all of a
     * slot's fields.
     */
    protected void movePlayerShots() {
        for (int i = 0; i < this.playerShotUsed.length; ++i) {
            this.playerShotX[i] += this.playerShotDx[i];
            this.playerShotY[i] += this.playerShotDy[i];
            ++this.playerShotAge[i];
        }

    }

    /**
     * Resolves the player's shots against enemies, enemy bullets and the boss. It is called from
     * drawPlayerShots, so these hits are found during paint.
     */
    protected void checkPlayerShotHits() {

        for (int i = 0; i < this.playerShotUsed.length; ++i) {
            if (this.playerShotUsed[i]) {
                int target;
                switch (this.playerShotType[i]) {
                    case 0:
                        // Shots are dropped past 10 px above the top or beyond either side; they
                        // cannot leave through the bottom since they only travel up.
                        if (this.playerShotY[i] / 10 < -10 || this.playerShotX[i] / 10 < 0 || this.playerShotX[i] / 10 > this.screenWidth) {
                            this.playerShotUsed[i] = false;
                        }

                        // Each hit removes 1 hp, and a hit on an enemy already at 0 kills it, so a
                        // type 4 enemy with 10 hp takes 11 shots.
                        for (target = 0; target < 20; ++target) {
                            if (this.enemyUsed[target] && this.enemyType[target] != 0 && Math.abs(this.playerShotX[i] / 10 - this.enemyX[target]) <= this.enemyWidth[target] >> 1 && Math.abs(this.playerShotY[i] / 10 - this.enemyY[target]) <= this.enemyHeight[target] >> 1) {
                                this.playerShotUsed[i] = false;
                                if (this.enemyHp[target] <= 0) {
                                    this.killEnemy(target);
                                } else {
                                    --this.enemyHp[target];
                                }
                            }
                        }

                        // damage only counts once the boss has come on screen, but the shot is
                        // used up either way.
                        if (this.currentBoss != null && this.currentBoss.active && Math.abs(this.playerShotX[i] / 10 - this.currentBoss.bossX) <= this.bossHitWidths[this.currentStage] / 2 && Math.abs(this.playerShotY[i] / 10 - this.currentBoss.bossY) <= this.bossHitHeights[this.currentStage] / 2) {
                            this.playerShotUsed[i] = false;
                            this.currentBoss.damage(1);
                            if (this.currentBoss.entered) {
                                this.currentBoss.hitFlag = true;
                            }
                        }
                        break;
                    case 1:
                        // Bomb explosions last 8 updates and are not removed by hits, so each can
                        // strike many targets on every paint it lives.
                        if (this.playerShotAge[i] == 8) {
                            this.playerShotUsed[i] = false;
                        }

                        for (target = 0; target < this.enemyUsed.length; ++target) {
                            if (this.enemyUsed[target] && this.enemyType[target] != 0 && Math.abs(this.playerShotY[i] / 10 - this.enemyY[target] - 28) <= this.enemyHeight[target] >> 1) {
                                if (this.enemyHp[target] <= 0) {
                                    this.killEnemy(target);
                                } else {
                                    this.enemyHp[target] -= 4;
                                }
                            }
                        }

                        // Enemy bullets within 34 px across and 27 px down of the explosion centre
                        // are erased.
                        for (target = 0; target < this.enemyBulletUsed.length; ++target) {
                            if (this.enemyBulletUsed[target] && Math.abs(this.playerShotX[i] / 10 - this.enemyBulletX[target] / 10) <= 34 && Math.abs(this.playerShotY[i] / 10 - this.enemyBulletY[target] / 10) <= 27) {
                                this.enemyBulletUsed[target] = false;
                            }
                        }

                        // Against the boss the box is centred 12 px right of and below the boss
                        // centre, and each paint that overlaps deals 4.
                        if (this.currentBoss != null && this.currentBoss.active && Math.abs(this.playerShotX[i] / 10 - this.currentBoss.bossX - 12) <= this.bossHitWidths[this.currentStage] / 2 && Math.abs(this.playerShotY[i] / 10 - this.currentBoss.bossY - 12) <= this.bossHitHeights[this.currentStage] / 2) {
                            this.currentBoss.damage(4);
                            if (this.currentBoss.entered) {
                                this.currentBoss.hitFlag = true;
                            }
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:
                        if (this.playerShotY[i] / 10 < -10 || this.playerShotX[i] / 10 < 0 || this.playerShotX[i] / 10 > this.screenWidth) {
                            this.playerShotUsed[i] = false;
                        }

                        for (target = 0; target < 20; ++target) {
                            if (this.enemyUsed[target] && this.enemyType[target] != 0 && Math.abs(this.playerShotX[i] / 10 - this.enemyX[target]) <= this.enemyWidth[target] >> 1 && Math.abs(this.playerShotY[i] / 10 - this.enemyY[target]) <= this.enemyHeight[target] >> 1) {
                                this.playerShotUsed[i] = false;
                                if (this.enemyHp[target] <= 0) {
                                    this.killEnemy(target);
                                } else {
                                    --this.enemyHp[target];
                                }
                            }
                        }

                        if (this.currentBoss != null && this.currentBoss.active && Math.abs(this.playerShotX[i] / 10 - this.currentBoss.bossX) <= this.bossHitWidths[this.currentStage] / 2 && Math.abs(this.playerShotY[i] / 10 - this.currentBoss.bossY) <= this.bossHitHeights[this.currentStage] / 2) {
                            this.playerShotUsed[i] = false;
                            // Wing shots deal 3 to the boss against 1 for the main gun, but the
                            // same 1 hp to ordinary enemies.
                            this.currentBoss.damage(3);
                            if (this.currentBoss.entered) {
                                this.currentBoss.hitFlag = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Resolves hits first so shots used up this paint are not drawn; bomb explosions are drawn
     * with the boss explosion strip at twice their age.
     */
    protected void drawPlayerShots(Graphics graphics) {
        this.checkPlayerShotHits();

        int i;
        for (i = 0; i < this.playerShotUsed.length; ++i) {
            if (this.playerShotUsed[i]) {
                switch (this.playerShotType[i]) {
                    case 0:
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.drawImage(shotImage, this.playerShotX[i] / 10, this.playerShotY[i] / 10, 3);
                        break;
                    case 1:
                        this.drawBossExplosion(graphics, this.playerShotAge[i] * 2, this.playerShotX[i] / 10, this.playerShotY[i] / 10);
                        break;
                    case 10:
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.drawImage(wingShotImages[0], this.playerShotX[i] / 10, this.playerShotY[i] / 10, 3);
                        break;
                    case 11:
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.drawImage(wingShotImages[1], this.playerShotX[i] / 10, this.playerShotY[i] / 10, 3);
                }
            }
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Adds points and keeps bestScore at the highest score seen.
     */
    protected void addScore(int points) {
        this.score += points;
        if (this.score > this.bestScore) {
            this.bestScore = this.score;
        }

    }

    /**
     * Wave script for the current stage, stepped every 30 updates. The first call loads the
     * stage's array; each later call spawns the wave coded by the current entry, where 0 has no
     * case in spawnWave and so works as a 30-update pause. Any stage outside 1 to 4 leaves
     * scriptData null and scriptLoaded false.
     */
    public void runScript() {
        if (!this.scriptLoaded) {
            switch (this.currentStage) {
                case 1:
                    this.scriptData = new int[]{1, 0, 101, 0, 102, 0, 2, 0, 201, 0, 202,
                        0, 3, 0, 301, 0, 302, 0, 4, 0, 10, 0, 1001, 0, 1002, 0, 0, 4, 0, 0, 401, 0, 0, 402, 0, 0, 1, 0, 101, 0, 102, 0,
                        2, 0, 201, 0, 202, 0, 3, 0, 301, 0, 302, 0, 4, 0, 11, 0, 1101, 0, 1102, 0, 0, 4, 0, 0, 401, 0, 0, 402, 0, 0, 0};
                    this.scriptLoaded = true;
                    break;
                case 2:
                    this.scriptData = new int[]{0, 0, 2, 0, 201, 0, 202, 0, 401, 0, 5,
                        0, 0, 201, 0, 0, 501, 0, 0, 502, 0, 0, 10, 0, 1001, 0, 0, 102, 0, 0, 201, 0, 2, 0, 201, 0, 0, 0, 2, 0, 201, 0, 202,
                        0, 401, 0, 5, 0, 0, 201, 0, 0, 501, 0, 0, 502, 0, 0, 10, 0, 1001, 0, 0, 102, 0, 0, 201, 0, 2, 0, 201, 0, 0};
                    this.scriptLoaded = true;
                    break;
                case 3:
                    this.scriptData = new int[]{0, 0, 4, 0, 401, 0, 402, 0, 5, 0, 6,
                        0, 501, 0, 602, 0, 601, 0, 502, 0, 7, 0, 8, 0, 7, 7, 7, 0, 8, 0, 10, 0, 0, 1001, 0, 0, 1002, 0, 0, 7, 0, 0, 4,
                        0, 401, 0, 402, 0, 5, 0, 6, 0, 501, 0, 602, 0, 601, 0, 502, 0, 7, 0, 8, 0, 7, 7, 7, 0, 8, 0, 10, 0, 0, 1001, 0,
                        0, 1002, 0, 0, 7, 0};
                    this.scriptLoaded = true;
                    break;
                case 4:
                    this.scriptData = new int[]{1, 0, 2, 0, 3, 0, 101, 0, 201, 0, 301,
                        0, 402, 0, 501, 0, 502, 0, 601, 0, 602, 0, 7, 0, 8, 0, 0, 11, 0, 0, 1101, 0, 0, 1102, 0, 0, 1, 0, 2, 0, 3, 0,
                        101, 0, 201, 0, 301, 0, 402, 0, 501, 0, 502, 0, 601, 0, 602, 0, 7, 0, 8, 0, 0, 11, 0, 0, 1101, 0, 0, 1102, 0, 0, 0};
                    this.scriptLoaded = true;
                    break;
                default:
                    this.scriptData = null;
            }
        } else {
            // Every array ends with 0, so once the index rests on the last entry, spawning it
            // again each call adds nothing.
            this.spawnWave(this.scriptData[this.scriptIndex]);
            // Reaching the end marks the script done, which makes updateBoss bring in the boss; it
            // is not set while a boss exists or after one was defeated.
            if (this.scriptIndex >= this.scriptData.length - 1) {
                if (this.currentBoss == null && !this.bossDefeatedFlag) {
                    this.scriptDone = true;
                }
            } else {
                ++this.scriptIndex;
            }
        }

    }

    /**
     * Moves the pending boss into play once per stage; bossPending then blocks repeat calls until
     * startStage clears it.
     */
    protected void takeBoss() {
        if (!this.bossPending) {
            this.currentBoss = this.pendingBoss;
            this.pendingBoss = null;
        }

        this.bossPending = true;
    }

    /**
     * Draws each live enemy from its sprite sheet through a clip the size of one cell, or plays
     * the death explosion in a freed slot. Types 1 and 8 alternate two cells every 2 frames, types
     * 2 and 3 ping-pong three cells in the order 0, 1, 2, 1, type 4 picks its cell by horizontal
     * direction, types 5 to 7 turn to face the player, and types 10 and 11 are single centred
     * images.
     */
    public void drawEnemies(Graphics graphics) {
        int i;
        for (i = 0; i < this.enemyType.length; ++i) {
            if (this.enemyUsed[i]) {
                switch (this.enemyType[i]) {
                    case 1:
                        graphics.setClip(this.enemyX[i] - 7, this.enemyY[i] - 10, 15, 20);
                        if (this.frameCounter % 4 < 2) {
                            graphics.drawImage(enemyImages[1], this.enemyX[i] - 7, this.enemyY[i] - 10, 20);
                        } else if (this.frameCounter % 4 < 4) {
                            graphics.drawImage(enemyImages[1], this.enemyX[i] - 7 - 15, this.enemyY[i] - 10, 20);
                        }
                        break;
                    case 2:
                        graphics.setClip(this.enemyX[i] - 7, this.enemyY[i] - 9, 14, 18);
                        if (this.frameCounter % 8 < 2) {
                            graphics.drawImage(enemyImages[2], this.enemyX[i] - 7, this.enemyY[i] - 9, 20);
                        } else if (this.frameCounter % 8 < 4) {
                            graphics.drawImage(enemyImages[2], this.enemyX[i] - 7 - 14, this.enemyY[i] - 9, 20);
                        } else if (this.frameCounter % 8 < 6) {
                            graphics.drawImage(enemyImages[2], this.enemyX[i] - 7 - 28, this.enemyY[i] - 9, 20);
                        } else if (this.frameCounter % 8 < 8) {
                            graphics.drawImage(enemyImages[2], this.enemyX[i] - 7 - 14, this.enemyY[i] - 9, 20);
                        }
                        break;
                    case 3:
                        graphics.setClip(this.enemyX[i] - 7, this.enemyY[i] - 9, 14, 18);
                        if (this.frameCounter % 8 < 2) {
                            graphics.drawImage(enemyImages[3], this.enemyX[i] - 7, this.enemyY[i] - 9, 20);
                        } else if (this.frameCounter % 8 < 4) {
                            graphics.drawImage(enemyImages[3], this.enemyX[i] - 7 - 14, this.enemyY[i] - 9, 20);
                        } else if (this.frameCounter % 8 < 6) {
                            graphics.drawImage(enemyImages[3], this.enemyX[i] - 7 - 28, this.enemyY[i] - 9, 20);
                        } else if (this.frameCounter % 8 < 8) {
                            graphics.drawImage(enemyImages[3], this.enemyX[i] - 7 - 14, this.enemyY[i] - 9, 20);
                        }
                        break;
                    case 4:
                        graphics.setClip(this.enemyX[i] - 14, this.enemyY[i] - 13, 28, 26);
                        if (this.enemyDx[i] < 0) {
                            graphics.drawImage(enemyImages[4], this.enemyX[i] - 14, this.enemyY[i] - 13, 20);
                        } else if (this.enemyDx[i] == 0) {
                            graphics.drawImage(enemyImages[4], this.enemyX[i] - 14 - 28, this.enemyY[i] - 13, 20);
                        } else if (this.enemyDx[i] > 0) {
                            graphics.drawImage(enemyImages[4], this.enemyX[i] - 14 - 56, this.enemyY[i] - 13, 20);
                        }
                        break;
                    case 5:
                        graphics.setClip(this.enemyX[i] - 11, this.enemyY[i] - 11, 23, 22);
                        // Five facing cells by the direction to the player: mostly horizontal
                        // (|dx| more than twice |dy|) uses cell 0 or 4, diagonal uses cell 1 or 3,
                        // mostly vertical uses the middle cell 2; the lower cell is used when the
                        // player is to the left.
                        if (Math.abs(this.enemyX[i] - this.playerX) > Math.abs(this.enemyY[i] - this.playerY) * 2) {
                            if (this.enemyX[i] > this.playerX) {
                                graphics.drawImage(enemyImages[5], this.enemyX[i] - 11, this.enemyY[i] - 11, 20);
                            } else if (this.enemyX[i] <= this.playerX) {
                                graphics.drawImage(enemyImages[5], this.enemyX[i] - 11 - 92, this.enemyY[i] - 11, 20);
                            }
                        } else if (Math.abs(this.enemyX[i] - this.playerX) * 2 > Math.abs(this.enemyY[i] - this.playerY) && Math.abs(this.enemyX[i] - this.playerX) < Math.abs(this.enemyY[i] - this.playerY) * 2) {
                            if (this.enemyX[i] > this.playerX) {
                                graphics.drawImage(enemyImages[5], this.enemyX[i] - 11 - 23, this.enemyY[i] - 11, 20);
                            } else if (this.enemyX[i] <= this.playerX) {
                                graphics.drawImage(enemyImages[5], this.enemyX[i] - 11 - 69, this.enemyY[i] - 11, 20);
                            }
                        } else if (Math.abs(this.enemyX[i] - this.playerX) * 2 < Math.abs(this.enemyY[i] - this.playerY)) {
                            graphics.drawImage(enemyImages[5], this.enemyX[i] - 11 - 46, this.enemyY[i] - 11, 20);
                        }
                        break;
                    case 6:
                        graphics.setClip(this.enemyX[i] - 11, this.enemyY[i] - 11, 22, 25);
                        if (Math.abs(this.enemyX[i] - this.playerX) > Math.abs(this.enemyY[i] - this.playerY) * 2) {
                            if (this.enemyX[i] > this.playerX) {
                                graphics.drawImage(enemyImages[6], this.enemyX[i] - 11, this.enemyY[i] - 12, 20);
                            } else if (this.enemyX[i] <= this.playerX) {
                                graphics.drawImage(enemyImages[6], this.enemyX[i] - 11 - 88, this.enemyY[i] - 12, 20);
                            }
                        } else if (Math.abs(this.enemyX[i] - this.playerX) * 2 > Math.abs(this.enemyY[i] - this.playerY) && Math.abs(this.enemyX[i] - this.playerX) < Math.abs(this.enemyY[i] - this.playerY) * 2) {
                            if (this.enemyX[i] > this.playerX) {
                                graphics.drawImage(enemyImages[6], this.enemyX[i] - 11 - 22, this.enemyY[i] - 12, 20);
                            } else if (this.enemyX[i] <= this.playerX) {
                                graphics.drawImage(enemyImages[6], this.enemyX[i] - 11 - 66, this.enemyY[i] - 12, 20);
                            }
                        } else if (Math.abs(this.enemyX[i] - this.playerX) * 2 < Math.abs(this.enemyY[i] - this.playerY)) {
                            graphics.drawImage(enemyImages[6], this.enemyX[i] - 11 - 44, this.enemyY[i] - 12, 20);
                        }
                        break;
                    case 7:
                        graphics.setClip(this.enemyX[i] - 11, this.enemyY[i] - 11, 23, 23);
                        if (Math.abs(this.enemyX[i] - this.playerX) > Math.abs(this.enemyY[i] - this.playerY) * 2) {
                            if (this.enemyX[i] > this.playerX) {
                                graphics.drawImage(enemyImages[7], this.enemyX[i] - 11, this.enemyY[i] - 11, 20);
                            } else if (this.enemyX[i] <= this.playerX) {
                                graphics.drawImage(enemyImages[7], this.enemyX[i] - 11 - 92, this.enemyY[i] - 11, 20);
                            }
                        } else if (Math.abs(this.enemyX[i] - this.playerX) * 2 > Math.abs(this.enemyY[i] - this.playerY) && Math.abs(this.enemyX[i] - this.playerX) < Math.abs(this.enemyY[i] - this.playerY) * 2) {
                            if (this.enemyX[i] > this.playerX) {
                                graphics.drawImage(enemyImages[7], this.enemyX[i] - 11 - 23, this.enemyY[i] - 11, 20);
                            } else if (this.enemyX[i] <= this.playerX) {
                                graphics.drawImage(enemyImages[7], this.enemyX[i] - 11 - 69, this.enemyY[i] - 11, 20);
                            }
                        } else if (Math.abs(this.enemyX[i] - this.playerX) * 2 < Math.abs(this.enemyY[i] - this.playerY)) {
                            graphics.drawImage(enemyImages[7], this.enemyX[i] - 11 - 46, this.enemyY[i] - 11, 20);
                        }
                        break;
                    case 8:
                        graphics.setClip(this.enemyX[i] - 13, this.enemyY[i] - 17, 27, 34);
                        if (this.frameCounter % 4 < 2) {
                            graphics.drawImage(enemyImages[8], this.enemyX[i] - 13, this.enemyY[i] - 17, 20);
                        } else if (this.frameCounter % 4 < 4) {
                            graphics.drawImage(enemyImages[8], this.enemyX[i] - 13 - 27, this.enemyY[i] - 17, 20);
                        }
                        break;
                    case 9:
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        break;
                    case 10:
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.drawImage(enemyImages[10], this.enemyX[i], this.enemyY[i], 3);
                        break;
                    case 11:
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.drawImage(enemyImages[11], this.enemyX[i], this.enemyY[i], 3);
                        break;
                }
            } else if (this.enemyDeathTimer[i] < 16) {
                this.drawExplosion(graphics, this.enemyDeathTimer[i], this.enemyX[i], this.enemyY[i]);
                ++this.enemyDeathTimer[i];
            }
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }
    }

    /**
     * Places an enemy of the given type in the first slot that is free and not still exploding,
     * with size, score and hp taken from the per-type tables; if all 20 slots are busy the spawn
     * is dropped. A type 4, for example, is 28 by 26, worth 400 and has 10 hp, so it takes 11
     * single hits.
     */
    protected void spawnEnemy(int type, int x, int y, int ai, int shotDelay) {
        // Indexed by type 0 to 11; type 9 has zero size and zero score.
        final int[] sizeW = {0, 15, 15, 15, 28, 23, 22, 23, 27, 0, 50, 42};
        final int[] sizeH = {0, 20, 20, 20, 26, 22, 25, 23, 34, 0, 34, 33};
        final int[] scores = {0, 100, 150, 200, 400, 500, 600, 700, 800, 0, 0, 0};
        final int[] hpValues = {0, 2, 2, 2, 10, 12, 15, 10, 20, 0, 5, 50};

        // find free slot
        int slot = 0;
        while (slot < 20) {
            // Requiring the death timer to reach 16 stops a new enemy from taking a slot whose
            // explosion is still being drawn at the old position.
            if (this.enemyType[slot] != 0 || this.enemyDeathTimer[slot] < 16) {
                ++slot;
                continue;
            }

            this.enemyUsed[slot] = true;
            this.enemyDeathTimer[slot] = 99;
            this.enemyAi[slot] = ai;
            this.enemyWidth[slot] = sizeW[type];
            this.enemyHeight[slot] = sizeH[type];
            this.enemyScore[slot] = scores[type];
            this.enemyHp[slot] = hpValues[type];
            this.enemyType[slot] = type;
            this.enemyX[slot] = x;
            this.enemyY[slot] = y;
            this.enemyShotDelay[slot] = shotDelay;
            this.enemyAge[slot] = 0;
            break;
        }

    }

    /**
     * Spawns with a shot delay of 99.
     */
    protected void spawnEnemyAt(int type, int x, int y, int ai) {
        this.spawnEnemy(type, x, y, ai, 99);
    }

    /**
     * Forwards straight to spawnEnemy with the given shot delay.
     */
    protected void spawnEnemyGroup(int type, int x, int y, int ai, int shotDelay) {
        this.spawnEnemy(type, x, y, ai, shotDelay);
    }

    /**
     * Maps script codes to formations, all starting above the screen. One- and two-digit codes are
     * base formations of that enemy type, while three- and four-digit codes are variants whose
     * leading digits give the type, such as 101 for a staggered row of type 1 or 1001 for a single
     * type 10 left of centre. Codes with no case, including 0, spawn nothing.
     */
    protected void spawnWave(int wave) {
        switch (wave) {
            case 1:
                this.spawnEnemyAt(1, this.screenWidth / 2, -30, 2);
                this.spawnEnemyAt(1, this.screenWidth / 2 - 40, -40, 2);
                this.spawnEnemyAt(1, this.screenWidth / 2 + 40, -40, 2);
                break;
            case 2:
                // With screenWidth 176, the fifths are 35, 70, 105 and 140, giving four evenly
                // spaced columns.
                this.spawnEnemyAt(2, this.screenWidth / 5, -20, 2);
                this.spawnEnemyAt(2, this.screenWidth / 5 * 2, -30, 2);
                this.spawnEnemyAt(2, this.screenWidth / 5 * 3, -20, 2);
                this.spawnEnemyAt(2, this.screenWidth / 5 * 4, -30, 2);
                break;
            case 3:
                this.spawnEnemyAt(3, this.screenWidth / 6, -20, 2);
                this.spawnEnemyAt(3, this.screenWidth / 6, -50, 2);
                this.spawnEnemyAt(3, this.screenWidth / 6, -80, 2);
                this.spawnEnemyAt(3, this.screenWidth / 6 * 5, -20, 2);
                this.spawnEnemyAt(3, this.screenWidth / 6 * 5, -50, 2);
                this.spawnEnemyAt(3, this.screenWidth / 6 * 5, -80, 2);
                break;
            case 4:
                this.spawnEnemyAt(4, this.screenWidth / 3, -20, 2);
                this.spawnEnemyAt(4, this.screenWidth / 3 * 2, -20, 2);
                break;
            case 5:
                this.spawnEnemyAt(5, this.screenWidth / 2 - 40, -11, 2);
                this.spawnEnemyAt(5, this.screenWidth / 2 + 40, -11, 2);
                break;
            case 6:
                this.spawnEnemyAt(6, this.screenWidth / 2 - 40, -13, 2);
                this.spawnEnemyAt(6, this.screenWidth / 2 + 40, -13, 2);
                break;
            case 7:
                this.spawnEnemyAt(7, this.screenWidth / 2, -30, 0);
                this.spawnEnemyAt(7, this.screenWidth / 4, -30, 0);
                this.spawnEnemyAt(7, this.screenWidth / 4 * 3, -30, 0);
                this.spawnEnemyAt(7, -20, -30, 0);
                this.spawnEnemyAt(7, this.screenWidth + 20, -30, 0);
                break;
            case 8:
                this.spawnEnemyAt(8, this.screenWidth / 2, -30, 0);
                break;
            case 10:
                this.spawnEnemyAt(10, this.screenWidth / 2, -40, 2);
                break;
            case 11:
                this.spawnEnemyAt(11, this.screenWidth / 2, -40, 2);
                break;
            case 101:
                this.spawnEnemyAt(1, this.screenWidth / 2 - 60, -10, 2);
                this.spawnEnemyAt(1, this.screenWidth / 2 - 30, -30, 2);
                this.spawnEnemyAt(1, this.screenWidth / 2 + 30, -10, 2);
                this.spawnEnemyAt(1, this.screenWidth / 2 + 60, -30, 2);
                break;
            case 102:
                this.spawnEnemyAt(1, 30, -10, 2);
                this.spawnEnemyAt(1, 30, -30, 2);
                this.spawnEnemyAt(1, this.screenWidth - 60, -10, 2);
                this.spawnEnemyAt(1, this.screenWidth - 60, -30, 2);
                break;
            case 201:
                this.spawnEnemyAt(2, this.screenWidth / 2 - 60, -10, 2);
                this.spawnEnemyAt(2, this.screenWidth / 2 - 30, -30, 2);
                this.spawnEnemyAt(2, this.screenWidth / 2 + 30, -10, 2);
                this.spawnEnemyAt(2, this.screenWidth / 2 + 60, -30, 2);
                break;
            case 202:
                this.spawnEnemyAt(2, 30, -10, 2);
                this.spawnEnemyAt(2, 30, -30, 2);
                this.spawnEnemyAt(2, this.screenWidth - 60, -10, 2);
                this.spawnEnemyAt(2, this.screenWidth - 60, -30, 2);
                break;
            case 301:
                this.spawnEnemyAt(3, this.screenWidth / 2 - 60, -10, 2);
                this.spawnEnemyAt(3, this.screenWidth / 2 - 30, -20, 2);
                this.spawnEnemyAt(3, this.screenWidth / 2 + 30, -10, 2);
                this.spawnEnemyAt(3, this.screenWidth / 2 + 60, -20, 2);
                break;
            case 302:
                this.spawnEnemyAt(3, 30, -10, 2);
                this.spawnEnemyAt(3, 30, -30, 2);
                this.spawnEnemyAt(3, this.screenWidth - 60, -10, 2);
                this.spawnEnemyAt(3, this.screenWidth - 60, -30, 2);
                break;
            // Side entries: the enemy starting left of the screen uses ai 3 and heads down-right,
            // the one starting right uses ai 1 and heads down-left, so they cross.
            case 401:
                this.spawnEnemyAt(4, -15, -20, 3);
                this.spawnEnemyAt(4, this.screenWidth + 15, -20, 1);
                break;
            case 402:
                this.spawnEnemyAt(4, this.screenWidth / 2, -20, 2);
                this.spawnEnemyAt(4, -15, -20, 3);
                this.spawnEnemyAt(4, this.screenWidth + 15, -20, 1);
                break;
            case 501:
                this.spawnEnemyAt(5, this.screenWidth / 4, -11, 2);
                this.spawnEnemyAt(5, this.screenWidth / 4, -41, 2);
                break;
            case 502:
                this.spawnEnemyAt(5, this.screenWidth / 4 * 3, -11, 2);
                this.spawnEnemyAt(5, this.screenWidth / 4 * 3, -41, 2);
                break;
            case 601:
                this.spawnEnemyAt(6, this.screenWidth / 4, -13, 2);
                this.spawnEnemyAt(6, this.screenWidth / 4, -40, 2);
                break;
            case 602:
                this.spawnEnemyAt(6, this.screenWidth / 4 * 3, -13, 2);
                this.spawnEnemyAt(6, this.screenWidth / 4 * 3, -40, 2);
                break;
            case 801:
                this.spawnEnemyAt(8, -20, -30, 0);
                break;
            case 802:
                this.spawnEnemyAt(8, this.screenWidth + 20, -30, 0);
                break;
            case 1001:
                this.spawnEnemyAt(10, this.screenWidth / 2 - 25, -40, 2);
                break;
            case 1002:
                this.spawnEnemyAt(10, this.screenWidth / 2 + 25, -40, 2);
                break;
            case 1101:
                this.spawnEnemyAt(11, this.screenWidth / 2 - 25, -40, 2);
                break;
            case 1102:
                this.spawnEnemyAt(11, this.screenWidth / 2 + 25, -40, 2);
        }

    }

    /**
     * Frees enemies that strayed over 100 px past a side or the top or 20 px below the bottom,
     * then sets each live enemy's velocity from its type and ai mode and moves it in whole pixels.
     */
    protected void updateEnemies() {

        for (int i = 0; i < this.enemyType.length; ++i) {
            // Free slots also pass this test; their coordinates are left where the enemy stopped
            // and they are not moved.
            if (this.enemyX[i] < -100 || this.enemyX[i] > this.screenWidth + 100 || this.enemyY[i] < -100 || this.enemyY[i] > this.screenHeight + 20) {
                this.enemyUsed[i] = false;
                this.enemyType[i] = 0;
            }

            if (this.enemyUsed[i]) {
                switch (this.enemyType[i]) {
                    case 1:
                        this.enemyDx[i] = 0;
                        this.enemyDy[i] = 2;
                        break;
                    case 2:
                        this.enemyDx[i] = 0;
                        this.enemyDy[i] = 2;
                        break;
                    case 3:
                        this.enemyDx[i] = 0;
                        this.enemyDy[i] = 2;
                        break;
                    case 4:
                        // Type 4 speeds by ai: 1 goes 2 left and 3 down per update, 2 goes 4
                        // straight down, 3 goes 2 right and 3 down.
                        switch (this.enemyAi[i]) {
                            case 1:
                                this.enemyDx[i] = -2;
                                this.enemyDy[i] = 3;
                                break;
                            case 2:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 4;
                                break;
                            case 3:
                                this.enemyDx[i] = 2;
                                this.enemyDy[i] = 3;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        this.enemyDx[i] = 0;
                        this.enemyDy[i] = 2;
                        break;
                    case 6:
                        this.enemyDx[i] = 0;
                        this.enemyDy[i] = 1;
                        break;
                    case 7:
                        switch (this.enemyAi[i]) {
                            case 0:
                                // ai 0 homes on (88, 68) using aimVector at magnitude 1, so the
                                // faster axis moves 9 px per update, and switches to hovering once
                                // the enemy is below y 68.
                                this.aimResult = this.aimVector(this.enemyX[i], this.enemyY[i], this.screenWidth / 2, this.screenHeight / 3, 1);
                                this.enemyDx[i] = this.aimResult[0];
                                this.enemyDy[i] = this.aimResult[1];
                                if (this.enemyY[i] > this.screenHeight / 3) {
                                    this.enemyAi[i] = 5;
                                }
                                break;
                            case 1:
                                this.enemyDx[i] = -2;
                                this.enemyDy[i] = 3;
                                break;
                            case 2:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 4;
                                break;
                            case 3:
                                this.enemyDx[i] = 2;
                                this.enemyDy[i] = 3;
                                break;
                            // A hovering enemy stays put until its hp falls below 5; types 7 and 8
                            // start with 10 and 20 hp, so it takes 6 and 16 hits.
                            case 5:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 0;
                                if (this.enemyHp[i] < 5) {
                                    // Leaves the screen by one of ai 1 to 3.
                                    this.enemyAi[i] = (this.random.nextInt() >>> 2) % 3 + 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 8:
                        switch (this.enemyAi[i]) {
                            case 0:
                                this.aimResult = this.aimVector(this.enemyX[i], this.enemyY[i], this.screenWidth / 2, this.screenHeight / 3, 1);
                                this.enemyDx[i] = this.aimResult[0];
                                this.enemyDy[i] = this.aimResult[1];
                                if (this.enemyY[i] > this.screenHeight / 3) {
                                    this.enemyAi[i] = 5;
                                }
                                break;
                            case 1:
                                // Type 8 leaves three times as fast as type 7 does in the matching
                                // ai mode.
                                this.enemyDx[i] = -6;
                                this.enemyDy[i] = 9;
                                break;
                            case 2:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 12;
                                break;
                            case 3:
                                this.enemyDx[i] = 6;
                                this.enemyDy[i] = 9;
                                break;
                            case 5:
                                this.enemyDx[i] = 0;
                                this.enemyDy[i] = 0;
                                if (this.enemyHp[i] < 5) {
                                    this.enemyAi[i] = (this.random.nextInt() >>> 2) % 3 + 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 9:
                    default:
                        break;
                    case 10:
                        this.enemyDx[i] = 0;
                        this.enemyDy[i] = 1;
                        break;
                    case 11:
                        this.enemyDx[i] = 0;
                        this.enemyDy[i] = 1;
                }

                enemyX[i] += this.enemyDx[i];
                enemyY[i] += this.enemyDy[i];
            }
        }

    }

    /**
     * Ages every live enemy and fires on per-type periods. Aimed shots use aimVector toward the
     * player at a small magnitude, and since bullets are stored in tenths, magnitude 2 moves the
     * faster axis 1.8 px per update. Types 10 and 11 have no case and never shoot.
     */
    protected void updateEnemyFire() {
        for (int i = 0; i < this.enemyUsed.length; ++i) {
            if (this.enemyUsed[i]) {
                ++this.enemyAge[i];
                switch (this.enemyType[i]) {
                    case 1:
                        if (this.enemyAge[i] % 40 == 0) {
                            this.aimResult = this.aimVector(this.enemyX[i], this.enemyY[i], this.playerX, this.playerY, 2);
                            this.spawnBullet(2, this.enemyX[i], this.enemyY[i], this.aimResult[0], this.aimResult[1]);
                        }
                        break;
                    case 2:
                        if (this.enemyAge[i] % 35 == 0) {
                            this.aimResult = this.aimVector(this.enemyX[i], this.enemyY[i], this.playerX, this.playerY, 2);
                            this.spawnBullet(2, this.enemyX[i], this.enemyY[i], this.aimResult[0], this.aimResult[1]);
                        }
                        break;
                    case 3:
                        // Type 3 fires twice per 35-update period, 10 updates apart.
                        if (this.enemyAge[i] % 35 == 0 || this.enemyAge[i] % 35 == 10) {
                            this.aimResult = this.aimVector(this.enemyX[i], this.enemyY[i], this.playerX, this.playerY, 2);
                            this.spawnBullet(2, this.enemyX[i], this.enemyY[i], this.aimResult[0], this.aimResult[1]);
                        }
                        break;
                    case 4:
                        if (this.enemyAge[i] % 20 == 0) {
                            // Three-way spread every 20 updates, each bullet 4 px per update
                            // downward, the outer two drifting 2 px sideways.
                            this.spawnBullet(4, this.enemyX[i] - 5, this.enemyY[i], -20, 40);
                            this.spawnBullet(4, this.enemyX[i], this.enemyY[i] + 5, 0, 40);
                            this.spawnBullet(4, this.enemyX[i] + 5, this.enemyY[i], 20, 40);
                        }
                        break;
                    case 5:
                        if (this.enemyAge[i] % 40 == 0) {
                            // Type 5 fires two aimed bullets at points 14 px either side of the
                            // player, which is where the wings sit.
                            this.aimResult = this.aimVector(this.enemyX[i], this.enemyY[i], this.playerX - 14, this.playerY, 4);
                            this.spawnBullet(1, this.enemyX[i], this.enemyY[i], this.aimResult[0], this.aimResult[1]);
                            this.aimResult = this.aimVector(this.enemyX[i], this.enemyY[i], this.playerX + 14, this.playerY, 4);
                            this.spawnBullet(1, this.enemyX[i], this.enemyY[i], this.aimResult[0], this.aimResult[1]);
                        }
                        break;
                    case 6:
                        if (this.enemyAge[i] % 50 == 0) {
                            this.aimResult = this.aimVector(this.enemyX[i], this.enemyY[i], this.playerX, this.playerY, 5);
                            this.spawnBullet(1, this.enemyX[i], this.enemyY[i], this.aimResult[0], this.aimResult[1]);
                            this.aimResult = this.aimVector(this.enemyX[i], this.enemyY[i], this.playerX - 14, this.playerY, 5);
                            this.spawnBullet(1, this.enemyX[i], this.enemyY[i], this.aimResult[0], this.aimResult[1]);
                            this.aimResult = this.aimVector(this.enemyX[i], this.enemyY[i], this.playerX + 14, this.playerY, 5);
                            this.spawnBullet(1, this.enemyX[i], this.enemyY[i], this.aimResult[0], this.aimResult[1]);
                        }
                        break;
                    case 7:
                        // Type 7 stays silent while homing (ai 0) and starts firing once it hovers
                        // or leaves.
                        if (this.enemyAi[i] != 0 && this.enemyAge[i] % 20 == 0) {
                            this.aimResult = this.aimVector(this.enemyX[i], this.enemyY[i], this.playerX, this.playerY, 4);
                            this.spawnBullet(0, this.enemyX[i], this.enemyY[i], this.aimResult[0], this.aimResult[1]);
                        }
                        break;
                    case 8:
                        // Type 8 adds a three-way burst only while hovering; its aimed shot every
                        // 30 updates runs in every mode.
                        if (this.enemyAi[i] == 5 && this.enemyAge[i] % 40 == 0) {
                            this.spawnBullet(4, this.enemyX[i], this.enemyY[i] + 17, 0, 75);
                            this.spawnBullet(4, this.enemyX[i] - 12, this.enemyY[i], -20, 60);
                            this.spawnBullet(4, this.enemyX[i] + 12, this.enemyY[i], 20, 60);
                        }

                        if (this.enemyAge[i] % 30 == 0) {
                            this.aimResult = this.aimVector(this.enemyX[i], this.enemyY[i], this.playerX, this.playerY, 4);
                            this.spawnBullet(2, this.enemyX[i], this.enemyY[i], this.aimResult[0], this.aimResult[1]);
                        }
                }
            }
        }

    }

    /**
     * Destroys an enemy: types 10 and 11 drop an item with chance 80 in 99, the score is paid, and
     * the slot is freed with its explosion started. The unsigned shift makes each random value
     * non-negative, so the item type is always 1 to 4.
     */
    protected void killEnemy(int index) {
        if (this.enemyType[index] >= 10 && (random.nextInt() >>> 1) % 99 < 80) {
            this.spawnItem((random.nextInt() >>> 1) % 4 + 1, this.enemyX[index], this.enemyY[index]);
        }

        this.addScore(this.enemyScore[index]);
        this.enemyUsed[index] = false;
        // A death timer of 0 lets drawEnemies play the explosion, and spawnEnemy waits for it to
        // pass 15 before reusing the slot.
        this.enemyDeathTimer[index] = 0;
        this.enemyType[index] = 0;
    }

    /**
     * Takes the first free of the 100 bullet slots and scales the start point to tenths; when all
     * are in use the bullet is dropped.
     */
    protected void spawnBullet(int type, int x, int y, int dx, int dy) {
        int slot = 0;
        while (slot < 100) {
            if (this.enemyBulletUsed[slot]) {
                ++slot;
                continue;
            }

            this.enemyBulletUsed[slot] = true;
            this.enemyBulletType[slot] = type;
            this.enemyBulletX[slot] = 10 * x;
            this.enemyBulletY[slot] = 10 * y;
            this.enemyBulletDx[slot] = dx;
            this.enemyBulletDy[slot] = dy;
            break;
        }

    }

    /**
     * Resolves bullet hits first, then draws the survivors: types 1 to 3 through small clips, 2
     * and 3 switching between two cells every 2 frames, and the other types as centred images
     * chosen by type.
     */
    public void drawEnemyBullets(Graphics graphics) {
        this.checkEnemyBulletHits();

        for (int i = 0; i < 100; ++i) {
            if (this.enemyBulletUsed[i]) {
                switch (this.enemyBulletType[i]) {
                    case 1:
                        graphics.setClip(this.enemyBulletX[i] / 10 - 3, this.enemyBulletY[i] / 10 - 3, 6, 6);
                        graphics.drawImage(this.enemyShotImages[1], this.enemyBulletX[i] / 10 - 3, this.enemyBulletY[i] / 10 - 3, 20);
                        break;
                    case 2:
                        graphics.setClip(this.enemyBulletX[i] / 10 - 2, this.enemyBulletY[i] / 10 - 2, 5, 4);
                        if (this.frameCounter % 4 < 2) {
                            graphics.drawImage(this.enemyShotImages[2], this.enemyBulletX[i] / 10 - 2, this.enemyBulletY[i] / 10 - 2, 20);
                        } else {
                            graphics.drawImage(this.enemyShotImages[2], this.enemyBulletX[i] / 10 - 7, this.enemyBulletY[i] / 10 - 2, 20);
                        }
                        break;
                    case 3:
                        graphics.setClip(this.enemyBulletX[i] / 10 - 5, this.enemyBulletY[i] / 10 - 4, 10, 8);
                        if (this.frameCounter % 4 < 2) {
                            graphics.drawImage(this.enemyShotImages[3], this.enemyBulletX[i] / 10 - 5, this.enemyBulletY[i] / 10 - 4, 20);
                        } else {
                            graphics.drawImage(this.enemyShotImages[3], this.enemyBulletX[i] / 10 - 15, this.enemyBulletY[i] / 10 - 4, 20);
                        }
                        break;
                    default:
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.drawImage(this.enemyShotImages[this.enemyBulletType[i]], this.enemyBulletX[i] / 10, this.enemyBulletY[i] / 10, 3);
                }
            }
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Moves live bullets by their velocity in tenths of a pixel.
     */
    protected void moveEnemyBullets() {
        for (int i = 0; i < 100; ++i) {
            if (this.enemyBulletUsed[i]) {
                enemyBulletX[i] += this.enemyBulletDx[i];
                enemyBulletY[i] += this.enemyBulletDy[i];
            }
        }

    }

    /**
     * For each live bullet, in order: removal once outside the screen (1 px margin at the sides
     * and bottom, 10 px at the top), a hit on the left wing, a hit on the right wing, then a hit
     * on the player. A wing that is on stops the bullet and is knocked out; the player's box is 5
     * px across and 6 px down from centre.
     */
    protected void checkEnemyBulletHits() {
        for (int i = 0; i < 100; ++i) {
            if (this.enemyBulletUsed[i]) {
                if (enemyBulletX[i] < -10 || enemyBulletX[i] > this.screenWidth * 10 + 10 || enemyBulletY[i] < -100 || enemyBulletY[i] > this.screenHeight * 10 + 10) {
                    this.enemyBulletUsed[i] = false;
                } else if (this.playerAlive && Math.abs(enemyBulletX[i] / 10 - this.wingX[0]) <= 8 && Math.abs(enemyBulletY[i] / 10 - this.wingY[0]) <= 5) {
                    if (this.wingOn[0]) {
                        this.enemyBulletUsed[i] = false;
                    }

                    this.wingOn[0] = false;
                } else if (this.playerAlive && Math.abs(enemyBulletX[i] / 10 - this.wingX[1]) <= 8 && Math.abs(enemyBulletY[i] / 10 - this.wingY[1]) <= 5) {
                    if (this.wingOn[1]) {
                        this.enemyBulletUsed[i] = false;
                    }

                    this.wingOn[1] = false;
                } else if (this.playerAlive && Math.abs(enemyBulletX[i] / 10 - this.playerX) <= 5 && Math.abs(enemyBulletY[i] / 10 - this.playerY) <= 6) {
                    this.enemyBulletUsed[i] = false;
                    this.loseLife();
                }
            }
        }

    }

    /**
     * Items of types 1 to 4 are drawn with the wing image they grant, centred on the item.
     */
    public void drawItems(Graphics graphics) {
        for (int i = 0; i < this.itemUsed.length; ++i) {
            if (this.itemUsed[i]) {
                switch (this.itemType[i]) {
                    case 0:
                        graphics.drawImage(itemImage, this.itemX[i], this.itemY[i], 3);
                        break;
                    case 1:
                        graphics.drawImage(wingImages[1], this.itemX[i], this.itemY[i], 3);
                        break;
                    case 2:
                        graphics.drawImage(wingImages[2], this.itemX[i], this.itemY[i], 3);
                        break;
                    case 3:
                        graphics.drawImage(wingImages[3], this.itemX[i], this.itemY[i], 3);
                        break;
                    case 4:
                        graphics.drawImage(wingImages[4], this.itemX[i], this.itemY[i], 3);
                }
            }
        }

    }

    /**
     * Takes the first of the 10 item slots that is free; when all are in use the drop is lost.
     */
    protected void spawnItem(int type, int x, int y) {
        int slot = 0;
        while (slot < itemUsed.length) {
            if (this.itemUsed[slot]) {
                ++slot;
                continue;
            }

            this.itemUsed[slot] = true;
            this.itemType[slot] = type;
            this.itemX[slot] = x;
            this.itemY[slot] = y;
            break;
        }

    }

    /**
     * Items fall 1 px per update.
     */
    protected void moveItems() {
        for (int i = 0; i < itemUsed.length; ++i) {
            if (this.itemUsed[i]) {
                ++this.itemY[i];
            }
        }

    }

    /**
     * A wing within 15 px across and 18 px down of an item collects it, taking that item's sprite
     * and restoring the wing if it was lost, with 30 updates of invulnerability. The left wing is
     * tested first, so an item reachable by both goes to the left wing. Items that fall 10 px past
     * the bottom are dropped.
     */
    protected void collectItems() {
        for (int i = 0; i < itemUsed.length; ++i) {
            if (this.playerAlive && this.itemUsed[i] && Math.abs(wingX[0] - this.itemX[i]) <= 15 && Math.abs(wingY[0] - this.itemY[i]) <= 18) {
                this.setWingSprite(this.itemType[i], 0);
                this.invulnTimer = 30;
                this.itemUsed[i] = false;
            }

            if (this.playerAlive && this.itemUsed[i] && Math.abs(wingX[1] - this.itemX[i]) <= 15 && Math.abs(wingY[1] - this.itemY[i]) <= 18) {
                this.setWingSprite(this.itemType[i], 1);
                this.invulnTimer = 30;
                this.itemUsed[i] = false;
            }

            if (this.itemY[i] >= this.screenHeight + 10) {
                this.itemUsed[i] = false;
            }
        }

    }

    /**
     * Returns a velocity toward (x2, y2) whose longer axis is 9 and whose shorter axis is scaled
     * to match with integer division, both times magnitude. From (0, 0) to (30, 10) at magnitude
     * 2, x is longer, so the unit is (9, 10 * 9 / 30 = 3) and the result is (18, 6). Equal
     * distances give (±9, ±9); identical points fall in that branch and give (9, 9) times
     * magnitude.
     */
    public int[] aimVector(int x1, int y1, int x2, int y2, int magnitude) {
        int unitX = 0;
        int unitY = 0;
        int vectorFactor = 9;
        // The divisor in each branch is the longer, non-zero axis, so no branch divides by zero.
        if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
            if (x2 < x1) {
                unitX = -vectorFactor;
            } else {
                unitX = vectorFactor;
            }

            if (y2 < y1) {
                unitY = -(Math.abs(y1 - y2) * vectorFactor / Math.abs(x1 - x2));
            } else {
                unitY = Math.abs(y1 - y2) * vectorFactor / Math.abs(x1 - x2);
            }
        } else if (Math.abs(x1 - x2) < Math.abs(y1 - y2)) {
            if (y2 < y1) {
                unitY = -vectorFactor;
            } else {
                unitY = vectorFactor;
            }

            if (x2 < x1) {
                unitX = -(Math.abs(x1 - x2) * vectorFactor / Math.abs(y1 - y2));
            } else {
                unitX = Math.abs(x1 - x2) * vectorFactor / Math.abs(y1 - y2);
            }
        } else {
            if (y2 < y1) {
                unitY = -vectorFactor;
            } else {
                unitY = vectorFactor;
            }

            if (x2 < x1) {
                unitX = -vectorFactor;
            } else {
                unitX = vectorFactor;
            }
        }

        return new int[]{unitX * magnitude, unitY * magnitude};
    }

    /**
     * Draws the text eight times offset by one pixel in a pale colour to form an outline, then
     * once in orange on top.
     */
    private void drawOutlinedText(String text, int x, int y, int anchor, Graphics graphics) {
        graphics.setColor(248, 248, 200);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(248, 172, 16);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * The current stage's boss. bossHp is its remaining hp. Every table lookup uses the
     * outer currentStage, so a boss must be built after currentStage is set.
     */
    private class BossSprite {

        /**
         * Centre of the boss in pixels; the sprite, hit box and muzzle positions are all measured
         * from it.
         */
        int bossX;
        int bossY;
        int bossDx;
        int bossDy;
        /**
         * Remaining hp; damage lowers it, and updateBoss calls finish once it is below 0.
         */
        int bossHp;
        int bossMaxHp;
        int bossScoreValue;
        /**
         * False after finish: the boss stops moving, firing and taking damage, and draw shows only
         * the wreck.
         */
        boolean active = true;
        /**
         * Becomes true once the boss reaches y 50; before that, hits do nothing and phaseFrame
         * does not advance.
         */
        boolean entered = false;
        /**
         * Set by the first finish call so the bonus and death setup run only once.
         */
        boolean stageDone = false;
        Image bossImage;
        /**
         * Advanced per paint by drawGame during the death sequence; it selects the explosion
         * stage, the background flashing and when updateBoss drops the boss.
         */
        int deathFrame = 0;
        int flashFrame = 0;
        /**
         * Attack clock advanced by updateBoss after entry and wrapped at bossShotInterval;
         * firePattern keys each volley on its value.
         */
        int phaseFrame = 0;
        boolean attackReady = true;
        /**
         * Set by a hit while entered; draw shows the hit cell on the next paint and clears it.
         */
        boolean hitFlag = false;
        int bossShotInterval;
        int bossWidth;
        int bossHeight;

        /**
         * Stages 1 to 4 all start the boss at (90, -80), above the screen, and move() lowers it 1
         * px per update until y 50; stages 2 and 4 also get a 1 px drift on both axes. Hp, bonus
         * and attack cycle grow by stage, from 800 hp and 10000 points on stage 1 to 1500 and
         * 40000 on stage 4. Any other stage leaves these fields at 0.
         */
        BossSprite(int stage) {
            switch (currentStage) {
                case 1:
                    bossX = 90;
                    bossY = -80;
                    bossHp = 800;
                    bossMaxHp = 800;
                    bossScoreValue = 10000;
                    bossShotInterval = 140;
                    break;
                case 2:
                    bossX = 90;
                    bossY = -80;
                    bossDx = 1;
                    bossDy = 1;
                    bossHp = 1000;
                    bossMaxHp = 1000;
                    bossScoreValue = 20000;
                    bossShotInterval = 200;
                    break;
                case 3:
                    bossX = 90;
                    bossY = -80;
                    bossHp = 1200;
                    bossMaxHp = 1200;
                    bossScoreValue = 30000;
                    bossShotInterval = 210;
                    break;
                case 4:
                    bossX = 90;
                    bossY = -80;
                    bossDx = 1;
                    bossDy = 1;
                    bossHp = 1500;
                    bossMaxHp = 1500;
                    bossScoreValue = 40000;
                    bossShotInterval = 210;
                    break;
                default:
                    break;
            }

            // These are the draw sizes: the clip box, and the stride between cells of the sprite
            // sheet.
            this.bossWidth = bossWidths[currentStage];
            this.bossHeight = bossHeights[currentStage];

            // A failed load is ignored and leaves bossImage null.
            try {
                this.bossImage = Image.createImage("/boss_" + currentStage + ".png");
            } catch (Exception ignored) {
            }

        }

        /**
         * Draws the boss through a clip of one cell. The sheet holds normal and hit versions of
         * each animation frame side by side, each bossWidth wide, and hitFlag picks the hit
         * version. After defeat only the plain frame is drawn, and only while deathFrame is 1 to
         * 19.
         */
        protected void draw(Graphics graphics) {
            graphics.setClip(this.bossX - this.bossWidth / 2, this.bossY - this.bossHeight / 2, this.bossWidth, this.bossHeight);
            if (this.active) {
                switch (currentStage) {
                    case 1:
                    case 3:
                        // Stages 1 and 3 switch animation frame every 4 paints: cells 0 and 1 for
                        // the first frame, cells 2 and 3 for the second.
                        if (GameCanvas.this.animTick % 8 < 4) {
                            if (!this.hitFlag) {
                                graphics.drawImage(this.bossImage, this.bossX - this.bossWidth / 2, this.bossY - this.bossHeight / 2, 20);
                            } else {
                                graphics.drawImage(this.bossImage, this.bossX - this.bossWidth / 2 - this.bossWidth, this.bossY - this.bossHeight / 2, 20);
                            }

                            ++GameCanvas.this.animTick;
                        } else if (GameCanvas.this.animTick % 8 >= 4) {
                            if (!this.hitFlag) {
                                graphics.drawImage(this.bossImage, this.bossX - this.bossWidth / 2 - this.bossWidth * 2, this.bossY - this.bossHeight / 2, 20);
                            } else {
                                graphics.drawImage(this.bossImage, this.bossX - this.bossWidth / 2 - this.bossWidth * 3, this.bossY - this.bossHeight / 2, 20);
                            }

                            ++GameCanvas.this.animTick;
                        }

                        // Clearing the flag here means the hit cell shows only on paints right
                        // after a hit, so sustained fire makes the boss flicker.
                        this.hitFlag = false;
                        break;
                    // Stage 2 has one animation frame, so only the normal or hit cell is chosen.
                    case 2:
                        if (!this.hitFlag) {
                            graphics.drawImage(this.bossImage, this.bossX - this.bossWidth / 2, this.bossY - this.bossHeight / 2, 20);
                        } else {
                            graphics.drawImage(this.bossImage, this.bossX - this.bossWidth / 2 * 3, this.bossY - this.bossHeight / 2, 20);
                        }

                        ++GameCanvas.this.animTick;
                        this.hitFlag = false;
                        break;
                    case 4:
                        // Stage 4 uses the same four-cell layout as stage 1 but switches frame
                        // every 2 paints.
                        if (GameCanvas.this.animTick % 4 < 2) {
                            if (!this.hitFlag) {
                                graphics.drawImage(this.bossImage, this.bossX - this.bossWidth / 2, this.bossY - this.bossHeight / 2, 20);
                            } else {
                                graphics.drawImage(this.bossImage, this.bossX - this.bossWidth / 2 - this.bossWidth, this.bossY - this.bossHeight / 2, 20);
                            }

                            ++GameCanvas.this.animTick;
                        } else if (GameCanvas.this.animTick % 4 < 4) {
                            if (!this.hitFlag) {
                                graphics.drawImage(this.bossImage, this.bossX - this.bossWidth / 2 - this.bossWidth * 2, this.bossY - this.bossHeight / 2, 20);
                            } else {
                                graphics.drawImage(this.bossImage, this.bossX - this.bossWidth / 2 - this.bossWidth * 3, this.bossY - this.bossHeight / 2, 20);
                            }

                            ++GameCanvas.this.animTick;
                        }

                        this.hitFlag = false;
                }
            } else if (this.deathFrame > 0 && this.deathFrame < 20) {
                // After defeat, the plain frame stays up under the explosion for the first 20
                // steps of deathFrame.
                graphics.drawImage(this.bossImage, this.bossX - this.bossWidth / 2, this.bossY - this.bossHeight / 2, 20);
            }

            graphics.setClip(0, 0, GameCanvas.this.screenWidth, GameCanvas.this.screenHeight);
        }

        protected void drawFlash(Graphics graphics) {
        }

        /**
         * Steps 0 to 19 play the large five-cell explosion on the boss centre; from 20 on, eight
         * small explosions spread outward 2 px per step on the diagonals and axes, so at
         * deathFrame 30 they sit 20 px from the centre and show frame 10.
         */
        protected void drawDeathExplosion(Graphics graphics) {
            if (this.deathFrame < 20) {
                GameCanvas.this.drawBossExplosion(graphics, this.deathFrame, this.bossX, this.bossY);
            } else {
                int frame = this.deathFrame - 20;
                GameCanvas.this.drawExplosion(graphics, frame, this.bossX - frame * 2, this.bossY - frame * 2);
                GameCanvas.this.drawExplosion(graphics, frame, this.bossX, this.bossY - frame * 2);
                GameCanvas.this.drawExplosion(graphics, frame, this.bossX + frame * 2, this.bossY - frame * 2);
                GameCanvas.this.drawExplosion(graphics, frame, this.bossX - frame * 2, this.bossY);
                GameCanvas.this.drawExplosion(graphics, frame, this.bossX + frame * 2, this.bossY);
                GameCanvas.this.drawExplosion(graphics, frame, this.bossX - frame * 2, this.bossY + frame * 2);
                GameCanvas.this.drawExplosion(graphics, frame, this.bossX, this.bossY + frame * 2);
                GameCanvas.this.drawExplosion(graphics, frame, this.bossX + frame * 2, this.bossY + frame * 2);
            }
        }

        protected void tick() {
        }

        /**
         * While active, the boss descends 1 px per update until y 50, marking itself entered when
         * it arrives; after that each stage sets its own velocity changes at fixed points, and the
         * velocity is applied only on every third update.
         */
        protected void move() {
            if (this.active) {
                if (this.bossY < 50) {
                    ++this.bossY;
                } else if (this.bossY >= 50) {
                    this.entered = true;
                    switch (currentStage) {
                        // Stage 1 bounces between y 50 and 56, since 204 / 2 - 93 / 2 = 56: at 56
                        // it turns to -2 and passes 54 and 52 back to 50, where it turns to 1.
                        case 1:
                            if (this.bossY == 50) {
                                this.bossDy = 1;
                            }

                            if (this.bossY == screenHeight / 2 - this.bossHeight / 2) {
                                this.bossDy = -2;
                            }
                            break;
                        // Stages 2 and 4 sweep sideways between x 26 and 150 while bobbing between
                        // y 53 and 56.
                        case 2:
                            if (this.bossX >= screenWidth - 26) {
                                this.bossDx = -1;
                            }

                            if (this.bossX <= 26) {
                                this.bossDx = 1;
                            }

                            if (this.bossY == 53) {
                                this.bossDy = 1;
                            }

                            if (this.bossY == 56) {
                                this.bossDy = -1;
                            }
                            break;
                        case 3:
                            // For stage 3 these turning points are y 50, as for stage 1, and y 67
                            // (102 - 35). -2 from 67 passes 51 to 49, and the descent above
                            // brings the boss back to 50.
                            if (this.bossY == 50) {
                                this.bossDy = 1;
                            }

                            if (this.bossY == screenHeight / 2 - this.bossHeight / 2) {
                                this.bossDy = -2;
                            }
                            break;
                        case 4:
                            if (this.bossX >= screenWidth - 26) {
                                this.bossDx = -1;
                            }

                            if (this.bossX <= 26) {
                                this.bossDx = 1;
                            }

                            if (this.bossY == 53) {
                                this.bossDy = 1;
                            }

                            if (this.bossY == 56) {
                                this.bossDy = -1;
                            }
                            break;
                        default:
                            break;
                    }

                    // Moving only on every third update makes the boss much slower than its 1
                    // px-per-update descent.
                    if (frameCounter % 3 == 0) {
                        bossX += this.bossDx;
                        bossY += this.bossDy;
                    }
                }

            }
        }

        /**
         * Runs one numbered attack for this update; updateBoss calls three per stage, and each
         * pattern fires only inside its own window of phaseFrame. updateBoss calls it on
         * currentBoss, so GameCanvas.this.currentBoss.phaseFrame and this.phaseFrame read the same
         * field. Nothing fires once the boss is inactive.
         */
        protected void firePattern(int pattern) {
            int angleIndex;
            int angleIndex2;
            if (this.active) {
                switch (pattern) {
                    // Stage 1 opener: one bullet each at phaseFrame 6, 12 and 18 from muzzles 29
                    // px left, centre and 29 px right, 76 px below the sprite's top, falling 6 px
                    // per update.
                    case 0:
                        if (GameCanvas.this.currentBoss.phaseFrame > 0 && GameCanvas.this.currentBoss.phaseFrame < 20) {
                            if (this.phaseFrame == 6) {
                                GameCanvas.this.spawnBullet(5, this.bossX - 29, this.bossY - this.bossHeight / 2 + 76, 0, 60);
                            } else if (this.phaseFrame == 12) {
                                GameCanvas.this.spawnBullet(5, this.bossX, this.bossY - this.bossHeight / 2 + 76, 0, 60);
                            } else if (this.phaseFrame == 18) {
                                GameCanvas.this.spawnBullet(5, this.bossX + 29, this.bossY - this.bossHeight / 2 + 76, 0, 60);
                            }
                        }
                        break;
                    // At phaseFrame 65 and 75, each of the three muzzles fires a three-way spread,
                    // 9 bullets per volley.
                    case 1:
                        if (GameCanvas.this.currentBoss.phaseFrame >= 60 && GameCanvas.this.currentBoss.phaseFrame < 80) {
                            if (this.phaseFrame == 65) {
                                GameCanvas.this.spawnBullet(4, this.bossX, this.bossY - this.bossHeight / 2 + 76, 0, 60);
                                GameCanvas.this.spawnBullet(4, this.bossX, this.bossY - this.bossHeight / 2 + 76, -20, 50);
                                GameCanvas.this.spawnBullet(4, this.bossX, this.bossY - this.bossHeight / 2 + 76, 20, 50);
                                GameCanvas.this.spawnBullet(4, this.bossX - 29, this.bossY - this.bossHeight / 2 + 76, 0, 60);
                                GameCanvas.this.spawnBullet(4, this.bossX - 29, this.bossY - this.bossHeight / 2 + 76, -20, 50);
                                GameCanvas.this.spawnBullet(4, this.bossX - 29, this.bossY - this.bossHeight / 2 + 76, 20, 50);
                                GameCanvas.this.spawnBullet(4, this.bossX + 29, this.bossY - this.bossHeight / 2 + 76, 0, 60);
                                GameCanvas.this.spawnBullet(4, this.bossX + 29, this.bossY - this.bossHeight / 2 + 76, -20, 50);
                                GameCanvas.this.spawnBullet(4, this.bossX + 29, this.bossY - this.bossHeight / 2 + 76, 20, 50);
                            } else if (this.phaseFrame == 75) {
                                GameCanvas.this.spawnBullet(4, this.bossX, this.bossY - this.bossHeight / 2 + 76, 0, 60);
                                GameCanvas.this.spawnBullet(4, this.bossX, this.bossY - this.bossHeight / 2 + 76, -20, 50);
                                GameCanvas.this.spawnBullet(4, this.bossX, this.bossY - this.bossHeight / 2 + 76, 20, 50);
                                GameCanvas.this.spawnBullet(4, this.bossX - 29, this.bossY - this.bossHeight / 2 + 76, 0, 60);
                                GameCanvas.this.spawnBullet(4, this.bossX - 29, this.bossY - this.bossHeight / 2 + 76, -20, 50);
                                GameCanvas.this.spawnBullet(4, this.bossX - 29, this.bossY - this.bossHeight / 2 + 76, 20, 50);
                                GameCanvas.this.spawnBullet(4, this.bossX + 29, this.bossY - this.bossHeight / 2 + 76, 0, 60);
                                GameCanvas.this.spawnBullet(4, this.bossX + 29, this.bossY - this.bossHeight / 2 + 76, -20, 50);
                                GameCanvas.this.spawnBullet(4, this.bossX + 29, this.bossY - this.bossHeight / 2 + 76, 20, 50);
                            }
                        }
                        break;
                    // On each update from 100 to 119, two bullets go out in random directions from
                    // indices 16 to 31, the downward half of the table, at three times its step.
                    case 2:
                        if (GameCanvas.this.currentBoss.phaseFrame >= 100 && GameCanvas.this.currentBoss.phaseFrame < 120) {
                            if (GameCanvas.this.currentBoss.phaseFrame >= 100 && GameCanvas.this.currentBoss.phaseFrame < 120) {
                                angleIndex = Math.abs(random.nextInt() % 16) + 16;
                                GameCanvas.this.spawnBullet(0, this.bossX - 12, this.bossY + 12, GameCanvas.this.spreadDx[angleIndex] * 3, GameCanvas.this.spreadDy[angleIndex] * 3);
                                angleIndex2 = Math.abs(random.nextInt() % 16) + 16;
                                GameCanvas.this.spawnBullet(0, this.bossX, this.bossY + 6, GameCanvas.this.spreadDx[angleIndex2] * 3, GameCanvas.this.spreadDy[angleIndex2] * 3);
                            }
                        }
                        break;
                    // Every other update from 2 to 38, a mirrored pair sweeps across the lower
                    // half: at phaseFrame 8 the index is 16 + 4 * 2 = 24, (0, 10), so both bullets
                    // fall straight down at 4 px per update.
                    case 3:
                        if (GameCanvas.this.currentBoss.phaseFrame > 0 && GameCanvas.this.currentBoss.phaseFrame < 40 && GameCanvas.this.currentBoss.phaseFrame % 2 == 0) {
                            angleIndex = 0;
                            if (this.phaseFrame >= 0 && this.phaseFrame < 20) {
                                angleIndex = this.phaseFrame >> 1;
                            } else if (this.phaseFrame >= 20 && this.phaseFrame < 40) {
                                angleIndex = this.phaseFrame - 20 >> 1;
                            }

                            GameCanvas.this.spawnBullet(1, this.bossX, this.bossY, GameCanvas.this.spreadDx[16 + angleIndex * 2] * 4, GameCanvas.this.spreadDy[16 + angleIndex * 2] * 4);
                            GameCanvas.this.spawnBullet(1, this.bossX, this.bossY, -GameCanvas.this.spreadDx[16 + angleIndex * 2] * 4, GameCanvas.this.spreadDy[16 + angleIndex * 2] * 4);
                        }
                        break;
                    // At phaseFrame 60, 66, 72 and 78, a mirrored fan of six directions on each
                    // side, 12 bullets per volley at six times the table step.
                    case 4:
                        if (GameCanvas.this.currentBoss.phaseFrame >= 60 && GameCanvas.this.currentBoss.phaseFrame < 80 && this.phaseFrame % 6 == 0) {
                            for (angleIndex = 2; angleIndex <= 12; angleIndex += 2) {
                                GameCanvas.this.spawnBullet(0, this.bossX, this.bossY, GameCanvas.this.spreadDx[16 + angleIndex] * 6, GameCanvas.this.spreadDy[16 + angleIndex] * 6);
                                GameCanvas.this.spawnBullet(0, this.bossX, this.bossY, -GameCanvas.this.spreadDx[16 + angleIndex] * 6, GameCanvas.this.spreadDy[16 + angleIndex] * 6);
                            }
                        }
                        break;
                    // Four aimed shots from points across the boss's body at 120, 127, 135 and
                    // 142, repeated 30 updates later, each at magnitude 6.
                    case 5:
                        if (GameCanvas.this.currentBoss.phaseFrame >= 120 && GameCanvas.this.currentBoss.phaseFrame < 180) {
                            if (this.phaseFrame == 120 || this.phaseFrame == 150) {
                                GameCanvas.this.aimResult = GameCanvas.this.aimVector(this.bossX - this.bossWidth / 2 + 38, this.bossY - this.bossHeight / 2 + 54, GameCanvas.this.playerX, GameCanvas.this.playerY, 6);
                                GameCanvas.this.spawnBullet(2, this.bossX - this.bossWidth / 2 + 38, this.bossY - this.bossHeight / 2 + 54, GameCanvas.this.aimResult[0], GameCanvas.this.aimResult[1]);
                            }

                            if (this.phaseFrame == 127 || this.phaseFrame == 157) {
                                GameCanvas.this.aimResult = GameCanvas.this.aimVector(this.bossX - this.bossWidth / 2 + 92, this.bossY - this.bossHeight / 2 + 54, GameCanvas.this.playerX, GameCanvas.this.playerY, 6);
                                GameCanvas.this.spawnBullet(2, this.bossX - this.bossWidth / 2 + 92, this.bossY - this.bossHeight / 2 + 54, GameCanvas.this.aimResult[0], GameCanvas.this.aimResult[1]);
                            }

                            if (this.phaseFrame == 135 || this.phaseFrame == 165) {
                                GameCanvas.this.aimResult = GameCanvas.this.aimVector(this.bossX - this.bossWidth / 2 + 57, this.bossY - this.bossHeight / 2 + 54, GameCanvas.this.playerX, GameCanvas.this.playerY, 6);
                                GameCanvas.this.spawnBullet(2, this.bossX - this.bossWidth / 2 + 57, this.bossY - this.bossHeight / 2 + 54, GameCanvas.this.aimResult[0], GameCanvas.this.aimResult[1]);
                            }

                            if (this.phaseFrame == 142 || this.phaseFrame == 172) {
                                GameCanvas.this.aimResult = GameCanvas.this.aimVector(this.bossX - this.bossWidth / 2 + 74, this.bossY - this.bossHeight / 2 + 54, GameCanvas.this.playerX, GameCanvas.this.playerY, 6);
                                GameCanvas.this.spawnBullet(2, this.bossX - this.bossWidth / 2 + 74, this.bossY - this.bossHeight / 2 + 54, GameCanvas.this.aimResult[0], GameCanvas.this.aimResult[1]);
                            }
                        }
                        break;
                    // A straight drop at 15, 35 and 55, and at 25 and 50 a nine-direction fan from
                    // each of two points 32 px either side of centre.
                    case 6:
                        if (GameCanvas.this.currentBoss.phaseFrame > 0 && GameCanvas.this.currentBoss.phaseFrame < 60) {
                            if (this.phaseFrame == 15 || this.phaseFrame == 35 || this.phaseFrame == 55) {
                                GameCanvas.this.spawnBullet(5, this.bossX, this.bossY, 0, 40);
                            }

                            if (this.phaseFrame == 25 || this.phaseFrame == 50) {
                                for (angleIndex = 0; angleIndex < 9; ++angleIndex) {
                                    GameCanvas.this.spawnBullet(0, this.bossX - 32, this.bossY, -GameCanvas.this.spreadDx[16 + angleIndex * 2] * 2, GameCanvas.this.spreadDy[16 + angleIndex * 2] * 2);
                                    GameCanvas.this.spawnBullet(0, this.bossX + 32, this.bossY, -GameCanvas.this.spreadDx[16 + angleIndex * 2] * 2, GameCanvas.this.spreadDy[16 + angleIndex * 2] * 2);
                                }
                            }
                        }
                        break;
                    // From 80 to 139, an aimed shot every 10 updates and a pair of three-way
                    // spreads every 15.
                    case 7:
                        if (GameCanvas.this.currentBoss.phaseFrame >= 80 && GameCanvas.this.currentBoss.phaseFrame < 140) {
                            if (GameCanvas.this.currentBoss.phaseFrame % 10 == 0) {
                                GameCanvas.this.aimResult = GameCanvas.this.aimVector(this.bossX, this.bossY, GameCanvas.this.playerX, GameCanvas.this.playerY, 6);
                                GameCanvas.this.spawnBullet(2, this.bossX, this.bossY, GameCanvas.this.aimResult[0], GameCanvas.this.aimResult[1]);
                            }

                            if (GameCanvas.this.currentBoss.phaseFrame % 15 == 0) {
                                GameCanvas.this.spawnBullet(4, this.bossX - 32, this.bossY + this.bossHeight / 2, 0, 60);
                                GameCanvas.this.spawnBullet(4, this.bossX - 32, this.bossY + this.bossHeight / 2, -30, 40);
                                GameCanvas.this.spawnBullet(4, this.bossX - 32, this.bossY + this.bossHeight / 2, 30, 40);
                                GameCanvas.this.spawnBullet(4, this.bossX + 32, this.bossY + this.bossHeight / 2, 0, 60);
                                GameCanvas.this.spawnBullet(4, this.bossX + 32, this.bossY + this.bossHeight / 2, -30, 40);
                                GameCanvas.this.spawnBullet(4, this.bossX + 32, this.bossY + this.bossHeight / 2, 30, 40);
                            }
                        }
                        break;
                    // Only while the boss keeps at least half its hp: one bullet per update
                    // sweeping down one side during 150 to 159, then the other side during 180 to
                    // 189.
                    case 8:
                        if (GameCanvas.this.currentBoss.phaseFrame >= 150 && GameCanvas.this.currentBoss.phaseFrame < 200 && this.bossHp >= this.bossMaxHp / 2) {
                            int step;
                            if (this.phaseFrame >= 150 && this.phaseFrame < 160) {
                                step = this.phaseFrame - 150;
                                GameCanvas.this.spawnBullet(1, this.bossX, this.bossY, -GameCanvas.this.spreadDx[16 + step * 2] * 3, GameCanvas.this.spreadDy[16 + step * 2] * 3);
                            }

                            if (this.phaseFrame >= 180 && this.phaseFrame < 190) {
                                step = this.phaseFrame - 180;
                                GameCanvas.this.spawnBullet(1, this.bossX, this.bossY, GameCanvas.this.spreadDx[16 + step * 2] * 3, GameCanvas.this.spreadDy[16 + step * 2] * 3);
                            }
                        }
                        break;
                    // Stage 4 volleys at phaseFrame 19 and 29: three-way spreads from two points
                    // on each side of the body plus one straight drop from the bottom edge.
                    case 9:
                        if (GameCanvas.this.currentBoss.phaseFrame >= 0 && GameCanvas.this.currentBoss.phaseFrame < 40) {
                            if (this.phaseFrame == 19) {
                                GameCanvas.this.spawnBullet(4, this.bossX - 21, this.bossY + 16, 0, 45);
                                GameCanvas.this.spawnBullet(4, this.bossX - 21, this.bossY + 16, -20, 40);
                                GameCanvas.this.spawnBullet(4, this.bossX - 21, this.bossY + 16, 20, 40);
                                GameCanvas.this.spawnBullet(4, this.bossX + 21, this.bossY + 16, 0, 45);
                                GameCanvas.this.spawnBullet(4, this.bossX + 21, this.bossY + 16, -20, 40);
                                GameCanvas.this.spawnBullet(4, this.bossX + 21, this.bossY + 16, 20, 40);
                                GameCanvas.this.spawnBullet(5, this.bossX, this.bossY + this.bossHeight / 2, 0, 60);
                            }

                            if (this.phaseFrame == 29) {
                                GameCanvas.this.spawnBullet(4, this.bossX - 62, this.bossY + 13, 0, 45);
                                GameCanvas.this.spawnBullet(4, this.bossX - 62, this.bossY + 13, -20, 40);
                                GameCanvas.this.spawnBullet(4, this.bossX - 62, this.bossY + 13, 20, 40);
                                GameCanvas.this.spawnBullet(4, this.bossX + 63, this.bossY + 13, 0, 45);
                                GameCanvas.this.spawnBullet(4, this.bossX + 63, this.bossY + 13, -20, 40);
                                GameCanvas.this.spawnBullet(4, this.bossX + 63, this.bossY + 13, 20, 40);
                                GameCanvas.this.spawnBullet(5, this.bossX, this.bossY + this.bossHeight / 2, 0, 60);
                            }
                        }
                        break;
                    // From 60 to 99, one random downward bullet per update, and at 60 and 80 an
                    // aimed type 3 shot.
                    case 10:
                        if (GameCanvas.this.currentBoss.phaseFrame >= 60 && GameCanvas.this.currentBoss.phaseFrame < 100) {
                            angleIndex = Math.abs(GameCanvas.this.random.nextInt() % 16) + 16;
                            GameCanvas.this.spawnBullet(2, this.bossX, this.bossY, GameCanvas.this.spreadDx[angleIndex] * 4, GameCanvas.this.spreadDy[angleIndex] * 4);
                            if ((this.phaseFrame - 60) % 20 == 0) {
                                GameCanvas.this.aimResult = GameCanvas.this.aimVector(this.bossX, this.bossY, GameCanvas.this.playerX, GameCanvas.this.playerY, 6);
                                GameCanvas.this.spawnBullet(3, this.bossX, this.bossY, GameCanvas.this.aimResult[0], GameCanvas.this.aimResult[1]);
                            }
                        }
                        break;
                    // At 140, 160 and 180, a ring of 15 bullets from table indices 0 to 28 in
                    // steps of 2; on every even update from 120 to 180, two mirrored streams whose
                    // direction index (phaseFrame - 120) / 2 turns from 0 to 30.
                    case 11:
                        if (GameCanvas.this.currentBoss.phaseFrame >= 120 && GameCanvas.this.currentBoss.phaseFrame <= 180) {
                            if (this.phaseFrame == 140 || this.phaseFrame == 160 || this.phaseFrame == 180) {
                                for (angleIndex = 0; angleIndex < 60; angleIndex += 4) {
                                    GameCanvas.this.spawnBullet(2, this.bossX, this.bossY, GameCanvas.this.spreadDx[angleIndex / 2] * 4, GameCanvas.this.spreadDy[angleIndex / 2] * 4);
                                }
                            }

                            if (this.phaseFrame % 2 == 0) {
                                angleIndex = (this.phaseFrame - 120) / 2;
                                GameCanvas.this.spawnBullet(1, this.bossX - this.bossWidth / 2 + 42, this.bossY - 13, GameCanvas.this.spreadDx[angleIndex] * 4, GameCanvas.this.spreadDy[angleIndex] * 4);
                                GameCanvas.this.spawnBullet(1, this.bossX + this.bossWidth / 2 - 42, this.bossY - 13, -GameCanvas.this.spreadDx[angleIndex] * 4, GameCanvas.this.spreadDy[angleIndex] * 4);
                            }
                        }
                }

            }
        }

        /**
         * Hp drops only while the boss is active and has finished its entry.
         */
        protected void damage(int damage) {
            if (this.active && this.entered) {
                bossHp -= damage;

            }

        }

        /**
         * Called on every update while hp is below 0. The first call ends the fight, pays the
         * score and starts 40 frames of death animation. bossDefeatedFlag is set on the first
         * update that sees deathFrame at 39 or more, even if paints ran on during a pause; updateBoss
         * drops the boss only after that.
         */
        protected void finish() {
            if (!this.stageDone) {
                this.active = false;
                // The bonus goes straight into score, not through addScore, so bestScore is
                // not updated here.
                GameCanvas.this.score += this.bossScoreValue;
                // bossFlashTimer 40 lets drawGame run the death explosion, advancing deathFrame
                // from 0 to 40 over 40 paints.
                GameCanvas.this.bossInvulnerable = true;
                GameCanvas.this.bossFlashTimer = 40;
            }

            this.stageDone = true;
            // Checked every update, so the defeat is confirmed on the first update after the
            // explosion has reached step 39, and the 100-update countdown to the next screen then
            // starts.
            if (this.deathFrame >= 39) {
                GameCanvas.this.bossDefeatedFlag = true;
                GameCanvas.this.bossExplodeTimer = 100;
            }

        }
    }

    /**
     * Prints the message to standard output.
     */
    void log(String message) {
        System.out.println(message);
    }
}
