/*
 * Holds one loaded level: a tile map built from a mesh, a set of collectable billboards with alive
 * flags, and start and finish points. load parses a whitespace-stripped text resource into
 * textures, the world mesh, the things and the two points, then builds the Level. Each frame,
 * renderThings draws the tiles and live things near a position. findHit pushes a sphere out of
 * nearby tile geometry, and collectThing clears the alive flag of a thing the sphere touches.
 * resetAlive makes every thing live again, and dispose releases the tiles and billboards.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class Level {
    private TileMap tiles;
    private Texture texture;
    /**
     * alive[i] tells whether things[i] can still be collected and drawn. The constructor sizes it
     * from things.
     */
    private boolean[] alive;
    private Billboard[] things;
    Vec3 start;
    Vec3 finish;
    private int tileSize;

    public Level(Mesh mesh, Texture texture, int mapSize, Billboard[] things) {
        // scratch must exist before findHit runs, since it is the vector findHit moves and
        // returns.
        this.scratch = new Vec3();
        this.texture = texture;
        // The same texture object is kept in the texture field, so toggleTexture acts on the
        // texture the mesh was given.
        mesh.setRenderer(texture);
        this.tiles = new TileMap(mesh, mapSize);
        // tileSize comes from the mesh's maxY, while renderThings and findHit use the tile map's
        // own getTileSize.
        this.tileSize = mesh.maxY();
        this.things = things;
        alive = new boolean[things.length];
        resetAlive();
    }

    public final void dispose() {
        tiles.dispose();
        for (int i = 0; i < things.length; i++) {
            things[i].release();
            things[i] = null;
        }
    }

    public final void toggleTexture() {
        texture.setTransparent(!texture.getTransparent());
    }

    public final void renderThings(RenderBuffer buffer, int posx, int posz) {
        int size = tiles.getTileSize();
        // Positions map to tiles by integer division, which truncates toward zero, so with size
        // 100 both -50 and 50 land in tile 0.
        int tilex = posx / size, tilez = posz / size;
        tiles.drawAround(buffer, tilex, tilez);
        Matrix3 camera = buffer.getCamera();

        for (int i = 0; i < things.length; i++) {
            if (alive[i]) {
                Billboard bill = things[i];
                Vertex pos = bill.getPosition();

                int bx = pos.x / size, bz = pos.z / size;

                // Only live things in the 3x3 block of tiles around the viewer are transformed and
                // queued. With size 100 and posx 250, tilex is 2, so a thing at x 399 (tile 3) is
                // drawn and one at x 400 (tile 4) is not.
                if (Math.abs(bx - tilex) <= 1 && Math.abs(bz - tilez) <= 1) {
                    bill.transform(camera, buffer);
                    buffer.addPolygon(bill);
                }
            }
        }
    }

    public final boolean collectThing(int cx, int cy, int cz, int radius) {
        for (int i = 0; i < things.length; i++) {
            if (alive[i]) {
                Billboard bill = things[i];
                int rad = bill.getWidth() / 2;

                Vertex pos = bill.getPosition();

                int dx = pos.x - cx;
                // The thing's centre is taken half its height below pos.y, so dy is zero when cy
                // equals pos.y minus half the height.
                int dy = (pos.y - cy) - (bill.getHeight() / 2);
                int dz = pos.z - cz;

                // The threshold is the sum of the squared radii. Radius 10 and a 20-wide billboard
                // give 200, so a hit needs a distance under about 14.1. Only the first touched
                // thing is collected per call.
                if (dx * dx + dy * dy + dz * dz
                        < (radius * radius + rad * rad)) {
                    alive[i] = false;
                    return true;
                }
            }
        }
        return false;
    }

    private Vec3 scratch;

    public final Vec3 findHit(int x, int y, int z, int radius) {
        int size = tiles.getTileSize();
        // The tile range covers the square of side 2*radius around the point. For example, x 250,
        // radius 30 and size 100 give columns 2 to 2 only.
        int x1 = (x - radius) / size, z1 = (z - radius) / size,
                x2 = (x + radius) / size, z2 = (z + radius) / size;
        boolean move = false;
        // Each tile starts from the point as the tiles before it left it.
        scratch.set(x, y, z);
        for (int tz = z1; tz <= z2; tz++) {
            for (int tx = x1; tx <= x2; tx++) {
                Cuboid tile = tiles.getTile(tx, tz);
                if (tile != null) {
                    // move stays true once any tile reports a change, and later tiles keep
                    // correcting the same scratch point.
                    move |= CollisionResolver.resolveCollisions(
                            tile.getMesh().getPolygons(), scratch, radius);
                }
            }
        }
        if (move) {
            // The returned vector is the level's scratch object, which the next findHit call
            // overwrites, so a caller that keeps it must copy it.
            return scratch;
        } else {
            return null;
        }
    }

    public final int countThings() {
        return things.length;
    }

    public final Vec3 getStart() {
        return start;
    }

    public final Vec3 getFinish() {
        return finish;
    }

    public final int getTileSize() {
        return tileSize;
    }

    public final void resetAlive() {
        for (int i = 0; i < alive.length; i++) {
            alive[i] = true;
        }
    }

    /*
     * Level format (whitespace is removed first):
     *   <textures part> texture ; texture ; ...
     *   <world part> mesh file, texture index, size, map size
     *   <things part> texture index, size, x, y, z ; ...
     *   <start part> x, y, z
     *   <finish part> x, y, z
     */
    public Level() {
    }

    /**
     * Textures are loaded first because the world and things parts refer to them by index. A
     * malformed number throws NumberFormatException, a file that cannot be read IOException.
     */
    public static Level load(String path) throws IOException {
        String str = readResource(path);
        if (str == null) {
            throw new IOException("cannot read " + path);
        }
        str = StringUtil.removeWhitespace(str);

        String textstrs = StringUtil.extractTag(str, "textures");
        String[] texts = StringUtil.split(textstrs, ';');

        String worldstr = StringUtil.extractTag(str, "world");
        String[] parts = StringUtil.split(worldstr, ',');

        String thingstr = StringUtil.extractTag(str, "things");
        String[] things = StringUtil.split(thingstr, ';');

        Texture[] textures = new Texture[texts.length];
        for (int i = 0; i < textures.length; i++) {
            textures[i] = Texture.loadTexture(texts[i]);
        }

        // parts holds the mesh file, texture index, size and map size. The single size is passed
        // for all three dimensions to Cuboid.load.
        int textureID = Integer.parseInt(parts[1]);
        float size = Float.parseFloat(parts[2]);
        int tileSize = Integer.parseInt(parts[3]);

        Mesh mesh = Cuboid.load(parts[0], size, size, size);
        // An index past the end of the textures list throws ArrayIndexOutOfBoundsException, and so
        // does a part with too few comma fields.
        Texture texture = textures[textureID];
        Billboard[] billboards = new Billboard[things.length];
        for (int i = 0; i < billboards.length; i++) {
            String[] thingData = StringUtil.split(things[i], ',');
            int id = Integer.parseInt(thingData[0]);
            // The thing size is parsed as an integer and then widened to float, so a value like
            // 1.5 throws NumberFormatException.
            float fsize = Integer.parseInt(thingData[1]);
            int x = Integer.parseInt(thingData[2]);
            int y = Integer.parseInt(thingData[3]);
            int z = Integer.parseInt(thingData[4]);
            billboards[i] = new Billboard(textures[id], fsize, x, y, z);
        }
        // start and finish are assigned after construction; the constructor itself leaves them
        // null.
        Level level = new Level(mesh, texture, tileSize, billboards);

        String startString = StringUtil.extractTag(str, "start");
        String[] startData = StringUtil.split(startString, ',');
        level.start = new Vec3(Integer.parseInt(startData[0]),
                Integer.parseInt(startData[1]),
                Integer.parseInt(startData[2]));

        String finishString = StringUtil.extractTag(str, "finish");
        String[] finishData = StringUtil.split(finishString, ',');
        level.finish = new Vec3(Integer.parseInt(finishData[0]),
                Integer.parseInt(finishData[1]),
                Integer.parseInt(finishData[2]));

        return level;
    }

    /**
     * Returns null after printing the error if anything fails, including a missing resource. The
     * path resolves against Level's package, so it needs a leading '/'.
     */
    private static String readResource(String path) {
        try {
            DataInputStream stream = new DataInputStream(Level.class.getResourceAsStream(path));
            // Reads to the end of the stream, since available() may count fewer bytes than the
            // file holds. The bytes are decoded with the platform default charset.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = stream.read(); b != -1; b = stream.read()) {
                bytes.write(b);
            }
            stream.close();
            return new String(bytes.toByteArray());
        } catch (Exception e) {
            System.err.println("ERROR in getStr: " + e);
        }

        return null;
    }
}
