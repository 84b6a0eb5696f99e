/*
 * Textured triangle over three shared vertices with one byte-packed texture coordinate per vertex.
 * The normal comes from the world coordinates when it is built. isVisible culls back faces, faces
 * behind the camera and off-screen faces, and records the average depth; draw then chooses one of
 * two Texture rasterisers.
 */
package unnamed;

public final class Triangle extends Renderable {

    public Vertex vertexA, vertexB, vertexC;
    public byte uA, vA;
    public byte uB, vB;
    public byte uC, vC;

    public Triangle(Vertex a, Vertex b, Vertex c) {
        vertexA = a;
        vertexB = b;
        vertexC = c;

        computeNormal(a, b, c);
    }

    public final void release() {

        texture = null;

        vertexA = null;
        vertexB = null;
        vertexC = null;
    }

    /**
     * Returns the spread (max minus min) of three values. For example, range(5, 9, 1) orders min 5
     * and max 9, then c=1 becomes the new min while c takes the old min, and c is raised to the
     * max, giving 9-1 = 8.
     */
    private static int range(int a, int b, int c) {

        int min = a;
        int max = b;

        if (max < min) {
            int temp = min;
            min = max;
            max = temp;
        }

        if (c < min) {
            int temp = c;
            c = min;
            min = temp;
        }

        if (c < max) {
            c = max;
        }

        return c - min;
    }

    public final void draw(RenderBuffer buffer) {
        // Only transparent textures can take drawTriangle, and only when the screen extent in x or
        // y exceeds 45 and the depth spread exceeds 200; the texture coordinates are masked to
        // read as 0..255.
        if (texture.transparent && (range(vertexA.screenX, vertexB.screenX, vertexC.screenX) > 45
                || range(vertexA.screenY, vertexB.screenY, vertexC.screenY) > 45)
                && range(vertexA.depth, vertexB.depth, vertexC.depth) > 200) {

            Texture.drawTriangle(buffer, texture, vertexA, uA & 255, vA & 255, vertexB, uB & 255, vB & 255, vertexC,
                    uC & 255, vC & 255);
            return;
        }
        Texture.drawTexturedSpans(buffer, texture, vertexA, uA & 255, vA & 255, vertexB, uB & 255, vB & 255,
                vertexC, uC & 255, vC & 255);
    }

    public final boolean isVisible(int minX, int minY, int maxX, int maxY) {

        // Sign of the 2D cross product of two screen edges: zero-area and back-facing (wrong
        // winding) triangles are rejected.
        if ((vertexA.screenX - vertexB.screenX) * (vertexB.screenY - vertexC.screenY) <= (vertexA.screenY - vertexB.screenY)
                * (vertexB.screenX - vertexC.screenX)) {
            return false;
        }

        // Stored before the bounds checks, so the field is updated even when the triangle is later
        // rejected.
        depth = (vertexA.depth + vertexB.depth + vertexC.depth) / 3;
        if (depth > 0)
            return false;

        // Bounding-box checks against the left and top edges at 0 and against maxX and maxY; minX
        // and minY are not read.
        short right = vertexA.screenX;
        if (right < vertexB.screenX)
            right = vertexB.screenX;
        if (right < vertexC.screenX)
            right = vertexC.screenX;
        if (right <= 0)
            return false;

        short bottom = vertexA.screenY;
        if (bottom < vertexB.screenY)
            bottom = vertexB.screenY;
        if (bottom < vertexC.screenY)
            bottom = vertexC.screenY;
        if (bottom <= 0)
            return false;

        short left = vertexA.screenX;
        if (left > vertexB.screenX)
            left = vertexB.screenX;
        if (left > vertexC.screenX)
            left = vertexC.screenX;
        if (left >= maxX)
            return false;
        short top = vertexA.screenY;
        if (top > vertexB.screenY)
            top = vertexB.screenY;
        if (top > vertexC.screenY)
            top = vertexC.screenY;
        if (top >= maxY)
            return false;

        return true;
    }
}
