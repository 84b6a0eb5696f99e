/*
 * Base type for drawable primitives. It holds the texture, the depth that isVisible stores for the
 * current frame, and a face normal scaled so that unit length is 4096.
 */
package unnamed;

public abstract class Renderable {

    Texture texture;

    int depth;

    public short normalX, normalY, normalZ;

    public Renderable() {
    }

    public abstract void draw(RenderBuffer buffer);

    public abstract boolean isVisible(int minX, int minY, int maxX, int maxY);

    public abstract void release();

    public final void computeNormal(Vertex a, Vertex b, Vertex c) {

	final int x1 = a.x;
	final int y1 = a.y;
	final int z1 = a.z;
	final int x2 = b.x;
	final int y2 = b.y;
	final int z2 = b.z;
	final int x3 = c.x;
	final int y3 = c.y;
	final int z3 = c.z;

	// Cross product of edges a-b and a-c; the long casts keep the products of coordinate
	// differences from overflowing int.
	long nx = (long) (y1 - y2) * (z1 - z3) - (long) (z1 - z2) * (y1 - y3);
	long ny = (long) (z1 - z2) * (x1 - x3) - (long) (x1 - x2) * (z1 - z3);
	long nz = (long) (x1 - x2) * (y1 - y3) - (long) (y1 - y2) * (x1 - x3);

	// normalise to a length of 4096 (1.0 in 20.12 fixed point)
	final double length = Math.sqrt(nx * nx + ny * ny + nz * nz) / 4096.0;

	nx = (int) (nx / length);
	ny = (int) (ny / length);
	nz = (int) (nz / length);

	// After normalising, each component lies within ±4096, so it fits in a short.
	normalX = (short) nx;
	normalY = (short) ny;
	normalZ = (short) nz;
    }
}
