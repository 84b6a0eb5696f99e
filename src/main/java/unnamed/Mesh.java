/*
 * Holds the vertices and the polygons built on them; the polygons reference the same Vertex
 * objects, so projecting the vertex array once updates every polygon's screen positions.
 */
package unnamed;

public class Mesh {

	Vertex[] vertices;
	Renderable[] polygons;

	public Mesh() {	}

	public Mesh(Vertex[] vertices, Renderable[] polygons) {
		this.vertices = vertices;
		this.polygons = polygons;
	}

	/**
	 * Releases every polygon and nulls the entries of both arrays while keeping the arrays, so the
	 * mesh cannot be drawn afterwards.
	 */
	public void release() {
		for (int i = 0; i < polygons.length; i++) {
			polygons[i].release();
			polygons[i] = null;
		}
		for (int i = 0; i < vertices.length; i++) {
			vertices[i] = null;
		}
	}

	/**
	 * Assigns one texture to every polygon, replacing any earlier one.
	 */
	public void setRenderer(Texture texture) {
		for (int i = 0; i < polygons.length; i++) {
			polygons[i].texture = texture;
		}
	}

	public void project(Matrix3 transform, RenderBuffer pixelBuffer) {
		pixelBuffer.projectVertices(vertices, transform);
	}
	
	/**
	 * The extent methods scan raw model coordinates; on an empty vertex array each min returns
	 * Integer.MAX_VALUE and each max Integer.MIN_VALUE.
	 */
	public int maxX() {
		int maximum = Integer.MIN_VALUE;
		for (int i = 0; i < vertices.length; i++) {
			if (vertices[i].x > maximum) {
				maximum = vertices[i].x;
			}
		}
		return maximum;
	}

	public int maxY() {
		int maximum = Integer.MIN_VALUE;
		for (int i = 0; i < vertices.length; i++) {
			if (vertices[i].y > maximum) {
				maximum = vertices[i].y;
			}
		}
		return maximum;
	}

	public int maxZ() {
		int maximum = Integer.MIN_VALUE;
		for (int i = 0; i < vertices.length; i++) {
			if (vertices[i].z > maximum) {
				maximum = vertices[i].z;
			}
		}
		return maximum;
	}

	public int minX() {
		int minimum = Integer.MAX_VALUE;
		for (int i = 0; i < vertices.length; i++) {
			if (vertices[i].x < minimum) {
				minimum = vertices[i].x;
			}
		}
		return minimum;
	}

	public int minY() {
		int minimum = Integer.MAX_VALUE;
		for (int i = 0; i < vertices.length; i++) {
			if (vertices[i].y < minimum) {
				minimum = vertices[i].y;
			}
		}
		return minimum;
	}

	public int minZ() {
		int minimum = Integer.MAX_VALUE;
		for (int i = 0; i < vertices.length; i++) {
			if (vertices[i].z < minimum) {
				minimum = vertices[i].z;
			}
		}
		return minimum;
	}

	public Vertex[] getVertices() {
		return vertices;
	}

	public Renderable[] getPolygons() {
		return polygons;
	}
}
