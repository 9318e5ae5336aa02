package RenleRen;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads records out of XML text by element path. Paths are made of local names (prefixes are
 * dropped), as "/Envelope/Body/GetDBMetaDataResponse/Tables/Table"; the path "/" (or "") makes the
 * whole text one record. Inside a record each element is named by its path below the record in
 * lower case, joined by "_", with "_n" after the n-th repeat of an element (none for the first), as
 * "columns_column_1_name"; an attribute adds "@" and its name ("_@name" for the record's own); the
 * names of the elements without child elements are also listed in order under
 * "xml:repeatelementorder". The text may hold several top-level elements. Element names are
 * decoded (decodeName).
 */
public class XmlPathReader {
    private Hashtable pathMapping;
    private String recordPath = "/";
    private boolean readAll;
    private XmlRowHandler rowHandler;
    private boolean validating;
    private boolean removeNullChars = true;
    /**
     * Records of every parse call are added here and never removed, so a second parse appends to
     * the records of the first.
     */
    private ArrayList results = new ArrayList();

    /** The reader reads for a request; nothing of its context is needed to read. */
    public XmlPathReader(RequestContext context) {
    }

    /**
     * @param pathMapping absolute element paths and the names their text is stored under, or null
     * @param recordPath the path of the elements that each make one record
     * @param readAll whether every element and attribute inside a record is stored under its own name
     */
    public void setPaths(Hashtable pathMapping, String recordPath, boolean readAll) {
        this.pathMapping = pathMapping;
        // Null or "" means the whole text is one record, the same as "/".
        this.recordPath = (recordPath == null || recordPath.equals("")) ? "/" : recordPath;
        this.readAll = readAll;
    }

    public void setRowHandler(XmlRowHandler rowHandler) {
        this.rowHandler = rowHandler;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    public void setRemoveNullChars(boolean removeNullChars) {
        this.removeNullChars = removeNullChars;
    }

    /** Reads the records of the text and adds them to the results. */
    public void parse(String xml) throws DataException {
        // The declaration is cut off because the text is wrapped in an element below, and a
        // declaration inside an element is not well-formed XML.
        String text = xml.trim();
        if (text.startsWith("<?xml")) {
            text = text.substring(text.indexOf("?>") + 2);
        }
        if (removeNullChars) {
            // XML can't hold the character U+0000, so the parser would fail on it.
            text = text.replace("\0", "");
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness gives each name without its prefix, and paths and names are
            // built from that.
            factory.setNamespaceAware(true);
            factory.setValidating(validating);
            // The wrapping element lets the text hold several top-level elements; it is no part of
            // any path.
            factory.newSAXParser().parse(new InputSource(new StringReader("<xml>" + text + "</xml>")), new Handler());
        }
        catch (Exception e) {
            // Any failure, whether in parser setup or in parsing, is reported as one
            // DataException.
            throw new DataException("XML", ErrorUtils.messageOf(e));
        }
    }

    /** @return the records read, each a ColumnInfo. */
    public ArrayList getResults() {
        // The list itself is returned, so changes to it change the reader's results.
        return results;
    }

    /** Hands the records read to the row handler, if one is set. */
    public void finish() {
        // Without a row handler the records stay only in the results.
        if (rowHandler != null) {
            for (Object record : results) {
                rowHandler.addRecord((ColumnInfo) record);
            }
        }
    }

    /**
     * An element name with each character that an XML name can't hold written as _xHHHH_ (its
     * UTF-16 code in hex), as a column named "count(*)" is sent, decoded.
     */
    static String decodeName(String name) {
        // Each escape is 4 hex digits between "_x" and "_", so "count_x0028__x002A__x0029_"
        // decodes to "count(*)". Any other text stays as it is.
        Matcher m = Pattern.compile("_x([0-9A-Fa-f]{4})_").matcher(name);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement keeps a decoded "$" or "\" from being read as a group reference or
            // an escape.
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        return m.appendTail(sb).toString();
    }

    /** One open element. */
    private static class Element {
        /**
         * path is the absolute path, "" for the wrapping element. name is the name inside the
         * record: "" for the record element and null outside any record.
         */
        String path;
        String name;
        Map<String, Integer> childCounts = new HashMap<String, Integer>();
        StringBuilder text = new StringBuilder();
        boolean hasChildren;
    }

    private class Handler extends DefaultHandler {
        private final ArrayList<Element> open = new ArrayList<Element>();
        private ColumnInfo record;
        private int recordDepth;

        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            localName = decodeName(localName);
            Element e = new Element();
            // The first element is always the wrapping <xml>. With record path "/" it starts the
            // record, which closes only when the wrapper does.
            if (open.isEmpty()) {
                e.path = "";
                open.add(e);
                if (recordPath.equals("/")) {
                    record = new ColumnInfo();
                    recordDepth = 0;
                    e.name = "";
                }
                return;
            }
            Element parent = open.get(open.size() - 1);
            parent.hasChildren = true;
            e.path = parent.path + "/" + localName;
            // Only one record is open at a time, so an element on the record path inside an open
            // record is stored as an ordinary element.
            if (record == null && e.path.equals(recordPath)) {
                record = new ColumnInfo();
                // This is the count of open ancestors. After removing, endElement sees this size
                // again only when the record element closes.
                recordDepth = open.size();
                e.name = "";
            }
            else if (record != null) {
                // n counts the earlier siblings of this name, so three "column" children are named
                // "..._column", "..._column_1" and "..._column_2".
                Integer n = parent.childCounts.get(localName);
                parent.childCounts.put(localName, (n == null) ? 1 : n + 1);
                e.name = (parent.name.equals("") ? "" : parent.name + "_") + localName.toLowerCase() + ((n == null) ? "" : "_" + n);
            }
            if (record != null && readAll) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    // Attributes are stored when the element opens. Those of the record element go
                    // under "_@name".
                    record.set((e.name.equals("") ? "_" : e.name) + "@" + attributes.getLocalName(i).toLowerCase(), attributes.getValue(i));
                }
            }
            open.add(e);
        }

        public void characters(char[] ch, int start, int length) {
            // The parser may deliver one text in several chunks, so they are appended.
            open.get(open.size() - 1).text.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String qName) {
            Element e = open.remove(open.size() - 1);
            if (record == null) {
                return;
            }
            // Mapped paths are absolute. They apply to any element of the open record, the record
            // element included, before it is closed.
            if (pathMapping != null && pathMapping.containsKey(e.path)) {
                record.set((String) pathMapping.get(e.path), e.text.toString());
            }
            // The record element closes here, and its own text is kept only through pathMapping.
            if (open.size() == recordDepth) {
                results.add(record);
                record = null;
            }
            else if (readAll && !e.hasChildren) {
                // Only elements without children are stored, so a parent's text between its
                // children is dropped.
                record.set(e.name, e.text.toString());
                record.add("xml:repeatelementorder", e.name);
            }
        }
    }
}
