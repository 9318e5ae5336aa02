package RenleRen;

/** A program that runs in the background once its license is checked. */
public class DaemonBase {
	public boolean licensed;

	// A missing license type, or "NONE", refuses; any other type marks the daemon licensed.
	protected void checkLicense(String licenseType, String productName) throws Exception {
		if (StringUtils.isEmpty(licenseType) || licenseType.equals("NONE"))
			throw new SqlException(StringUtils.format(Messages.NOT_LICENSED, new String[] { productName }));
		licensed = true;
	}

	public void start(String storageXml) throws Exception {
		// Refused until checkLicense has succeeded; nothing here resets licensed.
		if (!licensed)
			throw new SqlException(StringUtils.format(Messages.NOT_LICENSED, new String[] { getClass().getName() }));
		// With no storage settings the line reads "(none)".
		System.out.println(StringUtils.format(Messages.DAEMON_STARTED, new String[] { getClass().getName(),
				StringUtils.isEmpty(storageXml) ? "(none)" : storageXml }));
	}
}
