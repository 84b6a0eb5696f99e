/*
 * Counts tick calls, and once at least a second has built up it publishes that count as the rate
 * and starts again; every call returns the latest published value.
 */
package unnamed;

final class FpsCounter {
   private static long lastTime;
   private static long elapsed = 0L;
   private static int frames;
   private static int fps;

   public static int tick() {
      long now = System.currentTimeMillis();
      long delta = now - lastTime;
      lastTime = now;
      elapsed += delta;
      ++frames;
      if (elapsed >= 1000L) {
         elapsed = 0L;
         fps = frames;
         frames = 0;
      }

      return fps;
   }
}
