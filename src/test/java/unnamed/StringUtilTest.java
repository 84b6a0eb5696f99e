/*
 * Pins down StringUtil's text helpers: stripping spaces and line breaks, taking the first tag
 * pair's body, and splitting on one character without empty tokens.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void removeWhitespaceDropsRunsOfSpacesAndLineBreaksButKeepsTabs() {
        // Spaces, carriage returns and newlines go, but the tab stays.
        assertEquals("ab\tc", StringUtil.removeWhitespace(" a \r\n\n b\t c \n"));
    }

    @Test
    public void extractTagTakesTheFirstPairOrNothing() {
        assertEquals("1,2", StringUtil.extractTag("<a>1,2</a><a>3</a>", "a"));
        assertEquals("", StringUtil.extractTag("<a></a>", "a"));
        // An unclosed or missing tag gives null, while an empty pair gives the empty string.
        assertNull(StringUtil.extractTag("<a>1", "a"));
        assertNull(StringUtil.extractTag("<b>1</b>", "a"));
    }

    @Test
    public void splitSkipsEmptyTokensAndStartsAfreshEachCall() {
        assertArrayEquals(new String[] { "a", "b" }, StringUtil.split(",a,,b,", ','));
        assertArrayEquals(new String[] { "c" }, StringUtil.split("c", ','));
        // A string of only separators gives an empty array, not null.
        assertArrayEquals(new String[0], StringUtil.split(";;", ';'));
    }
}
