/*
 * Wraps a mesh in an axis-aligned box so that a whole mesh can be skipped before its own vertices
 * are projected, and reads meshes from a binary resource. draw projects the eight box corners
 * through the buffer's camera. Only when the box may be on screen does it project the mesh
 * vertices and hand the polygons to the buffer, which tests each one against the screen positions
 * just written into the shared Vertex objects.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Cuboid {

	private Mesh mesh;
	private Vertex[] corners;

	// создание ограничивающего куба для mesh: x, y - координаты угла,
	// dimension - размер куба, высота берётся из mesh
	public Cuboid(Mesh mesh, int x, int y, int dimension) {
		this.mesh = mesh;

		int minY = mesh.minY();
		int maxY = mesh.maxY();

		int tx = x + dimension;
		int tz = y + dimension;

		// Corners 0-3 form the bottom face and 4-7 the top face above them in the same order; with
		// x=10, y=20, dimension=5 the footprint runs from (10,20) to (15,25) in x-z.
		corners = new Vertex[8];
		corners[0] = new Vertex(x, minY, y);
		corners[1] = new Vertex(x, minY, tz);
		corners[2] = new Vertex(tx, minY, tz);
		corners[3] = new Vertex(tx, minY, y);
		corners[4] = new Vertex(x, maxY, y);
		corners[5] = new Vertex(x, maxY, tz);
		corners[6] = new Vertex(tx, maxY, tz);
		corners[7] = new Vertex(tx, maxY, y);
	}

	/**
	 * Also releases the mesh's polygons; both fields are cleared, so draw and getMesh must not be
	 * used afterwards.
	 */
	public final void release() {
		mesh.release();
		mesh = null;
		corners = null;
	}

	// отображение меша
	public final void draw(RenderBuffer pixelBuffer) {
		Matrix3 camera = pixelBuffer.getCamera();

		int minDepth = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;

		pixelBuffer.projectVertices(corners, camera);
		for (int i = 0; i < corners.length; i++) {
			Vertex corner = corners[i];
			if (corner.depth < minDepth) {
				minDepth = corner.depth;
			}
			if (corner.screenX > maxX) {
				maxX = corner.screenX;
			}
			if (corner.screenY > maxY) {
				maxY = corner.screenY;
			}
			if (corner.screenX < minX) {
				minX = corner.screenX;
			}
			if (corner.screenY < minY) {
				minY = corner.screenY;
			}
		}

		// The box counts as visible when at least one corner has negative depth and its screen
		// rectangle overlaps the buffer; the test is coarse, so addMesh still culls polygon by
		// polygon.
		boolean visible = minDepth < 0 && maxX > 0 && maxY > 0
				&& minX < pixelBuffer.getWidth() && minY < pixelBuffer.getHeight();
		if (!visible) {
			return;
		}

		// The mesh vertices must be projected before addMesh, because each polygon's visibility
		// and depth come from these screen values.
		mesh.project(pixelBuffer.getCamera(), pixelBuffer);
		pixelBuffer.addMesh(mesh);
	}

	public final Mesh getMesh() {
		return mesh;
	}

	public Cuboid() {

	}

	/**
	 * Logs and returns null when the resource is missing or any read or index fails, so callers
	 * must check the result.
	 */
	public static Mesh load(String fileName, float xScale, float yScale,
			float zScale) {

		InputStream is = null;

		DataInputStream dis = null;

		Mesh polyhedron = null;

		try {
			is = Cuboid.class.getResourceAsStream(fileName);

			dis = new DataInputStream(is);

			polyhedron = parse(dis, xScale, yScale, zScale);

		} catch (Exception e) {
			System.err
					.println(new StringBuffer().append(
							"ERROR in Loader.Load: ").append(e).toString());
		} finally {
			try {
				dis.close();
				is.close();
			} catch (Exception _e) {
			}
		}
		return polyhedron;
	}

	/**
	 * Reads a big-endian stream: a vertex count, then x, y, z shorts per vertex; a triangle count,
	 * then three indices and six uv bytes each; a quad count, then four indices and eight uv bytes
	 * each. Scaling truncates toward zero, so with xScale 0.5 a stored -3 becomes -1.
	 */
	private static Mesh parse(DataInputStream dis, float xScale,
			float yScale, float zScale) throws IOException {

		short[] indices;
		byte[] uvs;

		Vertex[] vertices = new Vertex[dis.readShort()];

		for (int i = 0; i < vertices.length; i++) {
			int x = (int) (dis.readShort() * xScale);
			int y = (int) (dis.readShort() * yScale);
			int z = (int) (dis.readShort() * zScale);
			vertices[i] = new Vertex(x, y, z);
		}

		Triangle[] tris = new Triangle[dis.readShort()];

		for (int i = 0; i < tris.length; i++) {
			indices = new short[3];
			uvs = new byte[6];

			indices[0] = dis.readShort();
			indices[1] = dis.readShort();
			indices[2] = dis.readShort();

			uvs[0] = dis.readByte();
			uvs[1] = dis.readByte();
			uvs[2] = dis.readByte();
			uvs[3] = dis.readByte();
			uvs[4] = dis.readByte();
			uvs[5] = dis.readByte();

			// берём вершины текущего треугольника по индексам
			Vertex a = vertices[indices[0]];
			Vertex b = vertices[indices[1]];
			Vertex c = vertices[indices[2]];

			// создаем треугольник (вершины и текстурные координаты в обратном порядке)
			tris[i] = new Triangle(c, b, a);
			tris[i].uA = uvs[4];
			tris[i].vA = uvs[5];
			tris[i].uB = uvs[2];
			tris[i].vB = uvs[3];
			tris[i].uC = uvs[0];
			tris[i].vC = uvs[1];
		}

		Quad[] quads = new Quad[dis.readShort()];

		for (int i = 0; i < quads.length; i++) {
			indices = new short[4];
			uvs = new byte[8];

			indices[0] = dis.readShort();
			indices[1] = dis.readShort();
			indices[2] = dis.readShort();
			indices[3] = dis.readShort();

			uvs[0] = dis.readByte();
			uvs[1] = dis.readByte();
			uvs[2] = dis.readByte();
			uvs[3] = dis.readByte();
			uvs[4] = dis.readByte();
			uvs[5] = dis.readByte();
			uvs[6] = dis.readByte();
			uvs[7] = dis.readByte();

			// берём вершины текущего четырехугольника по индексам
			Vertex a = vertices[indices[0]];
			Vertex b = vertices[indices[1]];
			Vertex c = vertices[indices[2]];
			Vertex d = vertices[indices[3]];

			// Same reversal as for triangles: the file's last corner becomes v0 and takes the last
			// uv pair.
			quads[i] = new Quad(d, c, b, a);
			quads[i].tu0 = uvs[6];
			quads[i].tv0 = uvs[7];
			quads[i].tu1 = uvs[4];
			quads[i].tv1 = uvs[5];
			quads[i].tu2 = uvs[2];
			quads[i].tv2 = uvs[3];
			quads[i].tu3 = uvs[0];
			quads[i].tv3 = uvs[1];
		}

		Renderable[] polygons = new Renderable[tris.length + quads.length];

		int index = 0;
		for (int i = 0; i < tris.length; i++) {
			polygons[index] = tris[i];
			index++;
		}

		for (int i = 0; i < quads.length; i++) {
			polygons[index] = quads[i];
			index++;
		}

		System.out.println(new StringBuffer()
				.append("Mesh вершин: ").append(vertices.length)
				.append(" полигонов: ").append(polygons.length)
				.toString());

		return new Mesh(vertices, polygons);
	}
}
