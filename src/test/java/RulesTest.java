/*
 * Checks the finer rules beneath the jobs on a newly launched MIDlet per test, mostly by setting a
 * field or spawning an object, then stepping one or a few frames or calling a single canvas method
 * and asserting the resulting fields. Edge cases covered include skipping splashes, menu
 * wrap-around, recharge limits, negative boss hp and a missing music player.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends GameHarness {

    @Test
    public void keysSkipEachSplashButNotTheLoadingLogo() {
        // SELECT on the first splash jumps titleTimer to 100 and a second tap before any frame
        // leaves it there; after a frame the same happens at 200.
        tap(SELECT);
        assertEquals(100, num("titleTimer"));
        tap(SELECT);
        assertEquals(100, num("titleTimer"));
        frame();
        tap(SELECT);
        assertEquals(200, num("titleTimer"));
        tap(SELECT);
        assertEquals(200, num("titleTimer"));
    }

    @Test
    public void aimVectorGivesTheLongerAxisNineTimesTheMagnitude() {
        // The longer axis gets 9 times the magnitude and the other scales with it: (30, 10) at 2
        // gives 18 and 10 × 18 / 30 = 6. Equal axes give 9 on both with signs kept, and a zero
        // offset still yields (9, 9).
        assertArrayEquals(new int[]{18, 6}, canvas.aimVector(0, 0, 30, 10, 2));
        assertArrayEquals(new int[]{-3, -9}, canvas.aimVector(0, 0, -10, -30, 1));
        assertArrayEquals(new int[]{-9, 9}, canvas.aimVector(0, 0, -4, 4, 1));
        assertArrayEquals(new int[]{9, 9}, canvas.aimVector(5, 5, 5, 5, 1));
    }

    @Test
    public void menuCycleFollowsTheMusicAndARunningGame() {
        toMenu();
        // With music on the cursor wraps over 1, 2, 3, 5, 6 both ways; with music off 4 replaces
        // 5, and a running game adds 7 between 6 and 1.
        assertEquals(Arrays.asList(2, 3, 5, 6, 1), cycle(RIGHT, 5));
        assertEquals(Arrays.asList(6, 5, 3, 2, 1), cycle(LEFT, 5));
        set("musicOn", false);
        assertEquals(Arrays.asList(2, 3, 4, 6, 1), cycle(RIGHT, 5));
        assertEquals(Arrays.asList(6, 4, 3), cycle(LEFT, 3));
        set("inGame", true);
        set("menuIndex", 6);
        assertEquals(Arrays.asList(7, 1), cycle(RIGHT, 2));
        assertEquals(Arrays.asList(7, 6), cycle(LEFT, 2));
    }

    /**
     * Reads menuIndex after each release, since releases move the cursor.
     */
    private List<Integer> cycle(int key, int steps) {
        List<Integer> seen = new ArrayList<Integer>();
        for (int i = 0; i < steps; i++) {
            canvas.keyReleased(key);
            seen.add(num("menuIndex"));
        }
        return seen;
    }

    @Test
    public void bombsRechargeFromFramesAndKeysUpToThree() {
        newGameInPlay();
        set("invulnTimer", 100000);
        set("bombs", 2);
        set("bombCharge", 448);
        // From charge 448 one frame does not yet give a bomb; the second gives the third bomb and
        // resets the charge to 0.
        frame();
        assertEquals(2, num("bombs"));
        frame();
        assertEquals(3, num("bombs"));
        assertEquals(0, num("bombCharge"));

        set("bombs", 1);
        set("bombCharge", 443);
        // A key tap also adds charge, so from 443 a tap and one frame earn the next bomb.
        tap(UP);
        frame();
        assertEquals(2, num("bombs"));

        set("bombs", 3);
        set("bombCharge", 100);
        // At 3 bombs a tap clears the charge instead, and a frame adds nothing to it.
        tap(UP);
        assertEquals(0, num("bombCharge"));
        frame();
        assertEquals(0, num("bombCharge"));
    }

    @Test
    public void invulnerableShipLosesTheBulletButNotALife() {
        newGameInPlay();
        set("invulnTimer", 10);
        // While invulnerable the bullet is still removed, but the ship and its 4 lives are
        // untouched.
        shootShip();
        assertEquals(0, countUsed("enemyBulletUsed"));
        assertTrue(flag("playerAlive"));
        assertEquals(4, num("lives"));
    }

    @Test
    public void enemiesDieOnTheHitAfterTheirHpRunsOutAndScore() {
        newGameInPlay();
        // Only the shots placed here can hit, and hits are found while painting; a type 1 enemy
        // drops to hp 0 after 2 hits and dies on the third for 100 points, with no item.
        Arrays.fill((boolean[]) get("playerShotUsed"), false);
        canvas.spawnEnemyAt(1, 88, 60, 2);
        for (int hit = 1; hit <= 2; hit++) {
            canvas.spawnPlayerShotAt(0, 0, 0, 88, 60);
            canvas.renderScreen(screen.getGraphics());
            assertEquals(2 - hit, ((int[]) get("enemyHp"))[0]);
        }
        assertTrue(((boolean[]) get("enemyUsed"))[0]);
        canvas.spawnPlayerShotAt(0, 0, 0, 88, 60);
        canvas.renderScreen(screen.getGraphics());
        assertFalse(((boolean[]) get("enemyUsed"))[0]);
        assertEquals(100, num("score"));
        assertEquals(0, countUsed("itemUsed"));
    }

    @Test
    public void wavesComeFromTheStageListEveryThirtyFrames() {
        newGame();
        List<Integer> waveFrames = new ArrayList<Integer>();
        List<Integer> waveSizes = new ArrayList<Integer>();
        for (int f = 1; f <= 130; f++) {
            frame();
            int spawned = 0;
            boolean[] used = (boolean[]) get("enemyUsed");
            for (int i = 0; i < used.length; i++) {
                // Age 1 marks enemies spawned in the frame just stepped: 3 appear at frame 60 and
                // 4 at frame 120, none between.
                if (used[i] && ((int[]) get("enemyAge"))[i] == 1) {
                    spawned++;
                }
            }
            if (spawned > 0) {
                waveFrames.add(f);
                waveSizes.add(spawned);
            }
        }
        assertEquals(Arrays.asList(60, 120), waveFrames);
        assertEquals(Arrays.asList(3, 4), waveSizes);
    }

    @Test
    public void contactKillsTheShipOnlyForTypeFiveAndDestroysSmallEnemies() {
        newGameInPlay();
        set("invulnTimer", 0);
        // A type 1 enemy on the ship is destroyed for 100 points and the ship lives; a type 5
        // enemy kills it and costs a life.
        canvas.spawnEnemyAt(1, num("playerX"), num("playerY"), 2);
        canvas.checkPlayerCollisions();
        assertTrue(flag("playerAlive"));
        assertEquals(100, num("score"));
        canvas.spawnEnemyAt(5, num("playerX"), num("playerY"), 2);
        canvas.checkPlayerCollisions();
        assertFalse(flag("playerAlive"));
        assertEquals(3, num("lives"));
    }

    @Test
    public void leftSoftKeyAbandonsTheGameOnlyOnceGameOverShows() {
        newGameInPlay();
        set("lives", 1);
        set("invulnTimer", 0);
        shootShip();
        frames(39);
        assertEquals(39, num("gameOverTimer"));
        // At gameOverTimer 39 the key is a plain trip to the menu that keeps the game; after
        // continuing, one frame reaches 40, where the key ends the game and resets the cursor to
        // 1.
        tap(SOFT1);
        assertEquals(MENU, num("state"));
        assertTrue(flag("inGame"));
        tap(SELECT);
        frame();
        tap(SOFT1);
        assertEquals(MENU, num("state"));
        assertFalse(flag("inGame"));
        assertEquals(1, num("menuIndex"));
    }

    @Test
    public void aWrongKeyRestartsTheControlsSequence() {
        toMenu();
        canvas.keyReleased(RIGHT);
        tap(SELECT);
        // The fourth key breaks the sequence and cheatIndex ends at 0; the full sequence
        // afterwards still works.
        for (int key : new int[]{50, 50, 56, 54, 56, 52, 54, 52, 54, 53}) {
            canvas.keyReleased(key);
        }
        assertFalse(flag("cheatOn"));
        assertEquals(0, num("cheatIndex"));
        for (int key : new int[]{50, 50, 56, 56, 52, 54, 52, 54, 53}) {
            canvas.keyReleased(key);
        }
        assertTrue(flag("cheatOn"));
    }

    @Test
    public void bossBeatenJustBeforeAPauseStillEndsTheStage() {
        newGame();
        // Negative hp after the script is done must still end the stage across a 45-frame pause,
        // reaching stage clear within 110 frames of resuming.
        canvas.takeBoss();
        set("scriptDone", true);
        set(get("currentBoss"), "bossHp", -1);
        frame();
        tap(SOFT2);
        frames(45);
        tap(SOFT2);
        frames(110);
        assertEquals(STAGE_CLEAR, num("state"));
    }

    @Test
    public void musicOffWithoutAPlayerLeavesTheFrameLoopRunning() {
        toMenu();
        // With no player and music off, a frame must run without error and leave the menu showing.
        GameCanvas.musicPlayer = null;
        set("musicOn", false);
        frame();
        assertEquals(MENU, num("state"));
    }

    @Test
    public void sideEnemiesOfWaveSevenSteerIntoView() {
        newGame();
        Arrays.fill((boolean[]) get("enemyUsed"), false);
        canvas.spawnWave(7);
        for (int f = 0; f < 30; f++) {
            // Only enemy movement is stepped, so after 30 updates each of wave 7's first five
            // enemies must lie within x 0 to 176.
            canvas.updateEnemies();
        }
        int[] x = (int[]) get("enemyX");
        for (int i = 0; i < 5; i++) {
            assertTrue("enemy " + i + " at x " + x[i], x[i] >= 0 && x[i] <= 176);
        }
    }
}
