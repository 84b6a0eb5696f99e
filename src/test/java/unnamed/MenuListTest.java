/*
 * Checks MenuList's wrapping selection, the window of lines it paints, centring of short lists,
 * and its area-averaging image scaler. Recorder stands in for Graphics and keeps each drawn string
 * in order. A string drawn while the colour is white gets a trailing '*', so one painted frame
 * becomes a string array that can be compared directly. The device starts once before all tests,
 * because fonts and images need it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import ball.Emu;

public class MenuListTest {

    /** Fonts and images need MicroEmulator's device. */
    @BeforeClass
    public static void device() throws Exception {
        Emu.start();
    }

    /** Records each string drawn, the selected (white) one marked with '*', and its y. */
    static final class Recorder extends Graphics {
        final Vector lines = new Vector();
        /**
         * firstY starts at -1 to mean nothing drawn yet, so only the first string's y is kept.
         */
        int colour, firstY = -1;

        public Font getFont() {
            return Font.getDefaultFont();
        }

        public void setColor(int colour) {
            this.colour = colour;
        }

        public void drawString(String text, int x, int y, int anchor) {
            // colour holds whatever setColor received last, so the mark follows the colour
            // MenuList sets just before drawing each item.
            lines.addElement(colour == 0xFFFFFF ? text + "*" : text);
            if (firstY < 0) firstY = y;
        }
    }

    private static String[] numbers(int count) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = "" + i;
        }
        return items;
    }

    private static String[] paint(MenuList menu, int lines) {
        Recorder recorder = new Recorder();
        // The area is exactly lines font-heights tall, so that many rows fit.
        menu.paint(recorder, 0, 0, 100, lines * Font.getDefaultFont().getHeight());
        String[] drawn = new String[recorder.lines.size()];
        recorder.lines.copyInto(drawn);
        return drawn;
    }

    @Test
    public void nextAndPreviousWrap() {
        MenuList menu = new MenuList(numbers(3));
        // previous from 0 wraps to the last index, 2, and next from 2 wraps back to 0.
        menu.previous();
        assertEquals(2, menu.getSelected());
        menu.next();
        assertEquals(0, menu.getSelected());
        menu.next();
        assertEquals("1", menu.getSelectedItem());
    }

    @Test
    public void aLongListShowsAWindowAroundTheSelection() {
        MenuList menu = new MenuList(numbers(10));
        // Ten items in four rows: with selection 0 the window starts at the top.
        assertArrayEquals(new String[] { "0*", "1", "2", "3" }, paint(menu, 4));
        for (int i = 0; i < 5; i++) menu.next();
        // With selection 5 the window is 3 to 6, which puts the selection on the third of the four
        // rows.
        assertArrayEquals(new String[] { "3", "4", "5*", "6" }, paint(menu, 4));
        menu.previous();
        menu.previous();
        menu.previous();
        menu.previous();
        menu.previous();
        menu.previous();
        // Six steps back from 5 go 4, 3, 2, 1, 0 and then wrap to 9. The window then ends at the
        // last item and shows 6 to 9.
        assertArrayEquals(new String[] { "6", "7", "8", "9*" }, paint(menu, 4));
    }

    @Test
    public void aShortListIsCentred() {
        Recorder recorder = new Recorder();
        int line = Font.getDefaultFont().getHeight();
        new MenuList(numbers(2)).paint(recorder, 0, 10, 100, 6 * line);
        assertEquals(2, recorder.lines.size());
        // Two items in a six-line area leave four spare lines, split two above. The first y is
        // therefore the top, 10, plus two line heights.
        assertEquals(10 + 2 * line, recorder.firstY);
    }

    private static int[] scale(int[] pixels, int width, int targetWidth, int targetHeight) {
        // The source keeps alpha, and its height is the pixel count divided by the width, so one
        // array can serve as a row or a column.
        Image image = MenuList.scaleImage(Image.createRGBImage(pixels, width, pixels.length / width, true),
                targetWidth, targetHeight);
        int[] scaled = new int[targetWidth * targetHeight];
        image.getRGB(scaled, 0, targetWidth, 0, 0, targetWidth, targetHeight);
        return scaled;
    }

    @Test
    public void scaleImageAveragesByArea() {
        int[] row = { 0xFF1E1E1E, 0xFF5A5A5A, 0xFF969696 };
        // Each of the two targets covers 1.5 source pixels. (30 + 90/2) / 1.5 = 50 = 0x32, and
        // (90/2 + 150) / 1.5 = 130 = 0x82.
        assertArrayEquals(new int[] { 0xFF323232, 0xFF828282 }, scale(row, 3, 2, 1));
        assertArrayEquals(new int[] { 0xFF323232, 0xFF828282 }, scale(row, 1, 1, 2));
        int[] two = { 0xFF1E1E1E, 0xFF5A5A5A };
        // Upscaling 2 to 3 makes the middle target cover a third of each source: (30 + 90) / 2 =
        // 60 = 0x3C.
        assertArrayEquals(new int[] { 0xFF1E1E1E, 0xFF3C3C3C, 0xFF5A5A5A }, scale(two, 2, 3, 1));
        assertArrayEquals(new int[] { 0xFF1E1E1E, 0xFF3C3C3C, 0xFF5A5A5A }, scale(two, 1, 1, 3));
    }

    @Test
    public void scaleImageKeepsTransparencyAndMakesTheRestOpaque() {
        int[] pixels = { 0, 0, 0x40FFFFFF, 0x40FFFFFF };
        // The fully transparent top row stays 0. The bottom row, at alpha 0x40, comes out opaque
        // white.
        assertArrayEquals(new int[] { 0, 0xFFFFFFFF }, scale(pixels, 2, 1, 2));
    }
}
