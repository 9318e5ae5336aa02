/*
 * Runs a SQL query against an HPCC cluster through its ws_sql SOAP service and turns the reply
 * into schema outputs and data rows on a RequestContext. execute parses the query and lets
 * buildSql rename formula and qualified columns, recording server names in aliasToOriginal. It
 * then sends ExecuteSQL directly or, when parameterValues is given, first sends PrepareSQL to
 * obtain a workunit id and then ExecutePreparedSQL with the values. readSoapResult extracts the
 * result text or raises the server's exception messages, and splitSchemaAndData cuts that text at
 * the Dataset element. readSchemaColumns then pushes one output per schema column and fills
 * lowerNameToColumn, and emitRows uses that map to name each data column before pushing one output
 * per row, so the two must run in that order.
 */
package RenleRen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SqlQueryService extends DbMetaCache implements OperationInterface {

	/**
	 * Lowercase server column name mapped to the name shown to callers; filled by
	 * readSchemaColumns and read case-insensitively by emitRows. Nothing in this class clears it,
	 * so entries remain across execute calls on one instance.
	 */
	private HashMap lowerNameToColumn = new HashMap();
	/**
	 * Server-side column name mapped to the column name written in the query; filled by buildSql
	 * and passed to readSchemaColumns as nameMapping.
	 */
	private Hashtable aliasToOriginal = new Hashtable();
	/**
	 * Set from the "logfile" input on each execute; when non-empty, buildSql logs its failures to
	 * this logger.
	 */
	private String logFile;
	
	/** 
	 * {@inheritDoc}
	 * 
	 * Return a String which describes this service.
	 */
	public String getDescription() 
	{
		// Metadata markup declaring the operation's inputs and outputs.
		return "<rsb:info desc='Execute Query'>" +
				"<input name='query' desc='The query we want to execute.' required='true'/>" +
				"<input name='Cluster' desc='The name of target cluster.' required='true'/>" +
				"<input name='parameterValues' desc='The values of prepare query parameter.'/>" +
		 		"<output name=* desc='The query result.'/>" +
				"</rsb:info>";
	}

	/** 
	 * {@inheritDoc}
	 * 
	 */
	public void execute(RequestContext context) throws DataException
	{
		String query = context.getInput("query");
		logFile = context.getInput("logfile");
		
		String parameterValues=context.getInput("parameterValues");
		
		boolean hasParameterValues=false;
		
		// This flag decides three things: whether buildSql renames result columns to "@", which
		// SOAP operations are sent and which response element is read.
		if(StringUtils.isNullOrEmpty(parameterValues)){
			hasParameterValues=false;
		}else{
			hasParameterValues=true;
		}
		try
		{
			
			ParsedQuery parsedQuery=ParsedQuery.parse(query);
			
			// A null from buildSql leaves the caller's query text unchanged; otherwise the
			// rewritten SQL is sent.
			String subSql=buildSql(parsedQuery,hasParameterValues);
			
			if(subSql!=null){
				query=subSql;
			}
			
			if(parsedQuery.statement==null){
				throw new QueryException("get Statment error");
			}
			
			String tableName = parsedQuery.statement.tableName;
			
			if(StringUtils.isNullOrEmpty(tableName)){
				throw new QueryException("get tableName error");
			}
			
			if(StringUtils.isNullOrEmpty(query)){
				throw new QueryException("get query error");
			}
			
			String resultName="";
			
			String cluster=context.getInput("cluster");
			
			String requestBody="";
			
			// Without parameters one ExecuteSQL call is enough; with them, PrepareSQL must first
			// return a workunit id for ExecutePreparedSQL.
			if(!hasParameterValues){		
				requestBody=buildExecuteSqlBody(query, cluster);
				resultName="ExecuteSQLResponse";
			}else{								
				String wuid = prepareStatement(context,query,cluster);
				requestBody = buildExecutePreparedSqlBody(wuid, parameterValues,cluster);				
				resultName="ExecutePreparedSQLResponse";
			}

			
			// The operation name and resultName must match, because readSoapResult looks for the
			// result under /Envelope/Body/<resultName>.
			String responseValue=readSoapResult(context,resultName, sendSoapRequest(context,hasParameterValues?"ExecutePreparedSQL":"ExecuteSQL",requestBody));
			
			String[] results = splitSchemaAndData(responseValue);
			String schemaResult=results[0];
			String dataResult=results[1];
				
			if(StringUtils.isNullOrEmpty(schemaResult)){
				throw new QueryException("get schemaResult error");
			}
			
			if(StringUtils.isNullOrEmpty(dataResult)){
				throw new QueryException("get dataResult error");
			}
			
			// Schema must be read before rows: emitRows relies on lowerNameToColumn filled here.
			readSchemaColumns(context,schemaResult, tableName, this.aliasToOriginal);

			emitRows(context,dataResult);
		}
		catch(Exception e)
		{
			// Every failure, including QueryException, reaches the caller as a DataException
			// tagged "query".
			throw new DataException("query",ErrorUtils.messageOf(e));
		}
	}

	protected String[] splitSchemaAndData(String xml) throws DataException {
		// Everything before the first "<Dataset" is schema, and the rest from that tag on is data;
		// without the tag indexOf gives -1 and substring throws, which execute wraps in a
		// DataException.
		int index = xml.indexOf("<Dataset");
		String parts[] = new String[2];
		parts[0] = xml.substring(0, index);
		parts[1] = xml.substring(index);
		return parts;
	}
	
	/**
	 * Rewrites column names inside parsedQuery so server output can be mapped back, then renders
	 * it as SQL; returns null when parsedQuery is null or any step throws.
	 */
	private String buildSql(ParsedQuery parsedQuery, boolean hasParameterValues)
	{
		
		if(parsedQuery!=null){
			
			try{
				
				SelectClause selectClause=parsedQuery.statement;
				ArrayList columns=selectClause.columns;
				ArrayList parameters = selectClause.columnValues;
				ArrayList resultcolumns = selectClause.resultColumns;
				
				
				if(hasParameterValues){
					// For prepared statements every collected result column is named "@".
					ArrayList rcolumns=selectClause.collectResultColumns();
					for(int i=0;i<rcolumns.size();i++){
						ResultColumn rcol=(ResultColumn)rcolumns.get(i);
						rcol.name="@";
					}
				}
				
				for(int n=0;n<columns.size();n++){
					ColumnRef colRef=(ColumnRef)columns.get(n);
					
					String columnName=colRef.columnName;
					String columnValue=colRef.columnValue;
					String statementName=colRef.statementName;
					
					// Formula columns get a generated name, e.g. "SUM(x)" at index 2 becomes
					// "sum(x)out3", mapped back to the original columnName.
					if(colRef.kind==ColumnKind.Formula){
						colRef.columnName=outputColumnName(columnValue,n);
						aliasToOriginal.put(colRef.columnName, columnName);
					}else{
						String name = statementName + "." + columnName;
						
						// The value loses everything up to its first ".", e.g. "t.price" becomes
						// "price", which is recorded against the column name and becomes the ref's
						// new name.
						if(!columnName.equals(columnValue)||(!name.equals(columnValue))){
							int index = columnValue.indexOf(".");
							if(index>-1){
								columnValue = columnValue.substring(index + 1);
							}
							aliasToOriginal.put(columnValue, columnName);
							colRef.columnName=columnValue;
						}
					}
					
					// Parameters bound to the original column name follow the rename; for
					// non-formula columns columnValue already holds the stripped name here.
					if(parameters!=null&&parameters.size()>0){
						
						for(int i=0;i<parameters.size();i++){
							ColumnValue columnParameter = (ColumnValue)parameters.get(i);
							String parameterName = columnParameter.columnName;

							if(!StringUtils.isNullOrEmpty(parameterName)){
								if(parameterName.equals(columnName)){
									if(colRef.kind==ColumnKind.Formula){
										columnParameter.columnName = outputColumnName(columnValue, n);
									}else{
										columnParameter.columnName = columnValue;
									}
								}
							}
						}
					}
					
					if(resultcolumns!=null&&resultcolumns.size()>0){
						for(int i=0;i<resultcolumns.size();i++){
							ResultColumn resultColumn = (ResultColumn)resultcolumns.get(i);
							String resultName = resultColumn.toString();
							// Result columns whose text matches the original column name take
							// columnValue, which for formulas is the unrenamed expression text.
							if( resultName.equals(columnName)){
								resultColumn.name = columnValue;
							}
						}
						
					}
				}
				
				return parsedQuery.toSql(new EscapeOptions("%s", "?", true, false, true, false, false));
			}catch(Exception e){
				// A rewrite failure only logs a warning, and execute then sends the original
				// query.
				if(!StringUtils.isNullOrEmpty(logFile)){
					LoggerRegistry.getLogger(logFile).logMessage(1,"Warning:" + ErrorUtils.messageOf(e));
				}
				return null;
			}			
			
		}
		return null;
	}
	
	private String outputColumnName(String expression, int index)
	{
		// Lowercases the expression and appends "out" plus the 1-based index.
		return expression.toLowerCase() + "out" + (index + 1);
	}
	
	/**
	 * Read the columns schema from the schema result.
	 * 
	 * @param context
	 *            The request context.
	 * @param schemaResult
	 *            The schema result.
	 * @param tableName
	 *            The table name.
	 * @param nameMapping
	 *            The column name mapping.
	 */
	protected void readSchemaColumns(RequestContext context, String schemaResult, String tableName,
			Hashtable nameMapping) throws DataException {
		// Reads the element list of the schema's Row type and pushes one output per column,
		// mapping server names through nameMapping and recording them in lowerNameToColumn.
		XmlPathReader reader = new XmlPathReader(context);

		reader.setPaths(null,
				"/XmlSchema/schema/element/complexType/sequence/element", true);

		// Parse
		reader.parse(schemaResult);
		
		// Get the parse result
		ArrayList schema = reader.getResults();
		if (schema != null) 
		{
			for (Iterator iter = schema.iterator(); iter	.hasNext();) 
			{
				ColumnInfo colInfo = (ColumnInfo) iter.next();				
				// Only the element named "Row" describes the result columns.
				if ("Row".equals(colInfo.get("_@name"))) 
				{					

					String[] strColumns=colInfo.getValues("complextype_sequence_element*@name");
					for(int i=0;i<strColumns.length;i++)
					{
						// The i-th repeated element's name prefixes the keys for that column's
						// name and type attributes.
						String colKeyName=colInfo.getAt("xml:repeatelementorder", i)+"@name";
						String colKeyType=colInfo.getAt("xml:repeatelementorder", i)+"@type";
						
						String colType=toJavaType(colInfo.get(colKeyType));
						// A schema type that toJavaType cannot map aborts the whole request.
						if(StringUtils.isNullOrEmpty(colType)){
							throw new QueryException("system type error");
						}
						
						context.setOutput("@isschema", "true");
						String colNames = colInfo.get(colKeyName);
						String outputName = colNames;
						// Server names found in nameMapping are shown under the query's column
						// name; others keep the server name.
						if (nameMapping != null && nameMapping.size() > 0) {
							if (nameMapping.containsKey(colNames)) {
								outputName = (String) nameMapping.get(colNames);
							}
						}
						// Stored lowercase so emitRows can match data element names regardless of
						// case.
						lowerNameToColumn.put(colNames.toLowerCase(), outputName);
						context.setOutput("columnname", outputName);
						context.setOutput("systemdatatype",colType);
						context.setOutput("iskey", "false");
						context.setOutput("columnsize", "2000");
						context.setOutput("description", "This field is dynamic and maps to the table column with the same name");
						context.setOutput("IsAutoIncrement", "false");
						context.setOutput("tablename", tableName);
						// Each pushOutput emits one schema row with the fixed size, key and
						// auto-increment values set above.
						context.pushOutput();
					}
				}
			}
		}
	}

	/**
	 * Read rows from the content.
	 * 
	 * @param context
	 *            The request context.
	 * @param content
	 *            The HPCC content, using xml format.
	 * @throws DataException
	 */
	protected void emitRows(RequestContext context, String content)
			throws DataException {
		// Turns each /Dataset/Row element into one output row whose columns are named through
		// lowerNameToColumn.
		XmlPathReader reader = new XmlPathReader(context);

		// Set the Tag and node path
		reader.setPaths(null, "/Dataset/Row", true);

		reader.setRemoveNullChars(false);

		// Parse the HPCC content
		reader.parse(content);

		// Get the parse result
		ArrayList rows = reader.getResults();

		// If there are any rows
		if (rows == null || rows.size() == 0) {
			// No rows means no data outputs, only the schema rows already pushed.
			return;
		}

		// Get the output ColumnInfo
		ColumnInfo info = context.getOutputInfo();
		// Get the child row ColumnInfo
		ColumnInfo subRow = (ColumnInfo) rows.get(0);

		// Get and set columns name
		int columnSize = subRow.getCount("xml:repeatelementorder");
		String columnNameKey = null;

		// Add the polymorphic flag
		info.setPolymorphic(true);

		// The columns name index mapping
		HashMap map = new HashMap();
		// The first row's element order defines the name-to-index map shared by every row.
		for (int i = 0; i < columnSize; i++) {
			columnNameKey = subRow.getAt("xml:repeatelementorder", i);

			if (this.lowerNameToColumn.containsKey(columnNameKey.toLowerCase())) {
				// Appending "" turns the stored Object into a String.
				columnNameKey = this.lowerNameToColumn.get(columnNameKey
						.toLowerCase())
						+ "";
			}
			map.put(columnNameKey, Integer.valueOf(i));
		}

		// Get and set values for every row
		for (int n = 0; n < rows.size(); n++) {
			Vector values = new Vector();
			ColumnInfo oneRow = (ColumnInfo) rows.get(n);
			// Rows carrying a wssqlselectqueryresultcount element are skipped and never output.
			if (oneRow.get("wssqlselectqueryresultcount") != null) {
				continue;
			}
			for (int i = 0; i < columnSize; i++) {
				// Values are read by position in each row's own element order, up to the first
				// row's column count.
				String val = oneRow.get(oneRow.getAt(
						"xml:repeatelementorder", i));
				values.add(val);
			}

			// The same index map is set before every pushOutput, so each pushed row resolves names
			// the same way.
			info.setColumnIndexes(map);
			info.setValues(values);
			context.pushOutput();
		}

	}

	/**
	 * Read the result of a SOAP response.
	 * 
	 * @param context
	 *            The request context.
	 * @param resultName
	 *            The result name. It is different when get table schema or get
	 *            table content.
	 * @param responseBody
	 *            The SOAP response content.
	 * @return The result value.
	 * @throws DataException
	 */
	protected String readSoapResult(RequestContext context, String resultName,
			String responseBody) throws DataException {
		XmlPathReader reader = new XmlPathReader(context);			
		Hashtable pathMapping = new Hashtable();
		// Result, both exception messages and a Response element are read from under the given
		// response name.
		pathMapping.put("/Envelope/Body/"+resultName+"/Result", "result");
		pathMapping.put("/Envelope/Body/"+resultName+"/Exceptions/Exception/Message", "exception");		
		pathMapping.put("/Envelope/Body/"+resultName+"/Workunit/Exceptions/ECLException/Message", "eclexception");
		pathMapping.put("/Envelope/Body/"+resultName+"/Response", "connect");
		reader.setPaths(pathMapping, "/", false);
		reader.parse(responseBody);
	
		ArrayList result = reader.getResults();

		StringBuilder errorBuf = new StringBuilder();
		String resultValue = null;
		if (result.size() > 0) {
			ColumnInfo info = (ColumnInfo)result.get(0);
			resultValue = info.get("result");
			String connectValue = info.get("connect");
			String exceptionValue = info.get("exception");

			String eclExceptionValue = info.get("eclexception");
			
			// A non-empty Response value is returned at once, before any exception message is
			// checked.
			if(!StringUtils.isNullOrEmpty(connectValue)){
				return connectValue;
			}
			
			// Exception and ECL exception messages are joined without a separator into one
			// QueryException.
			if (!StringUtils.isNullOrEmpty(exceptionValue)) {
				errorBuf.append(exceptionValue);
			}
				
			if (!StringUtils.isNullOrEmpty(eclExceptionValue)) {
				errorBuf.append(eclExceptionValue);
			}
		}

		// Throw exception
		if (errorBuf.length() > 0) {
			throw new QueryException(errorBuf.toString());
		}

		// Null value
		if (StringUtils.isNullOrEmpty(resultValue)) {
			// Neither an error nor a result counts as failure too.
			throw new QueryException(
					"Unable to get data from HPCC server.");
		}
		return resultValue;
	}
	
	/**
	 * Prepare the statement on the HPCC server.
	 * 
	 * @param context
	 *            The request context.
	 * @param query
	 *            The query.
	 * @param cluster
	 *            The target cluster.
	 * @return The WuId which get from HPCC server
	 * @throws DataException
	 */
	private String prepareStatement(RequestContext context, String query,String cluster)
			throws DataException {

		// Sends the escaped SQL and cluster to PrepareSQL and returns the workunit id from the
		// reply, failing if none is found.
		String requestBody = StringUtils
				.format(PREPARESQL_BODY,
						new String[] { StringUtils.escapeXml(query),StringUtils.escapeXml(cluster) });
		String responseContent = sendSoapRequest(context,"PrepareSQL",requestBody);

		XmlPathReader reader = new XmlPathReader(context);
		// Set path mapping
		Hashtable pathMapping = new Hashtable();
		pathMapping.put("/Envelope/Body/PrepareSQLResponse/Workunit/Wuid",
				"wuid");
		reader.setPaths(pathMapping, "", false);
		reader.parse(responseContent);

		ArrayList result = reader.getResults();

		String resultValue = null;

		if (result.size() > 0) {
			resultValue = ((ColumnInfo) result.get(0)).get("wuid");
		}

		// Error
		if (StringUtils.isNullOrEmpty(resultValue)) {
			throw new QueryException(
					"Unable to get WuId from HPCC server.");
		}

		return resultValue;
	}

	/**
	 * {0} takes the XML-escaped SQL and {1} the escaped cluster, in the order buildExecuteSqlBody
	 * passes them.
	 */
	private static final String EXECUTESQL_BODY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "
			+ "xmlns=\"urn:hpccsystems:ws:ws_sql\">\n "
			+ "<soap:Body>\n"
			+ "  <ExecuteSQLRequest>\n"
			+ "   <SqlText>{0}</SqlText>\n"
			+ "   <TargetCluster>{1}</TargetCluster>\n"
			+ "  </ExecuteSQLRequest>\n"
			+ " </soap:Body>\n" + "</soap:Envelope>";
	
	/**
	 * Same placeholders as EXECUTESQL_BODY; prepareStatement supplies the escaped query and
	 * cluster.
	 */
	private static final String PREPARESQL_BODY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "
			+ "xmlns=\"urn:hpccsystems:ws:ws_sql\">\n "
			+ "<soap:Body>\n"
			+ "  <PrepareSQLRequest>\n"
			+ "   <SqlText>{0}</SqlText>\n"
			+ "   <TargetCluster>{1}</TargetCluster>\n"
			+ "  </PrepareSQLRequest>\n"
			+ " </soap:Body>\n" + "</soap:Envelope>";
	
	/**
	 * Placeholder order differs from the template: {0} wuid, {1} variables, {2} cluster. This
	 * matches the array built in buildExecutePreparedSqlBody.
	 */
	private static final String EXECUTEPREPAREDSQL_BODY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "
			+ "xmlns=\"urn:hpccsystems:ws:ws_sql\">\n "
			+ "<soap:Body>\n"
			+ "  <ExecutePreparedSQLRequest>\n"
			+ "   <WuId>{0}</WuId>\n"
			+ "   <TargetCluster>{2}</TargetCluster>\n"
			+ "   <Variables>{1}</Variables>\n"
			+ "  </ExecutePreparedSQLRequest>\n"
			+ " </soap:Body>\n" + "</soap:Envelope>";

	/**
	 * Both values are XML-escaped before insertion so query text cannot break the envelope.
	 */
	private String buildExecuteSqlBody(String query, String cluster) throws DataException {
		return StringUtils
				.format(EXECUTESQL_BODY, new String[] { StringUtils
						.escapeXml(query),StringUtils.escapeXml(cluster) });
	}

	private String buildExecutePreparedSqlBody(String wuid, String parameters,String cluster) throws DataException {
		//prepared statement parameter values split by comma
		String[] values = StringUtils.split(parameters,false,',',true);
		StringBuilder buf = new StringBuilder();
		// Each comma-separated value becomes one escaped NameValue element in the given order,
		// e.g. "5,abc" yields two.
		for(int i=0;i<values.length;i++){
			buf.append("<NameValue><Value>");
			buf.append(StringUtils.escapeXml(values[i]));
			buf.append("</Value></NameValue>");
		}		
		// The assembled NameValue markup is inserted unescaped because it is already XML; only the
		// workunit id and cluster are escaped here.
		return StringUtils
		.format(EXECUTEPREPAREDSQL_BODY, new String[] { StringUtils.escapeXml(wuid), buf.toString(),StringUtils.escapeXml(cluster)});
	}
	
}
