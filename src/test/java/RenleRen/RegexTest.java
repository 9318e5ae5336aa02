package RenleRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class RegexTest {

    @Test
    void replaceFirstAndCursorWalk() {
        assertEquals("a#b2c3", RegexMatcher.replaceFirst("a1b2c3", "\\d", "#"));
        // With no match, the input comes back unchanged.
        assertEquals("abc", RegexMatcher.replaceFirst("abc", "\\d", "#"));

        // The cursor already stands on the first match, so hasMatch holds before any findNext.
        // getTextBefore is the text since the previous match.
        RegexCursor cursor = new RegexCursor("a1b22c", Pattern.compile("(\\d+)").matcher("a1b22c"));
        assertTrue(cursor.hasMatch());
        assertEquals("a", cursor.getTextBefore());
        assertTrue(cursor.findNext());
        assertEquals("b", cursor.getTextBefore());
        assertEquals("22", cursor.group(1));
        assertFalse(cursor.findNext());
        assertEquals("c", cursor.getTextAfter());
        assertEquals("a<1>b<22>c", cursor.replaceAll("<$1>"));
    }
}
