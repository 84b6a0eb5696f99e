/*
 * A 3x4 transform in fixed point with 14 fractional bits. m00 to m22 form the rotation, where
 * 16384 stands for 1.0, and m03, m13 and m23 are a translation in whole units. The rotate methods
 * turn the current matrix by a whole number of degrees using precomputed sine and cosine tables.
 * multiply composes two transforms, and invert turns a rotation plus translation into its inverse.
 * The fields start as the identity.
 */
package unnamed;

public class Matrix3 {
    private static final short[] sinTable = new short[360];
    private static final short[] cosTable = new short[360];

    public int m00 = 16384, m01 = 0, m02 = 0, m03 = 0;
    public int m10 = 0, m11 = 16384, m12 = 0, m13 = 0;
    public int m20 = 0, m21 = 0, m22 = 16384, m23 = 0;

    public final void copyFrom(Matrix3 matrix) {
        m00 = matrix.m00;
        m01 = matrix.m01;
        m02 = matrix.m02;
        m03 = matrix.m03;

        m10 = matrix.m10;
        m11 = matrix.m11;
        m12 = matrix.m12;
        m13 = matrix.m13;

        m20 = matrix.m20;
        m21 = matrix.m21;
        m22 = matrix.m22;
        m23 = matrix.m23;
    }

    public final void invert() {
        // The inverse translation is minus the transposed rotation applied to the translation, so
        // it is computed from the original entries before the transpose below. This gives a true
        // inverse only while the 3x3 part is a pure rotation.
        long x = ((long) m00 * m03 >> 14) + ((long) m10 * m13 >> 14) +
                ((long) m20 * m23 >> 14);
        long y = ((long) m01 * m03 >> 14) + ((long) m11 * m13 >> 14) +
                ((long) m21 * m23 >> 14);
        long z = ((long) m02 * m03 >> 14) + ((long) m12 * m13 >> 14) +
                ((long) m22 * m23 >> 14);
        m03 = (int) -x;
        m13 = (int) -y;
        m23 = (int) -z;

        int t = m01;
        m01 = m10;
        m10 = t;

        t = m02;
        m02 = m20;
        m20 = t;

        t = m12;
        m12 = m21;
        m21 = t;
    }

    private static int normalizeAngle(int angle) {
        // Wraps any angle into 0..359 for the table lookup; for example, -90 becomes 270 and 725
        // becomes 5.
        while (angle < 0) {
            angle += 360;
        }
        while (angle >= 360) {
            angle -= 360;
        }
        return angle;
    }

    public final void multiply(Matrix3 m1, Matrix3 m2) {
        // Sets this to m1 * m2: m2's translation is rotated by m1, and m1's translation, shifted
        // up by 14 bits, is added before the final shift. The target must not be m1 or m2, because
        // its entries are overwritten while they are still being read.
        m00 = (m1.m00 * m2.m00 + m1.m01 * m2.m10 + m1.m02 * m2.m20 >> 14);
        m01 = (m1.m00 * m2.m01 + m1.m01 * m2.m11 + m1.m02 * m2.m21 >> 14);
        m02 = (m1.m00 * m2.m02 + m1.m01 * m2.m12 + m1.m02 * m2.m22 >> 14);
        m03 = (m1.m00 * m2.m03 + m1.m01 * m2.m13 + m1.m02 * m2.m23 +
                (m1.m03 << 14) >> 14);
        m10 = (m1.m10 * m2.m00 + m1.m11 * m2.m10 + m1.m12 * m2.m20 >> 14);
        m11 = (m1.m10 * m2.m01 + m1.m11 * m2.m11 + m1.m12 * m2.m21 >> 14);
        m12 = (m1.m10 * m2.m02 + m1.m11 * m2.m12 + m1.m12 * m2.m22 >> 14);
        m13 = (m1.m10 * m2.m03 + m1.m11 * m2.m13 + m1.m12 * m2.m23 +
                (m1.m13 << 14) >> 14);
        m20 = (m1.m20 * m2.m00 + m1.m21 * m2.m10 + m1.m22 * m2.m20 >> 14);
        m21 = (m1.m20 * m2.m01 + m1.m21 * m2.m11 + m1.m22 * m2.m21 >> 14);
        m22 = (m1.m20 * m2.m02 + m1.m21 * m2.m12 + m1.m22 * m2.m22 >> 14);
        m23 = (m1.m20 * m2.m03 + m1.m21 * m2.m13 + m1.m22 * m2.m23 +
                (m1.m23 << 14) >> 14);
    }

    public final void rotateX(int angle) {
        angle = normalizeAngle(angle);

        int sin = sinTable[angle];
        int cos = cosTable[angle];

        // Only rows 1 and 2 change, so row 0 and the translation column stay as they are. All six
        // results are computed before any field is written, because each uses the old rows.
        int r10 = m10 * cos + m20 * sin >> 14;
        int r11 = m11 * cos + m21 * sin >> 14;
        int r12 = m12 * cos + m22 * sin >> 14;
        int r20 = m20 * cos - m10 * sin >> 14;
        int r21 = m21 * cos - m11 * sin >> 14;
        int r22 = m22 * cos - m12 * sin >> 14;

        m10 = r10;
        m11 = r11;
        m12 = r12;
        m20 = r20;
        m21 = r21;
        m22 = r22;
    }

    public final void rotateY(int angle) {
        angle = normalizeAngle(angle);

        int sin = sinTable[angle];
        int cos = cosTable[angle];

        // Example: on the identity, rotateY(90) uses sin 16384 and cos 0, giving m02 = 16384 and
        // m20 = -16384.
        int r00 = m00 * cos + m20 * sin >> 14;
        int r01 = m01 * cos + m21 * sin >> 14;
        int r02 = m02 * cos + m22 * sin >> 14;
        int r20 = m20 * cos - m00 * sin >> 14;
        int r21 = m21 * cos - m01 * sin >> 14;
        int r22 = m22 * cos - m02 * sin >> 14;

        m00 = r00;
        m01 = r01;
        m02 = r02;
        m20 = r20;
        m21 = r21;
        m22 = r22;
    }

    static {
        for (int i = 0; i < 360; i++) {
            // Values are scaled by 16384 and truncated toward zero by the cast. sin 90 is exactly
            // 16384, which still fits in a short.
            sinTable[i] = (short) (Math.sin(Math.toRadians(i)) * 16384);
            cosTable[i] = (short) (Math.cos(Math.toRadians(i)) * 16384);
        }
    }
}
