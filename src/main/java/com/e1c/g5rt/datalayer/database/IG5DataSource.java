package com.e1c.g5rt.datalayer.database;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.sqlframework.ISqlConnection;
import com._1c.dmf.sqlframework.ISqlDataSource;

/**
 * Источник данных для SQL запросов.
 * Расширяет функциональность com._1c.dmf.sqlframework.ISqlDataSource.
 */
public interface IG5DataSource extends ISqlDataSource {

    /**
     * Возвращает подключение к БД.
     */
    @Override
    ISqlConnection getSqlConnection();

    /**
     * Type of the DBMS behind this source; G5DataSource takes it from its provider.
     */
    DatabaseType getDatabaseType();

    /**
     * Conversions for this DBMS, used to turn primitive type mirrors into SQL types and
     * expressions.
     */
    IDBMSSpecificConversionsProvider getDatabaseSpecificConversionsProvider();
}
