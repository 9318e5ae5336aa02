package RenleRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of sections and the current one.
 */
class RecordSection {
    /** The list of sections. */
    private List<Section> sections = new ArrayList<Section>();
    /**
     * Public and not set by addSection; callers assign it themselves.
     */
    public Section current = null;

    public int size() { return sections.size(); }

    public Section get(int index) { return sections.get(index); }

    /** Create a new section. */
    public Section addSection() {
        Section result = new Section();
        sections.add(result);
        return result;
    }

    /** @return true if every section has the same key as the next one. */
    public boolean isConsistent() {
        // Comparing neighbours is enough for all keys to be equal; zero or one section counts as
        // consistent.
        for (int i = 0; i < sections.size() - 1; i++) {
            if (!StringUtils.areEqual(sections.get(i).getKey(), sections.get(i+1).getKey()))
                return false;
        }
        return true;
    }
}
