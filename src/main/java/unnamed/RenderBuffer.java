/*
 * Holds a software frame buffer and a per-frame list of polygons. Each frame the caller sets the
 * camera, projects vertices, and adds polygons that pass their own visibility test. drawPolygons
 * then sorts them by depth, draws them back to front into pixels and empties the list, and drawTo
 * copies pixels to the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RenderBuffer {

	private static final int[] SORT_GAPS = {
		1, 4, 10, 23, 57, 145, 356, 911, 1968, 4711, 11969, 27901, 84801 };

	/**
	 * Fixed capacity; polygons beyond 1000 in one frame are dropped.
	 */
	private final Renderable[] polygons = new Renderable[1000];
	private int polygonCount = 0;

	int[] pixels;
	int width;
	int height;
	private Matrix3 camera = new Matrix3();
	private Matrix3 relativeCamera = new Matrix3();
	int scaledCenterX = 150;
	int scaledCenterY = 150;
	int centerX;
	int centerY;	

	public RenderBuffer(int width, int height) {
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
		centerX = width / 2;
		centerY = height / 2;
		// Must run after centerX and centerY are set, since it derives the perspective distance
		// from them and replaces the initial 150.
		setScale(6144);
	}

	public final void setScale(int scale) {
		// scale has 12 fractional bits, so 6144 is 1.5; a 240-wide buffer gives 120 * 6144 >> 12 =
		// 180.
		scaledCenterX = (centerX * scale) >> 12;
		scaledCenterY = (centerY * scale) >> 12;
	}

	public final int getPolygonCount() {
		return polygonCount;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int[] getPixels() {
		return pixels;
	}

	public final void setCamera(Matrix3 source) {
		camera.copyFrom(source);
		camera.invert();
	}

	public final Matrix3 getCamera() {
		return camera;
	}

	public final Matrix3 getRelativeCamera(Matrix3 mesh) {
		// The product goes into one reused matrix, so each call overwrites the previous result.
		relativeCamera.multiply(camera, mesh);
		return relativeCamera;
	}

	public final void addPolygon(Renderable polygon) {
		if (polygon.isVisible(0, 0, width, height)) {
			if (polygonCount < polygons.length) {
				polygons[polygonCount] = polygon;
				polygonCount++;
			}
		}
	}

	public final void addMesh(Mesh mesh) {
		Renderable[] meshPolygons = mesh.polygons;
		int meshLength = meshPolygons.length;
		Renderable[] bufferPolygons = polygons;
		int bufferLength = bufferPolygons.length;
		for (int i = 0; i < meshLength; i++) {
			if (polygonCount >= bufferLength) {
				break;
			}
			Renderable polygon = meshPolygons[i];
			if (polygon.isVisible(0, 0, width, height)) {
				bufferPolygons[polygonCount] = polygon;
				polygonCount++;
			}
		}
	}

	public final void drawPolygons() {
		Renderable[] polygons = this.polygons;
		int count = polygonCount;
	
		int gapsIndex = 0;
		
		// Stops at the first gap not below count, and the pre-decrement below steps back; with 0
		// or 1 polygons no pass runs.
		while (SORT_GAPS[gapsIndex] < count) {
			gapsIndex++;
		}

		while (--gapsIndex >= 0) {
			int gap = SORT_GAPS[gapsIndex];
			for (int j = gap; j < count; j++) {
				Renderable temp = polygons[j];
				int i = j;
				while ((i >= gap)
						&& (polygons[i - gap].depth < temp.depth)) {
					polygons[i] = polygons[i - gap];
					i -= gap;
				}
				polygons[i] = temp;
			}
		}
		
		// Drawing from the end starts at the most negative depth, the farthest since projection
		// shrinks as -tz grows, so nearer polygons paint over it.
		for (int i = polygonCount - 1; i >= 0; i--) {
			polygons[i].draw(this);
		}

		polygonCount = 0;
	}

	public final void drawTo(Graphics graphics) {
		graphics.drawRGB(pixels, 0, width, 0, 0, width, height, false);
	}

	public final void projectVertices(Vertex[] vertices, Matrix3 transform) {
		int xCenter = centerX;
		int yCenter = centerY;
		int scaledCenterX = this.scaledCenterX;
		int scaledCenterY = this.scaledCenterY;

		int m00 = transform.m00;
		int m01 = transform.m01;
		int m02 = transform.m02;
		int m03 = transform.m03;
		int m10 = transform.m10;
		int m11 = transform.m11;
		int m12 = transform.m12;
		int m13 = transform.m13;
		int m20 = transform.m20;
		int m21 = transform.m21;
		int m22 = transform.m22;
		int m23 = transform.m23;

		// Each row uses (a + vy)(b + vx) - vx*vy - a*b = a*vx + b*vy, with a*b precomputed per
		// row. The sum drops 14 fractional bits and is translated by the last column.
		int mAdd1 = m00 * m01;
		int mAdd2 = m10 * m11;
		int mAdd3 = m20 * m21;

		for (int i = vertices.length - 1; i >= 0; i--) {
			Vertex vertex = vertices[i];
			int vx = vertex.x;
			int vy = vertex.y;
			int vz = vertex.z;

			int vxy = vx * vy;
			
			int tx = ((((m00 + vy) * (m01 + vx)) + (m02 * vz) - vxy - mAdd1) >> 14) + m03;
			int ty = ((((m10 + vy) * (m11 + vx)) + (m12 * vz) - vxy - mAdd2) >> 14) + m13;
			int tz = ((((m20 + vy) * (m21 + vx)) + (m22 * vz) - vxy - mAdd3) >> 14) + m23;

			// Negative tz gets perspective: with scaledCenterX 180, tx 100 and tz -180, x becomes
			// 100*180/360 + 120 = 170; y is negated so positive view y goes up on screen.
			if (tz < 0) {
				tx = ((tx * scaledCenterX) / (-tz + scaledCenterX)) + xCenter;
				ty = -((ty * scaledCenterY) / (-tz + scaledCenterY)) + yCenter;
			} else {
				tx += xCenter;
				ty = -ty + yCenter;
			}
			vertex.screenX = (short) tx;
			vertex.screenY = (short) ty;
			vertex.depth = (short) tz;
		}
	}

	// очищает буфер кадра нулями, аргумент не используется
	public final void clearPixels(int color) {
		int[] pixels = this.pixels;
		int i = pixels.length - 1;
		// Unrolled by 16; with 100 pixels this loop leaves i at 3 and the tail loop clears indices
		// 3 down to 0.
		while (i >= 16) {
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
			pixels[i--] = 0;
		}
		while (i >= 0) {
			pixels[i--] = 0;
		}
	}
}
