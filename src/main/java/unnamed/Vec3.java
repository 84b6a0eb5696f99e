/*
 * Mutable integer 3-vector used for positions, velocities and contact normals; setLength rescales
 * in place through Geometry.invSqrt, truncating each component toward zero.
 */
package unnamed;

public final class Vec3 {
   public int x;
   public int y;
   public int z;

   public Vec3() {
   }

   public Vec3(int x, int y, int z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public final void set(int x, int y, int z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public final void copyFrom(Vec3 other) {
      this.x = other.x;
      this.y = other.y;
      this.z = other.z;
   }

   public final int lengthSquared() {
      return this.x * this.x + this.y * this.y + this.z * this.z;
   }

   public final void setLength(int length) {
      int squared = this.x * this.x + this.y * this.y + this.z * this.z;
      // The factor is length divided by the current length, e.g. (3,4,0) set to 10 uses a factor
      // near 2; the int casts truncate, so a component can come out one short.
      if (squared != length * length) {
         float factor = Geometry.invSqrt(squared) * length;
         this.x = (int)(this.x * factor);
         this.y = (int)(this.y * factor);
         this.z = (int)(this.z * factor);
      }

   }

   public final int dot(Vec3 other) {
      return this.x * other.x + this.y * other.y + this.z * other.z;
   }
}
