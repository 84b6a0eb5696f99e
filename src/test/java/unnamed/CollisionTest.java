/*
 * Plain unit tests, run without the emulator, that build faces directly. They check Geometry's
 * distance and inside tests, and how CollisionResolver moves a sphere's centre out of faces.
 * Positions and normals are integers, and a flat floor's normal has y 4096. resolveCollisions
 * returns true when it moved the position and false when it left it unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** CollisionResolver and the Geometry it rests on. */
public class CollisionTest {

    /** A 256-unit floor quad at y 0 whose top side faces up (y grows downward). */
    static Quad floor(int x, int z) {
        // This vertex order gives the normal +4096 in y, which the first push test checks.
        return new Quad(new Vertex(x, 0, z), new Vertex(x, 0, z + 256), new Vertex(x + 256, 0, z + 256),
                new Vertex(x + 256, 0, z));
    }

    @Test
    public void distSqToSegmentClampsToTheEnds() {
        Vec3 start = new Vec3(0, 0, 0), end = new Vec3(100, 0, 0);
        // A point 30 off the middle gives 900. Past either end the distance is measured to that
        // end: 50 squared and 20 squared. A zero-length segment measures to its single point, 3² +
        // 4² = 25.
        assertEquals(900, Geometry.distSqToSegment(new Vec3(50, 30, 0), start, end));
        assertEquals(2500, Geometry.distSqToSegment(new Vec3(150, 0, 0), start, end));
        assertEquals(400, Geometry.distSqToSegment(new Vec3(-20, 0, 0), start, end));
        assertEquals(25, Geometry.distSqToSegment(new Vec3(3, 4, 0), start, start));
        // A segment thousands of units long keeps the projection within long arithmetic.
        assertEquals(90000, Geometry.distSqToSegment(new Vec3(2000, 300, 0), start, new Vec3(4000, 0, 0)));
    }

    @Test
    public void insideTestsProjectAlongTheNormalsLargestAxis() {
        Vec3 a = new Vec3(0, 0, 0), b = new Vec3(0, 0, 100), c = new Vec3(100, 0, 0);
        Vec3 up = new Vec3(0, 4096, 0);
        // A point on an edge counts as inside, as 0, 0, 50 on edge a-b shows. The point 80, 80
        // lies beyond the hypotenuse x + z = 100.
        assertTrue(Geometry.insideTriangle(a, b, c, up, new Vec3(20, 0, 20)));
        assertTrue(Geometry.insideTriangle(a, b, c, up, new Vec3(0, 0, 50)));
        assertFalse(Geometry.insideTriangle(a, b, c, up, new Vec3(80, 0, 80)));
        // The opposite normal reverses the vertex order, so the same winding tests inside.
        assertTrue(Geometry.insideTriangle(c, b, a, new Vec3(0, -4096, 0), new Vec3(20, 0, 20)));
        Vec3 d = new Vec3(100, 0, 100);
        assertTrue(Geometry.insideQuad(a, b, d, c, up, new Vec3(90, 0, 90)));
        assertFalse(Geometry.insideQuad(a, b, d, c, up, new Vec3(110, 0, 90)));
    }

    @Test
    public void invSqrtIsCloseToTheReciprocalRoot() {
        assertEquals(0.1f, Geometry.invSqrt(100f), 0.0005f);
    }

    @Test
    public void aSphereSinkingIntoAFaceIsPushedBackOutAlongItsNormal() {
        Quad quad = floor(0, 0);
        assertEquals(4096, quad.normalY);
        // A sphere of radius 50 at y -30 sinks 20 into the floor and is lifted to -50, where it
        // just touches; x does not change.
        Vec3 position = new Vec3(100, -30, 100);
        assertTrue(CollisionResolver.resolveCollisions(new Renderable[] { quad }, position, 50));
        assertEquals(-50, position.y);
        assertEquals(100, position.x);

        Triangle triangle = new Triangle(new Vertex(0, 0, 0), new Vertex(0, 0, 256), new Vertex(256, 0, 0));
        position.set(50, -10, 50);
        assertTrue(CollisionResolver.resolveCollisions(new Renderable[] { triangle }, position, 50));
        assertEquals(-50, position.y);
    }

    @Test
    public void nearAnEdgeThePushIsByTheEdgeDistance() {
        Vec3 position = new Vec3(-30, -30, 100);
        assertTrue(CollisionResolver.resolveCollisions(new Renderable[] { floor(0, 0) }, position, 50));
        // Edge distance 42 (from sqrt(1800)) leaves an overlap of 8, pushed up along the normal.
        assertEquals(-38, position.y);
        assertEquals(-30, position.x);
    }

    @Test
    public void untouchedOrJustTouchingSpheresStay() {
        Renderable[] faces = { floor(0, 0), floor(256, 0) };
        // A sphere touching exactly at -50, or clear at -51, is no collision. At 80 below the
        // plane, about 60.8 beyond the left edge, or about 88.6 beyond the right quad, the sphere
        // is out of reach.
        Vec3[] positions = { new Vec3(100, -50, 100), new Vec3(100, -51, 100), new Vec3(100, 80, 100),
                new Vec3(-60, -10, 100), new Vec3(600, -10, 100) };
        for (int i = 0; i < positions.length; i++) {
            int y = positions[i].y;
            assertFalse("position " + i, CollisionResolver.resolveCollisions(faces, positions[i], 50));
            assertEquals(y, positions[i].y);
        }
    }

    @Test
    public void laterFacesSeeThePositionAlreadyMoved() {
        Vec3 position = new Vec3(256, -20, 100);
        // Both quads share the edge under the sphere; the second finds it just touching.
        assertTrue(CollisionResolver.resolveCollisions(new Renderable[] { floor(0, 0), floor(256, 0) }, position, 50));
        assertEquals(-50, position.y);
    }
}
