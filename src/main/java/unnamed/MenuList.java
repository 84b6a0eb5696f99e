/*
 * Holds a wrap-around list of strings with one selected index and paints it centred, scrolling a
 * window so the selection stays visible when the list is taller than the area. A static helper
 * resamples an ARGB image to any size by area averaging. It scales rows into an intermediate
 * buffer first, then columns into the result, and each pass picks a shrinking or an enlarging
 * routine by comparing the target and source lengths.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuList {
   private String[] items;
   private int selected = 0;

   public MenuList(String[] items) {
      // The array is stored as given, so release and setItem write into the caller's array.
      this.items = items;
   }

   public final void release() {
      for(int index = 0; index < this.items.length; ++index) {
         this.items[index] = null;
      }

      this.items = null;
   }

   public final void paint(Graphics graphics, int x, int y, int width, int height) {
      Font font = graphics.getFont();
      int lineHeight = font.getHeight();
      // visibleLines counts whole lines that fit; a list that fits is centred vertically, e.g. 3
      // lines of height 20 in 100 start 20 below y.
      int visibleLines = height / lineHeight;
      boolean fitsAll = this.items.length <= visibleLines;
      int lineY = y;
      if (fitsAll) {
         lineY = y + (height / 2 - this.items.length * lineHeight / 2);
      }

      int first = 0;
      if (!fitsAll) {
         // keep the selected item near the middle of the visible window
         first = this.selected - visibleLines / 2;
         if (first < 0) {
            first = 0;
         }

         // Clamps so the window never runs past the last item, e.g. 10 items, 4 visible and
         // selection 9 gives 7, clamped to 6.
         if (first >= this.items.length - visibleLines) {
            first = this.items.length - visibleLines;
         }
      }

      for(int index = first; index < this.items.length; ++index) {
         if (lineY >= y) {
            // Painting stops at the first line that would cross the bottom edge.
            if (lineY + lineHeight > y + height) {
               return;
            }

            if (index != this.selected) {
               graphics.setColor(0x9e3106);
            } else {
               graphics.setColor(0xffffff);
            }

            String item = this.items[index];
            // Each item is centred within width and offset by x.
            graphics.drawString(item, width / 2 - font.stringWidth(item) / 2 + x, lineY, 0);
            lineY += lineHeight;
         }
      }

   }

   public final void next() {
      ++this.selected;
      // The modulo wraps from the last item to 0; with an empty array it throws
      // ArithmeticException.
      this.selected %= this.items.length;
   }

   public final void previous() {
      --this.selected;
      // Wraps from 0 back to the last item.
      if (this.selected < 0) {
         this.selected = this.items.length - 1;
      }

   }

   public final int getSelected() {
      return this.selected;
   }

   public final String getSelectedItem() {
      return this.items[this.selected];
   }

   public final void setItem(int index, String item) {
      this.items[index] = item;
   }

   public MenuList() {
   }

   public static Image scaleImage(Image source, int targetWidth, int targetHeight) {
      int width = source.getWidth();
      int height = source.getHeight();
      int[] srcPixels = new int[width * height];
      // getRGB fills srcPixels with packed ARGB, using width as the scan length.
      source.getRGB(srcPixels, 0, width, 0, 0, width, height);
      // first pass scales every row to targetWidth, second pass scales every column to targetHeight
      int[] rowPixels = new int[targetWidth * height];
      int[] dstPixels = new int[targetWidth * targetHeight];
      // Shrinking: each source pixel weighs targetWidth and each output totals width, so dividing
      // by width gives the mean. For example, 3 pixels into 2 gives (2p0+p1)/3 and (p1+2p2)/3.
      if (targetWidth < width) {
         for(int row = 0; row < height; ++row) {
            int src = row * width;
            int dst = row * targetWidth;
            int carry = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            int alpha = 0;

            for(int col = 0; col < targetWidth; ++col) {
               int remaining = width;
               int sumRed = 0;
               int sumGreen = 0;
               int sumBlue = 0;
               int sumAlpha = 0;
               if (carry != 0) {
                  sumRed = red * carry;
                  sumGreen = green * carry;
                  sumBlue = blue * carry;
                  sumAlpha = alpha * carry;
                  remaining = width - carry;
               }

               for(; remaining > 0; remaining -= targetWidth) {
                  alpha = srcPixels[src] >>> 24;
                  red = srcPixels[src] >> 16 & 255;
                  green = srcPixels[src] >> 8 & 255;
                  blue = srcPixels[src++] & 255;
                  // A pixel wholly inside the output adds its full weight; the pixel on the edge
                  // adds only remaining, and its leftover weight, carry, starts the next output.
                  if (remaining > targetWidth) {
                     sumRed += red * targetWidth;
                     sumGreen += green * targetWidth;
                     sumBlue += blue * targetWidth;
                     sumAlpha += alpha * targetWidth;
                  } else {
                     sumRed += red * remaining;
                     sumGreen += green * remaining;
                     sumBlue += blue * remaining;
                     sumAlpha += alpha * remaining;
                     carry = targetWidth - remaining;
                     // All four channels, alpha included, are averaged in this pass.
                     rowPixels[dst++] = sumRed / width << 16 | sumGreen / width << 8 | sumBlue / width | sumAlpha / width << 24;
                  }
               }
            }
         }
      } else {
         // Enlarging: carry is the weight left in the current source pixel. While it covers a
         // whole output (at least width), that output is the pixel alone; otherwise the rest is
         // blended with the next pixel. For example, 2 pixels into 3 gives p0, (p0+p1)/2 and p1.
         for(int row = 0; row < height; ++row) {
            int src = row * width;
            int dst = row * targetWidth;
            int carry = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            int alpha = 0;

            for(int col = 0; col < targetWidth; ++col) {
               int partRed = 0;
               int partGreen = 0;
               int partBlue = 0;
               int partAlpha = 0;
               int sumRed;
               int sumGreen;
               int sumBlue;
               int sumAlpha;
               if (carry >= width) {
                  sumRed = red * width;
                  sumGreen = green * width;
                  sumBlue = blue * width;
                  sumAlpha = alpha * width;
                  carry -= width;
               } else {
                  if (carry != 0) {
                     partRed = red * carry;
                     partGreen = green * carry;
                     partBlue = blue * carry;
                     partAlpha = alpha * carry;
                  }

                  alpha = srcPixels[src] >>> 24;
                  red = srcPixels[src] >> 16 & 255;
                  green = srcPixels[src] >> 8 & 255;
                  blue = srcPixels[src++] & 255;
                  int fresh = width - carry;
                  sumRed = partRed + red * fresh;
                  sumGreen = partGreen + green * fresh;
                  sumBlue = partBlue + blue * fresh;
                  sumAlpha = partAlpha + alpha * fresh;
                  carry = targetWidth - fresh;
               }

               rowPixels[dst++] = sumRed / width << 16 | sumGreen / width << 8 | sumBlue / width | sumAlpha / width << 24;
            }
         }
      }

      // The column pass uses the same two schemes, with height and targetHeight in place of width
      // and targetWidth. Alpha is not averaged: the masked top bytes are only added and tested
      // against zero, which chooses between an opaque averaged colour and fully transparent 0.
      if (targetHeight < height) {
         for(int col = 0; col < targetWidth; ++col) {
            int src = col;
            int dst = col;
            int carry = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            int alpha = 0;

            for(int row = 0; row < targetHeight; ++row) {
               int remaining = height;
               int sumRed = 0;
               int sumGreen = 0;
               int sumBlue = 0;
               int sumAlpha = 0;
               if (carry != 0) {
                  sumRed = red * carry;
                  sumGreen = green * carry;
                  sumBlue = blue * carry;
                  sumAlpha = alpha;
                  remaining = height - carry;
               }

               for(; remaining > 0; remaining -= targetHeight) {
                  alpha = rowPixels[src] & 0xff000000;
                  red = rowPixels[src] >> 16 & 255;
                  green = rowPixels[src] >> 8 & 255;
                  blue = rowPixels[src] & 255;
                  // Stepping by targetWidth moves one row down the intermediate buffer.
                  src += targetWidth;
                  if (remaining > targetHeight) {
                     sumRed += red * targetHeight;
                     sumGreen += green * targetHeight;
                     sumBlue += blue * targetHeight;
                     sumAlpha += alpha;
                  } else {
                     sumRed += red * remaining;
                     sumGreen += green * remaining;
                     sumBlue += blue * remaining;
                     sumAlpha += alpha;
                     carry = targetHeight - remaining;
                     if (sumAlpha != 0) {
                        dstPixels[dst] = sumRed / height << 16 | sumGreen / height << 8 | sumBlue / height | 0xff000000;
                     } else {
                        dstPixels[dst] = 0;
                     }

                     // The output also advances one row down the same column.
                     dst += targetWidth;
                  }
               }
            }
         }
      } else {
         for(int col = 0; col < targetWidth; ++col) {
            int src = col;
            int dst = col;
            int carry = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            int alpha = 0;

            for(int row = 0; row < targetHeight; ++row) {
               int partRed = 0;
               int partGreen = 0;
               int partBlue = 0;
               int partAlpha = 0;
               int sumRed;
               int sumGreen;
               int sumBlue;
               int sumAlpha;
               if (carry >= height) {
                  sumRed = red * height;
                  sumGreen = green * height;
                  sumBlue = blue * height;
                  sumAlpha = alpha;
                  carry -= height;
               } else {
                  if (carry != 0) {
                     partRed = red * carry;
                     partGreen = green * carry;
                     partBlue = blue * carry;
                     partAlpha = alpha;
                  }

                  alpha = rowPixels[src] & 0xff000000;
                  red = rowPixels[src] >> 16 & 255;
                  green = rowPixels[src] >> 8 & 255;
                  blue = rowPixels[src] & 255;
                  src += targetWidth;
                  int fresh = height - carry;
                  sumRed = partRed + red * fresh;
                  sumGreen = partGreen + green * fresh;
                  sumBlue = partBlue + blue * fresh;
                  sumAlpha = partAlpha + alpha;
                  carry = targetHeight - fresh;
               }

               if (sumAlpha != 0) {
                  dstPixels[dst] = sumRed / height << 16 | sumGreen / height << 8 | sumBlue / height | 0xff000000;
               } else {
                  dstPixels[dst] = 0;
               }

               dst += targetWidth;
            }
         }
      }

      // With processAlpha true, the transparent zero pixels stay transparent in the image.
      return Image.createRGBImage(dstPixels, targetWidth, targetHeight, true);
   }

}
