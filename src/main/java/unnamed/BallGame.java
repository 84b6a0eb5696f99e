/*
 * Simulates and draws a rolling ball. The turn, accelerate and brake methods adjust the ball
 * matrix and an accumulated acceleration vector. step turns that vector into a capped velocity,
 * moves the position held in ball's m03/m13/m23, collides it against the Level and reflects the
 * acceleration off the contact normal. update combines ball with the spin matrix tracker into body
 * and projects the mesh through it. touchingGround and normal, written by one step, decide how the
 * following accelerate and brake calls act, and after dispose the vectors and matrices are null,
 * so no other method may run.
 */
package unnamed;

import javax.microedition.media.MediaException;

public final class BallGame {
   private Mesh model;
   private int halfHeight;
   /**
    * Receives only rotateX calls from step, so it holds the accumulated rolling spin, kept apart
    * from ball's own rotation.
    */
   private Matrix3 tracker = new Matrix3();
   /**
    * Scratch product of ball and tracker, rebuilt on every update.
    */
   private Matrix3 body = new Matrix3();
   private Matrix3 ball = new Matrix3();
   private Vec3 velocity = new Vec3();
   private Vec3 acceleration = new Vec3();
   /**
    * Contact normal rescaled to length 4096 by the last step that touched the level; brake reads
    * it.
    */
   private Vec3 normal = new Vec3();
   private boolean touchingGround;
   private int hitCount = 0;
   private Sound crystalSound;
   private Sound blowSound;

   public BallGame() {
      Texture texture = Texture.loadTexture("/textures/ball.png");
      this.model = Cuboid.load("/models/ball", 0.5F, 0.5F, 0.5F);
      this.model.setRenderer(texture);
      this.ball.m13 = -3000;
      // halfHeight is the radius given to findHit and collectThing, and it also scales gravity,
      // the speed cap and the input strength GameScreen passes in.
      this.halfHeight = (this.model.maxY() - this.model.minY()) / 2;
      this.crystalSound = new Sound("/audio/crystal.wav");
      this.blowSound = new Sound("/audio/blow.wav");
   }

   public final void dispose() {
      try {
         this.model.release();
         this.crystalSound.close();
         this.crystalSound = null;
         this.blowSound.close();
         this.blowSound = null;
         this.tracker = null;
         this.body = null;
         this.ball = null;
         this.velocity = null;
         this.acceleration = null;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void update(RenderBuffer renderer) {
      this.body.multiply(this.ball, this.tracker);
      this.model.project(renderer.getRelativeCamera(this.body), renderer);
      renderer.addMesh(this.model);
   }

   public final void turn(int angle) {
      this.ball.rotateY(angle);
   }

   public final void accelerate(int amount) {
      if (!this.touchingGround) {
         // In the air the push shrinks to 1/14 with integer division, e.g. 20 becomes 1, so
         // steering mostly happens on the ground.
         amount /= 14;
      }

      // The product is shifted right by 14, so an entry of 16384 passes amount through unchanged
      // and smaller entries split it between x and z.
      this.acceleration.x += this.ball.m02 * amount >> 14;
      this.acceleration.z += this.ball.m22 * amount >> 14;
   }

   public final void brake(int amount) {
      if (this.touchingGround) {
         // Pushes against the last contact normal, whose length is 4096, hence the shift by 12;
         // with no ground contact nothing happens.
         this.acceleration.x -= this.normal.x * amount >> 12;
         this.acceleration.y -= this.normal.y * amount >> 12;
         this.acceleration.z -= this.normal.z * amount >> 12;
      }

   }

   public final void step(Level level) {
      // Gravity adds halfHeight/10 to y on every step; larger y is lower, since GameScreen treats
      // a large m13 as having fallen off.
      this.acceleration.y += this.halfHeight / 10;
      this.velocity.copyFrom(this.acceleration);
      // Velocity is the accumulated acceleration clamped to halfHeight-10, e.g. halfHeight 60
      // limits each step to length 50.
      int maxSpeed = this.halfHeight - 10;
      if (this.velocity.lengthSquared() >= maxSpeed * maxSpeed) {
         this.velocity.setLength(maxSpeed);
      }

      // The old x and z are kept only to measure horizontal travel for the roll angle.
      int oldX = this.ball.m03;
      int oldZ = this.ball.m23;
      this.ball.m03 += this.velocity.x;
      this.ball.m13 += this.velocity.y;
      this.ball.m23 += this.velocity.z;
      // findHit returns a corrected centre or null; the offset from that centre to the moved ball
      // becomes the contact normal.
      Vec3 hit = level.findHit(this.ball.m03, this.ball.m13, this.ball.m23, this.halfHeight);
      boolean wasTouching = this.touchingGround;
      this.touchingGround = hit != null;
      if (hit != null) {
         int dx = this.ball.m03 - hit.x;
         int dy = this.ball.m13 - hit.y;
         int dz = this.ball.m23 - hit.z;
         this.ball.m03 = hit.x;
         this.ball.m13 = hit.y;
         this.ball.m23 = hit.z;
         // Halving the acceleration on every contact damps each bounce.
         this.acceleration.x /= 2;
         this.acceleration.y /= 2;
         this.acceleration.z /= 2;
         this.normal.set(dx, dy, dz);
         this.normal.setLength(4096);
         this.velocity.copyFrom(this.acceleration);
         // reflect the acceleration off the surface normal (fixed point, 12 fractional bits)
         int projection = this.acceleration.x * this.normal.x + this.acceleration.y * this.normal.y + this.acceleration.z * this.normal.z >> 12;
         this.acceleration.x += -2 * this.normal.x * projection >> 12;
         this.acceleration.y += -2 * this.normal.y * projection >> 12;
         this.acceleration.z += -2 * this.normal.z * projection >> 12;
         // velocity held the pre-reflection acceleration, so it now holds old minus reflected,
         // which is 2·projection·normal, and its squared length measures how hard the hit was.
         this.velocity.x -= this.acceleration.x;
         this.velocity.y -= this.acceleration.y;
         this.velocity.z -= this.acceleration.z;
         int impact = this.velocity.lengthSquared();
         // Sound plays only on the step that lands after an airborne one, and only when the change
         // is longer than 50; the volume is half that length, e.g. impact 10000 gives 50.
         if (wasTouching != this.touchingGround && impact > 2500) {
            try {
               this.blowSound.setVolume((int)(1.0F / Geometry.invSqrt(impact)) / 2);
               this.blowSound.play();
            } catch (MediaException e) {
               e.printStackTrace();
            }
         }
      }

      int moveX = this.ball.m03 - oldX;
      int moveZ = this.ball.m23 - oldZ;
      // Roll angle is horizontal travel divided by 6, e.g. moving 30 units spins by 5; it is
      // negated when the acceleration points against the (m02, m22) direction.
      float roll = 1.0F / Geometry.invSqrt(moveX * moveX + moveZ * moveZ) / 6.0F;
      if (this.acceleration.x * this.ball.m02 + this.acceleration.z * this.ball.m22 < 0) {
         roll = -roll;
      }

      this.tracker.rotateX((int)roll);
   }

   public final boolean checkHit(Level level) {
      // Each true result from collectThing adds one to hitCount; GameScreen compares that count
      // with level.countThings() before allowing a finish.
      boolean collected = level.collectThing(this.ball.m03, this.ball.m13, this.ball.m23, this.halfHeight);
      if (collected) {
         ++this.hitCount;

         try {
            this.crystalSound.play();
         } catch (MediaException e) {
            e.printStackTrace();
         }
      }

      return collected;
   }

   public final void setPosition(Vec3 position) {
      this.ball.m03 = position.x;
      this.ball.m13 = position.y;
      this.ball.m23 = position.z;
      // Clearing the acceleration makes a placement or respawn start at rest.
      this.acceleration.set(0, 0, 0);
   }

   public final void resetHits() {
      this.hitCount = 0;
   }

   public final Matrix3 getBall() {
      // The live matrix is returned, so GameScreen's camera and position readout follow every
      // step.
      return this.ball;
   }

   public final int getHalfHeight() {
      return this.halfHeight;
   }

   public final int getHitCount() {
      return this.hitCount;
   }
}
