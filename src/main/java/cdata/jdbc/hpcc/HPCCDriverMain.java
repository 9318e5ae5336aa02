/*
 * Command-line entry point that handles the first matching option in a fixed order. It prints the
 * node id, prints the version banner, or installs a license from answers read on standard input.
 * With none of these options, it starts the daemon through CommandLineRunner.
 */
package cdata.jdbc.hpcc;

import RenleRen.CommandLine;
import RenleRen.CommandLineRunner;
import RenleRen.LicenseManager;

import java.io.InputStreamReader;

public class HPCCDriverMain {
    public static void main(String[] args) {
        try {
            CommandLine cmdLine = CommandLineRunner.parse(args);
            
            if (cmdLine.hasOption(CommandLineRunner.NODE_ID_OPTION)) {
                System.out
                        .println(LicenseManager.LIC_GETNODEID());
                return;
            }
            
            if (cmdLine.hasOption(CommandLineRunner.VERSION_OPTION)) {
                System.out.println("\r\n" + "Northwind JDBC Driver for HPCC 2015"+ " (Build: " + "15.0.5816.0" + ")\r\n"
                        + "Copyright (c) 2015" + " Northwind Labs LLC - All rights reserved.");
                return;
            }
            
            if (cmdLine.hasOption(CommandLineRunner.LICENSE_OPTION)) {
                hpcc2015LicenseInstaller lic = new hpcc2015LicenseInstaller();
                lic.setResponseReader(new InputStreamReader(System.in));
                lic.install();
                return;
            }
            
            hpcc2015Daemon daemon = new hpcc2015Daemon();
            CommandLineRunner.run(daemon, cmdLine, "Northwind JDBC Driver For HPCC 2015");

        } catch (Exception e) {
            // Any failure, from argument parsing onward, prints its message and exits with status
            // -1.
            System.out.println("Error: " + e.getMessage());
            System.exit(-1);
        }
    }    
}
