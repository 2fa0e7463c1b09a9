import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMidlet in MicroEmulator, headless, as the phone does, stops the canvas thread and
 * then steps each frame by hand the way GameCanvas.run does, with keys sent as the device sends
 * them.
 */
public abstract class GameHarness {

    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT1 = -21, SOFT2 = -22, BOMB = 48;
    static final int TITLE = 1, MENU = 2, ABOUT = 3, GAMEPLAY = 8, CONTROLS = 10, STAGE_CLEAR = 12, ENDING = 13, INTRO = 14;

    MIDlet midlet;
    GameCanvas canvas;
    Image screen;

    @Before
    public void startMidlet() throws Exception {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "MainMidlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 500 && canvas == null; i++) {
            Thread.sleep(10);
            Displayable current = Display.getDisplay(midlet).getCurrent();
            if (current instanceof GameCanvas) {
                canvas = (GameCanvas) current;
            }
        }
        canvas.gameLoop = false;
        ((Thread) get("gameThread")).join(5000);
        screen = Image.createImage(176, 220);
    }

    /** One pass of GameCanvas.run: update unless paused, music while visible, then paint. */
    void frame() {
        if (flag("unpaused")) {
            canvas.update();
        }
        if (flag("visible")) {
            canvas.syncMusic();
        }
        canvas.renderScreen(screen.getGraphics());
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    void tap(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    void toMenu() {
        tap(SELECT);
        frame();
        tap(SELECT);
        frames(61);
    }

    void newGame() {
        toMenu();
        tap(SELECT);
        frames(61);
    }

    /** A new game whose ship has risen from below the screen and takes input. */
    void newGameInPlay() {
        newGame();
        frames(20);
    }

    /** Puts a still enemy bullet on the ship and paints, which is where bullet hits are found. */
    void shootShip() {
        canvas.spawnBullet(0, num("playerX"), num("playerY"), 0, 0);
        canvas.renderScreen(screen.getGraphics());
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    int countUsed(String pool) {
        int count = 0;
        for (boolean used : (boolean[]) get(pool)) {
            if (used) {
                count++;
            }
        }
        return count;
    }

    Object get(String name) {
        return get(canvas, name);
    }

    int num(String name) {
        return (Integer) get(name);
    }

    boolean flag(String name) {
        return (Boolean) get(name);
    }

    void set(String name, Object value) {
        set(canvas, name, value);
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }
}
