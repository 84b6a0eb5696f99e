/*
 * Checks the affine span rasteriser and the perspective triangle rasteriser against the same
 * texture. Each texel's colour is its own u shifted left by 8 and combined with v, so a pixel's
 * colour shows which texel landed there. Vertices carry screen positions and depth directly. Most
 * tests run both paths in one loop and expect identical coverage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rasterisers: affine spans and the perspective-corrected triangle. */
public class TextureTest {

    /** 16 x 16 texels whose colour is u << 8 | v. */
    static Texture coordinates() {
        Texture texture = new Texture();
        texture.width = 16;
        texture.height = 16;
        // 16 = 1 << 4, matching the width.
        texture.widthShift = 4;
        texture.pixels = new int[256];
        for (int i = 0; i < 256; i++) {
            // i & 15 is the column u and i >> 4 the row v. Texel 37, for example, is u 5 and v 2,
            // which gives 0x502.
            texture.pixels[i] = (i & 15) << 8 | i >> 4;
        }
        return texture;
    }

    static Vertex at(int x, int y, int depth) {
        Vertex vertex = new Vertex();
        vertex.screenX = (short) x;
        vertex.screenY = (short) y;
        vertex.depth = (short) depth;
        return vertex;
    }

    private static int[] draw(boolean perspective, int farDepth, int width) {
        RenderBuffer buffer = new RenderBuffer(width, 40);
        // Filling with -1 tells untouched pixels apart from texel (0,0), whose colour is 0.
        java.util.Arrays.fill(buffer.pixels, -1);
        // A right triangle with 32-pixel legs is mapped to 16 texels. At equal depths that is two
        // pixels per texel.
        Vertex a = at(0, 0, 0), b = at(32, 0, farDepth), c = at(0, 32, 0);
        if (perspective) {
            Texture.drawTriangle(buffer, coordinates(), a, 0, 0, b, 16, 0, c, 0, 16);
        } else {
            Texture.drawTexturedSpans(buffer, coordinates(), a, 0, 0, b, 16, 0, c, 0, 16);
        }
        return buffer.pixels;
    }

    @Test
    public void spansMapTexelsAcrossTheTriangleOnly() {
        for (int path = 0; path < 2; path++) {
            int[] pixels = draw(path == 1, 0, 40);
            // Pixel (10, 4) halves to u 5, v 2, and pixel (2, 24) to u 1, v 12.
            assertEquals("path " + path, 5 << 8 | 2, pixels[4 * 40 + 10]);
            assertEquals("path " + path, 1 << 8 | 12, pixels[24 * 40 + 2]);
            // (30, 30) lies beyond the hypotenuse x + y = 32, and (1, 35) lies below the triangle.
            assertEquals("path " + path, -1, pixels[30 * 40 + 30]);
            assertEquals("path " + path, -1, pixels[35 * 40 + 1]);
        }
    }

    @Test
    public void thePerspectivePathGivesTheNearVertexMoreOfTheTexture() {
        // Row 1 at x 16 is halfway across the screen. The affine path gives u near 8 there, while
        // with b at depth -850 the perspective path keeps u under 4.
        int affine = draw(false, -850, 40)[40 + 16] >> 8;
        int perspective = draw(true, -850, 40)[40 + 16] >> 8;
        assertEquals(8, affine, 1);
        assertTrue("u " + perspective, perspective < 4);
    }

    @Test
    public void trianglesAreClippedToTheBuffer() {
        for (int path = 0; path < 2; path++) {
            RenderBuffer buffer = new RenderBuffer(20, 20);
            // The triangle is far larger than the 20 x 20 buffer. Its three corners must be
            // written without any index running past the pixel array.
            Vertex a = at(-30, -30, -100), b = at(90, -10, -100), c = at(0, 90, -100);
            if (path == 1) {
                Texture.drawTriangle(buffer, coordinates(), a, 0, 0, b, 15, 0, c, 0, 15);
            } else {
                Texture.drawTexturedSpans(buffer, coordinates(), a, 0, 0, b, 15, 0, c, 0, 15);
            }
            int[] pixels = buffer.pixels;
            assertTrue("path " + path, pixels[0] != 0 && pixels[19 * 20 + 19] != 0 && pixels[19 * 20] != 0);
        }
    }

    @Test
    public void flatTrianglesDrawNothing() {
        RenderBuffer buffer = new RenderBuffer(20, 20);
        // All three vertices share y 5, so the zero-height triangle must leave every pixel at 0 on
        // both paths.
        Texture.drawTexturedSpans(buffer, coordinates(), at(0, 5, 0), 0, 0, at(19, 5, 0), 15, 0, at(9, 5, 0), 0, 15);
        Texture.drawTriangle(buffer, coordinates(), at(0, 5, 0), 0, 0, at(19, 5, 0), 15, 0, at(9, 5, 0), 0, 15);
        for (int i = 0; i < 400; i++) {
            assertEquals(0, buffer.pixels[i]);
        }
    }
}
