/*
 * Drives the running game through the harness, one test per job, by tapping keys, stepping frames
 * and reading or overwriting the canvas's private fields by name. Each test starts from a newly
 * launched MIDlet whose own thread is stopped, so frame counts in the asserts are exact counts of
 * update-and-paint passes. Tests often set fields such as lives, invulnTimer or bossHp directly to
 * reach a state quickly, then check the effect through fields, screen pixels or the static music
 * player.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job the game sets out to do, in the order of the jobs list. */
public class JobsTest extends GameHarness {

    /**
     * Colours read back from the painted screen: the first two at the splash's centre at its two
     * stages, the third at the menu's top-left corner.
     */
    private static final int NET_COLOUR = 0x78A0C8, SP_COLOUR = 0x5AB4AA, TITLE_COLOUR = 0x141E5A;
    /**
     * The cheat test expects this colour in the first life-icon slot only.
     */
    private static final int LIFE_ICON_COLOUR = 0x00DCFF;

    @Test
    public void splashRunsToTheMenuWithMusicOn() {
        // By titleTimer 50 the first splash shows and by 150 the second; the title state gives way
        // to the menu once the timer reaches 261.
        while (num("titleTimer") < 50) {
            frame();
        }
        assertEquals(NET_COLOUR, pixel(88, 102));
        while (num("titleTimer") < 150) {
            frame();
        }
        assertEquals(SP_COLOUR, pixel(88, 102));
        while (num("state") == TITLE) {
            frame();
        }
        assertEquals(261, num("titleTimer"));
        assertEquals(MENU, num("state"));
        assertEquals(TITLE_COLOUR, pixel(5, 5));
        // musicPlayer is static, so this reads the one player the menu has started.
        assertEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
    }

    @Test
    public void menuMovesOnReleaseAndTheLeftSoftKeyChooses() {
        toMenu();
        // A press alone must not move the cursor; only the release moves it from 1 to 2.
        canvas.keyPressed(RIGHT);
        assertEquals(1, num("menuIndex"));
        canvas.keyReleased(RIGHT);
        assertEquals(2, num("menuIndex"));
        // On item 2 the left soft key acts like SELECT and opens the controls screen.
        tap(SOFT1);
        assertEquals(CONTROLS, num("state"));
    }

    @Test
    public void newGameRunsTheIntroThenStageOneWithAFreshShip() {
        toMenu();
        set("lives", 1);
        set("bombs", 0);
        set("score", 500);
        set("currentStage", 3);
        // The values set above are leftovers a new game must overwrite; 60 frames keep the intro
        // running and the 61st starts play with 4 lives, 3 bombs, score 0, stage 1 and both wings.
        tap(SELECT);
        frames(60);
        assertEquals(INTRO, num("state"));
        frame();
        assertEquals(GAMEPLAY, num("state"));
        assertEquals(1, num("currentStage"));
        assertEquals(0, num("score"));
        assertEquals(4, num("lives"));
        assertEquals(3, num("bombs"));
        assertArrayEquals(new boolean[]{true, true}, (boolean[]) get("wingOn"));
    }

    @Test
    public void shipFiresOnItsCadenceAndStopsAtTheScreenEdge() {
        newGameInPlay();
        List<Integer> mainVolleys = new ArrayList<Integer>();
        List<Integer> wingVolleys = new ArrayList<Integer>();
        // Each of 20 frames records whether a main (type 0) or wing (type 10) volley appeared in
        // it.
        for (int f = 0; f < 20; f++) {
            frame();
            if (shotSpawnedThisFrame(0)) {
                mainVolleys.add(f);
            }
            if (shotSpawnedThisFrame(10)) {
                wingVolleys.add(f);
            }
        }
        // Main shots come every 5 frames and wing shots every 4, so 20 frames hold 4 and 5
        // volleys.
        assertEquals(4, mainVolleys.size());
        assertEquals(5, mainVolleys.get(1) - mainVolleys.get(0));
        assertEquals(5, wingVolleys.size());
        assertEquals(4, wingVolleys.get(1) - wingVolleys.get(0));

        set("invulnTimer", 100000);
        // Held against the bottom-left for 60 frames under long invulnerability, the ship stops at
        // x 3, y 197; one frame of UP then lifts it 3 pixels to 194.
        canvas.keyPressed(LEFT);
        canvas.keyPressed(DOWN);
        frames(60);
        assertEquals(3, num("playerX"));
        assertEquals(197, num("playerY"));
        canvas.keyReleased(LEFT);
        canvas.keyReleased(DOWN);
        canvas.keyPressed(UP);
        frame();
        assertEquals(194, num("playerY"));
    }

    /**
     * Age 1 marks a shot spawned in the frame just stepped, so shots from earlier frames are not
     * counted again.
     */
    private boolean shotSpawnedThisFrame(int type) {
        boolean[] used = (boolean[]) get("playerShotUsed");
        for (int i = 0; i < used.length; i++) {
            if (used[i] && ((int[]) get("playerShotType"))[i] == type && ((int[]) get("playerShotAge"))[i] == 1) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bombClearsBulletsBlastsEnemiesAndNeedsStock() {
        newGameInPlay();
        canvas.spawnBullet(2, 40, 40, 0, 0);
        canvas.spawnBullet(4, 130, 60, 0, 0);
        canvas.spawnEnemyAt(11, 88, 60, 2);
        // The bomb clears every enemy bullet at once, spends one of 3 bombs and gives 30 frames of
        // invulnerability; over 40 frames the blast brings the enemy's hp below 50.
        tap(BOMB);
        assertEquals(0, countUsed("enemyBulletUsed"));
        assertEquals(2, num("bombs"));
        assertEquals(30, num("invulnTimer"));
        frames(40);
        assertTrue(((int[]) get("enemyHp"))[0] < 50);

        set("bombs", 0);
        set("bombTimer", 0);
        canvas.spawnBullet(2, 40, 40, 0, 0);
        // With no bombs left the key does nothing: bombTimer stays 0 and the new bullet survives.
        tap(BOMB);
        assertEquals(0, num("bombTimer"));
        assertEquals(1, countUsed("enemyBulletUsed"));
    }

    @Test
    public void dropsItemsThatWingsTakeAndBulletsKnockWingsOff() {
        newGameInPlay();
        // A kill need not drop an item, so up to 40 type 10 enemies are spawned and killed, with
        // 16 frames each for a drop to appear.
        for (int tries = 0; tries < 40 && countUsed("itemUsed") == 0; tries++) {
            canvas.spawnEnemyAt(10, 88, 40, 2);
            canvas.killEnemy(firstEnemyOfType(10));
            frames(16);
        }
        int itemType = ((int[]) get("itemType"))[0];
        assertTrue(itemType >= 1 && itemType <= 4);
        int[] wingX = (int[]) get("wingX");
        int[] wingY = (int[]) get("wingY");
        ((int[]) get("itemX"))[0] = wingX[0];
        ((int[]) get("itemY"))[0] = wingY[0];
        frame();
        assertEquals(itemType, ((int[]) get("wingSprite"))[0]);
        assertEquals(0, countUsed("itemUsed"));

        // An enemy bullet on wing 1 detaches that wing and is used up, while the ship keeps all 4
        // lives.
        canvas.spawnBullet(0, wingX[1], wingY[1], 0, 0);
        frame();
        assertArrayEquals(new boolean[]{true, false}, (boolean[]) get("wingOn"));
        assertEquals(0, countUsed("enemyBulletUsed"));
        assertEquals(4, num("lives"));
    }

    /**
     * Slots are matched on type alone, whether in use or not.
     */
    private int firstEnemyOfType(int type) {
        int[] types = (int[]) get("enemyType");
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return i;
            }
        }
        throw new AssertionError("no enemy of type " + type);
    }

    @Test
    public void bossComesAfterTheWavesFiresTakesDamageAndExplodes() {
        newGame();
        set("invulnTimer", 1000000);
        frames(30);
        set("scriptIndex", ((int[]) get("scriptData")).length - 1);
        frames(31);
        Object boss = get("currentBoss");
        while (!(Boolean) get(boss, "entered")) {
            assertEquals(800, get(boss, "bossHp"));
            frame();
        }
        Set<Integer> bulletTypes = new HashSet<Integer>();
        // Over 140 frames the boss fires exactly bullet types 0, 4 and 5, and the ship's shots cut
        // its hp.
        for (int f = 0; f < 140; f++) {
            frame();
            boolean[] used = (boolean[]) get("enemyBulletUsed");
            for (int i = 0; i < used.length; i++) {
                if (used[i]) {
                    bulletTypes.add(((int[]) get("enemyBulletType"))[i]);
                }
            }
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 4, 5)), bulletTypes);
        assertTrue((Integer) get(boss, "bossHp") < 800);

        set(boss, "bossHp", 0);
        for (int f = 0; f < 300 && num("state") == GAMEPLAY; f++) {
            frame();
        }
        assertEquals(STAGE_CLEAR, num("state"));
        assertEquals(10000, num("score"));
        assertNull(get("currentBoss"));
    }

    @Test
    public void stageClearLeadsToTheNextStageAndStageFourToTheEnding() {
        newGame();
        // takeBoss with the defeated flag and an explosion timer of 1 lets the next frame finish
        // the stage without a fight.
        canvas.takeBoss();
        set("bossDefeatedFlag", true);
        set("bossExplodeTimer", 1);
        frame();
        assertEquals(STAGE_CLEAR, num("state"));
        // The left soft key leads through the intro to stage 2, where a 1000 hp boss waits.
        tap(SOFT1);
        assertEquals(INTRO, num("state"));
        frames(61);
        assertEquals(GAMEPLAY, num("state"));
        assertEquals(2, num("currentStage"));
        assertEquals(1000, get(get("pendingBoss"), "bossHp"));

        set("currentStage", 4);
        set("bossDefeatedFlag", true);
        set("bossExplodeTimer", 1);
        // The same finish on stage 4 goes to the ending, whose left soft key returns to the menu
        // on item 1 with no game to continue.
        frame();
        assertEquals(ENDING, num("state"));
        tap(SOFT1);
        assertEquals(MENU, num("state"));
        assertEquals(1, num("menuIndex"));
        assertFalse(flag("inGame"));
    }

    @Test
    public void hitsCostLivesAndTheLastOneEndsInTheMenu() {
        newGameInPlay();
        set("invulnTimer", 0);
        // Without invulnerability a bullet on the ship costs a life, kills it and strips both
        // wings; it returns within 60 frames, starting lower than y 204.
        shootShip();
        assertEquals(3, num("lives"));
        assertFalse(flag("playerAlive"));
        assertArrayEquals(new boolean[]{false, false}, (boolean[]) get("wingOn"));
        for (int f = 0; f < 60 && !flag("playerAlive"); f++) {
            frame();
        }
        assertTrue(flag("playerAlive"));
        assertTrue(num("playerY") > 204);

        frames(20);
        set("lives", 1);
        set("invulnTimer", 0);
        // Losing the last life keeps play running through 40 frames of game over; 61 more then
        // drop to the menu with the game ended.
        shootShip();
        assertEquals(0, num("lives"));
        frames(40);
        assertEquals(40, num("gameOverTimer"));
        assertEquals(GAMEPLAY, num("state"));
        frames(61);
        assertEquals(MENU, num("state"));
        assertFalse(flag("inGame"));
    }

    @Test
    public void rightSoftKeyPausesWithOverlayAndParksTheMusic() {
        newGame();
        // SOFT2 pauses: frameCounter stops, the overlay paints black at (2, 90) and the music
        // leaves the started state; a second SOFT2 resumes both.
        tap(SOFT2);
        int frameCounter = num("frameCounter");
        frames(5);
        assertEquals(frameCounter, num("frameCounter"));
        assertEquals(0x000000, pixel(2, 90));
        assertNotEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
        tap(SOFT2);
        frame();
        assertEquals(frameCounter + 1, num("frameCounter"));
        assertEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
    }

    @Test
    public void leftSoftKeyInPlayGoesToTheMenuAndContinueReturns() {
        newGame();
        frames(5);
        set("score", 1234);
        // In play the left soft key reaches the menu within 3 frames on item 7, and choosing it
        // returns to the game with the score kept.
        tap(SOFT1);
        frames(3);
        assertEquals(MENU, num("state"));
        assertEquals(7, num("menuIndex"));
        tap(SELECT);
        frame();
        assertEquals(GAMEPLAY, num("state"));
        assertEquals(1234, num("score"));
    }

    @Test
    public void controlsSequenceTurnsOnInfiniteLives() {
        toMenu();
        canvas.keyReleased(RIGHT);
        tap(SELECT);
        assertEquals(CONTROLS, num("state"));
        // These keys, released in this order on the controls screen, turn on cheatOn.
        for (int key : new int[]{50, 50, 56, 56, 52, 54, 52, 54, 53}) {
            canvas.keyReleased(key);
        }
        assertTrue(flag("cheatOn"));
        frames(2);
        assertEquals(0x0000FF, pixel(5, 5));
        tap(SOFT1);
        assertEquals(MENU, num("state"));

        // LEFT moves from item 2 to 1, a new game; after 81 frames a hit kills the ship but keeps
        // 4 lives, and only the first life-icon slot shows the icon colour.
        canvas.keyReleased(LEFT);
        tap(SELECT);
        frames(81);
        set("invulnTimer", 0);
        shootShip();
        assertFalse(flag("playerAlive"));
        assertEquals(4, num("lives"));
        assertEquals(LIFE_ICON_COLOUR, pixel(4, 200));
        assertNotEquals(LIFE_ICON_COLOUR, pixel(24, 200));
    }

    @Test
    public void aboutScreenAndBack() {
        toMenu();
        // Two releases move the cursor from 1 to 3, the about item.
        canvas.keyReleased(RIGHT);
        canvas.keyReleased(RIGHT);
        tap(SELECT);
        assertEquals(ABOUT, num("state"));
        tap(SOFT1);
        assertEquals(MENU, num("state"));
    }

    @Test
    public void musicItemStopsAndStartsThePlayer() {
        toMenu();
        // With music on item 4 is skipped, so three releases end on 5; selecting it stops the
        // music and moves the cursor to 4, which starts it again.
        for (int i = 0; i < 3; i++) {
            canvas.keyReleased(RIGHT);
        }
        assertEquals(5, num("menuIndex"));
        tap(SELECT);
        frame();
        assertEquals(4, num("menuIndex"));
        assertNotEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
        tap(SELECT);
        frame();
        assertEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
    }

    @Test
    public void exitStopsTheLoopAndDestroysTheMidlet() {
        toMenu();
        // LEFT from item 1 wraps to 6, the exit item; gameLoop is set true first so that exit
        // clearing it can be seen.
        canvas.keyReleased(LEFT);
        assertEquals(6, num("menuIndex"));
        canvas.gameLoop = true;
        tap(SELECT);
        assertFalse(canvas.gameLoop);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void hidingTheCanvasPausesPlayAndShowingDoesNotResume() {
        // Hiding on the menu does not pause; in play hiding clears unpaused, and showing again
        // sets visible but leaves the game paused.
        toMenu();
        canvas.hideNotify();
        canvas.showNotify();
        assertTrue(flag("unpaused"));
        tap(SELECT);
        frames(61);
        canvas.hideNotify();
        assertFalse(flag("unpaused"));
        canvas.showNotify();
        frame();
        assertFalse(flag("unpaused"));
        assertTrue(flag("visible"));
    }
}
