package cdata.jdbc.hpcc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import RenleRen.DriverConnection;
import wssql.WsSqlServer;

class HPCCDriverTest {
    static WsSqlServer server;
    static String settings;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 picks a free port, and getPort reports the one chosen.
        server = new WsSqlServer(0, "user", "secret");
        settings = "Url=http://127.0.0.1:" + server.getPort() + ";User=user;Password=secret";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @Test
    void registersForItsThreePrefixes() throws Exception {
        for (String prefix : new String[] { "jdbc:hpcc:", "jdbc:cdata:hpcc:", "jdbc:rssbus:hpcc:" }) {
            try (Connection c = DriverManager.getConnection(prefix + settings)) {
                assertInstanceOf(HPCCConnection.class, c);
            }
        }
        Driver driver = DriverManager.getDriver("jdbc:hpcc:" + settings);
        // A URL the driver doesn't take yields null, so DriverManager can try other drivers.
        // "//host" after the prefix is refused too.
        assertNull(driver.connect("jdbc:other:db", new Properties()));
        assertNull(driver.connect("jdbc:hpcc://127.0.0.1", new Properties()));
    }

    @Test
    void settingsFromUrlAndPropertiesTheUrlWinning() throws Exception {
        Properties p = new Properties();
        // Names match regardless of case. The URL's PASS WORD, with spaces around the =, overrides
        // the Pass Word property.
        p.setProperty("USER", "user");
        p.setProperty("Pass Word", "wrong");
        p.setProperty("Cluster", "roxie");
        String url = "jdbc:hpcc:url=http://127.0.0.1:" + server.getPort() + "; PASS WORD = secret";
        try (Connection c = DriverManager.getConnection(url, p)) {
            assertEquals("roxie", ((DriverConnection) c).internalConnection.getProperty("CLUSTER"));
            assertTrue(c.getMetaData().getTables(null, null, "%", null).next());
        }
        // Wrong credentials don't fail the connect, only the first call to the service.
        try (Connection c = DriverManager.getConnection(url.replace("secret", "wrong"), p)) {
            SQLException e = assertThrows(SQLException.class, () -> c.getMetaData().getTables(null, null, "%", null));
            assertTrue(e.getMessage().contains("HTTP 401") && e.getMessage().contains("the user name or password is wrong"), e.getMessage());
        }
    }

    @Test
    void propertyInfoSortedWithDefaults() throws Exception {
        Properties p = new Properties();
        p.setProperty("cluster", "roxie");
        Driver d = DriverManager.getDriver("jdbc:hpcc:");
        assertEquals(15, d.getMajorVersion());
        // The prefix matches regardless of case, and URL values merge with the properties.
        DriverPropertyInfo[] info = d.getPropertyInfo("JDBC:HPCC:timeout=30;Verbosity=3", p);
        List<String> names = new ArrayList<String>();
        for (DriverPropertyInfo i : info) {
            names.add(i.name + "=" + i.value);
        }
        // All properties are listed, sorted by name and value, including ones given in neither
        // place.
        assertEquals(35, names.size());
        List<String> sorted = new ArrayList<String>(names);
        sorted.sort(null);
        assertEquals(sorted, names);
        assertTrue(names.containsAll(List.of("autocache=false", "cluster=roxie", "timeout=30", "user =", "password =", "verbosity=3")), names.toString());
    }

    @Test
    void metadataOfTheServiceTablesAndColumns() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:hpcc:" + settings)) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals("Northwind JDBC Driver for HPCC 2015 15.0.5816", md.getDatabaseProductName() + " " + md.getDatabaseProductVersion());
            assertEquals("[CUSTOMERS, ORDERS, PRODUCTS]", read(md.getTables(null, null, "%", new String[] { "TABLE" }), "TABLE_NAME"));
            // The table pattern matches regardless of case.
            assertEquals("[ORDERS]", read(md.getTables(null, null, "ord%", null), "TABLE_NAME"));
            assertEquals("[CUSTOMERS.ID int 4, CUSTOMERS.NAME string 12, CUSTOMERS.CITY string 12, CUSTOMERS.PHONE int 4,"
                + " CUSTOMERS.CREDIT decimal 3, ORDERS.ID int 4, ORDERS.CUSTOMER_ID int 4, ORDERS.AMOUNT double 8,"
                + " ORDERS.SHIPPED boolean 16, PRODUCTS.ID int 4, PRODUCTS.NAME string 12, PRODUCTS.WEIGHT float 7,"
                + " PRODUCTS.IN_STOCK boolean 16]", read(md.getColumns(null, null, "%", "%"), "TABLE_NAME", "COLUMN_NAME", "TYPE_NAME", "DATA_TYPE"));
        }
    }

    @Test
    void statementsRefusedByTheLicenceCheck() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:hpcc:" + settings)) {
            // Connecting and metadata work without a licence. Only statement creation is refused.
            for (Executable e : new Executable[] { c::createStatement, () -> c.prepareStatement("SELECT * FROM ORDERS"), () -> c.prepareCall("CALL x") }) {
                assertTrue(assertThrows(SQLException.class, e::run).getMessage().startsWith("No valid license was found"));
            }
        }
    }

    /**
     * Lets the three calls share one array. Each is handed to assertThrows as e::run.
     */
    interface Executable {
        Object run() throws SQLException;
    }

    private static String read(ResultSet rs, String... columns) throws SQLException {
        List<String> rows = new ArrayList<String>();
        while (rs.next()) {
            // The first column starts the row, the second joins with ".", and the rest join with
            // spaces.
            StringBuilder row = new StringBuilder(rs.getString(columns[0]));
            for (int i = 1; i < columns.length; i++) {
                row.append(i == 1 ? "." : " ").append(rs.getString(columns[i]));
            }
            rows.add(row.toString());
        }
        return rows.toString();
    }
}
