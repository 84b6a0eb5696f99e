/*
 * Holds a point's world coordinates and its per-frame screen position and depth. A transform
 * writes camera-space x, y and depth into the screen fields, and project then turns them into
 * pixel coordinates in place.
 */
package unnamed;

public final class Vertex {

    public int x, y, z;

    public short screenX, screenY;
    public short depth;

    public Vertex() {
    }

    public Vertex(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Must run once per transform, because it overwrites the camera-space values it reads.
     */
    public final void project(RenderBuffer buffer) {

        // Negative depth is in front of the camera and gets a perspective divide. For example,
        // screenX 100, scaledCenterX 256 and depth -256 give 100*256/512 = 50, plus centerX. Y is
        // negated because screen rows grow downward.
        if (depth < 0) {
            screenX = (short) ((screenX * buffer.scaledCenterX / (buffer.scaledCenterX + (-depth))) + buffer.centerX);
            screenY = (short) ((-screenY * buffer.scaledCenterY / (buffer.scaledCenterY + (-depth))) + buffer.centerY);
        } else {
            screenX = (short) (screenX + buffer.centerX);
            screenY = (short) (-screenY + buffer.centerY);
        }
    }
}
