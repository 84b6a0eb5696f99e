/*
 * Draws a texture as an upright, screen-aligned rectangle anchored at one world point, scaled by a
 * factor fixed at construction. transform must run first each frame: it puts the point through the
 * camera matrix, turns it into a top-left and bottom-right corner pair around the anchor, and
 * projects both. isVisible then reads the depth and corners that transform left, and draw
 * stretches the texture across the projected rectangle with 20.12 fixed-point texel steps, clipped
 * to the buffer.
 */
package unnamed;

public final class Billboard extends Renderable {

    private Vertex position;
    private Vertex corner;

    private int width, height;

    private Texture[] sources;

    private boolean dirty = false;
    private boolean visible = false;

    public Billboard(Texture source, float scale, int x, int y, int z) {
        sources = new Texture[] { source };
        texture = sources[0];

        // Size on screen before perspective, e.g. a 32-pixel-wide texture at scale 1.5 gives width
        // 48.
        width = (int) (texture.width * scale);
        height = (int) (texture.height * scale);

        position = new Vertex(x, y, z);
        corner = new Vertex(0, 0, 0);
    }

    /**
     * Drops every reference, so the billboard must not be transformed or drawn afterward.
     */
    public final void release() {
        texture = null;
        sources = null;
        position = null;
        corner = null;
    }

    public final Vertex getPosition() {
        return position;
    }

    /**
     * Uses the depth and screen corners from the last transform; negative depth is in front of the
     * camera. Only 0 and maxX/maxY bound the test; minX and minY are not read.
     */
    public final boolean isVisible(int minX, int minY, int maxX, int maxY) {
        depth = position.depth;
        if (depth > 0)
            return false;

        if (position.screenX < maxX && position.screenY < maxY && corner.screenX > 0 && corner.screenY > 0)
            return true;
        
        return false;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
    
    public final void transform(Matrix3 matrix, RenderBuffer buffer) {
        
        // Camera-space coordinates in 14-bit fixed point, stored in the screen fields until
        // project converts them.
        position.screenX = (short) (((position.x * matrix.m00 + position.y * matrix.m01 + position.z * matrix.m02) >> 14) + matrix.m03);
        position.screenY = (short) (((position.x * matrix.m10 + position.y * matrix.m11 + position.z * matrix.m12) >> 14) + matrix.m13);
        position.depth = (short) (((position.x * matrix.m20 + position.y * matrix.m21 + position.z * matrix.m22) >> 14) + matrix.m23);

        // Before projection y points up, so this lifts the top edge by the height and centres the
        // rectangle horizontally on the anchor; the corner then sits back at the anchor's height
        // as the bottom-right.
        position.screenY += height;
        position.screenX -= width / 2;

        corner.screenX = (short) (position.screenX + width);
        corner.screenY = (short) (position.screenY - height);
        corner.depth = position.depth;

        position.project(buffer);
        corner.project(buffer);
    }

    public final void draw(RenderBuffer buffer) {

        int minX = position.screenX;
        int minY = position.screenY;
        int maxX = corner.screenX;
        int maxY = corner.screenY;

        // Perspective or a flipped matrix can invert the corners, so they are put back in order
        // before stepping.
        if (minX > maxX) {
            int temp = minX;
            minX = maxX;
            maxX = temp;
        }

        if (minY > maxY) {
            int temp = minY;
            minY = maxY;
            maxY = temp;
        }

        final int[] pixels = texture.pixels;

        final int width = texture.width;
        final int height = texture.height;

        final int length = pixels.length;

        final int[] target = buffer.pixels;
        final int stride = buffer.width;

        // texture size in 20.12 fixed point
        final int w = width << 12;
        final int h = height << 12;

        // A zero-wide or zero-tall rectangle would divide by zero below.
        if (maxX == minX || maxY == minY)
            return;

        // Texels per screen pixel in 20.12: a 32-wide texture over 64 pixels gives (32<<12)/64 =
        // 2048, half a texel per pixel.
        final int dx = w / (maxX - minX);
        final int dy = h / (maxY - minY);

        int du = 0, dv = 0;

        // Rows cut off above the buffer still advance the texture coordinate, so the visible part
        // stays aligned.
        if (minY < 0) {
            dv = dv - (dy * minY);
            minY = 0;
        }

        if (maxY > buffer.height)
            maxY = buffer.height;

        if (minX < 0) {
            du = du - (dx * minX);
            minX = 0;
        }

        if (maxX > stride)
            maxX = stride;

        for (int y = minY; y < maxY; y++) {

            final int offset = minX + (stride * y);
            final int limit = maxX + (stride * y);

            int u = du;
            // Drops the fractional row before multiplying by the texture width, turning v into the
            // 20.12 index of the row start plus the horizontal offset u.
            int v = dv & ~0xFFF;
            v *= width;
            v += u;

            for (int x = offset; x < limit; x++) {

                // only pixels with a non-zero alpha byte are drawn
                final int color;
                // The index is forced non-negative and wrapped into the pixel array, so
                // out-of-range coordinates repeat the texture instead of failing.
                if (((color = pixels[((v >> 12) & 0x7FFFFFFF) % length]) & ~0xFFFFFF) != 0)
                    target[x] = color;

                v = v + dx;
            }

            dv = dv + dy;
        }
    }
}
