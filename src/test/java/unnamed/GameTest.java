/*
 * Drives one emulator session through the game in the order the test names sort. Each test starts
 * from the state the one before left: the sound answer, the chosen teams, a running match. Input
 * goes either through the canvas's own callbacks followed by a sleep, so the running loop picks it
 * up in a frame, or, with the MIDlet paused, straight into the handler, with step advancing the
 * clock. Emulator messages collect the platform requests, and a wrapping SoundSource logs each
 * sound id whose bytes are loaded.
 */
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
    /**
     * Emulator messages, where the URLs passed to platformRequest end up.
     */
    static final StringBuffer requested = new StringBuffer();
    /**
     * Each sound id followed by a comma, in the order its WAV bytes were asked for.
     */
    static final StringBuffer sounds = new StringBuffer();

    @BeforeClass
    public static void boot() throws Exception {
        // The listener is added before launch so that no request is missed.
        Message.addListener((level, title, text, error) -> requested.append(text));
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "380", "com.ea.sdk.SDKMIDlet" });
        await(() -> SDKMIDlet.instance != null && Display.getDisplay(SDKMIDlet.instance).getCurrent() != null);
        canvas = (GameCanvas) Display.getDisplay(SDKMIDlet.instance).getCurrent();
    }

    static void await(BooleanSupplier condition) throws Exception {
        // Polls for up to 500 * 20 ms, ten seconds, then asserts, so a timeout fails with the
        // condition still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Reads a private field, or sets it when a value is given. */
    static Object field(Class type, Object owner, String name, Object... value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // With no value the field is only read; with one value it is set and the new value is
            // returned.
            if (value.length > 0) {
                field.set(owner, value[0]);
            }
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
        // The 250 ms wait lets the running loop collect the input in a frame.
        Thread.sleep(250);
    }

    static void tap(int x, int y) throws Exception {
        // Press and release at one point; a movement this small counts as a tap, not a swipe.
        swipe(x, y, x, y);
    }

    static void swipe(int x, int y, int toX, int toY) throws Exception {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(toX, toY);
        Thread.sleep(250);
    }

    static int pixel(int x, int y) {
        Image image = Image.createImage(240, 380);
        // Renders a frame through the handler into an image and samples one pixel, with the alpha
        // byte masked off.
        canvas.handler.render(new Renderer(image.getGraphics()));
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 240, x, y, 1, 1);
        return rgb[0] & 16777215;
    }

    static void pause() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        Thread.sleep(200);
    }

    /** With the loop paused, the test steps the controller itself. */
    static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            // 83 ms per frame, about twelve frames a second.
            GameController.currentTime += 83;
            canvas.handler.updateState(GameController.currentTime);
        }
    }

    @Test
    public void a_startSetsUpAndAsksForSound() throws Exception {
        assertEquals(8, Loader.pairCount);
        assertEquals(13639712, Loader.values[0]);
        // The sine table is 16.16 fixed point, with a quarter turn at index 128.
        assertEquals(65536, MathUtil.sinTable[128]);
        await(() -> state() == 1);
        assertEquals(0, Game.displayMode);
        assertEquals(0, pixel(5, 5));
        GameController controller = new GameController(canvas);
        // Players are made lazily, so a logging source installed now still catches each sound's
        // first play.
        SoundManager.getInstance().setSource(soundId -> {
            sounds.append(soundId).append(',');
            return controller.loadSound(soundId);
        });
    }

    @Test
    public void b_soundQuestionByKeyAndTap() throws Exception {
        // Any direction flips to No; the tap in the left half then picks Yes and confirms.
        key(Canvas.RIGHT);
        assertEquals(1, Game.choice);
        tap(60, 215);
        assertTrue(GameController.isSoundEnabled());
        assertEquals(2, state());
    }

    @Test
    public void c_logosTwoSecondsEachThenLoadThenMenu() throws Exception {
        // State 2 paints white at the corner; the panel data and the menu follow after 5 to 7.5
        // seconds.
        assertEquals(16777215, pixel(5, 5));
        long start = System.currentTimeMillis();
        await(() -> GameController.isMoreGamesAvailable());
        long logos = System.currentTimeMillis() - start;
        assertTrue(logos > 5000 && logos < 7500);
        await(() -> state() == 4);
        assertEquals(1, Game.displayMode);
        // The menu opens on Play.
        assertEquals(2, Game.choice);
    }

    @Test
    public void d_menuChoosesTeamsAndClicksWhileSoundIsOn() throws Exception {
        // From Play, up reaches the away row and right turns team 1 into 2. Up again and left wrap
        // the home team from 0 to 7.
        key(Canvas.UP);
        key(Canvas.RIGHT);
        assertEquals(2, Game.awayTeam);
        key(Canvas.UP);
        key(Canvas.LEFT);
        assertEquals(7, Game.homeTeam);
        // The point (8, 135) lies inside the home row's 12-pixel swatch at (4, 131).
        assertEquals(Loader.values[14], pixel(8, 135));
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
        // Two ups lead from Sound past More games to Play.
        key(Canvas.UP);
        key(Canvas.UP);
        key(Canvas.FIRE);
        await(() -> OverlayState.active != 0 && state() == 4);
        assertEquals(2, Game.displayMode);
        assertEquals(Loader.values[14], OverlayState.colour[0]);
        assertEquals(Loader.values[4], OverlayState.colour[1]);
        // The first home player stands at (60, 300), unshifted while the ball is central.
        assertEquals(Loader.values[14], pixel(60, 300));
        assertTrue(played(1));
        key(Canvas.UP);
        // Up moved the ball to y 185, and the 60-pixel leftward swipe moves it to x 100 without
        // shooting.
        swipe(120, 200, 60, 200);
        assertEquals(185, OverlayState.ballY);
        assertEquals(100, OverlayState.ballX);
        key(Canvas.FIRE);
        // The shot puts the ball back on the halfway line.
        assertEquals(205, OverlayState.ballY);
        // Shrinking the paused total moves the game clock a minute ahead, past the match length.
        SDKMIDlet.instance.totalPausedTime -= 60000;
        await(() -> Game.displayMode == 3);
        assertEquals(50, OverlayState.minute);
        assertTrue(played(2));
        tap(120, 200);
        assertEquals(1, Game.displayMode);
        assertEquals(0, OverlayState.active);
        assertEquals(4, state());
        // Starts another match, which the later tests end.
        key(Canvas.FIRE);
        await(() -> OverlayState.active != 0);
        assertEquals(0, OverlayState.goals[0] + OverlayState.goals[1]);
    }

    @Test
    public void f_pauseFreezesTheClockAndDropsInput() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        int minute = OverlayState.minute;
        long paused = SDKMIDlet.instance.totalPausedTime;
        // A key pressed while paused is dropped on resume, so the ball stays at 205.
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        Thread.sleep(1500);
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(300);
        // The clock stands still while paused, so at most one minute ticks over.
        assertTrue(OverlayState.minute <= minute + 1);
        assertTrue(SDKMIDlet.instance.totalPausedTime - paused > 1400);
        assertEquals(205, OverlayState.ballY);
    }

    @Test
    public void g_shotChanceFallsWithDistanceAndFollowsStrength() throws Exception {
        pause();
        // A fixed seed makes the shot outcomes repeat on every run.
        MathUtil.seed = 12345;
        OverlayState.strength[0] = 50;
        OverlayState.strength[1] = 50;
        int near = 0;
        int far = 0;
        for (int i = 0; i < 200; i++) {
            near += Game.shot(0, 30) ? 1 : 0;
            // The chances are 90 percent at distance 30 and 10 percent at 270.
            far += Game.shot(0, 270) ? 1 : 0;
        }
        assertTrue(near > 150 && far < 50);
        OverlayState.strength[0] = 5;
        OverlayState.strength[1] = 95;
        int weak = 0;
        for (int i = 0; i < 200; i++) {
            // 5 against 95 gives 540 * 5 / 100 / 3 = 9 percent.
            weak += Game.shot(0, 30) ? 1 : 0;
        }
        assertTrue(weak < 30);
        OverlayState.strength[0] = 95;
        OverlayState.goals[0] = 0;
        OverlayState.goals[1] = 0;
        // 95 against 95 at distance 0 gives exactly 100, a sure goal; later, 1000 against 95 gives
        // the away side 182.
        assertTrue(Game.shot(0, 0));
        assertEquals(1, OverlayState.goals[0]);
        assertTrue(played(3));
        OverlayState.strength[1] = 1000;
        assertTrue(Game.shot(1, 0));
        assertTrue(played(4));
        MIDletBridge.getMIDletAccess().startApp();
        // Resumes the loop and pushes the clock past full time, then goes back to the menu.
        SDKMIDlet.instance.totalPausedTime -= 60000;
        await(() -> Game.displayMode == 3);
        key(Canvas.FIRE);
        assertEquals(1, Game.displayMode);
    }

    @Test
    public void h_moreGamesOpensLinksOutAndGoesBack() throws Exception {
        // y 260 is the More games row; in the panel, y 80 is the first entry and y 350 is Back.
        tap(120, 260);
        assertEquals(8, state());
        tap(120, 80);
        await(() -> requested.toString().endsWith("http://localhost/games/program"));
        tap(120, 350);
        assertEquals(4, state());
        assertEquals(1, Game.displayMode);
    }

    @Test
    public void i_keysMapAndSwipesNeedMoreThanEightPixels() throws Exception {
        pause();
        Game.choice = 2;
        // Handler bit 2 moves the menu down a row.
        canvas.handler.onKeyEvent(2, 0);
        step(1);
        assertEquals(3, Game.choice);
        // With 512 among the bits the choice stays put, as the test requires.
        canvas.handler.onKeyEvent(1 | 512, 0);
        step(1);
        assertEquals(3, Game.choice);
        // two presses in one frame count once: the latest key bits remain
        canvas.handler.onKeyEvent(1, 0);
        canvas.handler.onKeyEvent(1, 0);
        step(1);
        assertEquals(2, Game.choice);
        canvas.handler.onKeyEvent(1, 0);
        step(1);
        // The fourth press left the choice on the away row, and handler bit 4 then steps its team
        // back.
        int away = Game.awayTeam;
        canvas.handler.onKeyEvent(4, 0);
        step(1);
        assertEquals(away - 1, Game.awayTeam);
        // From (100, 50): 8 pixels give nothing and 9 give a direction. The longer axis wins, and
        // an equal 10 and 10 counts as down.
        int[][] swipes = { { 108, 50, 0 }, { 109, 50, 2 }, { 91, 50, 1 }, { 112, 30, 4 }, { 90, 59, 1 }, { 110, 60, 8 } };
        for (int[] swipe : swipes) {
            canvas.handler.onPointerPressed(100, 50, 0);
            canvas.handler.onSwipe(swipe[0], swipe[1], 0);
            assertEquals(swipe[2], Game.swipeKeys);
            Game.swipeKeys = 0;
        }
        // with nothing for the panel, More games is passed over, by keys and by taps
        field(GameController.class, null, "moreGamesAvailable", Boolean.FALSE);
        Game.choice = 2;
        canvas.handler.onKeyEvent(2, 0);
        step(1);
        // Down from Play passes over the hidden More games item.
        assertEquals(4, Game.choice);
        // Row 3 shifts to Sound, which the tap toggles off.
        Game.pointerAt(120, 260);
        step(1);
        assertFalse(GameController.isSoundEnabled());
        field(GameController.class, null, "moreGamesAvailable", Boolean.TRUE);
        GameController.setSoundEnabled(true);
        MIDletBridge.getMIDletAccess().startApp();
    }

    @Test
    public void j_loadingHandsOverAfterItsSteps() throws Exception {
        pause();
        GameController.setState(5);
        // Loading takes eight frames before it hands over to the match.
        step(7);
        assertEquals(5, state());
        step(1);
        assertEquals(4, state());
        assertEquals(2, Game.displayMode);
        MIDletBridge.getMIDletAccess().startApp();
        SDKMIDlet.instance.totalPausedTime -= 60000;
        // Ends the match that the load began and returns to the menu.
        await(() -> Game.displayMode == 3);
        key(Canvas.FIRE);
    }

    @Test
    public void k_tablesSoundsAndPanelData() throws Exception {
        int[] sin = MathUtil.sinTable;
        assertEquals(0, sin[0]);
        assertEquals(46341, sin[64]);
        for (int i = 1; i < 128; i++) {
            assertEquals(sin[128 - i], sin[128 + i]);
            assertEquals(-sin[i], sin[256 + i]);
        }
        GameController controller = new GameController(canvas);
        for (int id = 0; id < 6; id++) {
            assertNotNull(controller.loadSound(id));
        }
        // Only ids 0 to 5 have sounds.
        assertNull(controller.loadSound(6));
        MoreGamesPanel panel = new MoreGamesPanel();
        panel.setData(new Object[] { "Program" });
        // The running game's own entry and a line without a bar are left out, so Other is entry 0
        // and a tap at y 80 opens its URL.
        panel.load("Program|http://a\nOther|http://b\r\nbroken\n".getBytes());
        assertTrue(panel.isAvailable());
        panel.open("mnu");
        panel.pointerPressed(120, 80);
        panel.update();
        await(() -> requested.toString().endsWith("http://b"));
        MoreGamesPanel empty = new MoreGamesPanel();
        empty.setData(new Object[] { "Program" });
        empty.load(null);
        // An empty line and the game's own entry leave nothing to show.
        empty.load("Program|http://a\n\n".getBytes());
        assertFalse(empty.isAvailable());
    }

    @Test
    public void z_exitEndsTheLoopAndTheMidlet() throws Exception {
        assertEquals(1, Game.displayMode);
        // y 350 is the Exit row, which stops the game loop.
        tap(120, 350);
        await(() -> (Boolean) field(SDKMIDlet.class, SDKMIDlet.instance, "m_loopEnded"));
    }
}
