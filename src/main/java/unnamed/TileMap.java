/*
 * Splits a mesh into a grid of square tiles on the X/Z plane and wraps each tile's faces in a
 * Cuboid, so that only the tiles near a grid position are drawn. The constructor calls buildTiles,
 * which shifts the mesh so its minimum X and Z are 0. For each tile, buildTiles then gathers
 * through collectFaces every triangle or quad with a vertex inside that tile's square. Tiles are
 * stored row-major, with rows along Z and columns along X, and getTile and drawAround index them
 * the same way.
 */
package unnamed;

import java.util.Vector;

public final class TileMap {
	
	private int tileSize, columns, rows;

	/**
	 * Row-major grid: tile (x, y) is at index y*columns + x.
	 */
	private Cuboid[] tiles;
	
	//****************************************
	//	CONSTRUCTOR
	//****************************************
	
	
	public TileMap( Mesh mesh, int size ) {
		
		this.tileSize = size;
		
		Mesh[][] tileMeshes = buildTiles( mesh, size );
		rows = tileMeshes.length;
		columns = tileMeshes[0].length;
		
		tiles = new Cuboid[ rows*columns ];
		
		for( int y=0; y<rows; ++y ) {
			for( int x=0; x<columns; ++x ) {
				// Each Cuboid is placed at its tile's grid position times size.
				tiles[y*columns+x] = new Cuboid( tileMeshes[y][x], x*size, y*size, size );
			}
		}
	}
	
	public final void dispose() {
		
		for( int i=0; i<tiles.length; ++i ) {
			tiles[i].release();
			tiles[i] = null;
		}
	}
	
	
	//****************************************
	//	API
	//****************************************
	
	
	public final int getTileSize() { return tileSize; }
	
	/** Gets the <code>Cuboid</code> at the specified grid position on the tile map, or null if outside. */
	public final Cuboid getTile( int x, int y ) {
		if( x < 0 || y < 0 || x >= columns || y >= rows )
			return null;
		return tiles[ y*columns + x ];
	}
	
	/** Draws the tiles in the 3x3 area around the specified grid position. */
	public final void drawAround( RenderBuffer buffer, int x, int z ) {
		
		int gz, gx;
		
		// gz walks rows and gx walks columns; at grid position (0,0), only the four in-range tiles
		// of the 3x3 block are drawn.
		for( gz=z-1; gz<=z+1; ++gz ) {
			for( gx=x-1; gx<=x+1; ++gx ) {
				if( gx < 0 || gz < 0 || gx >= columns || gz >= rows )
					continue;			
				tiles[ gz*columns + gx ].draw( buffer );
			}
		}	
	}

	
	//****************************************
	//	INTERNAL METHODS
	//****************************************
	
	
	private static Mesh[][] buildTiles( Mesh mesh, int tileSize ) {
		
		// Offset model so it builds in the correct area of the grid
		int row, column;
		// The bounds are read before the shift below, so the extents use the original coordinates.
		final int maxX = mesh.maxX();
		final int minX = mesh.minX();
		final int maxZ = mesh.maxZ();
		final int minZ = mesh.minZ();
		Vertex[] vertices = mesh.getVertices();

		// Shifts each vertex from getVertices so the minimum X and Z become 0, matching tile
		// squares that start at 0.
		for( int i=0; i<vertices.length; ++i ) {
			vertices[i].x -= minX;
			vertices[i].z -= minZ;
		}
		
		// Compute grid dimensions
		final int extentX;
		final int extentZ;
		final int columns;
		final int rows;
		
		extentX = maxX-minX;
		extentZ = maxZ-minZ;
		// Integer division plus one covers the extent: an extent of 100 with size 32 gives 4
		// columns spanning 0..128. An extent of 96 also gives 4, because a vertex at exactly 96
		// lies on the inclusive edge shared by columns 2 and 3.
		columns = extentX/tileSize+1;
		rows = extentZ/tileSize+1;
		final Mesh[][] tileMeshes = new Mesh[rows][columns];

		// Vertex and primitive buffers
		final Vector vertexBuffer = new Vector();
		final Vector primitiveBuffer = new Vector();
						
		for( row=0; row<rows; ++row ) {
			for( column=0; column<columns; ++column ) {
			
				// Clear the primitive and vertex buffers
				vertexBuffer.removeAllElements();
				// The two buffers are reused for every tile, so they are cleared first.
				primitiveBuffer.removeAllElements();
				
				// Compute the polygons and vertices contained within this tile.
				collectFaces( column*tileSize, row*tileSize, tileSize, mesh.getPolygons(), vertexBuffer, primitiveBuffer );
				
				// Convert the buffers to arrays.
				Vertex[] vertexArray = new Vertex[vertexBuffer.size()];
				vertexBuffer.copyInto( vertexArray );
				Renderable[] polygons = new Renderable[primitiveBuffer.size()];
				primitiveBuffer.copyInto( polygons );
				
				tileMeshes[row][column] = new Mesh( vertexArray, polygons );
			}
		}
		
		return tileMeshes;
	}
	
	private static void collectFaces( int x0, int z0, int tileSize, Renderable[] source, Vector vertexBuffer, Vector primitiveBuffer ) {
			
		Renderable face;
	
		for( int i=0; i<source.length; ++i ) {
				
			face = source[i];
			boolean collected = false;
		
			if( face instanceof Triangle ) {
				Triangle triangleA = (Triangle)face;
				// A face belongs to a tile when any of its vertices lies in it, so one face can
				// land in several tiles. Only Triangle and Quad faces are ever collected.
				if( containsPoint(x0, z0, tileSize, triangleA.vertexA.x, triangleA.vertexA.z) ||
					containsPoint(x0, z0, tileSize, triangleA.vertexB.x, triangleA.vertexB.z) ||
					containsPoint(x0, z0, tileSize, triangleA.vertexC.x, triangleA.vertexC.z) ) {
					collected = true;
				}
			}
		
			else if( face instanceof Quad ) {
				Quad quadA = (Quad)face;
				if( containsPoint(x0, z0, tileSize, quadA.v0.x, quadA.v0.z) ||
					containsPoint(x0, z0, tileSize, quadA.v1.x, quadA.v1.z) ||
					containsPoint(x0, z0, tileSize, quadA.v2.x, quadA.v2.z) ||
					containsPoint(x0, z0, tileSize, quadA.v3.x, quadA.v3.z) ) {
					collected = true;
				}
			}
		
			if( collected ) {
			
				// Add face to primitive buffer
				primitiveBuffer.addElement( face );
			
				// Add face vertices to vertex buffer - make sure not to add duplicates.
				if( face instanceof Triangle ) {
					Triangle triangleA = (Triangle)face;
					// The contains checks keep each vertex once per tile, even when several faces
					// share it.
					if( !vertexBuffer.contains(triangleA.vertexA) )
						vertexBuffer.addElement( triangleA.vertexA );
					if( !vertexBuffer.contains(triangleA.vertexB) )
						vertexBuffer.addElement( triangleA.vertexB );
					if( !vertexBuffer.contains(triangleA.vertexC) )
						vertexBuffer.addElement( triangleA.vertexC );
				}
			
				if( face instanceof Quad ) {
					Quad quadA = (Quad)face;
					if( !vertexBuffer.contains(quadA.v0) )
						vertexBuffer.addElement( quadA.v0 );
					if( !vertexBuffer.contains(quadA.v1) )
						vertexBuffer.addElement( quadA.v1 );
					if( !vertexBuffer.contains(quadA.v2) )
						vertexBuffer.addElement( quadA.v2 );
					if( !vertexBuffer.contains(quadA.v3) )
						vertexBuffer.addElement( quadA.v3 );
				}
			}
		}
	}
	
	private static boolean containsPoint( int x0, int z0, int tileSize, int x, int z ) {
		// Both bounds are inclusive, so a point on a shared edge or corner is inside every
		// adjacent tile.
		if( x >= x0 && x <= (x0+tileSize) && z >= z0 && z <= (z0+tileSize) )
			return true;
		return false;
	}
}
