package RenleRen;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A helper class to centralize meta data retrieval (there are a small number of HTTP 
 *  requests that must be made to retrieve information required to handle SQL requests).
 */
public class DbMetaCache {
    /**
     * Parsed metadata per connection id, shared by all requests; every read and write happens
     * while holding the lock on this table.
     */
    private static Hashtable<String,Hashtable<String,Vector>> cache = new Hashtable<String,Hashtable<String,Vector>>();

    /**
     * Returns the cached metadata for the context's "connectionid", fetching it only on the first
     * call for that id; the table maps a table key to its ColumnInfo rows.
     */
    private static Hashtable<String,Vector> loadMetaData(RequestContext context) throws DataException {
        String connectionId = context.getParameter("connectionid");
        // The lock is held across the SOAP round trip, so callers for any connection wait until
        // one fetch completes, and one id is never fetched twice at once. Hashtable rejects null
        // keys, so a request without "connectionid" fails here with a NullPointerException.
        synchronized(cache) {
            if (!cache.containsKey(connectionId)) {
    	        // Generate a GetDBMetaData SOAP request.
                String soapRequest;
                soapRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
                soapRequest += "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                               "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
                               "xmlns=\"urn:hpccsystems:ws:ws_sql\">\n";
                soapRequest += " <soap:Body>\n";
                soapRequest += "  <GetDBMetaDataRequest>\n";
                soapRequest += "   <IncludeTables>1</IncludeTables>\n";
                soapRequest += "   <IncludeStoredProcedures>1</IncludeStoredProcedures>\n";
                soapRequest += "   <IncludeTargetClusters>1</IncludeTargetClusters>\n";
                soapRequest += "  </GetDBMetaDataRequest>\n";
                soapRequest += " </soap:Body>\n";
                soapRequest += "</soap:Envelope>";
	            String soapResponse = DbMetaCache.sendSoapRequest(context, "GetDBMetaData", soapRequest);

	            XmlPathReader reader = new XmlPathReader(context);
                Hashtable<String,Vector> ht = new Hashtable<String,Vector>(); 
		        reader.setRowHandler(new XmlRowHandler(ht));
		        // Each Table element in the response becomes one row for XmlRowHandler, which
		        // fills ht.
		        reader.setPaths(null, "/Envelope/Body/GetDBMetaDataResponse/Tables/Table", true);
                reader.setValidating(false);
                reader.parse(soapResponse);
    	        reader.finish();
		        // A result is cached even when it holds no tables, and it stays until evict is
		        // called for the id.
		        cache.put(connectionId, ht);
            }

            if (cache.containsKey(connectionId)) {
                return cache.get(connectionId);
            }

            return null;
        }
    }

    /**
     * Dropping the entry makes the next loadMetaData for this id fetch the metadata again.
     */
    protected static void evict(String connectionId) {
        synchronized(cache) {
            // Remove the connectionid from the cache.
            if (cache != null && cache.containsKey(connectionId)) {
                cache.remove(connectionId);
            }
        }
    }

    /** Get the list of tables from the WsSQL service and write them to the results. */	
    protected static void listTables(RequestContext context) throws DataException {
    	// Load the meta data.
		Hashtable<String,Vector> ht = loadMetaData(context);
        if (ht != null) {
    		// One TableName row per key, in Hashtable enumeration order, which is unspecified;
    		// keys with an empty column list produce no row.
    		Enumeration<String> keys = ht.keys();
    		while (keys.hasMoreElements()) {
                String key =  keys.nextElement();
		        Vector tv = ht.get(key);
                if (tv != null && tv.size() > 0) {
                    ColumnInfo info = (ColumnInfo)tv.get(0);
                    if (info != null) {
                        context.setOutput("TableName", info.get("tablename"));
                        context.pushOutput();
                    }
                }
            }
        }
    }

    /** Get the columns for a given table and write them to the results. */    
    protected static void listColumns(RequestContext context, String tableName) throws DataException {
    	// Load the meta data.
		Hashtable<String,Vector> ht = loadMetaData(context);
        // Tables are looked up by the upper-cased name; an empty name or an unknown table writes
        // no rows and raises no error.
        if (ht != null && !StringUtils.isEmpty(tableName) && ht.containsKey(tableName.toUpperCase())) {
            Vector tv = ht.get(tableName.toUpperCase());
            for (int i = 0; i < tv.size(); i++) {
                ColumnInfo info = (ColumnInfo)tv.get(i);
                String dsType = info.get("columntype");
                String sysType = toJavaType(dsType);
                context.setOutput("TableName", info.get("tablename"));
                context.setOutput("ColumnName", info.get("columnname"));
                context.setOutput("DataSourceDataType", dsType);
                context.setOutput("SystemDataType", sysType);
                context.pushOutput();
            }
        }
    }

    /**
     * Send a WS-SQL SOAP request.
     * @param context: The request context
     * @param request: The name of the request/response operation.
     * @param soapRequest: The SOAP envelope.
     * @return: The SOAP response from the call.
     */
    protected static String sendSoapRequest(RequestContext context, String request, String soapRequest) throws DataException {
    	// Get the URL and authentication settings from the context.
        String baseUrl = context.getParameter("url");
        String version = context.getParameter("version");
        String userName = context.getParameter("user");
        String password = context.getParameter("password");
        String httpTestFile = context.getParameter("__httptestfile");

        // Build the request.
        String authString = null;
        // For example, base url B, request GetDBMetaData and version V give
        // B/ws_sql/GetDBMetaData?ver_=V.
        String serviceUrl = buildServiceUrl(baseUrl, request, version);
        String authType = "";

        // authType starts empty and is set to LDAP, so every request carries a Basic header built
        // from "user:password"; a missing user or password appears as the text null.
        if (authType.equals("")) { authType = "LDAP"; }
        if (authType.equals("LDAP")) {
            String authHeader = userName + ':' + password;
            authString = "Basic " + StringUtils.base64Encode(authHeader);
        }

        // The request item starts from all context settings; url and the optional test file are
        // then set on top of them.
        ColumnInfo info = context.newItem();
        StringUtils.copyAttributes(context.getSettings(), info, false);
        if (!StringUtils.isEmpty(httpTestFile)) { info.set("__httptestfile", httpTestFile); }
        info.set("url", serviceUrl);

        HttpRequest pr = new HttpRequest(info);
        try {
            pr.setContentType("text/xml; charset=UTF-8");
            pr.addHeader("SOAPAction", buildSoapAction(request, version));
            pr.setAuthorization(authString);
            pr.setPostData(soapRequest);
            pr.send();
        }
        finally {
            pr.close();
        }
        return pr.getResponse();
    }

    /** Build the SOAPAction header value for a given request. */
    private static String buildSoapAction(String request, String version) {
        // Request GetDBMetaData and version V give GetDBMetaData?ver_=V; the same text ends the
        // service URL.
        return StringUtils.format("{0}?ver_={1}", new String[]{ request, version });
    }

    /**
     * Build a full service URL
     * @param baseUrl: The WsSQL service url.
     * @param request: The name of the request/response operation.
     * @param version: The WS-SQL version.
     * @return The full url to the service.
     */
    private static String buildServiceUrl(String baseUrl, String request, String version) throws DataException {
        return StringUtils.format("{0}/ws_sql/{1}", new String[]{ baseUrl, buildSoapAction(request, version) });
    }

    /** Extract the SPName out of a command string. */
    public static String extractSpName(String cmd) throws DataException {
        // Null in gives null out. A leading "{" is dropped, so "{call X(...)}" and "call X(...)"
        // are handled alike; text that does not start with CALL is returned whole, as a bare
        // procedure name.
        String spName = cmd;
        if (cmd == null) { return null; }
        spName = spName.trim();
        
        if (spName.startsWith("{")) {
        	spName = spName.substring(1);
        }
        
        SqlTokenizer tz = new SqlTokenizer(spName);
        try {
        	// Get the first token.
          	ResultColumn token = tz.nextToken();
        	if (token.equals("{"))
        		token = tz.nextToken();
        	
        	// If the first token is not 'call' just return the whole string.  (the command may just be a stored procedure name).
        	if (!token.equals("CALL")) {
        		return spName;
        	}
            else {
                token = tz.nextToken();
                return token.text;
            }
        } catch (Exception e) {
            // Tokenizer failures are reported as a DataException with source "SPName" and the
            // original message.
            throw new DataException("SPName", e.getMessage());
        }
    }
    	
    /** Convert a data source type into a java data type; an empty type is returned unchanged. */
    protected static String toJavaType(String sqlType) {
        // Non-empty types not matched below fall back to "string". Matching is case-insensitive
        // and by prefix for the non-xs names, so "UNSIGNED8" gives "int", while "xs:unsignedLong"
        // does not start with "unsigned" and reaches the long branch.
        String javaType = sqlType;
        if (!StringUtils.isEmpty(sqlType)) {
            javaType = "string";
            String s = sqlType.toLowerCase();
            if ((s.equals("xs:string") || s.startsWith("string") || s.startsWith("varstring") || s.startsWith("qstring"))) {
                javaType = "string";
            }
            else if (s.equals("xs:int") || s.equals("xs:integer") || s.startsWith("unsigned") || s.startsWith("integer")
            			|| s.equals("xs:unsignedint") || s.equals("xs:unsignedshort")
            			|| s.equals("xs:nonnegativeinteger") || s.equals("xs:negativeinteger") || s.equals("xs:nonpositiveinteger") 
            			) {
                javaType = "int";
            }
            else if (s.equals("xs:double") || s.equals("real8")) {
                javaType = "double";
            }
            else if (s.equals("xs:float") || s.equals("real4")) {
                javaType = "float";
            }
            else if (s.equals("xs:unsignedlong") || s.equals("xs:long")) {
                javaType = "long";
            }
            else if (s.equals("xs:boolean") || s.equals("boolean") ) {
                javaType = "boolean";
            }
            else if (s.equals("xs:decimal") || s.startsWith("decimal") ) {
            	javaType = "decimal";
            }
        }

        return javaType;
    }
}
