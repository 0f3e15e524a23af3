/*
 * Runs a provider for H2 in-memory databases through a DatabaseConnectionsManager. main creates a
 * database, opens a data source and a migration data source on it, copies it under a new name,
 * reads the copy's greeting row, then drops both databases. H2Provider keeps one open JDBC
 * connection per connection info in a concurrent map, which the data source, close, drop and
 * shutdown hooks share. Every connection URL carries DB_CLOSE_DELAY=-1, so an in-memory database
 * outlives its connections until SHUTDOWN. Two refusals follow: a connection string that no
 * provider accepts, and a data source request after the manager is closed.
 */
package example;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.sqlframework.IDatabaseIntrospection;
import com._1c.dmf.sqlframework.IDbmsVersion;
import com._1c.dmf.sqlframework.ISqlConnection;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com.e1c.g5rt.datalayer.database.ClosableDatasourceProvider;
import com.e1c.g5rt.datalayer.database.DatabaseConnectionException;
import com.e1c.g5rt.datalayer.database.DatabaseConnectionsManager;
import com.e1c.g5rt.datalayer.database.G5DataSource;
import com.e1c.g5rt.datalayer.database.IDBMSSpecificConversionsProvider;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;
import com.e1c.g5rt.datalayer.database.IG5DataSource;
import com.e1c.g5rt.datalayer.database.StringDatabaseConnectionInfo;
import com.e1c.g5rt.datalayer.database.UnsupportedDatabaseException;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A caller of the library: a provider over H2 in-memory databases, and a manager built over it.
 * Arguments: an H2 URL, a connection that no provider accepts, and the name of the copy.
 */
public final class H2Example {

    /**
     * The arguments are positional, and each one falls back to a default when absent, so a run
     * with no arguments uses jdbc:h2:mem:demo, sqlserver:demo and demo_copy.
     */
    public static void main(String[] args) throws SQLException {
        // Prints through an autoflushing UTF-8 stream over the raw standard output, so the
        // Cyrillic greeting text is encoded as UTF-8 whatever the platform's default charset is.
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        IDatabaseConnectionInfo database = new StringDatabaseConnectionInfo(args.length > 0 ? args[0] : "jdbc:h2:mem:demo");
        String unsupported = args.length > 1 ? args[1] : "sqlserver:demo";
        String copyName = args.length > 2 ? args[2] : "demo_copy";

        // H2Provider is the only registered provider, so no provider accepts an info that does not
        // start with jdbc:h2:mem:.
        DatabaseConnectionsManager manager = new DatabaseConnectionsManager(new H2Provider());
        // Creation comes first because createDatabaseInternal builds the greeting table, and
        // greeting() later reads that table from the copy.
        manager.createDatabase(database);
        out.println("created: " + database);
        IG5DataSource source = manager.getDataSource(database);
        out.println("data source: " + source.getDatabaseType() + ", connection " + source.getSqlConnection());
        out.println("migration data source: " + manager.getMigrationDataSource(database).getSqlConnection());
        // With the defaults the copy's info is jdbc:h2:mem:demo_copy, built by the provider as
        // PREFIX plus the new name.
        IDatabaseConnectionInfo copy = manager.copyDatabase(database, copyName);
        out.println("copied to: " + copy + ", its greeting: " + greeting(manager.getDataSource(copy)));
        // For each info, dropDatabaseInternal closes the cached connection and then shuts that
        // in-memory database down.
        manager.dropDatabase(copy);
        manager.dropDatabase(database);
        out.println("dropped: " + copy + ", " + database);

        // sqlserver:demo lacks the H2 prefix, so the manager finds no accepting provider and
        // throws UnsupportedDatabaseException without creating anything.
        try {
            manager.createDatabase(new StringDatabaseConnectionInfo(unsupported));
        } catch (UnsupportedDatabaseException e) {
            out.println("unsupported: " + e.getMessage());
        }
        // After close the manager refuses further calls, so the request below is expected to fail
        // with a DatabaseConnectionException whose reason reports the closed state.
        manager.close();
        try {
            manager.getDataSource(database);
        } catch (DatabaseConnectionException e) {
            out.println("after close: " + e.getReason() + ": " + e.getMessage());
        }
    }

    /**
     * Reads the first greeting row through the raw JDBC connection and returns null when the table
     * has no rows. The cast holds because the data source returns the JdbcConnection that
     * JdbcDataSource creates.
     */
    private static String greeting(IG5DataSource source) throws SQLException {
        Connection connection = ((JdbcConnection) source.getSqlConnection()).connection();
        try (Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("SELECT text FROM greeting")) {
            return rows.next() ? rows.getString(1) : null;
        }
    }

    /** A JDBC connection as the library's callers receive it. */
    record JdbcConnection(Connection connection) implements ISqlConnection {
    }

    /** A data source over one open JDBC connection; it reads no metadata. */
    record JdbcDataSource(Connection connection) implements ISqlDataSource {

        @Override
        public IDatabaseIntrospection getIntrospection() {
            return null;
        }

        @Override
        public ISqlConnection getSqlConnection() {
            // Each call wraps the same shared connection in a new record. Closing that connection
            // is left to the provider's closeDataSourceInternal.
            return new JdbcConnection(connection);
        }

        @Override
        public IDbmsVersion getVersion() {
            return null;
        }
    }

    /**
     * Accepts the H2 in-memory URLs. A database lives from its creation until it is dropped.
     */
    static final class H2Provider extends ClosableDatasourceProvider {

        /**
         * Both accept and copyDatabaseInternal use this prefix, so every copy is itself an
         * in-memory URL that this provider accepts.
         */
        private static final String PREFIX = "jdbc:h2:mem:";

        /**
         * Holds one open connection per database info. createDataSourceInternal fills it lazily
         * and closeDataSourceInternal empties it. Lookups depend on info equality, which for
         * StringDatabaseConnectionInfo is by text.
         */
        private final Map<IDatabaseConnectionInfo, Connection> open = new ConcurrentHashMap<>();

        private static Connection connect(IDatabaseConnectionInfo connectionInfo) throws SQLException {
            // Example: jdbc:h2:mem:demo becomes jdbc:h2:mem:demo;DB_CLOSE_DELAY=-1. That H2
            // setting keeps the in-memory database alive after its last connection closes, so
            // creation, data sources and copying can use separate connections to the same data.
            return DriverManager.getConnection(connectionInfo + ";DB_CLOSE_DELAY=-1");
        }

        @Override
        public boolean accept(IDatabaseConnectionInfo connectionInfo) {
            // Matches on text prefix only: jdbc:h2:mem:demo passes and sqlserver:demo does not.
            return connectionInfo.toString().startsWith(PREFIX);
        }

        @Override
        public DatabaseType getDatabaseType() {
            return DatabaseType.H2;
        }

        @Override
        public IDBMSSpecificConversionsProvider getDatabaseSpecificConversionsProvider() {
            throw new UnsupportedOperationException("this example translates no types");
        }

        @Override
        protected void createDatabaseInternal(IDatabaseConnectionInfo connectionInfo) throws SQLException {
            // Uses a short-lived connection; the new database stays alive after it closes because
            // of DB_CLOSE_DELAY.
            try (Connection connection = connect(connectionInfo); Statement statement = connection.createStatement()) {
                // executeInitialization records its progress in this table, so the table must
                // exist first; IF NOT EXISTS keeps this statement from failing when the table is
                // already there.
                statement.execute("CREATE TABLE IF NOT EXISTS " + INIT_VERSION_TABLE + " (version INT)");
                // Whether the callback runs is decided from the version recorded in that table.
                // The callback uses the outer connection, which stays open until the enclosing try
                // block ends.
                executeInitialization(statement, () -> {
                    try (Statement create = connection.createStatement()) {
                        create.execute("CREATE TABLE greeting (text VARCHAR(100))");
                    }
                    try (PreparedStatement insert = connection.prepareStatement("INSERT INTO greeting VALUES (?)")) {
                        // The text names the source info. Because copying replays data as well as
                        // schema, a copy's greeting still names the database it was copied from.
                        insert.setString(1, "Привет из " + connectionInfo);
                        insert.executeUpdate();
                    }
                });
            }
        }

        @Override
        protected IG5DataSource createDataSourceInternal(IDatabaseConnectionInfo connectionInfo) throws SQLException {
            // Opens a connection lazily on the first request for an info and caches it, so later
            // data sources for the same info share one connection.
            Connection connection = open.get(connectionInfo);
            if (connection == null) {
                connection = connect(connectionInfo);
                open.put(connectionInfo, connection);
            }
            // G5DataSource combines this provider, which supplies the type and conversions, with
            // the JDBC source, which supplies the connection.
            return new G5DataSource(this, new JdbcDataSource(connection));
        }

        @Override
        protected void closeDataSourceInternal(IDatabaseConnectionInfo connectionInfo) throws SQLException {
            // The entry is removed before the connection is closed, so the map never keeps a
            // closed connection; an info without a cached connection is a no-op.
            Connection connection = open.remove(connectionInfo);
            if (connection != null) {
                connection.close();
            }
        }

        @Override
        protected void dropDatabaseInternal(IDatabaseConnectionInfo connectionInfo) throws SQLException {
            // The cached connection is closed and removed first, so the map keeps no entry for a
            // database that is about to be shut down.
            closeDataSourceInternal(connectionInfo);
            try (Connection connection = connect(connectionInfo); Statement statement = connection.createStatement()) {
                // SHUTDOWN closes the database, and for an in-memory database that discards its
                // data, which is what dropping means here.
                statement.execute("SHUTDOWN");
            }
        }

        /** Runs the source's SQL script in the new database. */
        @Override
        protected IDatabaseConnectionInfo copyDatabaseInternal(IDatabaseConnectionInfo sourceConnectionInfo,
                                                               String newDatabaseName) throws SQLException {
            // Example: the name demo_copy gives jdbc:h2:mem:demo_copy, and connecting to that URL
            // creates an empty in-memory database.
            IDatabaseConnectionInfo copy = new StringDatabaseConnectionInfo(PREFIX + newDatabaseName);
            try (Connection source = connect(sourceConnectionInfo); Connection target = connect(copy);
                 Statement script = source.createStatement(); Statement run = target.createStatement();
                 ResultSet lines = script.executeQuery("SCRIPT")) {
                while (lines.next()) {
                    run.execute(lines.getString(1));
                }
            }
            return copy;
        }

        @Override
        protected void closeInternal() {
            // Iterates the key view while closeDataSourceInternal removes entries, which
            // ConcurrentHashMap's iterators tolerate. A failure on one connection goes to
            // processException and does not stop the others from closing.
            for (IDatabaseConnectionInfo connectionInfo : open.keySet()) {
                try {
                    closeDataSourceInternal(connectionInfo);
                } catch (SQLException e) {
                    processException(e);
                }
            }
        }

        @Override
        protected void processException(Exception exc) {
            // Reports the failure on standard error and does not rethrow it.
            System.err.println("H2 provider failure: " + exc);
        }
    }
}
