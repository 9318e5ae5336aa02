package cdata.jdbc.hpcc;

import RenleRen.LicenseManager;
import RenleRen.Messages;
import RenleRen.SqlException;
import RenleRen.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

/** Asks for a license key and has LicenseManager check it. No key validates, so nothing is installed. */
public class hpcc2015LicenseInstaller {
    private BufferedReader reader;

    /**
     * install reads its answers from this reader, so it must be set first.
     */
    public void setResponseReader(Reader reader) {
        this.reader = new BufferedReader(reader);
    }

    public void install() throws Exception {
        // The name is used only in the refusal message.
        String name = ask("Name: ");
        String key = ask("License key: ");
        try {
            LicenseManager.checkRuntimeKey(14, getClass(), key, new int[1]);
        } catch (SQLException e) {
            // Any SQLException from the check is reported as a refused key, naming the key and the
            // name entered.
            throw new SqlException(StringUtils.format(Messages.KEY_REFUSED, new String[] { key, name }));
        }
    }

    // An answer missing at the end of the input is taken as empty.
    private String ask(String prompt) throws IOException {
        System.out.print(prompt);
        // print ends no line, so the prompt is flushed to show it before the read blocks.
        System.out.flush();
        String answer = reader.readLine();
        return (answer == null) ? "" : answer.trim();
    }
}
