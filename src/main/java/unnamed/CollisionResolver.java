/*
 * Pushes a sphere, given as a centre and radius, out of the triangles and quads in a list,
 * changing the centre in place. For each primitive it first rejects by bounding box, then takes
 * the signed distance to the primitive's plane using its unit-length (4096) normal. It projects
 * the centre onto that plane and tests whether the foot lies inside the face. If it does, the
 * penetration is the radius less the plane distance; otherwise the nearest edge decides. Each push
 * happens before the next primitive is tested, so later primitives see the corrected position, and
 * all calls share the static scratch vectors.
 */
package unnamed;

public final class CollisionResolver {

    /**
     * Static scratch vectors reused by every call and every primitive to avoid allocation.
     */
    private static final Vec3 point = new Vec3();
    private static final Vec3 normal = new Vec3();

    private static final Vec3 v1 = new Vec3();
    private static final Vec3 v2 = new Vec3();
    private static final Vec3 v3 = new Vec3();
    private static final Vec3 v4 = new Vec3();

    public static boolean resolveCollisions(Renderable[] renderables, Vec3 position, int radius) {

        boolean collision = false;
        int distance = Integer.MAX_VALUE;

        Triangle triangle;
        Quad quad;

        for (int i = 0; i < renderables.length; i++) {

            Renderable renderable = renderables[i];

            if (renderable instanceof Triangle) {

                triangle = (Triangle) renderable;
                
                Vertex a = triangle.vertexA;
                Vertex b = triangle.vertexB;
                Vertex c = triangle.vertexC;

                // Axis-aligned box test: skips the primitive when its extent on any axis lies
                // wholly outside centre plus or minus radius.
                if (max3(a.x, b.x, c.x) < position.x - radius || min3(a.x, b.x, c.x) > position.x + radius) continue;
                if (max3(a.z, b.z, c.z) < position.z - radius || min3(a.z, b.z, c.z) > position.z + radius) continue;
                if (max3(a.y, b.y, c.y) < position.y - radius || min3(a.y, b.y, c.y) > position.y + radius) continue;

                v1.set(a.x, a.y, a.z);
                v2.set(b.x, b.y, b.z);
                v3.set(c.x, c.y, c.z);

                normal.set(triangle.normalX, triangle.normalY, triangle.normalZ);
                point.set(position.x - v1.x, position.y - v1.y, position.z - v1.z);

                // Dot product with a 4096-scaled normal, shifted back to world units. For example,
                // with normal (0,4096,0) and the centre 30 above the first vertex, the result is
                // 30.
                int planeDistance = point.dot(normal) >> 12;
                if (planeDistance <= radius) {
                    
                    // Foot of the perpendicular from the centre to the plane, used for the inside
                    // test.
                    point.set(position.x - ((normal.x * planeDistance) >> 12), position.y - ((normal.y * planeDistance) >> 12), position.z - ((normal.z * planeDistance) >> 12));

                    if (Geometry.insideTriangle(v1, v2, v3, normal, point)) {
                        if (planeDistance < 0)
                            planeDistance = -planeDistance;
                        // With radius 50 and plane distance 30 this gives a penetration of 20.
                        distance = radius - planeDistance;
                    } else {

                        // When the foot falls outside the face, the smallest squared distance to
                        // any edge decides contact; 1/invSqrt turns it back into a length.
                        int d0 = Geometry.distSqToSegment(position, v1, v2);
                        int d1 = Geometry.distSqToSegment(position, v2, v3);
                        int d2 = Geometry.distSqToSegment(position, v3, v1);

                        int temp = d0;
                        if (d1 < temp) temp = d1;
                        if (d2 < temp) temp = d2;
                        
                        if (temp <= radius * radius)
                            distance = radius - (int) (1f / Geometry.invSqrt(temp));
                        else distance = Integer.MAX_VALUE;
                    }
                } else distance = Integer.MAX_VALUE;
            }

            // Same steps as the triangle branch, using four corners and four edges.
            if (renderable instanceof Quad) {

                quad = (Quad) renderable;

                Vertex a = quad.v0;
                Vertex b = quad.v1;
                Vertex c = quad.v2;
                Vertex d = quad.v3;

                if (max4(a.x, b.x, c.x, d.x) < position.x - radius || min4(a.x, b.x, c.x, d.x) > position.x + radius) continue;
                if (max4(a.z, b.z, c.z, d.z) < position.z - radius || min4(a.z, b.z, c.z, d.z) > position.z + radius) continue;
                if (max4(a.y, b.y, c.y, d.y) < position.y - radius || min4(a.y, b.y, c.y, d.y) > position.y + radius) continue;

                v1.set(a.x, a.y, a.z);
                v2.set(b.x, b.y, b.z);
                v3.set(c.x, c.y, c.z);
                v4.set(d.x, d.y, d.z);

                normal.set(quad.normalX, quad.normalY, quad.normalZ);
                point.set(position.x - v1.x, position.y - v1.y, position.z - v1.z);

                int planeDistance = point.dot(normal) >> 12;
                if (planeDistance <= radius) {

                    point.set(position.x - ((normal.x * planeDistance) >> 12), position.y - ((normal.y * planeDistance) >> 12), position.z - ((normal.z * planeDistance) >> 12));

                    if (Geometry.insideQuad(v1, v2, v3, v4, normal, point)) {
                        if (planeDistance < 0)
                            planeDistance = -planeDistance;
                        distance = radius - planeDistance;
                    } else {

                        int d0 = Geometry.distSqToSegment(position, v1, v2);
                        int d1 = Geometry.distSqToSegment(position, v2, v3);
                        int d2 = Geometry.distSqToSegment(position, v3, v4);
                        int d3 = Geometry.distSqToSegment(position, v4, v1);

                        int temp = d0;
                        if (d1 < temp) temp = d1;
                        if (d2 < temp) temp = d2;
                        if (d3 < temp) temp = d3;

                        if (temp <= radius * radius)
                            distance = radius - (int) (1f / Geometry.invSqrt(temp));
                        else distance = Integer.MAX_VALUE;
                    }
                } else distance = Integer.MAX_VALUE;
            }

            // Only a positive penetration pushes. In the example above, dy = (-4096*20)>>12 = -20
            // moves the centre 20 along the negated normal.
            if (distance > 0 && distance != Integer.MAX_VALUE) {

                int dx = (-normal.x * distance) >> 12;
                int dy = (-normal.y * distance) >> 12;
                int dz = (-normal.z * distance) >> 12;

                position.x += dx;
                position.y += dy;
                position.z += dz;

                collision = true;
            }
        }

        return collision;
    }

    private static int min3(int a, int b, int c) {
        return min2(min2(a, b), c);
    }

    private static int max3(int a, int b, int c) {
        return max2(max2(a, b), c);
    }

    private static int min4(int a, int b, int c, int d) {
        return min2(min2(a, b), min2(c, d));
    }

    private static int max4(int a, int b, int c, int d) {
        return max2(max2(a, b), max2(c, d));
    }


    private static int min2(int a, int b) {
        if (a < b) return a;
        return b;
    }

    private static int max2(int a, int b) {
        if (a > b) return a;
        return b;
    }
}
