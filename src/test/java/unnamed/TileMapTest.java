package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TileMapTest {

    /** Floor quads of 50 units from x 100..300 and z -50..50: extent 200 by 100. */
    private static Mesh floor() {
        Vertex[] vertices = new Vertex[5 * 3];
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 5; column++) {
                vertices[row * 5 + column] = new Vertex(100 + column * 50, 0, -50 + row * 50);
            }
        }
        Renderable[] quads = new Renderable[4 * 2];
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 4; column++) {
                int i = row * 5 + column;
                quads[row * 4 + column] = new Quad(vertices[i], vertices[i + 5], vertices[i + 6], vertices[i + 1]);
            }
        }
        return new Mesh(vertices, quads);
    }

    @Test
    public void tilesCoverTheShiftedExtentAndShareBorderFaces() {
        Mesh mesh = floor();
        TileMap map = new TileMap(mesh, 64);
        // Shifted so the minimum x and z are 0.
        assertEquals(0, mesh.minX());
        assertEquals(0, mesh.minZ());
        // 200 / 64 + 1 = 4 columns, 100 / 64 + 1 = 2 rows.
        assertNull(map.getTile(4, 0));
        assertNull(map.getTile(0, 2));
        assertNull(map.getTile(-1, 0));
        // Tile (0, 0) spans 0..64: the quads at x 0..50 and 50..100 both have a vertex in it.
        assertEquals(4, map.getTile(0, 0).getMesh().getPolygons().length);
        // Tile (3, 1) spans x 192..256 and z 64..128: only the quad at x 150..200, z 50..100.
        Renderable[] last = map.getTile(3, 1).getMesh().getPolygons();
        assertEquals(1, last.length);
        assertEquals(150, ((Quad) last[0]).v0.x);
        assertEquals(4, map.getTile(3, 1).getMesh().getVertices().length);
    }
}
