package wssql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Part of the stand-in for the HPCC WsSQL service: its query operations, run by H2. ExecuteSQL runs
 * SqlText; PrepareSQL keeps SqlText under a new workunit id; ExecutePreparedSQL runs the SQL of
 * WuId with the Variables (NameValue/Value) bound in order. A result is answered in Result as text:
 * an XmlSchema (Dataset, Row and the columns with their xs: types) and a Dataset of Rows, whose
 * element names carry the characters an XML name can't hold as _xHHHH_. A statement without a
 * result set answers one row, UpdateCount. An error is answered in Exceptions/Exception/Message.
 * Also the stored procedures of the data (ordersOf, unshippedOrders).
 */
public class QueryOperations {
    private final WsSqlServer server;
    private final Map<String, String> workunits = new HashMap<String, String>();

    QueryOperations(WsSqlServer server) {
        this.server = server;
        server.operations.put("ExecuteSQL", r -> run("ExecuteSQLResponse", WsSqlServer.text(r, "SqlText"), new ArrayList<String>()));
        server.operations.put("PrepareSQL", this::prepare);
        server.operations.put("ExecutePreparedSQL", this::executePrepared);
    }

    private synchronized String prepare(Document request) {
        String wuid = String.format("W%1$tY%1$tm%1$td-%1$tH%1$tM%1$tS-%2$d", new Date(), workunits.size() + 1);
        workunits.put(wuid, WsSqlServer.text(request, "SqlText"));
        return WsSqlServer.envelope("PrepareSQLResponse", "<Workunit><Wuid>" + wuid + "</Wuid></Workunit>");
    }

    private synchronized String executePrepared(Document request) {
        String sql = workunits.get(WsSqlServer.text(request, "WuId"));
        if (sql == null) {
            return error("ExecutePreparedSQLResponse", "No workunit " + WsSqlServer.text(request, "WuId"));
        }
        List<String> values = new ArrayList<String>();
        NodeList nodes = request.getElementsByTagNameNS("*", "Value");
        for (int i = 0; i < nodes.getLength(); i++) {
            values.add(nodes.item(i).getTextContent());
        }
        return run("ExecutePreparedSQLResponse", sql, values);
    }

    private String run(String response, String sql, List<String> values) {
        StringBuilder schema = new StringBuilder();
        StringBuilder rows = new StringBuilder();
        try (PreparedStatement ps = server.db.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                ps.setString(i + 1, values.get(i));
            }
            if (ps.execute()) {
                ResultSet rs = ps.getResultSet();
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    schema.append(column(md.getColumnLabel(i), xsType(md.getColumnType(i))));
                }
                while (rs.next()) {
                    rows.append("<Row>");
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        rows.append(cell(md.getColumnLabel(i), rs.getString(i)));
                    }
                    rows.append("</Row>");
                }
            } else {
                schema.append(column("UpdateCount", "xs:int"));
                rows.append("<Row>").append(cell("UpdateCount", Integer.toString(ps.getUpdateCount()))).append("</Row>");
            }
        } catch (SQLException e) {
            return error(response, e.getMessage());
        }
        String result = "<XmlSchema name=\"WsSQLResult\"><xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xs:element name=\"Dataset\"><xs:complexType><xs:sequence><xs:element name=\"Row\"><xs:complexType><xs:sequence>"
            + schema + "</xs:sequence></xs:complexType></xs:element></xs:sequence></xs:complexType></xs:element></xs:schema></XmlSchema>"
            + "<Dataset name=\"WsSQLResult\">" + rows + "</Dataset>";
        return WsSqlServer.envelope(response, "<Result>" + WsSqlServer.escape(result) + "</Result>");
    }

    private static String error(String response, String message) {
        return WsSqlServer.envelope(response, "<Exceptions><Exception><Message>" + WsSqlServer.escape(message) + "</Message></Exception></Exceptions>");
    }

    private static String column(String name, String type) {
        return "<xs:element name=\"" + WsSqlServer.escape(name).replace("\"", "&quot;") + "\" type=\"" + type + "\"/>";
    }

    private static String cell(String name, String value) {
        StringBuilder element = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean plain = c == '_' || Character.isLetter(c) || (i > 0 && Character.isDigit(c));
            element.append(plain ? String.valueOf(c) : String.format("_x%04X_", (int) c));
        }
        return "<" + element + ">" + WsSqlServer.escape((value == null) ? "" : value) + "</" + element + ">";
    }

    private static String xsType(int type) {
        switch (type) {
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return "xs:int";
            case Types.BIGINT: return "xs:long";
            case Types.DOUBLE: case Types.FLOAT: return "xs:double";
            case Types.REAL: return "xs:float";
            case Types.DECIMAL: case Types.NUMERIC: return "xs:decimal";
            case Types.BOOLEAN: case Types.BIT: return "xs:boolean";
            default: return "xs:string";
        }
    }

    /** The stored procedure ORDERS_OF of the data: the orders of one customer. */
    public static ResultSet ordersOf(Connection db, int customerId) throws SQLException {
        PreparedStatement ps = db.prepareStatement("SELECT ID, AMOUNT, SHIPPED FROM ORDERS WHERE CUSTOMER_ID = ? ORDER BY ID");
        ps.setInt(1, customerId);
        return ps.executeQuery();
    }

    /** The stored procedure UNSHIPPED_ORDERS of the data, without in parameters. */
    public static ResultSet unshippedOrders(Connection db) throws SQLException {
        return db.createStatement().executeQuery("SELECT ID, AMOUNT FROM ORDERS WHERE SHIPPED = FALSE ORDER BY ID");
    }
}
