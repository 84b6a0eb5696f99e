/*
 * Holds an image's ARGB pixels and rasterizes textured triangles into a RenderBuffer's pixel array
 * in 20.12 fixed point, where one unit is 1<<12 = 4096. drawTexturedSpans walks a sorted triangle
 * row by row and interpolates texture coordinates linearly on screen. drawTriangle instead sets up
 * per-vertex depth weights and the edge and per-pixel gradients, clips the upper and lower halves
 * at row 0, and hands each half to drawSpanRows for perspective-corrected spans. Both paths clip
 * rows to [0, height) and columns to [0, width), and index texels with a mask of pixels.length -
 * 1.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Texture {

	boolean transparent;
	
	/**
	 * Row-major texels, width*height entries from Image.getRGB; drawing looks them up as (row <<
	 * widthShift) + column, which matches this layout only when width is a power of two.
	 */
	int[] pixels;
	/**
	 * widthShift is log2(width) when width is an exact power of two, and 0 otherwise.
	 */
	int width, widthShift, height;
	
	/**
	 * Leaves pixels null and all sizes zero, so the fields must be set before this texture is
	 * drawn.
	 */
	Texture() {}
	
	//****************************************
	//	STATIC DRAWING METHODS
	//****************************************

	
	static final void drawTexturedSpans( RenderBuffer rbuffer, Texture texture, 
		Vertex va, int tu0, int tv0,
		Vertex vb, int tu1, int tv1,
		Vertex vc, int tu2, int tv2 ) {
		
		// Sort vertices
		if( vb.screenY < va.screenY ) {
			// Three compare-and-swaps sort the vertices by screenY so va is topmost and vc
			// bottommost, each carrying its (u, v). The rest of the method relies on this order:
			// va→vc is the long edge, and va→vb then vb→vc are the short edges.
			Vertex temp = va; va = vb; vb = temp;
			int t = tu0; tu0 = tu1; tu1 = t;
			t = tv0; tv0 = tv1; tv1 = t;
		}
		
		if( vc.screenY < va.screenY ) {
			Vertex temp = vc; vc = va; va = temp;
			int t = tu2; tu2 = tu0; tu0 = t;
			t = tv2; tv2 = tv0; tv0 = t;
		}
		
		if( vc.screenY < vb.screenY ) {
			Vertex temp = vb; vb = vc; vc = temp;
			int t = tu1; tu1 = tu2; tu2 = t;
			t = tv1; tv1 = tv2; tv2 = t;
		}
		
		// Check for degenerate triangle
		if( va.screenY == vc.screenY )
			return;

		// Grab the pixel data		
		final int[] texels = texture.pixels;
		// ANDing with length - 1 keeps every texel index within 0..length-1, even for negative or
		// overflowing coordinates, and wraps coordinates when the length is a power of two.
		final int texelMask = texels.length - 1;
		final int texelShift = texture.widthShift;
		final int[] buffer = rbuffer.pixels;
		
		// Compute required gradients
		int gr;
		// Per-row edge slopes in 20.12: va=(10,0) and vc=(30,40) give dxdy_al = (20<<12)/40 =
		// 2048, half a pixel per row. The height is nonzero because the degenerate case returned
		// above.
		int dxdy_al = ((vc.screenX-va.screenX)<<12) / (gr = vc.screenY - va.screenY);
		int dudy_al = ((tu2-tu0)<<12) / gr;
		int dvdy_al = ((tv2-tv0)<<12) / gr;
		int dxdy_ar, dudy_ar, dvdy_ar;
		dxdy_ar = dudy_ar = dvdy_ar = 0;
		// When va and vb share a row the upper half is empty, so the short-edge slopes stay zero
		// and the division by zero is never reached.
		if( vb.screenY != va.screenY ) {
			dxdy_ar = ((vb.screenX-va.screenX)<<12) / (gr = vb.screenY - va.screenY);
			dudy_ar = ((tu1-tu0)<<12) / gr;
			dvdy_ar = ((tv1-tv0)<<12) / gr;
		}

		// Horizontal gradients, taken across the span at the middle vertex
		gr = vb.screenY - va.screenY;
		// Long-edge x, u and v at vb's row, differenced against vb over the pixel span, give
		// per-pixel steps used on every row. Example: va=(10,0), vb=(0,10), vc=(20,20) gives x_mid
		// = 40960 + 2048*10 = 61440 (x=15) and span = 15.
		final int x_mid = (va.screenX << 12) + dxdy_al * gr;
		final int u_mid = (tu0 << 12) + dudy_al * gr;
		final int v_mid = (tv0 << 12) + dvdy_al * gr;
		// span is signed, negative when the long edge lies left of vb; dudx keeps the right sign
		// because both differences are taken from vb. A zero span draws nothing.
		final int span = (x_mid - (vb.screenX << 12)) >> 12;
		if( span == 0 )
			return;
		final int dudx = (u_mid - (tu1 << 12)) / span;
		final int dvdx = (v_mid - (tv1 << 12)) / span;

        // Edge init values
        int x_cur_left  = va.screenX << 12;
        int u_cur_left  = tu0 << 12;
        int v_cur_left  = tv0 << 12;
        // Both edges start at va; in a flat-top triangle the first loop row equals vb's row, so
        // the right edge is replaced at once.
        int x_cur_right = va.screenX << 12;
        int u_cur_right = tu0 << 12;
        int v_cur_right = tv0 << 12;

        // Vertical loop
		int y1 = va.screenY;
		int y2 = vc.screenY;
		// Rows at or past the buffer height are never visited. Negative rows are still stepped to
		// keep the edges correct, but are skipped by the y >= 0 test.
		if( y2 >= rbuffer.height ) // Y-clip
			y2 = rbuffer.height;
		for( int y = y1; y < y2; ++y,
					 x_cur_left += dxdy_al, u_cur_left += dudy_al, v_cur_left += dvdy_al,
		             x_cur_right += dxdy_ar, u_cur_right += dudy_ar, v_cur_right += dvdy_ar ) {
			
			// Crossed middle vertex?
			if( y == vb.screenY ) {
				// At vb's row the short edge switches to vb→vc. The long edge is recomputed
				// directly from va, so stepping error from the upper half does not carry over. If
				// vc shares vb's row there is no lower half.
				if( vc.screenY == vb.screenY ) return;
				gr = vb.screenY - va.screenY;
				x_cur_left = (va.screenX << 12) + dxdy_al * gr;
				u_cur_left = (tu0 << 12) + dudy_al * gr;
				v_cur_left = (tv0 << 12) + dvdy_al * gr;
				x_cur_right = vb.screenX << 12;
				u_cur_right = tu1 << 12;
				v_cur_right = tv1 << 12;
				dxdy_ar = ((vc.screenX-vb.screenX)<<12) / (gr = vc.screenY - vb.screenY);
				dudy_ar = ((tu2-tu1)<<12) / gr;
				dvdy_ar = ((tv2-tv1)<<12) / gr;
			}
				
			// Y-clip
			if( y >= 0 ) {
				
				// Pick the span start and end for this scanline
				int frac, x, x_end, u, v;
				// The edges may lie either way round, so the smaller x starts the span and
				// supplies u and v. frac is the start's sub-pixel part in 1/4096 units; Java's %
				// gives a negative frac for negative positions.
				if( x_cur_left > x_cur_right ) {
					frac = x_cur_right % 4096;
					x = x_cur_right >> 12;
					u = u_cur_right;
					v = v_cur_right;
					x_end = x_cur_left >> 12;
				}
				else {
					frac = x_cur_left % 4096;
					x = x_cur_left >> 12;
					u = u_cur_left;
					v = v_cur_left;
					x_end = x_cur_right >> 12;
				}
				
				// Sub-pixel correction
				u -= dudx * frac >> 12;
				v -= dvdx * frac >> 12;
				
				// X-clip
				if( x < 0 ) {
					// x is negative here, so this advances u and v by -x pixels to column 0.
					u -= dudx * x;
					v -= dvdx * x;
					x = 0;
				}
				if( x_end > rbuffer.width )
					x_end = rbuffer.width;
				
				// Draw the span!
				final int y_addr = rbuffer.width * y;
				// Rows are width pixels long, so addr indexes the buffer row-major; end is
				// exclusive.
				int addr = x + y_addr;
				final int end = x_end + y_addr;
				// Sixteen texels per pass, using row v>>12 shifted by widthShift plus column
				// u>>12; the loop after this one draws the last fewer than 16.
				while( end - addr >= 16 ) {
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += dudx; v += dvdx;
				}
				while( addr < end ) {
					buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ];
					u += dudx; v += dvdx;
				}

			}
		
		} // End y
	}

	static final void drawTriangle( RenderBuffer rbuffer, Texture texture, 
	    Vertex va, int tu0, int tv0,
	    Vertex vb, int tu1, int tv1,
	    Vertex vc, int tu2, int tv2 ) {
  		
        // Sort vertices	
		if( vb.screenY < va.screenY ) {
			// Same sort as drawTexturedSpans: va is topmost and vc bottommost, each keeping its
			// texture coordinates.
			Vertex temp = va; va = vb; vb = temp;
			int t = tu0; tu0 = tu1; tu1 = t;
			t = tv0; tv0 = tv1; tv1 = t;
		}
		
		if( vc.screenY < va.screenY ) {
			Vertex temp = vc; vc = va; va = temp;
			int t = tu2; tu2 = tu0; tu0 = t;
			t = tv2; tv2 = tv0; tv0 = t;
		}
		
		if( vb.screenY > vc.screenY ) {
			Vertex temp = vb; vb = vc; vc = temp;
			int t = tu1; tu1 = tu2; tu2 = t;
			t = tv1; tv1 = tv2; tv2 = t;
		}
		
		// Check for degenerate triangle
		if( va.screenY == vc.screenY )
			return;

		// Compute depth-based reciprocals to linearize u,v
		int lva = -va.depth > 0 ? 262294 / (-va.depth + 150) : 1748;
		int lvb = -vb.depth > 0 ? 262294 / (-vb.depth + 150) : 1748;
		int lvc = -vc.depth > 0 ? 262294 / (-vc.depth + 150) : 1748;
		
		// Grab the pixel data		
		final int[] texels = texture.pixels;
		final int texelMask = texels.length - 1;
		final int texelShift = texture.widthShift;
		final int[] buffer = rbuffer.pixels;

		// Compute temp values for interpolation		
		final int ldt0 = lva * tu0;
		final int ldt1 = lvb * tu1;
		final int ldt2 = lva * tv0;
		final int ldt3 = lvb * tv1;
		final int ldt4 = lvc * tu2;
		final int ldt5 = lvc * tv2;
		int gr;
		
		// Compute required gradients
		int dxdy_al, dldy_al, dt0dy_al, dt2dy_al;
		// Per-row long-edge slopes of x, l, l*u and l*v in 20.12; the height is nonzero after the
		// degenerate check.
		dxdy_al = ((vc.screenX-va.screenX)<<12) / (gr = vc.screenY - va.screenY);
		dldy_al = ((lvc-lva)<<12) / gr;
		dt0dy_al = ((ldt4-ldt0)<<12) / gr;
		dt2dy_al = ((ldt5-ldt2)<<12) / gr;
		int dxdy_ar, dldy_ar, dt0dy_ar, dt2dy_ar;
		dxdy_ar = dldy_ar = dt0dy_ar = dt2dy_ar = 0;
		// The slopes stay zero when va and vb share a row, which leaves the upper half empty.
		if( vb.screenY != va.screenY ) {
			dxdy_ar = ((vb.screenX-va.screenX)<<12) / (gr = vb.screenY - va.screenY);
			dldy_ar = ((lvb-lva)<<12) / gr;
			dt0dy_ar = ((ldt1-ldt0)<<12) / gr;
			dt2dy_ar = ((ldt3-ldt2)<<12) / gr;
		}
		
		// Horizontal gradients, taken across the span at the middle vertex
		gr = vb.screenY - va.screenY;
		// Long-edge values at vb's row, differenced against vb over the signed pixel span, give
		// the per-pixel steps of l, l*u and l*v shared by every row.
		final int x_mid = (va.screenX << 12) + dxdy_al * gr;
		final int l_mid = (lva << 12) + dldy_al * gr;
		final int t0_mid = (ldt0 << 12) + dt0dy_al * gr;
		final int t2_mid = (ldt2 << 12) + dt2dy_al * gr;
		final int span = (x_mid - (vb.screenX << 12)) >> 12;
		if( span == 0 )
			return;
		final int dt0dx = (t0_mid - (ldt1 << 12)) / span;
		final int dt2dx = (t2_mid - (ldt3 << 12)) / span;
		final int dldx = (l_mid - (lvb << 12)) / span;
		
		// Edge init values
		int y1, y2;
		int x_cur_left  = va.screenX << 12;
        int l_cur_left  = lva << 12;
        int t0_cur_left = ldt0 << 12;
        int t2_cur_left = ldt2 << 12;
        int x_cur_right = va.screenX << 12;
        int l_cur_right = lva << 12; 
        int t0_cur_right =  ldt0 << 12;
        int t2_cur_right = ldt2 << 12;
 
        // Clip the upper half to y = 0 and rasterize it
        if( vb.screenY > 0 ) {
			y1 = va.screenY;
			if( y1 < 0 ) { // Y-clip
				// y1 is negative, so subtracting y1 times each slope advances both edges to row 0;
				// for example, y1 = -3 adds 3*dxdy_al to the left x.
				gr = y1;
				x_cur_left -= gr * dxdy_al;
	            l_cur_left -= gr * dldy_al;
	            t0_cur_left -= gr * dt0dy_al;
	            t2_cur_left -= gr * dt2dy_al;
	            x_cur_right -= gr * dxdy_ar;
	            l_cur_right -= gr * dldy_ar;
	            t0_cur_right -= gr * dt0dy_ar;
	            t2_cur_right -= gr * dt2dy_ar;
	            y1 = 0;
			}
	
			// Rasterize the upper half
 			y2 = vb.screenY;
			// y2 is exclusive, so vb's own row is drawn by the lower half.
			if( y2 >= rbuffer.height )
				y2 = rbuffer.height; // Y-clip
			drawSpanRows( rbuffer, texture, y1, y2, 
	            x_cur_left, l_cur_left, t0_cur_left, t2_cur_left,
	            x_cur_right, l_cur_right, t0_cur_right, t2_cur_right,
	            dxdy_al, dldy_al, dt0dy_al, dt2dy_al,
	            dxdy_ar, dldy_ar, dt0dy_ar, dt2dy_ar, 
	            dldx, dt0dx, dt2dx );
        }
        
        // Take care of lower-middle vertex
        if( vc.screenY != vb.screenY ) {
    		// A flat bottom (vc on vb's row) has no lower half, and a vc above row 0 puts the
    		// whole lower half off screen.
    		if( vc.screenY < 0 )
    			return;
    		
			// Compute edge values at the middle vertex
			gr = vb.screenY - va.screenY;
			// The long edge is evaluated directly from va at vb's row, and the right edge restarts
			// at vb with new vb→vc slopes. Clipping is applied afterwards.
			x_cur_left  = (va.screenX << 12) + dxdy_al * gr;
            l_cur_left  = (lva << 12) + dldy_al * gr;
            t0_cur_left = (ldt0 << 12) + dt0dy_al * gr;
            t2_cur_left = (ldt2 << 12) + dt2dy_al * gr;
            x_cur_right = vb.screenX << 12;
            l_cur_right = lvb << 12; 
            t0_cur_right = ldt1 << 12;
            t2_cur_right = ldt3 << 12;
			
			// Recompute right edge increments
			dxdy_ar = ((vc.screenX-vb.screenX)<<12) / (gr = vc.screenY - vb.screenY);
	        dldy_ar = ((lvc-lvb)<<12) / gr;
	        dt0dy_ar = ((ldt4-ldt1)<<12) / gr;
	        dt2dy_ar = ((ldt5-ldt3)<<12) / gr;
	
	        y1 = vb.screenY;
	        // Same clip as the upper half. If vb is at or below the buffer height, the clamp below
	        // makes y1 >= y2, so no rows are drawn.
	        if( y1 < 0 ) { // Y-clip
	            x_cur_left -= y1 * dxdy_al;
	            l_cur_left -= y1 * dldy_al;
	            t0_cur_left -= y1 * dt0dy_al;
	            t2_cur_left -= y1 * dt2dy_al;
	            x_cur_right -= y1 * dxdy_ar;
	            l_cur_right -= y1 * dldy_ar;
	            t0_cur_right -= y1 * dt0dy_ar;
	            t2_cur_right -= y1 * dt2dy_ar;
	            y1 = 0;
	        }
	
	        y2 = vc.screenY;
	        if( y2 >= rbuffer.height )
	            y2 = rbuffer.height; // Y-clip
	        
	        // Rasterize the lower half
	        drawSpanRows( rbuffer, texture, y1, y2,
	            x_cur_left, l_cur_left, t0_cur_left, t2_cur_left, 
	            x_cur_right, l_cur_right, t0_cur_right, t2_cur_right,
	            dxdy_al, dldy_al, dt0dy_al, dt2dy_al,
	            dxdy_ar, dldy_ar, dt0dy_ar, dt2dy_ar,
	            dldx, dt0dx, dt2dx );
        }
	}
	
	/**
	 * Draws rows y1 (inclusive) to y2 (exclusive) between two edges, stepping each edge by its
	 * per-row slopes. Once per 16 pixels it divides l*u and l*v by l to get exact texel
	 * coordinates, and steps linearly in between. Callers pass rows already clipped to 0 and to
	 * the buffer height.
	 */
	private static final void drawSpanRows( RenderBuffer rbuffer, Texture texture,
			final int y1, final int y2,
			int x_cur_left, int l_cur_left, int t0_cur_left, int t2_cur_left,
			int x_cur_right, int l_cur_right, int t0_cur_right, int t2_cur_right,
			int dxdy_al, int dldy_al, int dt0dy_al, int dt2dy_al,
			int dxdy_ar, int dldy_ar, int dt0dy_ar, int dt2dy_ar,
			int dldx, int dt0dx, int dt2dx ) {

		// Grab the pixel data		
		final int[] texels = texture.pixels;
		final int texelMask = texels.length - 1;
		final int texelShift = texture.widthShift;
		final int[] buffer = rbuffer.pixels;

	    for( int y=y1; y<y2; ++y,
	             x_cur_left += dxdy_al, l_cur_left += dldy_al, t0_cur_left += dt0dy_al, t2_cur_left += dt2dy_al,
	             x_cur_right += dxdy_ar, l_cur_right += dldy_ar, t0_cur_right += dt0dy_ar, t2_cur_right += dt2dy_ar ) {

	        // Pick the span start and end for this scanline
			long frac;
			int x, x_end, t0_start, t0_end, t2_start, t2_end, l_start, l_end;
	        // Start and end come from whichever edge lies further left. The end values are kept
	        // because the last partial block interpolates towards them.
	        if( x_cur_left > x_cur_right ) {
	        	frac = x_cur_right % 4096;
	        	x = x_cur_right >> 12;
	        	x_end = x_cur_left >> 12;
	        	t0_start = t0_cur_right;
	        	t0_end = t0_cur_left;
	        	t2_start = t2_cur_right;
	        	t2_end = t2_cur_left;
	        	l_start = l_cur_right;
	        	l_end = l_cur_left;
	        }
	        else {
	        	frac = x_cur_left % 4096;
	        	x = x_cur_left >> 12;
	        	x_end = x_cur_right >> 12;
	        	t0_start = t0_cur_left;
	        	t0_end = t0_cur_right;
	        	t2_start = t2_cur_left;
	        	t2_end = t2_cur_right;
	        	l_start = l_cur_left;
	        	l_end = l_cur_right;
	        }

			// X-clip
			if( x < 0 ) {
				// Advances the start values by the -x pixels clipped on the left.
				t0_start -= dt0dx * x;
				t2_start -= dt2dx * x;
				l_start -= dldx * x;
				x = 0;
			}
			// Pulls the end values back by the pixels cut off on the right, so the final
			// interpolation ends at the last visible column.
			if( x_end > rbuffer.width ) {
				int over = x_end - rbuffer.width;
				t0_end -= dt0dx * over;
				t2_end -= dt2dx * over;
				l_end -= dldx * over;
				x_end = rbuffer.width;
			}

	        // Draw the span!
			final int y_addr = y * rbuffer.width;
			int addr = x + y_addr;
			final int end = x_end + y_addr;
			int count = end - addr;

	        // Sub-pixel correction
			int t0 = (int) (t0_start - (dt0dx * frac >> 12));
			int t2 = (int) (t2_start - (dt2dx * frac >> 12));
			int l = (int) (l_start - (dldx * frac >> 12));
			// A zero l would divide by zero; returning here also leaves the remaining rows of this
			// call undrawn.
			if( l == 0 )
				return;
			// t0 is l*u scaled by 4096 and l is scaled by 4096, so (t0 << 12) / l leaves u in
			// 20.12 texel units. The long keeps the shifted product from overflowing.
			int u = (int) (((long) t0 << 12) / l);
			int v = (int) (((long) t2 << 12) / l);

	        // Divide once every 16 pixels and interpolate linearly in between
	        for( ; count >= 16; count -= 16 ) {
	        	// Exact coordinates 16 pixels ahead; du and dv are one sixteenth of the
	        	// difference, so only two divisions are needed per block.
	        	int t0_next = t0 + (dt0dx << 4);
	        	int t2_next = t2 + (dt2dx << 4);
	        	int l_next = l + (dldx << 4);
	        	int u_next = (int) (((long) t0_next << 12) / l_next);
	        	int v_next = (int) (((long) t2_next << 12) / l_next);
	        	int du = u_next - u >> 4;
	        	int dv = v_next - v >> 4;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	buffer[addr++] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ]; u += du; v += dv;
	        	t0 = t0_next;
	        	t2 = t2_next;
	        	l = l_next;
	        	u = u_next;
	        	v = v_next;
			}
	        
	        // Remaining pixels, interpolated towards the span end
	        if( count > 0 ) {
		        // For the last fewer than 16 pixels, the span's end values are the target and the
		        // difference is split over count; count > 0 keeps the division defined.
		        int u_end = (int) (((long) t0_end << 12) / l_end);
		        int v_end = (int) (((long) t2_end << 12) / l_end);
		        int du = (u_end - u) / count;
		        int dv = (v_end - v) / count;
		        for( ; addr < end; addr++ ) {
		        	buffer[addr] = texels[ ((v>>12<<texelShift) + (u>>12)) & texelMask ];
		        	u += du;
		        	v += dv;
		        }
	        }
	    } 
	    
	}

	//****************************************
	//	LOAD TEXTURES
	//****************************************
	
	private Texture( Image image ) {
		
		// The image's ARGB pixels are copied row-major with a scan length of width, so row r
		// starts at r*width.
		transparent = false;
		width = image.getWidth();
		height = image.getHeight();
		widthShift = log2(width);
		pixels = new int[width*height];
		image.getRGB( pixels, 0, width, 0, 0, width, height );
		
	}
	
	/**
	 * Returns the exponent when x is an exact power of two, and 0 otherwise: 64 gives 6, 1 gives
	 * 0, and 48 fails the test for every i and gives 0.
	 */
	private static int log2( int x ) {
		for( int i=0; i<32; ++i )
			if( (x>>i) == 1 && (1<<i) == x )
				return i;
		return 0;
	}
	
	//****************************************
	//	API METHODS
	//****************************************
	
	public void setTransparent( boolean value ) {
		transparent = value;
	}
	
	public boolean getTransparent() {
		return transparent;
	}
	
	
	public static Texture loadTexture( String fileName ) {
		
		try {
			// Image.createImage loads the named resource; any exception is printed and null is
			// returned, so callers must check for null.
			return new Texture( Image.createImage(fileName) );
		}
		
		catch( Exception e ) {
			System.err.println( "ERROR in createTexture " + fileName + ": " + e );
		}
		
		return null;
	}
}
