/*
 * Base for database providers that keeps the provider from being shut down while one of its six
 * database operations is running. Each public final operation passes its protected Internal hook
 * to executeWithCloseLock. That method takes the shared read lock without waiting, rejects the
 * call once the provider is closed, and sends any failure through executeWithProcessException,
 * which turns it into a DatabaseConnectionException with a classified cause. close takes the write
 * lock, so it waits for running operations while new ones fail at once. executeInitialization
 * gives subclasses a setup step that is repeated until a version row reaches the current value.
 */
package com.e1c.g5rt.datalayer.database;

import static com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause.DATABASE_CONNECTION_PROBLEM;
import static com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause.DATASOURCE_IS_CLOSED;
import static com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause.NOT_SPECIFIED;

import com.e1c.g5rt.datalayer.database.spi.IDatasourceProvider;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTransientConnectionException;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Обобщенный провайдер подключений к базам данных, предоставляющий общие возможности
 * по закрытию/завершению работы.
 */
public abstract class ClosableDatasourceProvider implements IDatasourceProvider {

    /**
     * Ten minutes in milliseconds (600000). It is protected so that subclasses can use it; nothing
     * in this class reads it.
     */
    protected static final long DEFAULT_IDLE_TIMEOUT = TimeUnit.MINUTES.toMillis(10L);

    /**
     * Блокировка для защиты от закрытия IDatasourceProvider
     * во время выполнения его методов.
     */
    private final ReentrantReadWriteLock closeLock = new ReentrantReadWriteLock();
    /**
     * Указывает, что провайдер закрыт и его использование невозможно.
     */
    private volatile boolean closed = false;

    /**
     * All six operations are final and go through executeWithCloseLock, so subclasses implement
     * only the matching Internal hook and never handle locking or exception mapping themselves.
     */
    @Override
    public final IG5DataSource createDataSource(IDatabaseConnectionInfo connectionInfo) {
        return executeWithCloseLock(() -> createDataSourceInternal(connectionInfo));
    }

    @Override
    public final void closeDataSource(IDatabaseConnectionInfo connectionInfo) {
        executeWithCloseLock(() -> closeDataSourceInternal(connectionInfo));
    }

    @Override
    public final IG5DataSource createMigrationDataSource(IDatabaseConnectionInfo connectionInfo) {
        return executeWithCloseLock(() -> createMigrationDataSourceInternal(connectionInfo));
    }

    @Override
    public final void createDatabase(IDatabaseConnectionInfo databaseInfo) {
        executeWithCloseLock(() -> createDatabaseInternal(databaseInfo));
    }

    @Override
    public final void dropDatabase(IDatabaseConnectionInfo databaseInfo) {
        executeWithCloseLock(() -> dropDatabaseInternal(databaseInfo));
    }

    @Override
    public final IDatabaseConnectionInfo copyDatabase(IDatabaseConnectionInfo sourceConnectionInfo,
                                                      String newDatabaseName) {
        return executeWithCloseLock(() -> copyDatabaseInternal(sourceConnectionInfo, newDatabaseName));
    }

    @Override
    public final void close() {
        // Holding the write lock waits until every operation that holds the read lock has
        // returned, so closeInternal never runs at the same time as an operation.
        Lock writeLock = closeLock.writeLock();
        try {
            writeLock.lock();
            // A second close is a no-op, so closeInternal runs at most once after it succeeds.
            if (closed) {
                return;
            }

            closeInternal();

            // The flag is set only after closeInternal returns normally. If closeInternal throws,
            // the provider stays open and a later close tries again.
            closed = true;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean isClosed() {
        // Reads the volatile flag without the lock, so it can still return false while a close is
        // in progress.
        return closed;
    }

    protected abstract void closeInternal();

    protected abstract IG5DataSource createDataSourceInternal(IDatabaseConnectionInfo connectionInfo)
            throws SQLException;

    protected abstract void closeDataSourceInternal(IDatabaseConnectionInfo connectionInfo)
            throws SQLException;

    /**
     * By default a migration data source is built exactly like a normal one. Subclasses may
     * override this to use different settings.
     */
    protected IG5DataSource createMigrationDataSourceInternal(IDatabaseConnectionInfo connectionInfo)
            throws SQLException {
        return createDataSourceInternal(connectionInfo);
    }

    protected abstract void createDatabaseInternal(IDatabaseConnectionInfo connectionInfo) throws SQLException;

    protected abstract void dropDatabaseInternal(IDatabaseConnectionInfo connectionInfo) throws SQLException;

    protected abstract IDatabaseConnectionInfo copyDatabaseInternal(IDatabaseConnectionInfo sourceConnectionInfo,
                                                                    String newDatabaseName) throws SQLException;

    /**
     * Wraps a void action as a supplier that returns null, so void operations share the same lock
     * check and exception mapping.
     */
    private void executeWithCloseLock(RunnableWithSQLException action) {
        executeWithCloseLock(() -> {
            action.run();
            return null;
        });
    }

    /**
     * Исполняет переданное действие проверив перед этим закрыт ли провайдер.
     * Если уже закрыт, кидает исключение.
     *
     * @param <T>    тип результата используемой функции
     * @param action действие, которое надо выполнить
     * @return результат действия
     */
    private <T> T executeWithCloseLock(SupplierWithSQLException<T> action) {
        Lock readLock = closeLock.readLock();
        // tryLock does not wait: while close holds the write lock the call fails at once with
        // DATASOURCE_IS_CLOSED instead of blocking until shutdown finishes.
        if (readLock.tryLock()) {
            try {
                // This check covers calls that arrive after close has completed and released the
                // write lock.
                if (closed) {
                    throw new DatabaseConnectionException(DATASOURCE_IS_CLOSED);
                }
                return executeWithProcessException(action);
            } finally {
                readLock.unlock();
            }
        } else {
            throw new DatabaseConnectionException(DATASOURCE_IS_CLOSED);
        }
    }

    /**
     * Protected so that G5DataSource can map connection failures in the same way without taking
     * the close lock.
     */
    protected <T> T executeWithProcessException(SupplierWithSQLException<T> action) {
        try {
            return action.get();
        } catch (DatabaseConnectionException e) {
            // Exceptions that are already classified pass through unchanged, so they are not
            // wrapped twice or sent to processException.
            throw e;
        } catch (Exception e) {
            // The subclass hook sees the raw exception before it is wrapped; the cause chosen here
            // does not depend on it.
            processException(e);
            // Classification looks at the caught exception itself and at its cause.
            for (Throwable failure : new Throwable[] {e, e.getCause()}) {
                if (failure instanceof SQLTransientConnectionException) {
                    throw new DatabaseConnectionException(DATABASE_CONNECTION_PROBLEM, e);
                }
                if (failure instanceof SQLException) {
                    String state = ((SQLException) failure).getSQLState();
                    if (state != null) {
                        // These are SQLSTATE codes of the standard connection-exception class 08.
                        // An SQLException whose state is "08001" becomes
                        // DATABASE_CONNECTION_PROBLEM, while one with a null state ends as
                        // NOT_SPECIFIED.
                        if (state.equals("08S01")
                                || state.equals("08001")) {
                            throw new DatabaseConnectionException(DATABASE_CONNECTION_PROBLEM, e);
                        }
                    }
                }
            }
            throw new DatabaseConnectionException(NOT_SPECIFIED, e);
        }
    }

    protected abstract void processException(Exception exc);

    protected interface SupplierWithSQLException<T> {
        T get() throws SQLException;
    }

    protected interface RunnableWithSQLException {
        void run() throws SQLException;
    }

    /**
     * A stored version below this number makes executeInitialization run the initialization again
     * and raise the stored value to it.
     */
    private static final int SERIAL_INIT_VERSION = 21;

    public static final String INIT_VERSION_TABLE = "_G5_INITIALIZATION_VERSION";
    private static final String SELECT_INIT_VERSION = "SELECT version FROM " + INIT_VERSION_TABLE;
    private static final String INSERT_INIT_VERSION = "INSERT INTO " + INIT_VERSION_TABLE + " values (0)";
    private static final String UPDATE_INIT_VERSION = "UPDATE " + INIT_VERSION_TABLE + " set version=";

    /**
     * Only the first row of the version table is read. With no row, initialization runs and a row
     * with version 0 is inserted. With stored version 5, initialization runs and the version is
     * set to 21. With 21 or more, nothing runs.
     */
    protected void executeInitialization(Statement statement, RunnableWithSQLException initializationRequest)
            throws SQLException {
        statement.execute(SELECT_INIT_VERSION);
        try (ResultSet res = statement.getResultSet()) {
            boolean init = false;
            boolean registerVersion = false;
            if (res.next()) {
                registerVersion = res.getInt(1) < SERIAL_INIT_VERSION;
            } else {
                init = true;
            }
            if (init || registerVersion) {
                // Initialization runs before the version row is written, so if it throws, the
                // table is left as it was and the next call repeats the work.
                initializationRequest.run();
            }
            if (registerVersion) {
                statement.executeUpdate(UPDATE_INIT_VERSION + SERIAL_INIT_VERSION);
            } else if (init) {
                statement.executeUpdate(INSERT_INIT_VERSION);
            }
        }
    }
}
