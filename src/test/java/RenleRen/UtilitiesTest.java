package RenleRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import org.junit.jupiter.api.Test;

class UtilitiesTest {

    static ConvertingListIterator<Integer, String> over(List<String> list, boolean readOnly) {
        return new ConvertingListIterator<Integer, String>(list.listIterator(), readOnly) {
            // convert turns the Integer given to set or add into the list's String. convertBack
            // turns a list element into the Integer returned.
            protected String convert(Integer value) { return value.toString(); }
            protected Integer convertBack(Object value) { return Integer.valueOf((String) value); }
        };
    }

    @Test
    void stringPairAndConvertingListIterator() {
        StringPair pair = new StringPair("k", "v");
        StringPair copy = StringPair.copyOf(pair);
        assertNotSame(pair, copy);
        assertDoesNotThrow(() -> pair.clone());
        assertTrue(StringPair.equalsPair(pair, copy));
        assertFalse(StringPair.equalsPair(pair, new StringPair("k", "w")));
        // null and an empty pair count as equal.
        assertTrue(StringPair.equalsPair(null, new StringPair()));

        List<String> list = new ArrayList<String>(Arrays.asList("1", "2"));
        ListIterator<Integer> it = over(list, false);
        assertEquals(Integer.valueOf(1), it.next());
        it.set(10);
        // add inserts after the current element, so previous() returns the value just added.
        it.add(15);
        assertEquals(Integer.valueOf(15), it.previous());
        assertEquals(Arrays.asList("10", "15", "2"), list);

        // A read-only iterator still reads, but refuses set, add and remove.
        ListIterator<Integer> ro = over(list, true);
        ro.next();
        assertThrows(UnsupportedOperationException.class, () -> ro.set(3));
        assertThrows(UnsupportedOperationException.class, () -> ro.add(3));
        assertThrows(UnsupportedOperationException.class, () -> ro.remove());
    }

    @Test
    void recordSectionConsistency() {
        RecordSection sections = new RecordSection();
        sections.addSection().setHost("a.example");
        sections.addSection().setHost("a.example");
        // Consistent only while every section has the same host.
        assertTrue(sections.isConsistent());
        sections.addSection().setHost("b.example");
        assertFalse(sections.isConsistent());
    }
}
