/*
 * Acts both as the provider under test and as the SQL data source it wraps:
 * createDataSourceInternal pairs the object with itself in a G5DataSource. That lets tests compare
 * getters by identity with its fields. Each hook only records what it receives, database names in
 * a set and closed sources and processed exceptions in lists. Two settable fields inject failures
 * into getSqlConnection and into the next closeInternal.
 */
package com.e1c.g5rt.datalayer.database;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.source.SourceExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sqlframework.IDatabaseIntrospection;
import com._1c.dmf.sqlframework.IDbmsVersion;
import com._1c.dmf.sqlframework.ISqlConnection;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com.e1c.g5.datalayer.typemirrors.PrimitiveTypeMirror;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A provider for the tests: it accepts the connections that start with its prefix, keeps its
 * databases as a set of names and records what the base class hands it.
 */
class MemoryProvider extends ClosableDatasourceProvider implements ISqlDataSource {

    /**
     * Decides acceptance and names copies: with prefix jdbc:h2:, a copy named c becomes jdbc:h2:c.
     */
    final String prefix;
    /**
     * A set, so creating the same name twice keeps one entry and dropping an absent name changes
     * nothing.
     */
    final Set<String> databases = new HashSet<>();
    /**
     * Holds every exception passed to processException, in order; tests read its size and its last
     * element.
     */
    final List<Exception> processed = new ArrayList<>();
    final List<String> closedSources = new ArrayList<>();
    /**
     * Fixed instances, so tests can assert identity through a G5DataSource.
     */
    final ISqlConnection connection = new ISqlConnection() { };
    final IDatabaseIntrospection introspection = new IDatabaseIntrospection() { };
    final IDbmsVersion version = new IDbmsVersion() { };
    /** Implements only what the interface leaves abstract. */
    final IDBMSSpecificConversionsProvider conversions = new IDBMSSpecificConversionsProvider() {
        @Override
        public SqlExpression getConstantExpression(PrimitiveTypeMirror type, Object value) {
            return null;
        }

        @Override
        public SourceExpression getConstantSourceExpression(PrimitiveTypeMirror type, Object value) {
            return null;
        }

        @Override
        public Class<?> getColumnClass(PrimitiveTypeMirror dataType) {
            return Object.class;
        }

        @Override
        public SqlType getDbColumnType(PrimitiveTypeMirror dataType, boolean defaultSet, Integer length,
                                       Integer precision, Integer scale, Integer caseSensitive, Boolean fixed) {
            return null;
        }

        @Override
        public SqlIdentifier getCollationName(IDbmsVersion version, boolean type) {
            return null;
        }
    };
    /** Thrown by the data source's getSqlConnection when set. */
    SQLException connectionFailure;
    /** Thrown by the next closeInternal when set. */
    RuntimeException closeFailure;
    /**
     * Counts closeInternal calls, failed ones included.
     */
    int closeRuns;

    MemoryProvider(String prefix) {
        this.prefix = prefix;
    }

    @Override
    protected void closeInternal() {
        closeRuns++;
        // The failure is cleared before it is thrown, so it fires once and a retried close
        // succeeds.
        RuntimeException failure = closeFailure;
        closeFailure = null;
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    protected IG5DataSource createDataSourceInternal(IDatabaseConnectionInfo connectionInfo) {
        // The object is passed twice, as provider and as ISqlDataSource, so every data source
        // shares the same connection, introspection and version objects.
        return new G5DataSource(this, this);
    }

    @Override
    protected void closeDataSourceInternal(IDatabaseConnectionInfo connectionInfo) {
        closedSources.add(connectionInfo.toString());
    }

    @Override
    protected void createDatabaseInternal(IDatabaseConnectionInfo connectionInfo) {
        databases.add(connectionInfo.toString());
    }

    @Override
    protected void dropDatabaseInternal(IDatabaseConnectionInfo connectionInfo) {
        databases.remove(connectionInfo.toString());
    }

    @Override
    protected IDatabaseConnectionInfo copyDatabaseInternal(IDatabaseConnectionInfo sourceConnectionInfo,
                                                           String newDatabaseName) {
        // Nothing is read from the source info. Example: prefix mem: with name b adds mem:b to the
        // set and returns an info for mem:b.
        databases.add(prefix + newDatabaseName);
        return new StringDatabaseConnectionInfo(prefix + newDatabaseName);
    }

    @Override
    protected void processException(Exception exc) {
        // Records the exception instead of logging it, so tests can check which exception arrived.
        processed.add(exc);
    }

    @Override
    public IDBMSSpecificConversionsProvider getDatabaseSpecificConversionsProvider() {
        return conversions;
    }

    @Override
    public boolean accept(IDatabaseConnectionInfo connectionInfo) {
        // A plain prefix match, so jdbc: also accepts jdbc:h2: connections; the manager's provider
        // order resolves the overlap.
        return connectionInfo.toString().startsWith(prefix);
    }

    @Override
    public DatabaseType getDatabaseType() {
        return DatabaseType.H2;
    }

    @Override
    public IDatabaseIntrospection getIntrospection() {
        return introspection;
    }

    @Override
    public ISqlConnection getSqlConnection() throws SQLException {
        // While the field is set, the failure is thrown on every call, unlike closeFailure, which
        // is cleared after one use.
        if (connectionFailure != null) {
            throw connectionFailure;
        }
        return connection;
    }

    @Override
    public IDbmsVersion getVersion() {
        return version;
    }
}
