package com.e1c.g5rt.datalayer.database;

import com._1c.dmf.common.DatabaseType;

import java.io.Closeable;

/**
 * Интерфейс для доступа к DatabaseConnectionsManager
 */
public interface IDatabaseConnectionsManager extends Closeable {

    /**
     * Создает новую базу данных по информации о подключении
     */
    void createDatabase(IDatabaseConnectionInfo connectionInfo)
            throws DatabaseConnectionException, UnsupportedDatabaseException;

    /**
     * Возвращает источник данных по информации о подключении
     */
    IG5DataSource getDataSource(IDatabaseConnectionInfo connectionInfo) throws DatabaseConnectionException;

    /**
     * Закрывает источник данных, связанный с информацией о подключении
     */
    void closeDataSource(IDatabaseConnectionInfo connectionInfo) throws DatabaseConnectionException;

    /**
     * Вернуть тип БД, с которой соединяется dataSource связанный с информацией о подключении
     */
    DatabaseType getDatabaseType(IDatabaseConnectionInfo connectionInfo);

    /**
     * Возвращает источник данных для миграции по информации о подключении
     */
    IG5DataSource getMigrationDataSource(IDatabaseConnectionInfo connectionInfo);

    /**
     * Удаляет базу по информации о подключении
     */
    void dropDatabase(IDatabaseConnectionInfo connectionInfo) throws UnsupportedDatabaseException;

    /**
     * Копирует базу по исходной информации о подключении, создает новую и возвращает информацию о подключении к этой базе
     */
    IDatabaseConnectionInfo copyDatabase(IDatabaseConnectionInfo sourceConnectionInfo, String newDatabaseName)
            throws UnsupportedDatabaseException;

    /**
     * Вернуть true, если текущий менеджер закрыт и false иначе
     */
    boolean isClosed();

    /**
     * Закрывает менеджер и все его поставщики источников данных
     */
    @Override
    void close();

}
