/*
 * Fixed-point collision helpers on integer Vec3 points. distSqToSegment gives the squared distance
 * from a point to a segment, using 14 fractional bits for the projection. insideTriangle and
 * insideQuad drop the axis the normal points most along and run 2D edge-side tests on the other
 * two. They test the point's projection, not whether the point lies in the plane. invSqrt
 * approximates 1/sqrt in float arithmetic.
 */
package unnamed;

public final class Geometry {
    private static Vec3 scratch = new Vec3();

    public static float invSqrt(float number) {
        int i;
        float x2, y;
        // One Newton-Raphson step refines an estimate formed from the float's bit pattern, so the
        // result is approximate.
        x2 = number * 0.5f;
        y = number;
        i = Float.floatToIntBits(y);
        i = 0x5f3759df - (i >> 1);
        y = Float.intBitsToFloat(i);
        y = y * (1.5f - x2 * y * y);
        return y;
    }

    public static int distSqToSegment(Vec3 centre, Vec3 start, Vec3 end) {
        int segx = end.x - start.x, segy = end.y - start.y,
                segz = end.z - start.z,
                ptx = centre.x - start.x, pty = centre.y - start.y,
                ptz = centre.z - start.z;
        // dot is the squared segment length. A value of zero means start equals end; perc then
        // stays 0, so the distance is measured to start.
        long dot = segx * segx + segy * segy + segz * segz;
        int perc = 0;
        if (dot != 0) {
            // perc is how far along the segment the projection lies, in units of 1/16384, clamped
            // to the ends below. Example: start (0,0,0), end (100,0,0) and centre (50,30,0) give
            // dot 10000 and perc (5000 << 14) / 10000 = 8192, the midpoint.
            perc = (int) (((long) (ptx * segx + pty * segy + ptz * segz) << 14) / dot);
        }
        if (perc < 0) {
            perc = 0;
        }
        if (perc > 16384) {
            perc = 16384;
        }

        // The closest point is start plus the segment scaled by perc. In the example it is
        // (50,0,0), so dy is -30 and the result is 900.
        int dx = (start.x + ((segx * perc) >> 14)) - centre.x;
        int dy = (start.y + ((segy * perc) >> 14)) - centre.y;
        int dz = (start.z + ((segz * perc) >> 14)) - centre.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public static boolean insideTriangle(Vec3 v1, Vec3 v2, Vec3 v3,
                                         Vec3 normal, Vec3 centre) {
        int absa = (normal.x > 0 ? normal.x : -normal.x);
        int absb = (normal.y > 0 ? normal.y : -normal.y);
        int absc = (normal.z > 0 ? normal.z : -normal.z);
        // The largest normal component picks the axis to drop. Ties go to x first, then y, then z.
        if (absa >= absb && absa >= absc) {
            // Reversing the vertex order when the normal flips sign keeps the projected winding
            // the same, so the one-sided test still accepts interior points. The z case reverses
            // on a positive normal, while the x and y cases reverse on a negative one.
            if (normal.x >= 0) {
                return sideTest(centre.z, centre.y, v1.z, v1.y, v2.z, v2.y,
                        v3.z, v3.y);
            } else {
                return sideTest(centre.z, centre.y, v3.z, v3.y, v2.z, v2.y,
                        v1.z, v1.y);
            }
        } else if (absb >= absa && absb >= absc) {
            if (normal.y >= 0) {
                return sideTest(centre.x, centre.z, v1.x, v1.z, v2.x, v2.z,
                        v3.x, v3.z);
            } else {
                return sideTest(centre.x, centre.z, v3.x, v3.z, v2.x, v2.z,
                        v1.x, v1.z);
            }
        } else if (absc >= absa && absc >= absb) {
            if (normal.z <= 0) {
                return sideTest(centre.x, centre.y, v1.x, v1.y, v2.x, v2.y,
                        v3.x, v3.y);
            } else {
                return sideTest(centre.x, centre.y, v3.x, v3.y, v2.x, v2.y,
                        v1.x, v1.y);
            }
        }

        return true;
    }

    private static boolean sideTest(int px, int py, int v1x, int v1y,
                                    int v2x, int v2y, int v3x, int v3y) {
        // Each value is the 2D cross product of an edge and the vector to the point. The point is
        // inside only if no edge gives a positive value, so points on an edge count as inside.
        // Example: triangle (0,0),(0,10),(10,0) with point (1,1) gives -10, -80 and -10, so the
        // result is true.
        int side = (v2x - v1x) * (py - v1y) - (px - v1x) * (v2y - v1y);
        if (side > 0) {
            return false;
        }
        side = (v3x - v2x) * (py - v2y) - (px - v2x) * (v3y - v2y);
        if (side > 0) {
            return false;
        }
        side = (v1x - v3x) * (py - v3y) - (px - v3x) * (v1y - v3y);
        if (side > 0) {
            return false;
        }
        return true;
    }

    public static boolean insideQuad(Vec3 v1, Vec3 v2, Vec3 v3, Vec3 v4,
                                     Vec3 normal, Vec3 centre) {
        int absa = (normal.x > 0 ? normal.x : -normal.x);
        int absb = (normal.y > 0 ? normal.y : -normal.y);
        int absc = (normal.z > 0 ? normal.z : -normal.z);
        if (absa >= absb && absa >= absc) {
            if (normal.x >= 0) {
                return sideTestQuad(centre.z, centre.y, v1.z, v1.y, v2.z, v2.y,
                        v3.z, v3.y, v4.z, v4.y);
            } else {
                return sideTestQuad(centre.z, centre.y, v4.z, v4.y, v3.z, v3.y,
                        v2.z, v2.y, v1.z, v1.y);
            }
        } else if (absb >= absa && absb >= absc) {
            if (normal.y >= 0) {
                return sideTestQuad(centre.x, centre.z, v1.x, v1.z, v2.x, v2.z,
                        v3.x, v3.z, v4.x, v4.z);
            } else {
                return sideTestQuad(centre.x, centre.z, v4.x, v4.z, v3.x, v3.z,
                        v2.x, v2.z, v1.x, v1.z);
            }
        } else if (absc >= absa && absc >= absb) {
            if (normal.z <= 0) {
                return sideTestQuad(centre.x, centre.y, v1.x, v1.y, v2.x, v2.y,
                        v3.x, v3.y, v4.x, v4.y);
            } else {
                return sideTestQuad(centre.x, centre.y, v4.x, v4.y, v3.x, v3.y,
                        v2.x, v2.y, v1.x, v1.y);
            }
        }

        return true;
    }

    /**
     * This is the same edge test with four edges. It describes the inside correctly only for a
     * convex quad whose vertices are given in order around it.
     */
    private static boolean sideTestQuad(int px, int py, int v1x, int v1y,
                                        int v2x, int v2y, int v3x, int v3y,
                                        int v4x, int v4y) {
        int side = (v2x - v1x) * (py - v1y) - (px - v1x) * (v2y - v1y);
        if (side > 0) {
            return false;
        }
        side = (v3x - v2x) * (py - v2y) - (px - v2x) * (v3y - v2y);
        if (side > 0) {
            return false;
        }
        side = (v4x - v3x) * (py - v3y) - (px - v3x) * (v4y - v3y);
        if (side > 0) {
            return false;
        }
        side = (v1x - v4x) * (py - v4y) - (px - v4x) * (v1y - v4y);
        if (side > 0) {
            return false;
        }
        return true;
    }
}
