package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/** Level's collecting and collision over its tiles, on a hand-built floor. */
public class LevelTest {

    /** A 4 x 4 floor of 256-unit quads at y 0, in 512-unit tiles, with two 40-unit crystals. */
    private static Level level() {
        Vertex[] vertices = new Vertex[25];
        for (int i = 0; i < 25; i++) {
            vertices[i] = new Vertex(i % 5 * 256, 0, i / 5 * 256);
        }
        Renderable[] quads = new Renderable[16];
        for (int i = 0; i < 16; i++) {
            int corner = i / 4 * 5 + i % 4;
            quads[i] = new Quad(vertices[corner], vertices[corner + 5], vertices[corner + 6], vertices[corner + 1]);
        }
        Texture texture = RenderBufferTest.plain(0, 20);
        Billboard[] things = { new Billboard(texture, 2, 500, 0, 500), new Billboard(texture, 2, 520, 0, 500) };
        return new Level(new Mesh(vertices, quads), texture, 512, things);
    }

    @Test
    public void collectThingTakesTheFirstOverlappingOneAtATime() {
        Level level = level();
        // Ball radius 50 at y -20: centre of the 40-high crystal is y -20, so only x and z count.
        assertTrue(level.collectThing(530, -20, 500, 50));
        // x 460 reaches only the first crystal, which is gone.
        assertFalse(level.collectThing(460, -20, 500, 50));
        assertTrue(level.collectThing(530, -20, 500, 50));
        assertFalse(level.collectThing(530, -20, 500, 50));
        level.resetAlive();
        assertTrue(level.collectThing(460, -20, 500, 50));
        assertEquals(2, level.countThings());
    }

    @Test
    public void collectThingReachIsTheRootOfTheSquaredRadii() {
        Level level = level();
        // 50² + 20² = 2900, so 53 away (2809) collects and 54 (2916) does not.
        assertFalse(level.collectThing(500 - 54, -20, 500, 50));
        assertTrue(level.collectThing(500 - 53, -20, 500, 50));
    }

    @Test
    public void findHitPushesOutOfTheFloorAcrossTileBorders() {
        Level level = level();
        assertEquals(0, level.getTileSize());
        Vec3 hit = level.findHit(512, -40, 300, 50);
        assertEquals(-50, hit.y);
        assertEquals(512, hit.x);
        assertSame(hit, level.findHit(100, -30, 1000, 50));
        assertEquals(-50, hit.y);
        assertNull(level.findHit(100, -60, 100, 50));
        assertNull(level.findHit(1200, -30, 100, 50));
    }

    @Test
    public void findHitKeepsThePushOfAnEarlierTile() {
        // A ledge in tile 0 that stops short of the border, and a far quad in tile 1.
        Vertex[] vertices = { new Vertex(0, 0, 0), new Vertex(0, 0, 400), new Vertex(400, 0, 400),
                new Vertex(400, 0, 0), new Vertex(700, 0, 0), new Vertex(700, 0, 400), new Vertex(1000, 0, 400),
                new Vertex(1000, 0, 0) };
        Renderable[] quads = { new Quad(vertices[0], vertices[1], vertices[2], vertices[3]),
                new Quad(vertices[4], vertices[5], vertices[6], vertices[7]) };
        Texture texture = RenderBufferTest.plain(0, 20);
        Level level = new Level(new Mesh(vertices, quads), texture, 512, new Billboard[0]);
        // The sphere spans tiles 0 and 1; only the ledge's edge, 64 away, reaches it.
        Vec3 hit = level.findHit(450, -40, 200, 100);
        assertEquals(-76, hit.y);
    }

    /** Level as loaded by a class loader whose streams report nothing available and read a byte a time. */
    @Test
    public void readResourceReadsToTheEndOfTheStream() throws Exception {
        URL classes = Level.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader loader = new URLClassLoader(new URL[] { classes }, null) {
            public InputStream getResourceAsStream(String name) {
                final InputStream in = super.getResourceAsStream(name);
                return new InputStream() {
                    public int read() throws IOException {
                        return in.read();
                    }

                    public int read(byte[] b, int off, int len) throws IOException {
                        return in.read(b, off, Math.min(len, 1));
                    }
                };
            }
        };
        Method read = loader.loadClass("unnamed.Level").getDeclaredMethod("readResource", String.class);
        read.setAccessible(true);
        String text = (String) read.invoke(null, "/maps/grass.txt");
        assertTrue(text.startsWith("<textures>"));
        assertTrue(text.trim().endsWith("</finish>"));
    }
}
