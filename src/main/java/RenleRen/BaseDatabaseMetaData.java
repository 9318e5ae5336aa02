package RenleRen;

import static RenleRen.MessageUtil.unsupported;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The metadata of a DriverConnection: tables and columns come from the service through
 * DbMetaCache. The product's names and versions are the driver's own (a subclass).
 */
public abstract class BaseDatabaseMetaData implements DatabaseMetaData {
  /**
   * Rows in getTables must give exactly these ten values, in this order.
   */
  private static final String[] TABLE_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS",
    "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" };

  /**
   * Rows in getColumns must give exactly these 24 values, in this order.
   */
  private static final String[] COLUMN_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE",
    "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF",
    "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG",
    "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN" };

  /**
   * Rows in getProcedureColumns must give exactly these 20 values, in this order.
   */
  private static final String[] PROCEDURE_COLUMN_COLUMNS = { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME",
    "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF",
    "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME" };

  protected final DriverConnection driverConnection;

  public BaseDatabaseMetaData(DriverConnection driverConnection) {
    this.driverConnection = driverConnection;
  }

  public Connection getConnection() throws SQLException {
    return driverConnection;
  }

  public String getURL() throws SQLException {
    return driverConnection.internalConnection.connectionUrl;
  }

  public String getUserName() throws SQLException {
    return driverConnection.internalConnection.getProperty("User");
  }

  /**
   * The driver's name is reported as the product name.
   */
  public String getDriverName() throws SQLException {
    return getDatabaseProductName();
  }

  /** The service's tables, of type TABLE, whose names match the pattern, by name. */
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    // A null types array means every type. Otherwise "TABLE" must be present, matched by case.
    // Catalog and schema patterns are not used.
    if (types == null || Arrays.asList(types).contains("TABLE")) {
      for (String table : listTables(tableNamePattern)) {
        // Only TABLE_NAME and TABLE_TYPE are filled; the other eight columns stay null.
        rows.add(new Object[] { null, null, table, "TABLE", null, null, null, null, null, null });
      }
    }
    // Every column here is typed VARCHAR.
    return new ResultSetImpl(TABLE_COLUMNS, types(TABLE_COLUMNS.length, Types.VARCHAR), rows);
  }

  /** The columns of the matching tables, typed through DbMetaCache.toJavaType. */
  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    // One service request for the table list, then one more per matching table.
    for (String table : listTables(tableNamePattern)) {
      // A fresh context per table, so its outputs are read as that table's columns alone.
      RequestContext context = new RequestContext(driverConnection.internalConnection);
      try {
        DbMetaCache.listColumns(context, table);
      }
      catch (DataException e) {
        // A service failure surfaces as SqlException carrying only its message.
        throw new SqlException(e.getMessage());
      }
      ArrayList<ColumnInfo> columns = context.getOutputs();
      // i counts every column of the table, so ORDINAL_POSITION keeps a column's place even when
      // the name pattern filters out earlier ones.
      for (int i = 0; i < columns.size(); i++) {
        ColumnInfo c = columns.get(i);
        if (matches(columnNamePattern, c.get("ColumnName"))) {
          String type = c.get("SystemDataType");
          // DATA_TYPE comes from the service's SystemDataType through ResultSetImpl.sqlTypeOf.
          // TYPE_NAME keeps the service's own name. NULLABLE is always unknown, and IS_NULLABLE,
          // IS_AUTOINCREMENT and IS_GENERATEDCOLUMN are empty, meaning unknown.
          rows.add(new Object[] { null, null, c.get("TableName"), c.get("ColumnName"), ResultSetImpl.sqlTypeOf(type), type,
            null, null, null, null, DatabaseMetaData.columnNullableUnknown, null, null, null, null, null, i + 1, "",
            null, null, null, null, "", "" });
        }
      }
    }
    int[] columnTypes = types(COLUMN_COLUMNS.length, Types.VARCHAR);
    // Indexes 4, 10 and 16 are DATA_TYPE, NULLABLE and ORDINAL_POSITION; the rest stay VARCHAR.
    // Changing the column list means changing these indexes too.
    columnTypes[4] = columnTypes[10] = columnTypes[16] = Types.INTEGER;
    return new ResultSetImpl(COLUMN_COLUMNS, columnTypes, rows);
  }

  /** The parameters of the stored procedure named (StoredProcParamsLister): its out parameters, then its in ones. */
  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
    RequestContext context = new RequestContext(driverConnection.internalConnection);
    // The pattern is passed as the procedure's exact name, not matched as a pattern. It is also
    // reported as PROCEDURE_NAME and SPECIFIC_NAME.
    context.setInput("sp", procedureNamePattern);
    try {
      new StoredProcParamsLister().execute(context);
    }
    catch (DataException e) {
      throw new SqlException(e.getMessage());
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    ArrayList<ColumnInfo> parameters = context.getOutputs();
    for (int i = 0; i < parameters.size(); i++) {
      ColumnInfo p = parameters.get(i);
      if (matches(columnNamePattern, p.get("parameterName"))) {
        String type = p.get("sptype");
        // Any direction other than "IN" is reported as an out parameter.
        int direction = "IN".equals(p.get("spdirection")) ? procedureColumnIn : procedureColumnOut;
        rows.add(new Object[] { null, null, procedureNamePattern, p.get("parameterName"), direction, ResultSetImpl.sqlTypeOf(type), type,
          null, null, null, null, procedureNullableUnknown, null, null, null, null, null, i + 1, "", procedureNamePattern });
      }
    }
    int[] columnTypes = types(PROCEDURE_COLUMN_COLUMNS.length, Types.VARCHAR);
    // Indexes 4, 5, 11 and 17 are COLUMN_TYPE, DATA_TYPE, NULLABLE and ORDINAL_POSITION.
    columnTypes[4] = columnTypes[5] = columnTypes[11] = columnTypes[17] = Types.INTEGER;
    return new ResultSetImpl(PROCEDURE_COLUMN_COLUMNS, columnTypes, rows);
  }

  public int getDefaultTransactionIsolation() throws SQLException {
    // Matches supportsTransactionIsolationLevel, which accepts only TRANSACTION_NONE.
    return Connection.TRANSACTION_NONE;
  }

  public ResultSet getTableTypes() throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    // The one table type getTables reports.
    rows.add(new Object[] { "TABLE" });
    return new ResultSetImpl(new String[] { "TABLE_TYPE" }, new int[] { Types.VARCHAR }, rows);
  }

  /** @return the names of the service's tables that match the pattern, sorted. */
  private List<String> listTables(String tableNamePattern) throws SQLException {
    RequestContext context = new RequestContext(driverConnection.internalConnection);
    try {
      DbMetaCache.listTables(context);
    }
    catch (DataException e) {
      throw new SqlException(e.getMessage());
    }
    List<String> tables = new ArrayList<String>();
    for (ColumnInfo row : context.getOutputs()) {
      // Filtering happens here, after the service has returned every table.
      if (matches(tableNamePattern, row.get("TableName"))) {
        tables.add(row.get("TableName"));
      }
    }
    // Sorted by String's natural order: by case, by character code.
    tables.sort(Comparator.naturalOrder());
    return tables;
  }

  /** A metadata pattern: % is any text, _ any one character; null matches all; case is ignored. */
  private static boolean matches(String pattern, String name) {
    // A null pattern matches everything, as the metadata calls expect.
    if (pattern == null) {
      return true;
    }
    // The pattern is quoted with \Q and \E, and each wildcard closes the quote and reopens it
    // around its regex. Example: "ab%" becomes \QAB\E.*\Q\E. There is no escape, so a literal % or
    // _ in a name still acts as a wildcard.
    String regex = ("\\Q" + pattern.toUpperCase() + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
    // Whole-name match after both sides are upper-cased.
    return name.toUpperCase().matches(regex);
  }

  /**
   * Fills count slots with the same type; callers then overwrite the integer columns.
   */
  private static int[] types(int count, int type) {
    int[] types = new int[count];
    Arrays.fill(types, type);
    return types;
  }

  /**
   * Wraps nothing else: only this object itself, or an interface it implements, unwraps.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw new SqlException("Not a wrapper for " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  /**
   * From here on, members that only throw unsupported() are not answered by this driver. Callers
   * probing capabilities must expect an SQLException instead of false.
   */
  public boolean allProceduresAreCallable() throws SQLException { throw unsupported(); }
  public boolean allTablesAreSelectable() throws SQLException { throw unsupported(); }
  public boolean isReadOnly() throws SQLException { throw unsupported(); }
  public boolean nullsAreSortedHigh() throws SQLException { throw unsupported(); }
  public boolean nullsAreSortedLow() throws SQLException { throw unsupported(); }
  public boolean nullsAreSortedAtStart() throws SQLException { throw unsupported(); }
  public boolean nullsAreSortedAtEnd() throws SQLException { throw unsupported(); }
  public boolean usesLocalFiles() throws SQLException { throw unsupported(); }
  public boolean usesLocalFilePerTable() throws SQLException { throw unsupported(); }
  public boolean supportsMixedCaseIdentifiers() throws SQLException { throw unsupported(); }
  /**
   * Identifiers are reported as neither upper- nor lower-cased.
   */
  public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
  public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseIdentifiers() throws SQLException { throw unsupported(); }
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
  /**
   * Double quotes mark quoted identifiers.
   */
  public String getIdentifierQuoteString() throws SQLException { return "\""; }
  /**
   * Empty strings report no extra keywords, functions or name characters.
   */
  public String getSQLKeywords() throws SQLException { return ""; }
  public String getNumericFunctions() throws SQLException { return ""; }
  public String getStringFunctions() throws SQLException { return ""; }
  public String getSystemFunctions() throws SQLException { return ""; }
  public String getTimeDateFunctions() throws SQLException { return ""; }
  public String getSearchStringEscape() throws SQLException { throw unsupported(); }
  public String getExtraNameCharacters() throws SQLException { return ""; }
  public boolean supportsAlterTableWithAddColumn() throws SQLException { throw unsupported(); }
  public boolean supportsAlterTableWithDropColumn() throws SQLException { throw unsupported(); }
  public boolean supportsColumnAliasing() throws SQLException { throw unsupported(); }
  public boolean nullPlusNonNullIsNull() throws SQLException { throw unsupported(); }
  public boolean supportsConvert() throws SQLException { throw unsupported(); }
  public boolean supportsConvert(int a, int b) throws SQLException { throw unsupported(); }
  public boolean supportsTableCorrelationNames() throws SQLException { throw unsupported(); }
  public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw unsupported(); }
  public boolean supportsExpressionsInOrderBy() throws SQLException { throw unsupported(); }
  /**
   * Answered by the feature list of ConnectionPropertyInfo, not by the connection.
   */
  public boolean supportsOrderByUnrelated() throws SQLException { return ConnectionPropertyInfo.supportsFeature("orderby"); }
  public boolean supportsGroupBy() throws SQLException { throw unsupported(); }
  public boolean supportsGroupByUnrelated() throws SQLException { throw unsupported(); }
  public boolean supportsGroupByBeyondSelect() throws SQLException { throw unsupported(); }
  public boolean supportsLikeEscapeClause() throws SQLException { throw unsupported(); }
  public boolean supportsMultipleResultSets() throws SQLException { throw unsupported(); }
  public boolean supportsMultipleTransactions() throws SQLException { throw unsupported(); }
  public boolean supportsNonNullableColumns() throws SQLException { throw unsupported(); }
  public boolean supportsMinimumSQLGrammar() throws SQLException { throw unsupported(); }
  public boolean supportsCoreSQLGrammar() throws SQLException { throw unsupported(); }
  public boolean supportsExtendedSQLGrammar() throws SQLException { throw unsupported(); }
  public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw unsupported(); }
  public boolean supportsANSI92IntermediateSQL() throws SQLException { throw unsupported(); }
  public boolean supportsANSI92FullSQL() throws SQLException { throw unsupported(); }
  public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw unsupported(); }
  /**
   * Limited and plain outer joins share the one "outerjoins" feature; full outer joins throw.
   */
  public boolean supportsOuterJoins() throws SQLException { return ConnectionPropertyInfo.supportsFeature("outerjoins"); }
  public boolean supportsFullOuterJoins() throws SQLException { throw unsupported(); }
  public boolean supportsLimitedOuterJoins() throws SQLException { return ConnectionPropertyInfo.supportsFeature("outerjoins"); }
  public String getSchemaTerm() throws SQLException { throw unsupported(); }
  public String getProcedureTerm() throws SQLException { throw unsupported(); }
  public String getCatalogTerm() throws SQLException { throw unsupported(); }
  public boolean isCatalogAtStart() throws SQLException { throw unsupported(); }
  public String getCatalogSeparator() throws SQLException { throw unsupported(); }
  public boolean supportsSchemasInDataManipulation() throws SQLException { throw unsupported(); }
  public boolean supportsSchemasInProcedureCalls() throws SQLException { throw unsupported(); }
  public boolean supportsSchemasInTableDefinitions() throws SQLException { throw unsupported(); }
  public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw unsupported(); }
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw unsupported(); }
  public boolean supportsCatalogsInDataManipulation() throws SQLException { throw unsupported(); }
  public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw unsupported(); }
  public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw unsupported(); }
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw unsupported(); }
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw unsupported(); }
  public boolean supportsPositionedDelete() throws SQLException { throw unsupported(); }
  public boolean supportsPositionedUpdate() throws SQLException { throw unsupported(); }
  public boolean supportsSelectForUpdate() throws SQLException { throw unsupported(); }
  public boolean supportsStoredProcedures() throws SQLException { throw unsupported(); }
  public boolean supportsSubqueriesInComparisons() throws SQLException { throw unsupported(); }
  public boolean supportsSubqueriesInExists() throws SQLException { throw unsupported(); }
  public boolean supportsSubqueriesInIns() throws SQLException { throw unsupported(); }
  public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw unsupported(); }
  public boolean supportsCorrelatedSubqueries() throws SQLException { throw unsupported(); }
  public boolean supportsUnion() throws SQLException { throw unsupported(); }
  public boolean supportsUnionAll() throws SQLException { throw unsupported(); }
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw unsupported(); }
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw unsupported(); }
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw unsupported(); }
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw unsupported(); }
  public int getMaxBinaryLiteralLength() throws SQLException { throw unsupported(); }
  public int getMaxCharLiteralLength() throws SQLException { throw unsupported(); }
  public int getMaxColumnNameLength() throws SQLException { throw unsupported(); }
  public int getMaxColumnsInGroupBy() throws SQLException { throw unsupported(); }
  public int getMaxColumnsInIndex() throws SQLException { throw unsupported(); }
  public int getMaxColumnsInOrderBy() throws SQLException { throw unsupported(); }
  public int getMaxColumnsInSelect() throws SQLException { throw unsupported(); }
  public int getMaxColumnsInTable() throws SQLException { throw unsupported(); }
  public int getMaxConnections() throws SQLException { throw unsupported(); }
  public int getMaxCursorNameLength() throws SQLException { throw unsupported(); }
  public int getMaxIndexLength() throws SQLException { throw unsupported(); }
  public int getMaxSchemaNameLength() throws SQLException { throw unsupported(); }
  public int getMaxProcedureNameLength() throws SQLException { throw unsupported(); }
  public int getMaxCatalogNameLength() throws SQLException { throw unsupported(); }
  public int getMaxRowSize() throws SQLException { throw unsupported(); }
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw unsupported(); }
  public int getMaxStatementLength() throws SQLException { throw unsupported(); }
  public int getMaxStatements() throws SQLException { throw unsupported(); }
  public int getMaxTableNameLength() throws SQLException { throw unsupported(); }
  public int getMaxTablesInSelect() throws SQLException { throw unsupported(); }
  public int getMaxUserNameLength() throws SQLException { throw unsupported(); }
  /**
   * Transactions can be reported as supported while the only isolation level accepted is
   * TRANSACTION_NONE.
   */
  public boolean supportsTransactions() throws SQLException { return ConnectionPropertyInfo.supportsFeature("transactions"); }
  public boolean supportsTransactionIsolationLevel(int a) throws SQLException { return a == Connection.TRANSACTION_NONE; }
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw unsupported(); }
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw unsupported(); }
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw unsupported(); }
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw unsupported(); }
  public ResultSet getProcedures(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getSchemas() throws SQLException { throw unsupported(); }
  public ResultSet getCatalogs() throws SQLException { throw unsupported(); }
  public ResultSet getColumnPrivileges(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  public ResultSet getTablePrivileges(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) throws SQLException { throw unsupported(); }
  public ResultSet getVersionColumns(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getPrimaryKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getImportedKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getExportedKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getCrossReference(String a, String b, String c, String d, String e, String f) throws SQLException { throw unsupported(); }
  public ResultSet getTypeInfo() throws SQLException { throw unsupported(); }
  public ResultSet getIndexInfo(String a, String b, String c, boolean d, boolean e) throws SQLException { throw unsupported(); }
  public boolean supportsResultSetType(int a) throws SQLException { throw unsupported(); }
  public boolean supportsResultSetConcurrency(int a, int b) throws SQLException { throw unsupported(); }
  public boolean ownUpdatesAreVisible(int a) throws SQLException { throw unsupported(); }
  public boolean ownDeletesAreVisible(int a) throws SQLException { throw unsupported(); }
  public boolean ownInsertsAreVisible(int a) throws SQLException { throw unsupported(); }
  public boolean othersUpdatesAreVisible(int a) throws SQLException { throw unsupported(); }
  public boolean othersDeletesAreVisible(int a) throws SQLException { throw unsupported(); }
  public boolean othersInsertsAreVisible(int a) throws SQLException { throw unsupported(); }
  public boolean updatesAreDetected(int a) throws SQLException { throw unsupported(); }
  public boolean deletesAreDetected(int a) throws SQLException { throw unsupported(); }
  public boolean insertsAreDetected(int a) throws SQLException { throw unsupported(); }
  public boolean supportsBatchUpdates() throws SQLException { throw unsupported(); }
  public ResultSet getUDTs(String a, String b, String c, int[] d) throws SQLException { throw unsupported(); }
  public boolean supportsSavepoints() throws SQLException { throw unsupported(); }
  public boolean supportsNamedParameters() throws SQLException { throw unsupported(); }
  public boolean supportsMultipleOpenResults() throws SQLException { throw unsupported(); }
  public boolean supportsGetGeneratedKeys() throws SQLException { throw unsupported(); }
  public ResultSet getSuperTypes(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getSuperTables(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getAttributes(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  public boolean supportsResultSetHoldability(int a) throws SQLException { throw unsupported(); }
  public int getResultSetHoldability() throws SQLException { throw unsupported(); }
  public int getDatabaseMajorVersion() throws SQLException { throw unsupported(); }
  public int getDatabaseMinorVersion() throws SQLException { throw unsupported(); }
  public int getJDBCMajorVersion() throws SQLException { throw unsupported(); }
  public int getJDBCMinorVersion() throws SQLException { throw unsupported(); }
  public int getSQLStateType() throws SQLException { throw unsupported(); }
  public boolean locatorsUpdateCopy() throws SQLException { throw unsupported(); }
  public boolean supportsStatementPooling() throws SQLException { throw unsupported(); }
  public RowIdLifetime getRowIdLifetime() throws SQLException { throw unsupported(); }
  public ResultSet getSchemas(String a, String b) throws SQLException { throw unsupported(); }
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw unsupported(); }
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw unsupported(); }
  /**
   * The client info properties are the connection properties ConnectionPropertyInfo lists.
   */
  public ResultSet getClientInfoProperties() throws SQLException { return ConnectionPropertyInfo.getConnectionProperties(); }
  public ResultSet getFunctions(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getFunctionColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  public ResultSet getPseudoColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  public boolean generatedKeyAlwaysReturned() throws SQLException { throw unsupported(); }
}
