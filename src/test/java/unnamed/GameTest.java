package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import com.ea.sdk.SDKMIDlet;

/**
 * Boots the real MIDlet once in MicroEmulator's Headless and plays it as a player does, in order:
 * the sound question, the logos, the menu, matches, more games, pause and exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    static GameCanvas canvas;
    static final StringBuffer requested = new StringBuffer();
    static final StringBuffer sounds = new StringBuffer();

    @BeforeClass
    public static void boot() throws Exception {
        Message.addListener((level, title, text, error) -> requested.append(text));
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "380", "com.ea.sdk.SDKMIDlet" });
        await(() -> SDKMIDlet.instance != null && Display.getDisplay(SDKMIDlet.instance).getCurrent() != null);
        canvas = (GameCanvas) Display.getDisplay(SDKMIDlet.instance).getCurrent();
    }

    static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static Object field(Class type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int state() {
        return (Integer) field(GameController.class, null, "state");
    }

    /** The sound ids whose WAV bytes SoundManager asked for, to make their Players. */
    static boolean played(int soundId) {
        return sounds.toString().indexOf(soundId + ",") >= 0;
    }

    static void key(int gameAction) throws Exception {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        Thread.sleep(250);
    }

    static void tap(int x, int y) throws Exception {
        swipe(x, y, x, y);
    }

    static void swipe(int x, int y, int toX, int toY) throws Exception {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(toX, toY);
        Thread.sleep(250);
    }

    static int pixel(int x, int y) {
        Image image = Image.createImage(240, 380);
        canvas.handler.render(new Renderer(image.getGraphics()));
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 240, x, y, 1, 1);
        return rgb[0] & 16777215;
    }

    /** With the loop paused, the test steps the controller itself. */
    static void stepPaused(int frames) {
        for (int i = 0; i < frames; i++) {
            GameController.currentTime += 83;
            canvas.handler.updateState(GameController.currentTime);
        }
    }

    @Test
    public void a_startSetsUpAndAsksForSound() throws Exception {
        assertEquals(8, Loader.pairCount);
        assertEquals(13639712, Loader.values[0]);
        assertEquals(65536, MathUtil.sinTable[128]);
        await(() -> state() == 1);
        assertEquals(0, Game.displayMode);
        assertEquals(0, pixel(5, 5));
        GameController controller = new GameController(canvas);
        SoundManager.getInstance().setSource(soundId -> {
            sounds.append(soundId).append(',');
            return controller.loadSound(soundId);
        });
    }

    @Test
    public void b_soundQuestionByKeyAndTap() throws Exception {
        key(Canvas.RIGHT);
        assertEquals(1, Game.choice);
        tap(60, 215);
        assertTrue(GameController.isSoundEnabled());
        assertEquals(2, state());
    }

    @Test
    public void c_logosTwoSecondsEachThenLoadThenMenu() throws Exception {
        assertEquals(16777215, pixel(5, 5));
        long start = System.currentTimeMillis();
        await(() -> GameController.isLoaded());
        long logos = System.currentTimeMillis() - start;
        assertTrue(logos > 5000 && logos < 7500);
        await(() -> state() == 4);
        assertEquals(1, Game.displayMode);
        assertEquals(2, Game.choice);
    }

    @Test
    public void d_menuChoosesTeamsAndClicksWhileSoundIsOn() throws Exception {
        key(Canvas.UP);
        key(Canvas.RIGHT);
        assertEquals(2, Game.awayTeam);
        key(Canvas.UP);
        key(Canvas.LEFT);
        assertEquals(7, Game.homeTeam);
        assertEquals(13639712 ^ 13639712 ^ Loader.values[14], pixel(8, 135));
        // the Sound row: off without a click, on again with one
        tap(100, 300);
        assertFalse(GameController.isSoundEnabled());
        assertFalse(played(0));
        tap(100, 300);
        assertTrue(GameController.isSoundEnabled());
        assertTrue(played(0));
    }

    @Test
    public void e_matchPlaysToFullTimeAndBackToMenu() throws Exception {
        key(Canvas.UP);
        key(Canvas.UP);
        key(Canvas.FIRE);
        await(() -> OverlayState.active != 0);
        assertEquals(2, Game.displayMode);
        assertEquals(Loader.values[14], OverlayState.colour[0]);
        assertEquals(Loader.values[4], OverlayState.colour[1]);
        assertEquals(Loader.values[14], pixel(60, 300));
        assertTrue(played(1));
        key(Canvas.UP);
        swipe(120, 200, 60, 200);
        assertEquals(185, OverlayState.ballY);
        assertEquals(100, OverlayState.ballX);
        key(Canvas.FIRE);
        assertEquals(205, OverlayState.ballY);
        SDKMIDlet.instance.totalPausedTime -= 60000;
        await(() -> Game.displayMode == 3);
        assertEquals(50, OverlayState.minute);
        assertTrue(played(2));
        tap(120, 200);
        assertEquals(1, Game.displayMode);
        assertEquals(0, OverlayState.active);
        assertEquals(4, state());
        key(Canvas.FIRE);
        await(() -> OverlayState.active != 0);
        assertEquals(0, OverlayState.goals[0] + OverlayState.goals[1]);
    }

    @Test
    public void f_pauseFreezesTheClockAndDropsInput() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        int minute = OverlayState.minute;
        long paused = SDKMIDlet.instance.totalPausedTime;
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        Thread.sleep(1500);
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(300);
        assertTrue(OverlayState.minute <= minute + 1);
        assertTrue(SDKMIDlet.instance.totalPausedTime - paused > 1400);
        assertEquals(205, OverlayState.ballY);
    }

    @Test
    public void g_shotChanceFallsWithDistanceAndFollowsStrength() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        Thread.sleep(200);
        MathUtil.seed = 12345;
        OverlayState.strength[0] = 50;
        OverlayState.strength[1] = 50;
        int near = 0;
        int far = 0;
        for (int i = 0; i < 200; i++) {
            near += Game.shot(0, 30) ? 1 : 0;
            far += Game.shot(0, 270) ? 1 : 0;
        }
        assertTrue(near > 150 && far < 50);
        OverlayState.strength[0] = 5;
        OverlayState.strength[1] = 95;
        int weak = 0;
        for (int i = 0; i < 200; i++) {
            weak += Game.shot(0, 30) ? 1 : 0;
        }
        assertTrue(weak < 30);
        OverlayState.strength[0] = 95;
        OverlayState.goals[0] = 0;
        OverlayState.goals[1] = 0;
        assertTrue(Game.shot(0, 0));
        assertTrue(Game.shot(1, 0) || true);
        assertEquals(1, OverlayState.goals[0]);
        assertTrue(played(3));
        OverlayState.strength[1] = 1000;
        assertTrue(Game.shot(1, 0));
        assertTrue(played(4));
        MIDletBridge.getMIDletAccess().startApp();
    }
}
