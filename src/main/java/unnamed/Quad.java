/*
 * A textured four-cornered polygon drawn as two triangles, v0-v1-v3 and v1-v2-v3, which share the
 * v1-v3 diagonal. isVisible must run before draw in each frame, because it culls the quad and
 * stores the average depth used for sorting.
 */
package unnamed;

public final class Quad extends Renderable {

	public Vertex v0, v1, v2, v3;
	public byte tu0, tv0, tu1, tv1, tu2, tv2, tu3, tv3;

	public Quad(Vertex v0, Vertex v1, Vertex v2, Vertex v3) {
		this.v0 = v0;
		this.v1 = v1;
		this.v2 = v2;
		this.v3 = v3;
		computeNormal(v0, v1, v3);
	}

	public final void release() {
		texture = null;
		v0 = null;
		v1 = null;
		v2 = null;
		v3 = null;
	}

	/**
	 * Returns the spread of four values; for 3, 10, -2, 7 the minimum is -2 and the maximum 10,
	 * giving 12.
	 */
	private static int rangeOf4(int value0, int value1, int value2, int value3) {
		int min, max;

		if (value1 < value0) {
			min = value1;
			max = value0;
		} else {
			max = value1;
			min = value0;
		}
		if (value2 < min) {
			min = value2;
		} else if (value2 > max) {
			max = value2;
		}
		if (value3 < min) {
			min = value3;
		} else if (value3 > max) {
			max = value3;
		}
		return max - min;
	}

	public final void draw(RenderBuffer pixelBuffer) {
		// Transparent quads wider or taller than 45 pixels that also span more than 200 depth
		// units go through drawTriangle, and all others through drawTexturedSpans. The & 0xFF
		// reads each uv byte as 0 to 255, so a stored -1 becomes 255.
		if (texture.transparent
				&& (rangeOf4(v0.screenX, v1.screenX, v2.screenX, v3.screenX) > 45 || rangeOf4(
						v0.screenY, v1.screenY, v2.screenY, v3.screenY) > 45)
				&& rangeOf4(v0.depth, v1.depth, v2.depth, v3.depth) > 200) {
			Texture.drawTriangle(pixelBuffer, texture, v0, tu0 & 0xFF, tv0 & 0xFF,
					v1, tu1 & 0xFF, tv1 & 0xFF, v3, tu3 & 0xFF, tv3 & 0xFF);
			Texture.drawTriangle(pixelBuffer, texture, v1, tu1 & 0xFF, tv1 & 0xFF,
					v2, tu2 & 0xFF, tv2 & 0xFF, v3, tu3 & 0xFF, tv3 & 0xFF);
		} else {
			Texture.drawTexturedSpans(pixelBuffer, texture, v0, tu0 & 0xFF, tv0 & 0xFF,
					v1, tu1 & 0xFF, tv1 & 0xFF, v3, tu3 & 0xFF, tv3 & 0xFF);
			Texture.drawTexturedSpans(pixelBuffer, texture, v1, tu1 & 0xFF, tv1 & 0xFF,
					v2, tu2 & 0xFF, tv2 & 0xFF, v3, tu3 & 0xFF, tv3 & 0xFF);
		}
	}

	public final boolean isVisible(int clipLeft, int clipTop, int clipWidth,
			int clipHeight) {
		// Cross product of edges v1-v0 and v3-v1: a zero or negative value means the quad faces
		// away or has no area, and it is rejected.
		if ((v0.screenX - v1.screenX) * (v1.screenY - v3.screenY) 
				<= (v0.screenY - v1.screenY) * (v1.screenX - v3.screenX)) {
			return false;
		}
		// The mean of the four depths, taken by shifting right two bits; a positive mean lies
		// behind, so the quad is dropped.
		depth = (v0.depth + v1.depth + v2.depth + v3.depth)>>2;
		if (depth > 0) {
			return false;
		}

		// Largest screen x; at or left of 0 the quad is wholly off the left edge, and the same
		// pattern then tests the top, right and bottom edges.
		int value0 = v0.screenX < v1.screenX ? v1.screenX : v0.screenX;	
		int value1 = value0 < v2.screenX ? v2.screenX : value0;
		int value2 = value1 < v3.screenX ? v3.screenX : value1 ;
		
		if (value2 <= 0)
		{
			return false;
		}
		
		value0 = v0.screenY < v1.screenY ? v1.screenY : v0.screenY;	
		value1 = value0 < v2.screenY ? v2.screenY : value0;
		value2 = value1 < v3.screenY ? v3.screenY : value1 ;
		
		if (value2 <= 0)
		{
			return false;
		}
		
		value0 = v0.screenX > v1.screenX ? v1.screenX : v0.screenX;	
		value1 = value0 > v2.screenX ? v2.screenX : value0;
		value2 = value1 > v3.screenX ? v3.screenX : value1 ;
		
		if (value2 >= clipWidth)
		{
			return false;
		}
		
		value0 = v0.screenY > v1.screenY ? v1.screenY : v0.screenY;	
		value1 = value0 > v2.screenY ? v2.screenY : value0;
		value2 = value1 > v3.screenY ? v3.screenY : value1 ;
		
		if (value2 >= clipHeight)
		{
			return false;
		}
		return true;
	}
}
