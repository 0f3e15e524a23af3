/*
 * Tests the base provider's rules through MemoryProvider. It covers closing and the refusals that
 * follow, how failures are classified into DatabaseConnectionException reasons, and how
 * initialization is gated by the version table. It also checks how G5DataSource splits its calls
 * between the provider and the SQL source. JUnit creates a fresh instance per test method, so each
 * test starts with its own provider and fields.
 */
package com.e1c.g5rt.datalayer.database;

import static com.e1c.g5rt.datalayer.database.ClosableDatasourceProvider.INIT_VERSION_TABLE;
import static com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause.DATABASE_CONNECTION_PROBLEM;
import static com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause.DATABASE_DOES_NOT_EXIST;
import static com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause.DATASOURCE_IS_CLOSED;
import static com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause.NOT_SPECIFIED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.dmf.common.DatabaseType;
import com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause;
import com.e1c.g5rt.datalayer.database.IDBMSSpecificConversionsProvider.Version;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTransientConnectionException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class ClosableDatasourceProviderTest {

    private final MemoryProvider provider = new MemoryProvider("mem:");
    private final IDatabaseConnectionInfo connection = new StringDatabaseConnectionInfo("mem:a");

    @Test
    void closedProviderRefusesEveryOperation() {
        // The first close throws this exception, and MemoryProvider clears the field as it throws.
        // The failed close leaves the provider open, so close can be retried.
        provider.closeFailure = new IllegalStateException("busy");
        assertThrows(IllegalStateException.class, provider::close);
        assertFalse(provider.isClosed());
        provider.createDatabase(connection);
        // The second successful close does not run closeInternal again, so closeRuns stays at 2:
        // the failed attempt plus this one.
        provider.close();
        provider.close();

        assertEquals(2, provider.closeRuns);
        assertTrue(provider.isClosed());
        // Every operation, closeDataSource included, fails with DATASOURCE_IS_CLOSED without
        // reaching a hook. The set still holds only mem:a from before the close, and no source is
        // recorded as closed.
        for (Executable call : List.<Executable>of(() -> provider.createDataSource(connection),
                () -> provider.createMigrationDataSource(connection), () -> provider.closeDataSource(connection),
                () -> provider.createDatabase(connection), () -> provider.dropDatabase(connection),
                () -> provider.copyDatabase(connection, "b"))) {
            assertEquals(DATASOURCE_IS_CLOSED, assertThrows(DatabaseConnectionException.class, call).getReason());
        }
        assertEquals(Set.of("mem:a"), provider.databases);
        assertEquals(List.of(), provider.closedSources);
    }

    @Test
    void classifiesFailuresByTheirCause() {
        // Both the transient-connection class and the SQLStates 08S01 and 08001 count as
        // connection problems. Other states, a missing state and non-SQL causes all fall to
        // NOT_SPECIFIED.
        assertEquals(DATABASE_CONNECTION_PROBLEM, reasonFor(new SQLTransientConnectionException()));
        assertEquals(DATABASE_CONNECTION_PROBLEM, reasonFor(new SQLException("lost", "08S01")));
        assertEquals(DATABASE_CONNECTION_PROBLEM, reasonFor(new SQLException("refused", "08001")));
        assertEquals(NOT_SPECIFIED, reasonFor(new SQLException("syntax", "42000")));
        assertEquals(NOT_SPECIFIED, reasonFor(new SQLException("no state")));
        assertEquals(NOT_SPECIFIED, reasonFor(new IllegalStateException()));
        // The same kinds are also recognised on the thrown exception itself, not only on its
        // cause.
        assertEquals(DATABASE_CONNECTION_PROBLEM, reasonForThrown(new SQLTransientConnectionException()));
        assertEquals(DATABASE_CONNECTION_PROBLEM, reasonForThrown(new SQLException("lost", "08S01")));

        DatabaseConnectionException own = new DatabaseConnectionException(DATABASE_DOES_NOT_EXIST);
        // A DatabaseConnectionException thrown inside passes through as the same object and is not
        // given to processException. That is why exactly 8 entries are processed: six reasonFor
        // calls plus two reasonForThrown calls.
        assertSame(own, assertThrows(DatabaseConnectionException.class,
                () -> provider.executeWithProcessException(() -> { throw own; })));
        assertEquals(8, provider.processed.size());
    }

    /**
     * Wraps the cause in an outer SQLException, so the classification has to look at the cause.
     */
    private DatabaseExceptionCause reasonFor(Throwable cause) {
        return reasonForThrown(new SQLException("failed", cause));
    }

    /**
     * Checks that the converted exception keeps the failure as its cause and that processException
     * saw that same failure last, then returns the assigned reason.
     */
    private DatabaseExceptionCause reasonForThrown(SQLException failure) {
        DatabaseConnectionException converted = assertThrows(DatabaseConnectionException.class,
                () -> provider.executeWithProcessException(() -> { throw failure; }));
        assertSame(failure, converted.getCause());
        assertSame(failure, provider.processed.get(provider.processed.size() - 1));
        return converted.getReason();
    }

    @Test
    void initializationRunsUntilVersion21IsRecorded() throws SQLException {
        // A nameless H2 in-memory URL gives a database private to this connection, which
        // disappears when the connection closes.
        try (Connection database = DriverManager.getConnection("jdbc:h2:mem:");
             Statement statement = database.createStatement()) {
            statement.execute("CREATE TABLE " + INIT_VERSION_TABLE + " (version INT)");
            // A failing callback propagates its SQLException and leaves no version recorded.
            assertThrows(SQLException.class, () -> provider.executeInitialization(statement, () -> {
                throw new SQLException("failed request");
            }));
            assertEquals(List.of(), versions(database));

            int[] runs = {0};
            // The first successful run records 0, the second replaces it with 21, and the third
            // finds 21 and skips the callback. That makes two runs in all, with one row in the
            // table after each run.
            provider.executeInitialization(statement, () -> runs[0]++);
            assertEquals(List.of(0), versions(database));
            provider.executeInitialization(statement, () -> runs[0]++);
            assertEquals(List.of(21), versions(database));
            provider.executeInitialization(statement, () -> runs[0]++);
            assertEquals(List.of(21), versions(database));
            assertEquals(2, runs[0]);
        }
    }

    private static List<Integer> versions(Connection database) throws SQLException {
        List<Integer> versions = new ArrayList<>();
        try (Statement statement = database.createStatement();
             ResultSet rows = statement.executeQuery("SELECT version FROM " + INIT_VERSION_TABLE)) {
            while (rows.next()) {
                versions.add(rows.getInt(1));
            }
        }
        return versions;
    }

    @Test
    void dataSourceWrapsItsSourceAndProvider() {
        // MemoryProvider acts as both provider and SQL source, so each getter can be checked by
        // identity against its fields.
        IG5DataSource source = provider.createDataSource(connection);
        assertSame(provider.connection, source.getSqlConnection());
        assertSame(provider.introspection, source.getIntrospection());
        assertSame(provider.version, source.getVersion());
        assertEquals(DatabaseType.H2, source.getDatabaseType());

        IDBMSSpecificConversionsProvider conversions = source.getDatabaseSpecificConversionsProvider();
        assertSame(provider.conversions, conversions);
        // The anonymous conversions class overrides neither method, so both results come from the
        // interface's default methods: the legacy lookup returns the same object, and bulk insert
        // needs no exclusive connection.
        assertSame(conversions, conversions.getLegacyConversionsProvider(Version.USE_DB_INT_TYPE_FOR_NUMERIC_VALUES));
        assertFalse(conversions.bulkInsertExclusiveConnectionUse());

        // A connection failure whose cause has SQLState 08S01 surfaces from getSqlConnection as
        // DATABASE_CONNECTION_PROBLEM instead of as the raw SQLException.
        provider.connectionFailure = new SQLException("down", new SQLException("lost", "08S01"));
        assertEquals(DATABASE_CONNECTION_PROBLEM,
                assertThrows(DatabaseConnectionException.class, source::getSqlConnection).getReason());
    }
}
