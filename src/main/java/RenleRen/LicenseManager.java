package RenleRen;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Collections;
import java.util.TreeSet;

/**
 * The licence check. The code holds no key format, so no runtime key and no installed licence
 * validates.
 */
public class LicenseManager {
    public static void checkRuntimeKey(int product, Class caller, String runtimeKey, int[] days) throws SQLException {
        // days is set to 0 before the throw, so it must have at least one element.
        days[0] = 0;
        throw new SqlException("No valid license was found for " + caller.getName()
                        + ". Install a license with the -license option of the command line.");
    }

    /** @return the runtime key of the licence installed on this machine: none is found. */
    public static String checkMachineKey(int product, Class caller, int[] days) {
        // No licence is found, so days is 0 and there is no key.
        days[0] = 0;
        return null;
    }

    /** @return the licence installed on this machine: none is found. */
    public static String GetMachineKey() {
        return null;
    }

    /** @return a stable id of this machine, from its host name and hardware addresses. */
    public static String LIC_GETNODEID() throws Exception {
        // A sorted set gives the same id whatever order the interfaces are listed in; a duplicate
        // part counts once.
        TreeSet<String> parts = new TreeSet<String>();
        parts.add(InetAddress.getLocalHost().getHostName());
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = ni.getHardwareAddress();
            // Virtual interfaces and those without a hardware address are left out.
            if (mac != null && !ni.isVirtual()) {
                // Each address as 12 hex digits, the 6 bytes of a usual MAC.
                parts.add(ByteUtil.toHex(ByteUtil.readLong(mac, 0, mac.length), 12));
            }
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(ByteUtil.toBytes(String.join(";", parts)));
        // The first 8 hash bytes as 16 hex digits, grouped 4-4-4-4 as xxxx-xxxx-xxxx-xxxx.
        String hex = ByteUtil.toHex(ByteUtil.readLong(hash, 0, 8), 16);
        return hex.substring(0, 4) + "-" + hex.substring(4, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12);
    }
}
