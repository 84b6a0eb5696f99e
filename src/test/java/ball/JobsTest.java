/*
 * Each test starts a fresh ball.Main through Emu, presses keys on the emulated display, and checks
 * the result by reading private fields or calling methods by reflection on whatever screen is
 * current, or by sampling its pixels. Sounds are checked through TestMixer. A test counts the
 * clips of one frame length before an action and compares that count after it, so sounds played
 * earlier do not matter. The gameplay tests first call play, which waits until the ball rests. The
 * After hook clears a running game's loop flag so that loop cannot act during the next test.
 */
package ball;

import static ball.Emu.call;
import static ball.Emu.current;
import static ball.Emu.get;
import static ball.Emu.getInt;
import static ball.Emu.hold;
import static ball.Emu.is;
import static ball.Emu.key;
import static ball.Emu.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job, each on a fresh ball.Main in MicroEmulator, driven by key codes. */
public class JobsTest {

    /** Frame counts of the game's WAVs, which tell them apart in TestMixer. */
    static final long KEY = 400, CRYSTAL = 800, BLOW = 1200;
    /**
     * These are raw key codes that GameMidlet accepts beside the number keys: -1 with KEY_NUM2
     * moves up, -2 with KEY_NUM8 moves down and -5 with KEY_NUM5 selects, while -6 or -7 leave the
     * level list.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @Before
    public void start() throws Exception {
        Emu.start();
    }

    /** Ends a running game loop, so it cannot act on the next test. */
    @After
    public void stop() throws Exception {
        if (is("GameScreen")) {
            Emu.set(current(), "running", Boolean.FALSE);
        }
    }

    private static Object menu() throws Exception {
        return get(current(), "menu");
    }

    /**
     * Reads the state field of whichever screen is current. On GameMidlet, 1 is the main menu, 2
     * the level list and 3 loading, while the pause test reads the game screen's own field.
     */
    private static int state() throws Exception {
        return getInt(current(), "state");
    }

    private static Object ball() throws Exception {
        return call(get(current(), "game"), "getBall");
    }

    /**
     * Reads one of the ball's fields by name; BallGameTest shows m13 following the ball's y, which
     * grows downward.
     */
    private static int ball(String coordinate) throws Exception {
        return getInt(ball(), coordinate);
    }

    private static int hits() throws Exception {
        return getInt(get(current(), "game"), "hitCount");
    }

    /** The ball's vertical momentum, positive downward. */
    private static int fall() throws Exception {
        return getInt(get(get(current(), "game"), "acceleration"), "y");
    }

    /** Opens the first level and waits for the ball to land and stop bouncing. */
    private static void play() throws Exception {
        // The first FIRE picks new game, which is selected from the start, so the level list
        // opens; the second picks its first entry, grass, and starts loading.
        key(FIRE);
        key(FIRE);
        waitFor(() -> is("GameScreen"));
        // Resting means touching the ground with vertical momentum under 10 either way, so the
        // landing bounce is over before any key is held.
        waitFor(() -> (Boolean) get(get(current(), "game"), "touchingGround") && Math.abs(fall()) < 10);
    }

    @Test
    public void startShowsLogoAndMenu() throws Exception {
        assertArrayEquals(new String[] { "new game", "sound on", "exit" }, (String[]) get(menu(), "items"));
        int width = current().getWidth();
        // Mirrors GameMidlet.paint, where the logo is a centred square of side width / 1.17. On a
        // 240 by 320 screen that is side 205 and top 160 - 102 = 58, and the pixel checked lies
        // two rows below that in the middle column.
        int logoTop = current().getHeight() / 2 - (int) (width / 1.17) / 2;
        assertEquals(0x202020, Emu.screen()[(logoTop + 2) * width + width / 2] & 0xFFFFFF);
    }

    @Test
    public void menuMovesWrapAndClick() throws Exception {
        int clicks = TestMixer.count(KEY);
        // From index 0, UP wraps to the last item, 2, and then '8', which is KEY_NUM8, wraps back
        // to 0.
        key(UP);
        assertEquals(2, call(menu(), "getSelected"));
        key('8');
        assertEquals(0, call(menu(), "getSelected"));
        // The repeat is sent straight to the display, so settle is called by hand; keyRepeated
        // runs keyPressed, which moves the selection to 1.
        Emu.display().keyRepeated(DOWN);
        Emu.settle();
        assertEquals(1, call(menu(), "getSelected"));
        key('2');
        key('5');
        assertEquals(2, state());
        // All five keys belong to the set that clicks, and none of them started loading, so each
        // one played the key sound once.
        assertEquals(clicks + 5, TestMixer.count(KEY));
    }

    @Test
    public void soundTogglesLabelAndPlaying() throws Exception {
        key(DOWN);
        // FIRE on index 1 flips the label and Sound.enabled before the click is played, so this
        // press is already silent.
        key(FIRE);
        assertEquals("sound off", call(menu(), "getSelectedItem"));
        assertEquals(Boolean.FALSE, get(Emu.midletClass("unnamed.Sound"), "enabled"));
        int clicks = TestMixer.count(KEY);
        key(DOWN);
        key(UP);
        assertEquals(clicks, TestMixer.count(KEY));
        key(FIRE);
        assertEquals("sound on", call(menu(), "getSelectedItem"));
        assertEquals(Boolean.TRUE, get(Emu.midletClass("unnamed.Sound"), "enabled"));
        // Turning sound back on sets enabled before play is reached, so this FIRE is the one click
        // counted.
        assertEquals(clicks + 1, TestMixer.count(KEY));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // The host would end the JVM on the MIDlet's exit; the test keeps it.
        Emu.set(MIDletBridge.getMicroEmulator(), "exitOnMIDletDestroy", Boolean.FALSE);
        key(UP);
        // Sent without waiting: the ended MIDlet's display handles nothing more.
        Emu.display().keyPressed(FIRE);
        // Passes once MIDletBridge reports a MIDlet object other than the one that was running.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void levelListShowsMapsAndGoesBack() throws Exception {
        key(FIRE);
        assertEquals(2, state());
        Object levels = get(current(), "levelMenu");
        assertArrayEquals(new String[] { "grass", "sand" }, (String[]) get(levels, "items"));
        key(DOWN);
        assertEquals("sand", call(levels, "getSelectedItem"));
        // -6 returns to the main menu. FIRE then reopens the list, because new game is still
        // selected, and -7 returns as well.
        key(LEFT_SOFT);
        assertEquals(1, state());
        key(FIRE);
        key(RIGHT_SOFT);
        assertEquals(1, state());
    }

    @Test
    public void selectingALevelLoadsIt() throws Exception {
        key(FIRE);
        key(DOWN);
        // DOWN then FIRE loads sand, the second level, and the assertions pin the values its map
        // puts into Level.
        key(FIRE);
        waitFor(() -> is("GameScreen"));
        Object level = get(current(), "level");
        assertEquals(2, call(level, "countThings"));
        assertEquals(0, call(level, "getTileSize"));
        assertEquals(512, getInt(get(level, "start"), "x"));
        assertEquals(1920, getInt(get(level, "finish"), "z"));
        assertEquals(1536, getInt(call(((Object[]) get(level, "things"))[1], "getPosition"), "z"));
        assertEquals(0xFFD2BE6E, ((int[]) get(get(level, "texture"), "pixels"))[0]);
    }

    @Test
    public void aLevelThatFailsToLoadGivesAnAlert() throws Exception {
        key(FIRE);
        // Points the loader at a map named missing; the test expects that load to fail and an
        // Alert to replace the screen.
        call(get(current(), "levelMenu"), "setItem", 0, "missing");
        key(FIRE);
        waitFor(() -> current() instanceof Alert);
        assertTrue(((Alert) current()).getString().startsWith("ERROR: "));
    }

    @Test
    public void keysRollAndTurnTheBallAndTheViewFollows() throws Exception {
        play();
        int z = ball("m23");
        // hold releases UP only once m23 has grown by more than 200, or on time-out, because the
        // release sits in a finally block.
        hold(UP, () -> ball("m23") > z + 200);
        // Fire pushes back along the contact normal, up off the floor.
        hold(FIRE, () -> fall() < -40);
        int farthest = ball("m23");
        hold(DOWN, () -> ball("m23") < farthest - 100);
        hold(LEFT, () -> ball("m02") < -1000);
        // The screen is sampled only at the end, and it must still show the floor, the HUD text
        // and the paper strip.
        waitFor(() -> showsGame());
    }

    @Test
    public void touchingACrystalCollectsIt() throws Exception {
        play();
        int chimes = TestMixer.count(CRYSTAL);
        hold(UP, () -> hits() == 1);
        assertFalse(((boolean[]) get(get(current(), "level"), "alive"))[0]);
        // The chime count is taken before rolling, so only this crystal's chime is counted;
        // waitFor allows the clip to start after hitCount changes.
        waitFor(() -> TestMixer.count(CRYSTAL) == chimes + 1);
    }

    @Test
    public void viewKeysTiltZoomAndToggleTexture() throws Exception {
        play();
        Object view = get(get(current(), "camera"), "view");
        int tilt = getInt(view, "m11");
        // Holding '1' must change the view's m11, and holding -36 then -37 must move viewDistance
        // above and then below 6000.
        hold('1', () -> getInt(view, "m11") != tilt);
        hold(-36, () -> getInt(current(), "viewDistance") > 6000);
        hold(-37, () -> getInt(current(), "viewDistance") < 6000);
        key('0');
        assertEquals(Boolean.TRUE, call(get(get(current(), "level"), "texture"), "getTransparent"));
    }

    @Test
    public void fallingOffTurnsGreyThenRespawnsWithCrystalsBack() throws Exception {
        play();
        hold(UP, () -> hits() == 1);
        hold(DOWN, () -> ball("m13") > 500);
        int width = current().getWidth();
        // Passes only if, across rows 80 to width, every pixel has zero green and blue, at least
        // one pixel is not opaque black, and the ball stays past 500 throughout.
        waitFor(() -> {
            int[] screen = Emu.screen();
            boolean lit = false;
            // The view below the HUD lines, which are drawn after the tint.
            for (int i = 80 * width; i < width * width; i++) {
                if ((screen[i] & 0xFFFF) != 0 || ball("m13") < 500) return false;
                lit |= screen[i] != 0xFF000000;
            }
            return lit;
        });
        // Respawn shows as the ball back above the floor with the hit count reset to 0.
        waitFor(() -> ball("m13") < 0 && hits() == 0);
        assertTrue(((boolean[]) get(get(current(), "level"), "alive"))[0]);
        assertEquals(1024, ball("m03"));
    }

    @Test
    public void landingPlaysTheBlow() throws Exception {
        // Counted before play, so the landing inside play is included.
        int blows = TestMixer.count(BLOW);
        play();
        waitFor(() -> TestMixer.count(BLOW) == blows + 1);
    }

    @Test
    public void pauseResumesAndReturnsToMenu() throws Exception {
        play();
        // -7 in the game pauses it: the game screen's state becomes 2 and its loop flag is
        // cleared.
        key(RIGHT_SOFT);
        assertEquals(2, state());
        assertFalse((Boolean) get(current(), "running"));
        waitFor(JobsTest::showsPause);
        key(LEFT_SOFT);
        assertEquals(1, state());
        waitFor(JobsTest::showsGame);
        Object game = current();
        // Showing another Displayable must drive the game into its paused state by itself, and the
        // game stays paused when it is shown again.
        Emu.display().setCurrent(new Form("other"));
        waitFor(() -> getInt(game, "state") == 2);
        Emu.display().setCurrent((javax.microedition.lcdui.Displayable) game);
        waitFor(JobsTest::showsPause);
        // The host pausing and resuming the MIDlet keeps the game, paused.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Emu.settle();
        assertSame(game, current());
        key(RIGHT_SOFT);
        waitFor(() -> is("GameMidlet"));
    }

    /**
     * Alpha is masked off, so any pixel with that RGB counts.
     */
    private static boolean shows(int[] screen, int colour) {
        for (int i = 0; i < screen.length; i++) {
            if ((screen[i] & 0xFFFFFF) == colour) return true;
        }
        return false;
    }

    /** The 3D view with the grass floor, the white HUD text and the paper strip. */
    private static boolean showsGame() {
        int[] screen = Emu.screen();
        return shows(screen, 0x3C963C) && shows(screen, 0xFFFFFF) && shows(screen, 0xF0E8D0);
    }

    /** Main.paintMessage's text, with neither the floor nor the paper strip. */
    private static boolean showsPause() {
        int[] screen = Emu.screen();
        return shows(screen, 0x9E3106) && !shows(screen, 0x3C963C) && !shows(screen, 0xF0E8D0);
    }

    @Test
    public void collectingAllAndReachingTheFinishEndsTheLevel() throws Exception {
        play();
        // Holding UP from the start collects both crystals and reaches the finish, where the
        // game's state becomes 3 and the menu screen comes back.
        hold(UP, () -> state() == 3);
        assertEquals(2, hits());
        waitFor(() -> is("GameMidlet"));
    }
}
