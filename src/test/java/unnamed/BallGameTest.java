/*
 * Starts the emulator once for the class, so that BallGame, Level and Vec3 come from the MIDlet's
 * class loader. The grass map is loaded once and a new BallGame is built before each test. Each
 * step call advances the game one tick against that shared level, and every call goes through
 * reflection.
 */
package unnamed;

import static ball.Emu.call;
import static ball.Emu.get;
import static ball.Emu.getInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ball.Emu;

/** BallGame's physics on the grass level, in the running MIDlet's classes, which load the data. */
public class BallGameTest {

    /**
     * Shared by all the tests, so a test that clears crystal flags restores them afterwards.
     */
    private static Object level;
    private Object game;

    @BeforeClass
    public static void load() throws Exception {
        Emu.start();
        level = call(Emu.midletClass("unnamed.Level"), "load", "/maps/grass.txt");
    }

    @Before
    public void create() throws Exception {
        game = Emu.midletClass("unnamed.BallGame").newInstance();
    }

    private void place(int x, int y, int z) throws Exception {
        // The Vec3 must come from the MIDlet's loader, or setPosition would not accept it.
        Object position = Emu.midletClass("unnamed.Vec3").getConstructor(int.class, int.class, int.class)
                .newInstance(x, y, z);
        call(game, "setPosition", position);
    }

    private int ball(String coordinate) throws Exception {
        return getInt(get(game, "ball"), coordinate);
    }

    private int acceleration(String axis) throws Exception {
        return getInt(get(game, "acceleration"), axis);
    }

    private void step(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            call(game, "step", level);
        }
    }

    /** Drops the ball onto the floor and lets it settle. */
    private void land() throws Exception {
        place(1024, -600, 1024);
        step(200);
    }

    @Test
    public void gravityAcceleratesUpToTheSpeedCap() throws Exception {
        assertEquals(50, call(game, "getHalfHeight"));
        place(1024, -5000, 1024);
        step(1);
        // Gravity adds 5 per tick, so one step from -5000 gives -4995. After 22 steps the
        // acceleration reaches 22 * 5 = 110, while the movement per tick stays capped.
        assertEquals(-4995, ball("m13"));
        step(20);
        int before = ball("m13");
        step(1);
        // Capped at halfHeight - 10; setLength's float scaling truncates 40 to 39.
        assertEquals(39, ball("m13") - before);
        assertEquals(110, acceleration("y"));
    }

    @Test
    public void theBallLandsAndRestsOnTheFloor() throws Exception {
        land();
        assertTrue((Boolean) get(game, "touchingGround"));
        // At rest the centre sits 50 above the floor plane at y 0, matching getHalfHeight.
        assertEquals(-50, ball("m13"), 5);
        assertEquals(1024, ball("m03"));
    }

    @Test
    public void thrustIsWeakInTheAirAndBrakingNeedsTheGround() throws Exception {
        place(1024, -3000, 1024);
        step(1);
        call(game, "accelerate", 25);
        call(game, "brake", 50);
        // In the air a thrust of 25 yields only 1, and braking leaves that value unchanged.
        assertEquals(1, acceleration("z"));
        land();
        call(game, "accelerate", 25);
        assertEquals(25, acceleration("z"), 1);
        int y = acceleration("y");
        call(game, "brake", 50);
        // The contact normal points down into the floor, so braking pushes up.
        assertTrue(acceleration("y") < y - 40);
    }

    @Test
    public void turningSteersTheThrust() throws Exception {
        land();
        // A turn of 90 moves the thrust from z to x.
        call(game, "turn", 90);
        call(game, "accelerate", 25);
        assertEquals(25, acceleration("x"), 1);
        assertEquals(0, acceleration("z"), 1);
    }

    @Test
    public void checkHitCountsEachCrystalOnce() throws Exception {
        place(1024, -50, 768);
        // At 1024, -50, 768 the ball overlaps a grass crystal: the first check hits it, and the
        // second finds it already taken.
        assertTrue((Boolean) call(game, "checkHit", level));
        assertEquals(false, call(game, "checkHit", level));
        assertEquals(1, call(game, "getHitCount"));
        // Restores the crystal for the other tests.
        call(level, "resetAlive");
    }
}
