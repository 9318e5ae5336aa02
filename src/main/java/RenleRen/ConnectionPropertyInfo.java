/*
 * Supplies fixed connection metadata: a table of connection properties, a set of supported feature
 * names and a list of comparison operators. getConnectionProperties lays out the property rows as
 * one flat string list, with six entries per property in the order of its column definitions. It
 * passes that list to TableBuilder and then sorts the resulting columns by category and name.
 * supportsFeature and getOperators each fill a static field on first use and reuse it afterwards,
 * so neither needs a setup call first.
 */
package RenleRen;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

class ConnectionPropertyInfo {
	/**
	 * Null until the first call to getOperators fills it; after that it holds the same array for
	 * the life of the class.
	 */
	private static String[] operators;
	/**
	 * Keys are lower-case feature names; only the presence of a key is read, never the Boolean
	 * stored with it.
	 */
	private static Hashtable<String, Boolean> supportedFeatures;

	/**
	 * Returns null when the table cannot be built; otherwise it returns the MetadataTable, which
	 * the declared return type requires to be a ResultSet.
	 */
	public static ResultSet getConnectionProperties() {
		MetadataTable metadata = null;
		// The order of these definitions fixes what each position within a six-string group below
		// means, so reordering them reinterprets every row.
		ColumnDef[] columns = { new ColumnDef("NAME", 255, Types.VARCHAR),
				new ColumnDef("DESCRIPTION", 2000, Types.VARCHAR),
				new ColumnDef("TYPE", 255, Types.VARCHAR),
				new ColumnDef("VALUES", 2000, Types.VARCHAR),
				new ColumnDef("DEFAULT", 2000, Types.VARCHAR),
				new ColumnDef("Category", 255, Types.VARCHAR) };

		// Each property adds exactly six strings: name, description, type, allowed values, default
		// and category. The 35 properties give 210 strings, and adding or dropping a single string
		// shifts every later row into the wrong columns.
		List<String> metadataList = new ArrayList<String>();

		metadataList.add("Auto Cache");
		metadataList.add("The AutoCache property controls automatic caching of data.");
		metadataList.add("Boolean");
		// The allowed-values entry is left empty where no fixed choices are listed.
		metadataList.add("");
		metadataList.add("false");
		metadataList.add("Caching");

		metadataList.add("Cache Connection");
		metadataList.add("The connection string for the cache database.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Caching");

		metadataList.add("Cache Driver");
		metadataList.add("The database driver to be used to cache data.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Caching");

		metadataList.add("Cache Location");
		metadataList.add("Specifies the path to the cache when caching to a file.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Caching");

		metadataList.add("Cache Metadata");
		metadataList.add("Whether or not to cache the table metadata. The cache will be stored in memory unless CacheConnection or CacheLocation are set.");
		metadataList.add("Boolean");
		metadataList.add("");
		metadataList.add("false");
		metadataList.add("Caching");

		metadataList.add("Cluster");
		metadataList.add("The name of the target cluster.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("hthor");
		metadataList.add("Authentication");

		metadataList.add("Firewall Password");
		metadataList.add("A password, if authentication is required to connect through a firewall.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Firewall");

		metadataList.add("Firewall Port");
		metadataList.add("The TCP port for the firewall FirewallServer -- see the description of the FirewallServer option for details.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Firewall");

		metadataList.add("Firewall Server");
		metadataList.add("Specify a firewall name or IP address to authenticate requested connections, if necessary.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Firewall");

		metadataList.add("Firewall Type");
		metadataList.add("The type of firewall to connect through.");
		metadataList.add("String");
		// Choices are packed into one comma-separated string, and the default on the next line is
		// one of them.
		metadataList.add("NONE,TUNNEL,SOCKS4,SOCKS5");
		metadataList.add("NONE");
		metadataList.add("Firewall");

		metadataList.add("Firewall User");
		metadataList.add("The user name to authenticate with the firewall.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Firewall");

		metadataList.add("Location");
		metadataList.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Schema");
		
		metadataList.add("Logfile");
		metadataList.add("A path to the log file.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Logging");
		
		metadataList.add("Max Log File Size");
		metadataList.add("A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Logging");

		metadataList.add("Offline");
		metadataList.add("Use offline mode to get the data from the cache instead of the live source.");
		metadataList.add("Boolean");
		metadataList.add("");
		metadataList.add("false");
		metadataList.add("Caching");

		metadataList.add("Other");
		metadataList.add("The other parameters necessary to connect to a data source, such as username and password, when applicable.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		// An empty category, shared by Pseudo Columns, Readonly, RTK, SSL Cert and Timeout, still
		// takes its slot so that the group keeps six strings.
		metadataList.add("");

		metadataList.add("Password");
		metadataList.add("The password of the HPCC System account used to authenticate to the WsSQL Web server.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Authentication");

		metadataList.add("Proxy Auth Scheme");
		metadataList.add("The proxy server authorization scheme (default: BASIC).");
		metadataList.add("String");
		metadataList.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY");
		metadataList.add("");
		metadataList.add("Proxy");

		metadataList.add("Proxy Auto Detect");
		metadataList.add("This indicates whether to use the default system proxy settings or not. Set ProxyAutoDetect to FALSE to use custom proxy settings. This  takes precedence over other proxy settings.");
		metadataList.add("Boolean");
		metadataList.add("");
		metadataList.add("True");
		metadataList.add("Proxy");

		metadataList.add("Proxy Password");
		metadataList.add("A password, if authenticating with a proxy server.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Proxy");

		metadataList.add("Proxy Port");
		metadataList.add("The TCP port for the proxy ProxyServer (default: 80).");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Proxy");

		metadataList.add("Proxy Server");
		metadataList.add("If a proxy server is given, then the HTTP request is sent to the proxy instead of the specified server.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Proxy");

		metadataList.add("Proxy SSL Type");
		metadataList.add("The SSL type to use when connecting to the proxy server (default: AUTO).");
		metadataList.add("String");
		metadataList.add("AUTO,ALWAYS,NEVER,TUNNEL");
		metadataList.add("");
		metadataList.add("Proxy");

		metadataList.add("Proxy User");
		metadataList.add("A user name, if authentication is to be used for the proxy.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Proxy");

		metadataList.add("Pseudo Columns");
		metadataList.add("Indicates whether or not to include pseudo columns as columns to the table.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("");

		metadataList.add("Query Cache");
		metadataList.add("The time duration, in seconds, for which the in-memory cached data is reused.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Caching");

		metadataList.add("Readonly");
		metadataList.add("You can use this property to enforce read-only access to HPCC from the provider.");
		metadataList.add("Boolean");
		metadataList.add("");
		metadataList.add("false");
		metadataList.add("");

		metadataList.add("RTK");
		metadataList.add("The runtime key used for licensing.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("");

		metadataList.add("SSL Cert");
		metadataList.add("The certificate to be accepted from the server when connecting using SSL.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("TRUSTED");
		metadataList.add("");

		metadataList.add("Tables");
		metadataList.add("Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Schema");

		metadataList.add("Timeout");
		metadataList.add("The value in seconds until the timeout error is thrown, canceling the operation.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("60");
		metadataList.add("");

		metadataList.add("Url");
		metadataList.add("The root URL of the Organization or the HPCC system WsSQL Web services file. Specify both the server and port. For example, http://server:port.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Authentication");

		metadataList.add("User");
		metadataList.add("The username of the HPCC System account used to authenticate to the server.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("");
		metadataList.add("Authentication");
		
		metadataList.add("Verbosity");
		metadataList.add("The verbosity level that determines the amount of detail included in the log file.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("1");
		metadataList.add("Logging");

		metadataList.add("Version");
		metadataList.add("The WsSQL Web server version.");
		metadataList.add("String");
		metadataList.add("");
		metadataList.add("1");
		metadataList.add("Authentication");

		try {
			// The list is copied into a String[] of exactly its size; the null third argument is
			// passed to TableBuilder unchanged.
			metadata = TableBuilder.build(
					metadataList.toArray(new String[metadataList.size()]),
					columns, null);
		} catch (Exception e) {
			// metadata is still null at this point, so a failure while building returns null
			// instead of throwing, and the sort below is skipped.
			return metadata;
		}

		// Sorts metadata.columns in place by Category, then by Name when categories are equal.
		// String.compareTo compares character codes, so the order is case-sensitive and uppercase
		// letters sort before lowercase ones.
		Collections.sort(metadata.columns, new Comparator<ColumnInfo>() {
			public int compare(ColumnInfo c1, ColumnInfo c2) {
				int result = 0;
				// result starts at 0, so a DataException from either lookup makes the pair compare
				// as equal; because Collections.sort is stable, such pairs keep their existing
				// relative order.
				try {
					result = c1.getProperty("Category").compareTo(
							c2.getProperty("Category"));
					if (result == 0)
						result = c1.getProperty("Name").compareTo(
								c2.getProperty("Name"));
				} catch (DataException ex) {

				}
				return result;
			}
		});
		return metadata;
	}

	/**
	 * Returns true only for names in the set, after lower-casing, so "OuterJoins" and "outerjoins"
	 * both give true and an unknown name gives false. name must not be null, since toLowerCase is
	 * called on it.
	 */
	public static synchronized boolean supportsFeature(String name) {
		// Built lazily on first call, under the class's lock.
		if (supportedFeatures == null) {
			supportedFeatures = new Hashtable<String, Boolean>();
			supportedFeatures.put("transactions", true);
			supportedFeatures.put("assignedid", true);
			supportedFeatures.put("joins", true);
			supportedFeatures.put("innerjoins", true);
			supportedFeatures.put("outerjoins", true);
			supportedFeatures.put("aggs", true);
			supportedFeatures.put("count", true);
			supportedFeatures.put("countdistinct", true);
			supportedFeatures.put("orderby", true);
			supportedFeatures.put("limit", true);
		}
		// containsKey ignores the stored value, so a feature put with false would still report
		// true.
		return supportedFeatures.containsKey(name.toLowerCase());
	}

	/**
	 * Nine operators are returned, including both "<>" and "!=" and the two-word "NOT IN".
	 */
	public static String[] getOperators() {
		if (operators == null) {
			List<String> names = new ArrayList<String>();
			names.add("=");
			names.add("<>");
			names.add(">");
			names.add("<");
			names.add(">=");
			names.add("<=");
			names.add("!=");
			names.add("IN");
			names.add("NOT IN");
			// Every call after the first returns this same array, so an element a caller
			// overwrites is seen by all later callers.
			operators = names.toArray(new String[0]);
		}
		return operators;
	}
}
