package RenleRen;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.InputSource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses a table's metadata text, in the form of the operations' descriptions:
 * <rsb:info title='Persons' desc='...'><attr name='Id' type='int' key='true' readonly='true'/>...</rsb:info>.
 * Each child element with a name is a column; its type is one TypeMapper knows (string when
 * missing), with columnsize, required, readonly and key.
 */
class MetadataParser
{
    public static TableMetadata parse(String text) throws Exception
    {
        // Uses the default factory with no settings changed.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(text))).getDocumentElement();
        TableMetadata table = new TableMetadata();
        table.name = root.getAttribute("title");
        table.description = root.getAttribute("desc");
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            // Only element children count; text and comments between them are skipped.
            if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element e = (Element) nodes.item(i);
            // An element without a name gives no column.
            if (!StringCheck.hasText(e.getAttribute("name")))
                continue;
            // DOM returns an empty string, never null, for a missing attribute, hence the text
            // check.
            String type = StringCheck.hasText(e.getAttribute("type")) ? e.getAttribute("type") : "string";
            boolean required = StringUtils.toBoolean(e.getAttribute("required"), false);
            // The column size is 2000 when missing. Precision and scale start at 0 for TypeMapper
            // to set.
            TypeInfo ti = TypeMapper.resolve(type, 0, StringUtils.toInt(e.getAttribute("columnsize"), 2000),
                            (byte) 0, (byte) 0, required);
            ColumnDescriptor c = new ColumnDescriptor();
            c.name = e.getAttribute("name");
            c.dataType = ti.dataType;
            c.precision = ti.precision;
            c.columnSize = ti.columnSize;
            c.scale = ti.scale;
            // nullable is the inverse of required, so both follow the one attribute.
            c.nullable = !required;
            c.readOnly = StringUtils.toBoolean(e.getAttribute("readonly"), false);
            c.key = StringUtils.toBoolean(e.getAttribute("key"), false);
            // Columns keep document order.
            table.columns.add(c);
        }
        return table;
    }
}
