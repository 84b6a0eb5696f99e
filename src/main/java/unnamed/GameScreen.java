/*
 * Runs the game screen: a loop thread polls keys, steps the BallGame against the Level, checks
 * respawn and finish, and renders the 3D view above a score strip. state is 1 while playing, 2
 * paused and 3 finished; keyPressed and hideNotify, on the event thread, change it and start or
 * stop the loop through the volatile running flag. Leaving from pause, or finishing, releases the
 * level and ball and hands the display to a new GameMidlet built from the midlet.
 */
package unnamed;

import ball.Main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
   private int state;
   private Runtime runtime;
   private Main midlet;
   private int lastKey;
   private Graphics graphics;
   private volatile boolean running;
   private Thread thread;
   private RenderBuffer renderer;
   private int viewDistance;
   private Camera camera;
   private Level level;
   private BallGame game;
   /**
    * Set whenever the score strip must change; render then redraws the strip and flushes the whole
    * screen once, otherwise it flushes only the 3D area.
    */
   private boolean needsRedraw;
   private Image background;

   public GameScreen(Main midlet, String levelName) throws java.io.IOException {
      super(false);
      this.state = 1;
      this.runtime = Runtime.getRuntime();
      this.viewDistance = 6000;
      this.camera = new Camera();
      this.needsRedraw = true;
      this.setFullScreenMode(true);
      this.graphics = this.getGraphics();
      this.midlet = midlet;
      int width = this.getWidth();
      // The viewport is square unless the screen is at least as wide as tall, where it takes
      // height/1.25, e.g. a height of 240 gives 192 and leaves 48 for the strip.
      int viewHeight = width;
      if (width >= this.getHeight()) {
         viewHeight = (int)(this.getHeight() / 1.25D);
      }

      this.renderer = new RenderBuffer(width, viewHeight);
      this.renderer.setScale(this.viewDistance);
      this.level = Level.load(levelName);
      // The background is scaled to exactly the strip below the 3D view.
      this.background = MenuList.scaleImage(Image.createImage("/paper.png"), this.getWidth(), this.getHeight() - this.renderer.getHeight());
      this.game = new BallGame();
      // Placing the ball at the level start replaces the initial y the BallGame constructor set.
      this.game.setPosition(this.level.getStart());
      System.gc();
      this.startThread();
   }

   /**
    * Pauses only while playing. The loop thread draws the pause screen as it ends, after its last
    * frame; it is not joined, because its flushGraphics waits for the event thread in MicroEmulator.
    */
   protected final void hideNotify() {
      if (this.state == 1) {
         try {
            this.state = 2;
            this.stopThread(false);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Called only on the way back to the menu; afterwards level and game are null, so the loop
    * thread must already have been told to stop.
    */
   private void releaseResources() {
      this.level.dispose();
      this.game.dispose();
      this.background = null;
      this.level = null;
      this.game = null;
      this.camera = null;
   }

   private void startThread() {
      if (!this.running) {
         // running is set before start so that the new thread's loop condition holds; a second
         // call while running only prints a message.
         this.running = true;
         (this.thread = new Thread(this)).start();
      } else {
         System.out.println("поток уже запущен");
      }

   }

   private void stopThread(boolean waitForEnd) {
      if (this.running) {
         // With waitForEnd false only the flag is cleared, and the thread exits on its own after
         // finishing its current iteration.
         this.running = false;
         if (waitForEnd) {
            try {
               this.thread.join();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         this.thread = null;
      } else {
         System.out.println("поток уже остановлен");
      }

   }

   private void render() {
      if (this.state == 1) {
         this.renderer.clearPixels(0);
         this.camera.update(this.game.getBall());
         // After camera.update follows the ball, negating the m?1 and m?2 columns flips the
         // camera's orientation before the renderer uses it.
         this.camera.m01 = -this.camera.m01;
         this.camera.m11 = -this.camera.m11;
         this.camera.m21 = -this.camera.m21;
         this.camera.m02 = -this.camera.m02;
         this.camera.m12 = -this.camera.m12;
         this.camera.m22 = -this.camera.m22;
         this.renderer.setCamera(this.camera);
         this.level.renderThings(this.renderer, this.game.getBall().m03, this.game.getBall().m23);
         this.game.update(this.renderer);
         // Read before drawPolygons so the count can be shown in the top-right corner.
         int polygonCount = this.renderer.getPolygonCount();
         this.renderer.drawPolygons();
         // Uses the same threshold as the fall test in run, but respawn waits until tileSize+9000,
         // so the fall is shown in grey for a while first.
         if (this.game.getBall().m13 > this.level.getTileSize() + 500) {
            // the ball fell below the level: show the frame as a single-channel grey
            int[] pixels = this.renderer.getPixels();

            for(int index = 0; index < pixels.length; ++index) {
               int pixel = pixels[index];
               // Averages the three channels into the red byte, e.g. 0x306090 averages to 96 and
               // becomes 0x600000.
               pixels[index] = ((pixel >> 16 & 255) + (pixel >> 8 & 255) + (pixel & 255)) / 3 << 16;
            }
         }

         this.renderer.drawTo(this.graphics);
         this.graphics.setColor(0xffffff);
         this.graphics.drawString("" + FpsCounter.tick(), 0, 0, 0);
         Matrix3 ball = this.game.getBall();
         this.graphics.drawString("x" + ball.m03 + " y" + ball.m13 + " z" + ball.m23, 0, 20, 0);
         this.graphics.drawString("free " + this.runtime.freeMemory() / 1024L, 0, 40, 0);
         this.graphics.drawString("total " + this.runtime.totalMemory() / 1024L, 0, 60, 0);
         this.graphics.drawString("" + polygonCount, this.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
         if (this.needsRedraw) {
            Font font = this.graphics.getFont();
            this.graphics.drawImage(this.background, 0, this.renderer.getHeight(), 0);
            this.graphics.setColor(0x9e3106);
            String score = "" + this.game.getHitCount() + "/" + this.level.countThings();
            // Centres the score in the strip, e.g. width 240 and text 40 wide gives x 100.
            int textX = this.getWidth() / 2 - font.stringWidth(score) / 2;
            int textY = this.renderer.getHeight() + (this.getHeight() - this.renderer.getHeight()) / 2 - font.getHeight() / 2;
            this.graphics.drawString(score, textX, textY, 0);
            this.flushGraphics();
            this.needsRedraw = false;
         } else {
            this.flushGraphics(0, 0, this.renderer.getWidth(), this.renderer.getHeight());
         }
      }

      if (this.state == 2) {
         // The pause and finish screens are painted by the midlet over the whole canvas and
         // flushed in full.
         this.midlet.paintMessage(this.graphics, "PAUSE", "continue", "menu");
         this.flushGraphics();
      }

      if (this.state == 3) {
         this.midlet.paintMessage(this.graphics, "FINISH", null, null);
         this.flushGraphics();
      }

   }

   protected final void keyPressed(int keyCode) {
      // lastKey stays set until release, so run repeats the camera tilt and view-distance changes
      // on every frame while the key is held.
      this.lastKey = keyCode;
      switch(this.state) {
      case 1:
         if (keyCode == KEY_NUM0) {
            // Toggled once per press here, unlike the held-key actions handled in run.
            this.level.toggleTexture();
         }

         if (keyCode == -7) {
            this.state = 2;
            this.stopThread(false);
         }
         break;
      case 2:
         if (keyCode == -6) {
            this.state = 1;
            this.needsRedraw = true;
            // getKeyStates clears latched key states, so a key pressed during the pause does not
            // act in the first resumed frame.
            this.getKeyStates();
            this.startThread();
         }

         if (keyCode == -7) {
            try {
               // The loop already stopped when the game paused, so resources can be released from
               // the event thread here.
               this.releaseResources();
               this.midlet.setCurrent(new GameMidlet(this.midlet));
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

   }

   protected final void keyReleased(int keyCode) {
      this.lastKey = 0;
   }

   public final void run() {
      while(this.running) {
         try {
            int keyStates = this.getKeyStates();
            if ((keyStates & UP_PRESSED) != 0) {
               // Up and down push with half the radius along the ball's direction; fire brakes
               // with the full radius.
               this.game.accelerate(this.game.getHalfHeight() / 2);
            }

            if ((keyStates & DOWN_PRESSED) != 0) {
               this.game.accelerate(-this.game.getHalfHeight() / 2);
            }

            if ((keyStates & LEFT_PRESSED) != 0) {
               this.game.turn(-5);
            }

            if ((keyStates & RIGHT_PRESSED) != 0) {
               this.game.turn(5);
            }

            if ((keyStates & FIRE_PRESSED) != 0) {
               this.game.brake(this.game.getHalfHeight());
            }

            if (this.lastKey == KEY_NUM1) {
               this.camera.tilt(5);
            }

            if (this.lastKey == KEY_NUM3) {
               this.camera.tilt(-5);
            }

            if (this.lastKey == -36) {
               this.viewDistance += 500;
               this.renderer.setScale(this.viewDistance);
            }

            if (this.lastKey == -37) {
               this.viewDistance -= 500;
               this.renderer.setScale(this.viewDistance);
            }

            // The step comes before collection so that collectThing sees the new position.
            this.game.step(this.level);
            if (this.game.checkHit(this.level)) {
               this.needsRedraw = true;
            }

            Matrix3 ball = this.game.getBall();
            if (ball.m13 > this.level.getTileSize() + 500 && ball.m13 > this.level.getTileSize() + 9000) {
               // Respawn: ball back at the start at rest, things made alive again, count reset and
               // the strip redrawn.
               this.game.setPosition(this.level.getStart());
               this.level.resetAlive();
               this.game.resetHits();
               this.needsRedraw = true;
            }

            if (this.game.getHitCount() == this.level.countThings()) {
               Vec3 finish = this.level.getFinish();
               // Finish requires every thing collected and the ball in the same 256-unit cell as
               // the finish on all axes, e.g. 300 and 400 both shift to 1.
               int dx = (ball.m03 >> 8) - (finish.x >> 8);
               int dy = (ball.m13 >> 8) - (finish.y >> 8);
               int dz = (ball.m23 >> 8) - (finish.z >> 8);
               if (dx == 0 && dy == 0 && dz == 0) {
                  try {
                     // The finish screen is rendered once from this thread and held for 700 ms,
                     // then the loop is stopped and exits by return rather than by a new check of
                     // running.
                     this.state = 3;
                     this.render();
                     Thread.sleep(700L);
                     this.stopThread(false);
                     this.releaseResources();
                     this.midlet.setCurrent(new GameMidlet(this.midlet));
                     return;
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }

            this.render();
            Thread.sleep(1L);
         } catch (OutOfMemoryError e) {
            // On running out of memory the loop collects garbage, waits 100 ms and keeps going;
            // other exceptions are printed and shown as an alert without ending the loop.
            System.gc();

            try {
               Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
         } catch (Exception e) {
            e.printStackTrace();
            this.midlet.alert("ERROR: " + e);
         }
      }

      if (this.state == 2) {
         // Also reached after a pause from the menu key, so that path shows the pause screen as
         // well.
         this.render();
      }
   }
}
