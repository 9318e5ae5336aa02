package cdata.jdbc.hpcc;

import static org.junit.jupiter.api.Assertions.*;

import RenleRen.DaemonBase;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class HPCCDriverMainTest {
    record Run(int code, String out) {}

    // HPCCDriverMain in a child JVM, as the command line runs it, with input on standard input.
    static Run main(String input, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), HPCCDriverMain.class.getName()));
        cmd.addAll(List.of(args));
        // Standard error is merged in, so error text appears in out.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Closing standard input ends it, so a prompt reading past the given lines does not block.
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes());
        }
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        return new Run(p.waitFor(), out);
    }

    @Test
    void versionText() throws Exception {
        Run r = main("", "-version");
        assertEquals(0, r.code());
        // The version text uses \r\n whatever the platform.
        assertTrue(r.out().contains("Northwind JDBC Driver for HPCC 2015 (Build: 15.0.5816.0)\r\nCopyright"), r.out());
    }

    @Test
    void nodeIdIsStable() throws Exception {
        Run r = main("", "-nodeid");
        assertTrue(r.out().trim().matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"), r.out());
        // Both spellings must give the same id on separate runs.
        assertEquals(r.out(), main("", "--nodeid").out());
    }

    @Test
    void licenseInstallerRefusesThePipedKey() throws Exception {
        Run r = main("Alice\nABCD-1234\n", "-license");
        // Errors exit with 255, here and below.
        assertEquals(255, r.code());
        // The prompts print without a newline, so they run into the error on one line.
        assertEquals("Name: License key: Error: The key \"ABCD-1234\" given for Alice is not a valid license key."
                + " No license was installed.", r.out().trim());
    }

    @Test
    void optionErrorsAndHelp() throws Exception {
        Run r = main("", "-bogus");
        assertEquals(255, r.code());
        assertEquals("Error: Unrecognized option: -bogus", r.out().trim());
        r = main("", "-storage");
        assertEquals(255, r.code());
        assertEquals("Error: Missing argument for option: -storage", r.out().trim());
        r = main("", "-help");
        assertEquals(0, r.code());
        assertTrue(r.out().contains(" -storage <xml>   The storage settings"), r.out());
    }

    @Test
    void daemonRefusedUnlicensedAndStartsBehindTheLicenceCheck() throws Exception {
        // With no options it starts the daemon, which is refused without a licence.
        Run r = main("");
        assertEquals(255, r.code());
        assertTrue(r.out().startsWith("Error: No valid license was found for cdata.jdbc.hpcc.hpcc2015Daemon."), r.out());

        DaemonBase daemon = new DaemonBase();
        assertThrows(SQLException.class, () -> daemon.start("<storage/>"));
        // Setting the licence flag lets start proceed.
        daemon.licensed = true;
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures the start message. The finally restores System.out for other tests.
        System.setOut(new PrintStream(out, true));
        try {
            daemon.start("<storage/>");
        } finally {
            System.setOut(old);
        }
        assertEquals("RenleRen.DaemonBase started. Storage: <storage/>", out.toString().trim());
    }
}
