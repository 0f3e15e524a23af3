/*
 * Dispatches each database request to the first registered provider whose accept method returns
 * true for the connection info, and rejects every request once the manager is closed. Data source
 * and type lookups fail with a bare IllegalArgumentException when no provider matches, while
 * database create, drop and copy fail with UnsupportedDatabaseException carrying a localized
 * message. close marks the manager closed and then closes every provider.
 */
package com.e1c.g5rt.datalayer.database;

import static com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause.DATASOURCE_IS_CLOSED;

import com._1c.dmf.common.DatabaseType;
import com.e1c.g5rt.datalayer.database.spi.IDatasourceProvider;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Менеджер источников данных, позволяющий получить объект источника данных
 * по параметрам подключения к БД.
 */
public final class DatabaseConnectionsManager implements IDatabaseConnectionsManager {

    /**
     * ImmutableSet keeps insertion order and drops duplicates, so if several providers accept the
     * same info, the one registered first always wins.
     */
    private final ImmutableSet<IDatasourceProvider> providers;

    private volatile boolean closed = false;

    /**
     * Создает новый DatabaseConnectionsManager.
     *
     * @param providers набор поставщиков источников данных, который нужно поддерживать.
     */
    public DatabaseConnectionsManager(IDatasourceProvider... providers) {
        // Duplicate provider arguments collapse into one entry.
        this(ImmutableSet.copyOf(providers));
    }

    /**
     * Создает новый DatabaseConnectionsManager.
     *
     * @param providers набор поставщиков источников данных, который нужно поддерживать.
     */
    public DatabaseConnectionsManager(Set<IDatasourceProvider> providers) {
        // The set is copied, so later changes to the caller's set do not affect the manager.
        this.providers = ImmutableSet.copyOf(providers);
    }

    /**
     * Checks for a closed manager first, so a closed manager reports DATASOURCE_IS_CLOSED even for
     * info that no provider accepts.
     */
    @Override
    public IG5DataSource getDataSource(IDatabaseConnectionInfo connectionInfo) throws DatabaseConnectionException {
        checkNotClosed();
        for (IDatasourceProvider provider : providers) {
            if (provider.accept(connectionInfo)) {
                return createDataSource(provider, connectionInfo);
            }
        }
        // No provider accepted the info; the exception carries no message.
        throw new IllegalArgumentException();
    }

    @Override
    public void closeDataSource(IDatabaseConnectionInfo connectionInfo) throws DatabaseConnectionException {
        checkNotClosed();
        for (IDatasourceProvider provider : providers) {
            if (provider.accept(connectionInfo)) {
                provider.closeDataSource(connectionInfo);
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Answers from the matching provider without creating a data source.
     */
    @Override
    public DatabaseType getDatabaseType(IDatabaseConnectionInfo connectionInfo) {
        checkNotClosed();
        for (IDatasourceProvider provider : providers) {
            if (provider.accept(connectionInfo)) {
                return provider.getDatabaseType();
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public IG5DataSource getMigrationDataSource(IDatabaseConnectionInfo connectionInfo) {
        checkNotClosed();
        for (IDatasourceProvider provider : providers) {
            if (provider.accept(connectionInfo)) {
                return createMigrationDataSource(provider, connectionInfo);
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Unlike the data source lookups, an unmatched connection here raises
     * UnsupportedDatabaseException, with the connection's toString() in its text.
     */
    @Override
    public void createDatabase(IDatabaseConnectionInfo connectionInfo) throws DatabaseConnectionException,
            UnsupportedDatabaseException {
        checkNotClosed();
        for (IDatasourceProvider provider : providers) {
            if (provider.accept(connectionInfo)) {
                provider.createDatabase(connectionInfo);
                return;
            }
        }
        throw new UnsupportedDatabaseException(
                IMessageList.Messages.provider_not_found_for_connection(connectionInfo.toString()));
    }

    @Override
    public void dropDatabase(IDatabaseConnectionInfo connectionInfo) throws UnsupportedDatabaseException {
        checkNotClosed();
        for (IDatasourceProvider provider : providers) {
            if (provider.accept(connectionInfo)) {
                provider.dropDatabase(connectionInfo);
                return;
            }
        }
        throw new UnsupportedDatabaseException(
                IMessageList.Messages.provider_not_found_for_connection(connectionInfo.toString()));
    }

    /**
     * The provider is chosen by the source connection only; newDatabaseName is passed through and
     * appears in the error text if no provider matches.
     */
    @Override
    public IDatabaseConnectionInfo copyDatabase(IDatabaseConnectionInfo sourceConnectionInfo,
                                                String newDatabaseName) throws UnsupportedDatabaseException {
        checkNotClosed();
        for (IDatasourceProvider provider : providers) {
            if (provider.accept(sourceConnectionInfo)) {
                return provider.copyDatabase(sourceConnectionInfo, newDatabaseName);
            }
        }
        throw new UnsupportedDatabaseException(IMessageList.Messages
                .provider_not_found_for_connections(sourceConnectionInfo.toString(), newDatabaseName));
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // The flag is set before providers are closed, so calls made during shutdown already fail
        // in checkNotClosed. A second close does nothing.
        if (!closed) {
            closed = true;
            for (IDatasourceProvider provider : providers) {
                provider.close();
            }
        }
    }

    private static IG5DataSource createDataSource(IDatasourceProvider provider,
                                                  IDatabaseConnectionInfo connectionInfo) {
        return provider.createDataSource(connectionInfo);
    }

    private static IG5DataSource createMigrationDataSource(IDatasourceProvider provider,
                                                           IDatabaseConnectionInfo connectionInfo) {
        return provider.createMigrationDataSource(connectionInfo);
    }

    /**
     * Called at the start of every public operation except isClosed and close.
     */
    private void checkNotClosed() {
        if (closed) {
            throw new DatabaseConnectionException(DATASOURCE_IS_CLOSED);
        }
    }
}
