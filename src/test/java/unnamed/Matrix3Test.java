/*
 * Checks Matrix3's fixed-point rotations, product order and in-place inversion. A new Matrix3 acts
 * as the identity, with 16384 standing for one. The helper compares all twelve fields row by row:
 * a 3 x 3 rotation followed by a translation column in m03, m13 and m23.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Matrix3Test {

    private static void assertMatrix(int[] expected, Matrix3 m, int tolerance) {
        int[] actual = { m.m00, m.m01, m.m02, m.m03, m.m10, m.m11, m.m12, m.m13, m.m20, m.m21, m.m22, m.m23 };
        for (int i = 0; i < 12; i++) {
            // The tolerance absorbs rounding in the integer trigonometry. Rotations compare
            // exactly, and the inverse may be off by up to 8.
            assertEquals("element " + i, expected[i], actual[i], tolerance);
        }
    }

    @Test
    public void rotationsTurnTheAxesAndWrapTheAngle() {
        Matrix3 m = new Matrix3();
        // The angle is in degrees: 90 gives cosine 0 and sine 16384.
        m.rotateY(90);
        assertMatrix(new int[] { 0, 0, 16384, 0, 0, 16384, 0, 0, -16384, 0, 0, 0 }, m, 0);
        Matrix3 n = new Matrix3();
        // -270 wraps to the same matrix as 90.
        n.rotateY(-270);
        assertMatrix(new int[] { 0, 0, 16384, 0, 0, 16384, 0, 0, -16384, 0, 0, 0 }, n, 0);
        Matrix3 x = new Matrix3();
        // The translation is set before rotating, and the expected result keeps 7 in m13, so
        // rotateX leaves the translation column alone.
        x.m13 = 7;
        x.rotateX(90);
        assertMatrix(new int[] { 16384, 0, 0, 0, 0, 0, 16384, 7, 0, -16384, 0, 0 }, x, 0);
    }

    @Test
    public void multiplyAppliesTheSecondThenTheFirst() {
        Matrix3 turn = new Matrix3();
        turn.rotateY(90);
        turn.m03 = 100;
        Matrix3 move = new Matrix3();
        move.m23 = 50;
        Matrix3 result = new Matrix3();
        // Move's translation (0, 0, 50) is turned by turn's rows, with m02 = 16384 sending z onto
        // x. That gives 50, and adding turn's own 100 gives 150 in m03.
        result.multiply(turn, move);
        // (0, 0, 50) turned onto x, then moved by 100 along x.
        assertMatrix(new int[] { 0, 0, 16384, 150, 0, 16384, 0, 0, -16384, 0, 0, 0 }, result, 0);
    }

    @Test
    public void invertUndoesARigidTransform() {
        Matrix3 m = new Matrix3();
        m.rotateY(30);
        m.rotateX(20);
        m.m03 = 1000;
        m.m13 = -400;
        m.m23 = 250;
        Matrix3 inverse = new Matrix3();
        // invert works in place, so the original is copied first and m stays available for the
        // product.
        inverse.copyFrom(m);
        inverse.invert();
        Matrix3 product = new Matrix3();
        product.multiply(inverse, m);
        assertMatrix(new int[] { 16384, 0, 0, 0, 0, 16384, 0, 0, 0, 0, 16384, 0 }, product, 8);
    }
}
