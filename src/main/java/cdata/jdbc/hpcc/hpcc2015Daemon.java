/*
 * Daemon whose start runs a runtime license check with no key. When days[0] comes back positive it
 * is marked licensed; otherwise checkLicense runs on the machine key's license type. The base
 * start runs after either path.
 */
package cdata.jdbc.hpcc;

import RenleRen.DaemonBase;
import RenleRen.LicenseInfo;
import RenleRen.LicenseManager;

public class hpcc2015Daemon extends DaemonBase {
    @Override
    public void start(String storageXml) throws Exception {
        int[] days = new int[1];
        
        LicenseManager.checkRuntimeKey(14, getClass(), (String) null, days);

        String licenseType = LicenseInfo.LIC_TYPE_OF_LICENSE(LicenseManager.GetMachineKey());

        if (days[0] > 0)
            licensed = true;
        else
            checkLicense(licenseType, "Northwind JDBC Driver For HPCC 2015");

        super.start(storageXml);
    }
}
