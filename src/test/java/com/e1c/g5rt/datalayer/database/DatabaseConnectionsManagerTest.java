/*
 * Tests DatabaseConnectionsManager with two MemoryProviders whose prefixes overlap: jdbc: also
 * matches jdbc:h2:, so the order given to the constructor decides routing. Database operations on
 * an unaccepted connection raise UnsupportedDatabaseException with a Russian message. Data source
 * operations raise IllegalArgumentException instead. After close, every call is refused with
 * DATASOURCE_IS_CLOSED.
 */
package com.e1c.g5rt.datalayer.database;

import static com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause.DATASOURCE_IS_CLOSED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.dmf.common.DatabaseType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.List;
import java.util.Set;

class DatabaseConnectionsManagerTest {

    private final MemoryProvider h2 = new MemoryProvider("jdbc:h2:");
    private final MemoryProvider other = new MemoryProvider("jdbc:");
    /**
     * h2 is listed first; with the order swapped, other would accept the H2 connections too.
     */
    private final DatabaseConnectionsManager manager = new DatabaseConnectionsManager(h2, other);
    private final IDatabaseConnectionInfo unknown = new StringDatabaseConnectionInfo("odbc:x");

    @Test
    void managesDatabasesThroughTheFirstAcceptingProvider() {
        // jdbc:h2:mem:a goes to h2 even though other also accepts it, while jdbc:pg:b matches only
        // other.
        manager.createDatabase(new StringDatabaseConnectionInfo("jdbc:h2:mem:a"));
        manager.createDatabase(new StringDatabaseConnectionInfo("jdbc:pg:b"));
        // The h2 provider names the copy as its prefix plus c, so the copy is jdbc:h2:c rather
        // than something under mem:.
        IDatabaseConnectionInfo copy = manager.copyDatabase(new StringDatabaseConnectionInfo("jdbc:h2:mem:a"), "c");
        manager.dropDatabase(new StringDatabaseConnectionInfo("jdbc:h2:mem:a"));

        assertEquals(new StringDatabaseConnectionInfo("jdbc:h2:c"), copy);
        assertEquals(Set.of("jdbc:h2:c"), h2.databases);
        assertEquals(Set.of("jdbc:pg:b"), other.databases);
    }

    @Test
    void refusesDatabasesThatNoProviderAccepts() {
        // The single-connection message quotes the connection text, while copy uses a plural form
        // that quotes both the source and the new name.
        String message = "Не найден провайдер для подключения \"odbc:x\"";
        assertEquals(message,
                assertThrows(UnsupportedDatabaseException.class, () -> manager.createDatabase(unknown)).getMessage());
        assertEquals(message,
                assertThrows(UnsupportedDatabaseException.class, () -> manager.dropDatabase(unknown)).getMessage());
        assertEquals("Не найден провайдер для подключений \"odbc:x\" и \"y\"",
                assertThrows(UnsupportedDatabaseException.class, () -> manager.copyDatabase(unknown, "y")).getMessage());
    }

    @Test
    void givesDataSourcesThroughTheAcceptingProvider() {
        IDatabaseConnectionInfo connection = new StringDatabaseConnectionInfo("jdbc:pg:b");

        assertSame(other.connection, manager.getDataSource(connection).getSqlConnection());
        assertSame(other.connection, manager.getMigrationDataSource(connection).getSqlConnection());
        // The result is H2 because every MemoryProvider reports H2, whichever provider accepted
        // the connection.
        assertEquals(DatabaseType.H2, manager.getDatabaseType(connection));
        manager.closeDataSource(connection);
        // Only the accepting provider records the close.
        assertEquals(List.of("jdbc:pg:b"), other.closedSources);
        assertEquals(List.of(), h2.closedSources);
    }

    @Test
    void refusesDataSourcesThatNoProviderAccepts() {
        // Unlike the database operations, these calls throw IllegalArgumentException for an
        // unaccepted connection.
        assertThrows(IllegalArgumentException.class, () -> manager.getDataSource(unknown));
        assertThrows(IllegalArgumentException.class, () -> manager.getMigrationDataSource(unknown));
        assertThrows(IllegalArgumentException.class, () -> manager.getDatabaseType(unknown));
        assertThrows(IllegalArgumentException.class, () -> manager.closeDataSource(unknown));
    }

    @Test
    void closeShutsEveryProviderAndRefusesLaterCalls() {
        assertFalse(manager.isClosed());
        manager.close();
        assertTrue(manager.isClosed());
        // Closing the manager closes each registered provider.
        assertTrue(h2.isClosed());
        assertTrue(other.isClosed());

        IDatabaseConnectionInfo connection = new StringDatabaseConnectionInfo("jdbc:h2:mem:a");
        // The refusal happens even though a provider accepts jdbc:h2:mem:a.
        for (Executable call : List.<Executable>of(() -> manager.createDatabase(connection),
                () -> manager.dropDatabase(connection), () -> manager.copyDatabase(connection, "b"),
                () -> manager.getDataSource(connection), () -> manager.getMigrationDataSource(connection),
                () -> manager.getDatabaseType(connection), () -> manager.closeDataSource(connection))) {
            assertEquals(DATASOURCE_IS_CLOSED, assertThrows(DatabaseConnectionException.class, call).getReason());
        }
    }
}
