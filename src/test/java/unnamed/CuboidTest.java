/*
 * Checks the model loader two ways: loading a model resource by path, and parsing a small binary
 * model built in memory. The helper writes five vertices, one triangle and one quad, then calls
 * the private static parse method through reflection with one scale for all three axes. The parse
 * test checks that coordinates are scaled, that each polygon's vertex order is reversed, and that
 * every u,v pair stays with its own vertex.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class CuboidTest {

    /** One triangle and one quad over five vertices, in the binary model format. */
    static Mesh parse(float scale) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int[][] vertices = { { -3, 0, 0 }, { 10, 0, 0 }, { 10, 0, 10 }, { 0, 0, 10 }, { 5, -7, 5 } };
        // The vertex count goes first as a short, then x, y and z as shorts for each vertex.
        out.writeShort(vertices.length);
        for (int i = 0; i < vertices.length; i++) {
            out.writeShort(vertices[i][0]);
            out.writeShort(vertices[i][1]);
            out.writeShort(vertices[i][2]);
        }
        // One triangle over vertices 0, 1 and 4, then a u,v byte pair for each of them in that
        // order: (1,2), (3,4), (5,6).
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(4);
        out.write(new byte[] { 1, 2, 3, 4, 5, 6 });
        // One quad over vertices 0 to 3, with pairs (11,12), (13,14), (15,16) and (17,200).
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(2);
        out.writeShort(3);
        // 200 does not fit a signed byte, so it is written as the byte -56.
        out.write(new byte[] { 11, 12, 13, 14, 15, 16, 17, (byte) 200 });
        Method parse = Cuboid.class.getDeclaredMethod("parse", DataInputStream.class, float.class, float.class,
                float.class);
        parse.setAccessible(true);
        // The target is null because parse is static.
        return (Mesh) parse.invoke(null, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), scale,
                scale, scale);
    }

    @Test
    public void loadFindsTheShippedModel() {
        Mesh mesh = Cuboid.load("/models/ball", 0.5f, 0.5f, 0.5f);
        assertNotNull(mesh);
        assertEquals(8, mesh.getVertices().length);
    }

    @Test
    public void parseReversesWindingAndKeepsEachUvWithItsVertex() throws Exception {
        Mesh mesh = parse(0.5f);
        Vertex[] v = mesh.getVertices();
        // Half of -3 is -1.5 and half of -7 is -3.5, expected here as -1 and -3.
        assertEquals(-1, v[0].x);
        assertEquals(-3, v[4].y);
        Renderable[] polygons = mesh.getPolygons();
        Triangle triangle = (Triangle) polygons[0];
        // File order 0, 1, 4 comes back as 4, 1, 0, and vertex 4 keeps its pair (5,6).
        assertSame(v[4], triangle.vertexA);
        assertSame(v[1], triangle.vertexB);
        assertSame(v[0], triangle.vertexC);
        assertEquals(5, triangle.uA);
        assertEquals(6, triangle.vA);
        assertEquals(1, triangle.uC);
        assertEquals(2, triangle.vC);
        Quad quad = (Quad) polygons[1];
        // File order 0, 1, 2, 3 comes back as 3, 2, 1, 0.
        assertSame(v[3], quad.v0);
        assertSame(v[2], quad.v1);
        assertSame(v[1], quad.v2);
        assertSame(v[0], quad.v3);
        assertEquals(17, quad.tu0);
        // The mask reads the stored byte as unsigned, so -56 compares as 200.
        assertEquals(200, quad.tv0 & 0xFF);
        assertEquals(13, quad.tu2);
        assertEquals(12, quad.tv3);
        // Read in file order x, z = (0,0), (10,0), (10,10), (0,10), the quad faces up (y grows downward).
        assertEquals(4096, quad.normalY);
    }
}
