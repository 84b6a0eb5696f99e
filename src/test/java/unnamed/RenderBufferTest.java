/*
 * Checks RenderBuffer's vertex projection, addPolygon's culling, back-to-front drawing and
 * billboard size. The helpers build one-colour textures and triangles whose screen positions are
 * set directly, so most tests skip projection. Depth is negative in front of the viewer, and a
 * pixel's final colour shows which polygon was drawn last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** RenderBuffer's projection, culling and depth order. */
public class RenderBufferTest {

    /** A square texture of one colour. */
    static Texture plain(int colour, int size) {
        Texture texture = new Texture();
        texture.width = size;
        texture.height = size;
        texture.pixels = new int[size * size];
        java.util.Arrays.fill(texture.pixels, colour);
        return texture;
    }

    /** A triangle at one depth, wound so it faces the viewer. */
    private static Triangle triangle(int x, int depth, int colour) {
        // Screen corners (x,0), (x+30,0), (x,30) are the winding addPolygon keeps. Swapping the
        // last two turns the triangle around.
        Triangle triangle = new Triangle(TextureTest.at(x, 0, depth), TextureTest.at(x + 30, 0, depth),
                TextureTest.at(x, 30, depth));
        triangle.texture = plain(colour, 1);
        return triangle;
    }

    @Test
    public void projectionDividesByDepthOnlyInFront() {
        RenderBuffer buffer = new RenderBuffer(240, 240);
        Vertex[] vertices = { new Vertex(100, 100, -180), new Vertex(100, 100, 50) };
        // The identity matrix leaves only the projection step to test.
        buffer.projectVertices(vertices, new Matrix3());
        // scaledCenterX is 120 * 6144 >> 12 = 180: x 100 at depth -180 lands 50 right of centre.
        assertEquals(170, vertices[0].screenX);
        // Screen y runs opposite to world y: y 100 lands 50 above the centre at 120.
        assertEquals(70, vertices[0].screenY);
        assertEquals(-180, vertices[0].depth);
        // Behind the viewer, at depth 50, there is no division: x and y land at 120 + 100 and 120
        // - 100.
        assertEquals(220, vertices[1].screenX);
        assertEquals(20, vertices[1].screenY);
    }

    @Test
    public void addPolygonKeepsOnlyVisibleFrontFaces() {
        RenderBuffer buffer = new RenderBuffer(40, 40);
        // Of the five triangles only this one survives. The next is wound backwards, the one after
        // lies behind the viewer, and the last two span x -40..-10 and 40..70, wholly off a
        // 40-wide buffer.
        buffer.addPolygon(triangle(0, -10, 1));
        Triangle back = new Triangle(TextureTest.at(0, 0, -10), TextureTest.at(0, 30, -10), TextureTest.at(30, 0, -10));
        buffer.addPolygon(back);
        buffer.addPolygon(triangle(0, 10, 1));
        buffer.addPolygon(triangle(-40, -10, 1));
        buffer.addPolygon(triangle(40, -10, 1));
        assertEquals(1, buffer.getPolygonCount());
        buffer.drawPolygons();
        // Drawing empties the polygon list.
        assertEquals(0, buffer.getPolygonCount());
    }

    @Test
    public void nearerPolygonsAreDrawnLast() {
        RenderBuffer buffer = new RenderBuffer(40, 40);
        // They are added out of depth order, yet the nearest, at -5 and blue, must own pixel (5,
        // 5). So drawing sorts far to near.
        buffer.addPolygon(triangle(0, -20, 0x00FF00));
        buffer.addPolygon(triangle(0, -900, 0xFF0000));
        buffer.addPolygon(triangle(0, -5, 0x0000FF));
        buffer.addPolygon(triangle(0, -300, 0xFFFF00));
        buffer.drawPolygons();
        assertEquals(0x0000FF, buffer.getPixels()[5 * 40 + 5]);
    }

    @Test
    public void billboardsFaceTheViewerAndShrinkWithDistance() {
        Texture texture = plain(0xFF123456, 20);
        RenderBuffer buffer = new RenderBuffer(100, 100);
        Billboard near = new Billboard(texture, 1, 0, 0, -100);
        near.transform(new Matrix3(), buffer);
        buffer.addPolygon(near);
        buffer.drawPolygons();
        int width = 0;
        for (int x = 0; x < 100; x++) {
            // Row 45 crosses the billboard near the centre, so the count of texture-coloured
            // pixels gives its width on screen.
            if (buffer.getPixels()[45 * 100 + x] == 0xFF123456) width++;
        }
        // 20 units at depth -100, with scaledCenterX 75: 20 * 75 / 175 = 8 pixels.
        assertEquals(8, width, 1);
    }
}
