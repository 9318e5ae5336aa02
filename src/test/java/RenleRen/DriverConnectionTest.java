package RenleRen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wssql.WsSqlServer;

class DriverConnectionTest {
    static WsSqlServer server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        // The port is read back from the server. User and password must match those in the URL.
        server = new WsSqlServer(0, "user", "secret");
        url = "jdbc:hpcc:Url=http://127.0.0.1:" + server.getPort() + ";User=user;Password=secret";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @Test
    void clientPropertiesAndFeatures() throws Exception {
        try (Connection c = DriverManager.getConnection(url)) {
            DatabaseMetaData md = c.getMetaData();
            ResultSet rs = md.getClientInfoProperties();
            // The standard result has four columns, and the sixth, "Category", comes on top of
            // them.
            assertEquals("Category", rs.getMetaData().getColumnName(6));
            StringBuilder names = new StringBuilder();
            while (rs.next()) {
                // A property without a category ends in ",", and one with a category ends in
                // "/category,".
                names.append(rs.getString("NAME")).append(rs.getString("Category").isEmpty() ? "," : "/" + rs.getString(6) + ",");
            }
            // Properties without a category come first, then the categorized ones.
            assertTrue(names.toString().startsWith("Other,Pseudo Columns,RTK,Readonly,SSL Cert,Timeout,Cluster/Authentication,"), names.toString());
            assertTrue(names.toString().endsWith("Tables/Schema,"), names.toString());
            assertTrue(md.supportsTransactions() && md.supportsOuterJoins() && md.supportsOrderByUnrelated());
            rs = md.getProcedureColumns(null, null, "orders_of", null);
            StringBuilder params = new StringBuilder();
            while (rs.next()) {
                params.append(rs.getString("COLUMN_NAME") + " " + rs.getInt("COLUMN_TYPE") + " " + rs.getInt("DATA_TYPE") + ",");
            }
            // COLUMN_TYPE 4 is a result column and 1 an IN parameter. DATA_TYPE 4, 8 and 16 are
            // INTEGER, DOUBLE and BOOLEAN. Result columns come before the parameter, and the
            // lower-case name still finds the procedure.
            assertEquals("ID 4 4,AMOUNT 4 8,SHIPPED 4 16,P1 1 4,", params.toString());
            rs = md.getProcedureColumns(null, null, "UNSHIPPED_ORDERS", null);
            params.setLength(0);
            while (rs.next()) {
                params.append(rs.getString("COLUMN_NAME") + " " + rs.getInt("COLUMN_TYPE") + ",");
            }
            assertEquals("ID 4,AMOUNT 4,", params.toString());
        }
    }

    @Test
    void logfileWithinVerbosity(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("driver.log");
        // Both connections write to the same file, and a message is kept when its level is at most
        // the verbosity.
        for (int verbosity : new int[] { 1, 5 }) {
            try (Connection c = DriverManager.getConnection(url + ";Logfile=" + log + ";Verbosity=" + verbosity)) {
                ((DriverConnection) c).internalConnection.log("PrepareStatement: [SELECT " + verbosity + "]", 5);
                ((DriverConnection) c).internalConnection.log("Opened " + verbosity, 1);
            }
        }
        String text = Files.readString(log);
        assertTrue(text.contains("Opened 1") && text.contains("Opened 5") && text.contains("PrepareStatement: [SELECT 5]"), text);
        // At verbosity 1 the level-5 message is dropped.
        assertFalse(text.contains("SELECT 1"), text);
    }

    @Test
    void columnCursorOverAQuery() throws Exception {
        try (Connection c = DriverManager.getConnection(url)) {
            String sql = "SELECT ID, NAME AS WHO, CREDIT FROM CUSTOMERS WHERE ID < 3";
            ResultSet rs = TableBuilder.createStatement((DriverConnection) c).executeQuery(sql);
            SelectClause select = ParsedQuery.parse(sql).statement;
            ColumnMetaCursor cursor = new ColumnMetaCursor(select, (ResultSource) rs, 0);
            assertEquals(3, cursor.getRowCount());
            StringBuilder columns = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                ColumnDescriptor d = new ColumnDescriptor();
                cursor.fillColumn(i, d);
                columns.append(d.name + " " + d.dataType + " " + d.columnSize + " " + d.precision + " " + d.nullable + d.readOnly + d.key + ",");
            }
            // Types 4, 12 and 3 are INTEGER, VARCHAR and DECIMAL. The alias WHO is the column
            // name, and the non-integer columns get size and precision 2000.
            assertEquals("ID 4 10 10 truefalsefalse,WHO 12 2000 2000 truefalsefalse,CREDIT 3 2000 2000 truefalsefalse,", columns.toString());
            assertTrue(cursor.next());
            // getObject takes zero-based column indexes: 1 is WHO and 0 is ID.
            assertEquals("Ada Lovelace", cursor.getObject(1));
            assertTrue(cursor.next());
            assertEquals(2, cursor.getObject(0));
            assertFalse(cursor.next());
            // Without metadata text there are no columns.
            assertTrue(cursor.getMetadata().columns.isEmpty());
            // The metadata text is read at each getMetadata call, and key='true' sets the key
            // flag.
            select.metadataText = "<rsb:info title='CUSTOMERS'><attr name='ID' type='int' key='true' required='true'/></rsb:info>";
            TableMetadata table = cursor.getMetadata();
            assertEquals("CUSTOMERS ID " + Types.INTEGER + " true", table.name + " " + table.columns.get(0).name + " "
                + table.columns.get(0).dataType + " " + table.columns.get(0).key);
            select.metadataText = "<rsb:info><attr name='X' type='date'/></rsb:info>";
            assertEquals("Unknown data type: date", assertThrows(CursorException.class, cursor::getMetadata).getMessage());
            // A result source of another kind is refused when the cursor is made.
            assertEquals(ErrorMessages.WRONG_RESULT_TYPE, assertThrows(CursorException.class, () -> new ColumnMetaCursor(null, new ResultSource() { }, 0)).getMessage());
        }
    }
}
