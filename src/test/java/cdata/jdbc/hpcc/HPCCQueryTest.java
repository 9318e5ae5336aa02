package cdata.jdbc.hpcc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import RenleRen.DriverConnection;
import RenleRen.TableBuilder;
import wssql.WsSqlServer;

/** Statements behind the licence check, against the WsSQL stand-in. */
class HPCCQueryTest {
    static WsSqlServer server;
    static DriverConnection c;

    @BeforeAll
    static void start() throws Exception {
        server = new WsSqlServer(0, "user", "secret");
        c = (DriverConnection) DriverManager.getConnection("jdbc:hpcc:Url=http://127.0.0.1:" + server.getPort() + ";User=user;Password=secret");
    }

    @AfterAll
    static void stop() throws Exception {
        c.close();
        server.stop();
    }

    static String rows(ResultSet rs) throws SQLException {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
            sb.append(i > 1 ? "," : "").append(rs.getMetaData().getColumnLabel(i));
        }
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                sb.append(i > 1 ? "," : "|").append(rs.getObject(i));
            }
        }
        return sb.toString();
    }

    @Test
    void j6StatementSelect() throws Exception {
        Statement s = TableBuilder.createStatement(c);
        assertEquals("ID,total,CUSTOMER_ID|10,99.95,1|12,300.0,2",
            rows(s.executeQuery("SELECT o.ID, AMOUNT AS total, CUSTOMER_ID FROM ORDERS o WHERE SHIPPED = TRUE AND AMOUNT > 50")));
        assertEquals("COUNT(*),SUM(AMOUNT)|2,112.45", rows(s.executeQuery("SELECT COUNT(*), SUM(AMOUNT) FROM ORDERS WHERE CUSTOMER_ID = 1")));
        String sql = "SELECT ID FROM ORDERS ORDER BY ID DESC LIMIT 2";
        assertEquals("executeQuery only accepts the SELECT statement. Use execute instead.",
            assertThrows(SQLException.class, () -> s.executeQuery(sql)).getMessage());
        assertTrue(s.execute(sql));
        assertEquals("ID|13|12", rows(s.getResultSet()));
        assertTrue(assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM NO_SUCH")).getMessage().contains("NO_SUCH"));
    }

    @Test
    void j7PreparedStatement() throws Exception {
        PreparedStatement p = TableBuilder.prepareStatement("SELECT NAME FROM CUSTOMERS WHERE CITY = ? OR ID = ?", c);
        p.setString(1, "London");
        p.setInt(2, 3);
        assertEquals("NAME|Ada Lovelace|Grace Hopper", rows(p.executeQuery()));
    }

    @Test
    void j8CallableStatement() throws Exception {
        CallableStatement p = TableBuilder.prepareCall("{call ORDERS_OF(?)}", c);
        p.setInt(1, 1);
        assertEquals("ID,AMOUNT,SHIPPED|10,99.95,true|11,12.5,false", rows(p.executeQuery()));
    }

    @Test
    void j9ExecuteUpdate() throws Exception {
        Statement s = TableBuilder.createStatement(c);
        String refused = "executeUpdate does not accept SELECT statements. Use executeQuery instead.";
        assertEquals(refused, assertThrows(SQLException.class, () -> s.executeUpdate("SELECT * FROM PRODUCTS")).getMessage());
        s.executeQuery("SELECT ID FROM PRODUCTS");
        assertEquals(1, s.executeUpdate("INSERT INTO PRODUCTS (ID, NAME, WEIGHT, IN_STOCK) VALUES (203, 'Shelf', 9.0, FALSE)"));
    }
}
