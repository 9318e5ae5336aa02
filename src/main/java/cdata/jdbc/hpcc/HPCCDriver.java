/*
 * Registers a JDBC driver that accepts three URL prefixes, turns the text after the prefix into
 * connection properties, and opens a connection through the internal connection layer. connect and
 * getPropertyInfo strip the prefix the same way and share one list of known properties with
 * defaults. In both, a value from the URL wins over one from the Properties argument, which wins
 * over the default. getPropertyInfo only reports the merged set, sorted by lower-case name, while
 * connect pushes it into an InternalConnection and opens it. A static initializer sets the
 * language and registers one instance with DriverManager when the class loads.
 */
package cdata.jdbc.hpcc;

import RenleRen.ConnectionStringParser;
import RenleRen.InternalConnection;
import RenleRen.LicenseManager;
import RenleRen.Localization;
import RenleRen.SqlException;
import RenleRen.TableBuilder;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class HPCCDriver implements Driver {

  /**
   * All three prefixes are compared against the lower-cased URL, so a caller may write them in any
   * letter case.
   */
  private static final String RSSBUS_URL_PREFIX = "jdbc:rssbus:hpcc";

  private static final String CDATA_URL_PREFIX = "jdbc:cdata:hpcc";

  private static final String HPCC_URL_PREFIX = "jdbc:hpcc";

  static {
    // Runs once when the class is loaded, for example through Class.forName; an exception from
    // registerDriver is dropped, so loading the class never fails because of it.
    Localization.setLanguage("en");
    try {
      DriverManager.registerDriver(new HPCCDriver());
    }
    catch (Exception e) {
    }
  }

  /**
   * Returns the machine key looked up by LicenseManager, or an empty string when the lookup
   * returns null or throws; the one-element array passed in is not read afterwards.
   */
  public static String getRTK() {
    String rtk = null;

    try {
      rtk = LicenseManager.checkMachineKey(14, new HPCCDriver().getClass(), new int[1]);
    }
    catch (Exception e) {
    }

    rtk = (rtk == null) ? "" : rtk;
    return rtk;
  }

  public HPCCDriver() {
  }

  public boolean acceptsURL(String url) throws SQLException {
    String lowerUrl = (url == null) ? null : url.toLowerCase();
    return (
      ((url != null)
        &&
          (
            lowerUrl.startsWith(RSSBUS_URL_PREFIX)
          || lowerUrl.startsWith(CDATA_URL_PREFIX)
          ||
            (
              lowerUrl.startsWith(HPCC_URL_PREFIX)
          &&
              !lowerUrl.startsWith(HPCC_URL_PREFIX + ":\\")
          &&
              !lowerUrl.startsWith(HPCC_URL_PREFIX + "://")
            )
          )
      )
    );
  }

  /**
   * Delegates with an empty Properties, so only the URL and the defaults supply values.
   */
  public Connection connect(String url) throws SQLException {
    return connect(url, new Properties());
  }

  public Connection connect(String url, Properties properties)
    throws SQLException {
    // Returning null instead of throwing follows the java.sql.Driver contract for URLs the driver
    // does not handle, and lets DriverManager try the next registered driver.
    if (!acceptsURL(url)) {
      return null;
    }

    String connectString = "";
      
    if (url.toLowerCase().startsWith(RSSBUS_URL_PREFIX) && url.length() > RSSBUS_URL_PREFIX.length()) {
        connectString = url.substring(RSSBUS_URL_PREFIX.length() + 1);
    }
    else if (url.toLowerCase().startsWith(HPCC_URL_PREFIX) && url.length() > HPCC_URL_PREFIX.length()) {
        connectString = url.substring(HPCC_URL_PREFIX.length() + 1);
    }
    else if (url.toLowerCase().startsWith(CDATA_URL_PREFIX) && url.length() > CDATA_URL_PREFIX.length()) {
        connectString = url.substring(CDATA_URL_PREFIX.length() + 1);
    }

    InternalConnection internalConnection = null;
    try {
      // This is created before any property is read, so a failure here surfaces as an SqlException
      // that carries only the original message.
      internalConnection = new InternalConnection("JDBC Driver");
    }
    catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
    
    // Spaces are removed from keys and keys are lower-cased, so names such as Cache Location and
    // CacheLocation both match the lookups below. Two keys that normalize to the same name keep
    // whichever value comes last in keySet order.
    Properties clonedProperties = new Properties();
    for (Iterator iterator = properties.keySet().iterator(); iterator.hasNext();) {
      String key = (String) iterator.next();
      String s = key.replace(" ", "").toLowerCase();
      Object value = properties.get(key); 
      clonedProperties.put(s, value);
    }
    
    try {
      internalConnection.connectionUrl = url;
 
        // Every known property is set first, from the Properties argument or its default. URL
        // values are applied only afterwards, so a URL value overrides both.
        internalConnection.setProperty("AutoCache", clonedProperties.getProperty("autocache", "false"));
        internalConnection.setProperty("CacheConnection", clonedProperties.getProperty("cacheconnection", ""));
        internalConnection.setProperty("CacheDriver", clonedProperties.getProperty("cachedriver", ""));
        internalConnection.setProperty("CacheLocation", clonedProperties.getProperty("cachelocation", ""));
        internalConnection.setProperty("CacheMetadata", clonedProperties.getProperty("cachemetadata", "false"));
        internalConnection.setProperty("Cluster", clonedProperties.getProperty("cluster", "hthor"));
        internalConnection.setProperty("FirewallPassword", clonedProperties.getProperty("firewallpassword", ""));
        internalConnection.setProperty("FirewallPort", clonedProperties.getProperty("firewallport", ""));
        internalConnection.setProperty("FirewallServer", clonedProperties.getProperty("firewallserver", ""));
        internalConnection.setProperty("FirewallType", clonedProperties.getProperty("firewalltype", "NONE"));
        internalConnection.setProperty("FirewallUser", clonedProperties.getProperty("firewalluser", ""));
        internalConnection.setProperty("Location", clonedProperties.getProperty("location", ""));
        internalConnection.setProperty("Logfile", clonedProperties.getProperty("logfile", ""));
        internalConnection.setProperty("MaxLogFileSize", clonedProperties.getProperty("maxlogfilesize", ""));
        internalConnection.setProperty("Offline", clonedProperties.getProperty("offline", "false"));
        internalConnection.setProperty("Other", clonedProperties.getProperty("other", ""));
        internalConnection.setProperty("Password", clonedProperties.getProperty("password", ""));
        internalConnection.setProperty("ProxyAuthScheme", clonedProperties.getProperty("proxyauthscheme", ""));
        internalConnection.setProperty("ProxyAutoDetect", clonedProperties.getProperty("proxyautodetect", "True"));
        internalConnection.setProperty("ProxyPassword", clonedProperties.getProperty("proxypassword", ""));
        internalConnection.setProperty("ProxyPort", clonedProperties.getProperty("proxyport", ""));
        internalConnection.setProperty("ProxyServer", clonedProperties.getProperty("proxyserver", ""));
        internalConnection.setProperty("ProxySSLType", clonedProperties.getProperty("proxyssltype", ""));
        internalConnection.setProperty("ProxyUser", clonedProperties.getProperty("proxyuser", ""));
        internalConnection.setProperty("PseudoColumns", clonedProperties.getProperty("pseudocolumns", ""));
        internalConnection.setProperty("QueryCache", clonedProperties.getProperty("querycache", ""));
        internalConnection.setProperty("Readonly", clonedProperties.getProperty("readonly", "false"));
        internalConnection.setProperty("RTK", clonedProperties.getProperty("rtk", ""));
        internalConnection.setProperty("SSLCert", clonedProperties.getProperty("sslcert", "TRUSTED"));
        internalConnection.setProperty("Tables", clonedProperties.getProperty("tables", ""));
        internalConnection.setProperty("Timeout", clonedProperties.getProperty("timeout", "60"));
        internalConnection.setProperty("Url", clonedProperties.getProperty("url", ""));
        internalConnection.setProperty("User", clonedProperties.getProperty("user", ""));
        internalConnection.setProperty("Verbosity", clonedProperties.getProperty("verbosity", "1"));
        internalConnection.setProperty("Version", clonedProperties.getProperty("version", "1"));
        
        // Keys from the URL lose their spaces but keep their case before setProperty, unlike the
        // lower-cased Properties keys. Values are trimmed, so User= u gives u.
        Hashtable hashTable = ConnectionStringParser.parse(connectString);
        Enumeration enumeration = hashTable.keys();
        while (enumeration.hasMoreElements()) {
          String key = (String) enumeration.nextElement();
          String value = ((String) hashTable.get(key)).trim();
          internalConnection.setProperty(key.replace(" ", ""), value);
        }
      // The connection is opened before it is wrapped, so a failure to open never yields a
      // Connection. Any exception in this block, including a parse error, is rethrown as
      // SqlException with its message.
      internalConnection.open();
      return TableBuilder.createConnection(internalConnection);
    }
    catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  /**
   * Matches the driver version that HPCCDatabaseMetaData reports.
   */
  public int getMajorVersion() {
    return 15;
  }
  
  public int getMinorVersion() {
    return 0;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    throws SQLException {
	    // A null info is treated as empty, so the lookups below fall back to the defaults.
	    if (info == null) info = new Properties();
    String connectString = "";
    // The prefix is stripped the same way as in connect, cutting one extra separator character
    // from the original URL.
    if (url.toLowerCase().startsWith(RSSBUS_URL_PREFIX) && url.length() > RSSBUS_URL_PREFIX.length()) {
        connectString = url.substring(RSSBUS_URL_PREFIX.length() + 1);
    }
    else if (url.toLowerCase().startsWith(HPCC_URL_PREFIX) && url.length() > HPCC_URL_PREFIX.length()) {
        connectString = url.substring(HPCC_URL_PREFIX.length() + 1);
    }
    else if (url.toLowerCase().startsWith(CDATA_URL_PREFIX) && url.length() > CDATA_URL_PREFIX.length()) {
        connectString = url.substring(CDATA_URL_PREFIX.length() + 1);
    }
    Hashtable hashTable = new Hashtable();
    // The URL is parsed only when it starts with a known prefix; otherwise the table stays empty
    // and every reported value comes from info or the defaults. Unlike acceptsURL, this test does
    // not apply the :// exclusion.
    if (url != null && (url.toLowerCase().startsWith(HPCC_URL_PREFIX) || url.toLowerCase().startsWith(RSSBUS_URL_PREFIX) || url.toLowerCase().startsWith(CDATA_URL_PREFIX))) {
      try {
        hashTable = ConnectionStringParser.parse(connectString);
      } catch (Exception e) {
        throw new SqlException(e.getMessage());
      }
    }
    // URL keys are normalized like the Properties keys in connect, with spaces removed and letters
    // lower-cased, so the containsKey checks below find them.
    Hashtable clonedHashTable = new Hashtable<Object, Object>();
    Enumeration enumeration = hashTable.keys();
    while (enumeration.hasMoreElements()) {
      String key = (String) enumeration.nextElement();
      String value = ((String) hashTable.get(key)).trim(); 
      clonedHashTable.put(key.replace(" ", "").toLowerCase(), value);
    }
    
    String propertyName = "";
    String propertyValue = "";
    
    // Each known property is added only when the URL did not set it, taking info's value or else
    // the default. For Timeout, a URL Timeout=30 with info timeout=90 reports 30, info alone
    // reports 90, and neither reports 60. URL keys outside this list are kept and reported too.
    propertyName = "AutoCache";
    propertyValue = info.getProperty("autocache", "false");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "CacheConnection";
    propertyValue = info.getProperty("cacheconnection", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "CacheDriver";
    propertyValue = info.getProperty("cachedriver", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "CacheLocation";
    propertyValue = info.getProperty("cachelocation", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "CacheMetadata";
    propertyValue = info.getProperty("cachemetadata", "false");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "Cluster";
    propertyValue = info.getProperty("cluster", "hthor");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "FirewallPassword";
    propertyValue = info.getProperty("firewallpassword", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "FirewallPort";
    propertyValue = info.getProperty("firewallport", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "FirewallServer";
    propertyValue = info.getProperty("firewallserver", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "FirewallType";
    propertyValue = info.getProperty("firewalltype", "NONE");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "FirewallUser";
    propertyValue = info.getProperty("firewalluser", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "Location";
    propertyValue = info.getProperty("location", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "Logfile";
    propertyValue = info.getProperty("logfile", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "MaxLogFileSize";
    propertyValue = info.getProperty("maxlogfilesize", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "Offline";
    propertyValue = info.getProperty("offline", "false");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "Other";
    propertyValue = info.getProperty("other", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "Password";
    propertyValue = info.getProperty("password", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "ProxyAuthScheme";
    propertyValue = info.getProperty("proxyauthscheme", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "ProxyAutoDetect";
    propertyValue = info.getProperty("proxyautodetect", "True");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "ProxyPassword";
    propertyValue = info.getProperty("proxypassword", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "ProxyPort";
    propertyValue = info.getProperty("proxyport", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "ProxyServer";
    propertyValue = info.getProperty("proxyserver", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "ProxySSLType";
    propertyValue = info.getProperty("proxyssltype", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "ProxyUser";
    propertyValue = info.getProperty("proxyuser", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "PseudoColumns";
    propertyValue = info.getProperty("pseudocolumns", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "QueryCache";
    propertyValue = info.getProperty("querycache", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "Readonly";
    propertyValue = info.getProperty("readonly", "false");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "RTK";
    propertyValue = info.getProperty("rtk", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "SSLCert";
    propertyValue = info.getProperty("sslcert", "TRUSTED");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "Tables";
    propertyValue = info.getProperty("tables", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "Timeout";
    propertyValue = info.getProperty("timeout", "60");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "Url";
    propertyValue = info.getProperty("url", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "User";
    propertyValue = info.getProperty("user", "");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "Verbosity";
    propertyValue = info.getProperty("verbosity", "1");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    propertyName = "Version";
    propertyValue = info.getProperty("version", "1");
    if (!clonedHashTable.containsKey(propertyName.toLowerCase())) {
      clonedHashTable.put(propertyName.toLowerCase(), propertyValue);    
    }

    // Keys are already lower case; sorting gives an alphabetical order that does not depend on
    // Hashtable iteration.
    List keys = new ArrayList();
    Enumeration eKeys = clonedHashTable.keys();
    while (eKeys.hasMoreElements()) {
      keys.add(((String)eKeys.nextElement()).toLowerCase());
    }
    Collections.sort(keys);
    List dpil = new ArrayList();
    for (int i = 0; i < keys.size(); i++) {
      String key = (String) keys.get(i);
      String value = (String) clonedHashTable.get(key);
      // The value was already looked up under the plain key, so appending a space changes only the
      // reported names: user and password are returned with a trailing space.
      if (key.equalsIgnoreCase("user")) key += " ";
      else if (key.equalsIgnoreCase("password")) key += " ";
      dpil.add(toPropertyInfo(key, value));
    }

    return (DriverPropertyInfo[]) dpil.toArray(new DriverPropertyInfo[0]);
  }

  private DriverPropertyInfo toPropertyInfo(String key, String value) {
    // Choices, description and required stay at their DriverPropertyInfo defaults; only the name
    // and value are set.
    DriverPropertyInfo dpi = new DriverPropertyInfo(key, null);
    dpi.value = value;

    return dpi;
  }

  /**
   * Reports that the driver does not claim full JDBC compliance.
   */
  public boolean jdbcCompliant() {
    return false;
  }

  /**
   * This always throws, so callers cannot get a java.util.logging parent logger from this driver.
   */
  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }
}
