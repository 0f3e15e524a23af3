package com.e1c.g5rt.datalayer.database.spi;

import com._1c.dmf.common.DatabaseType;
import com.e1c.g5rt.datalayer.database.DatabaseConnectionException;
import com.e1c.g5rt.datalayer.database.IDBMSSpecificConversionsProvider;
import com.e1c.g5rt.datalayer.database.IDatabaseConnectionInfo;
import com.e1c.g5rt.datalayer.database.IG5DataSource;

import java.io.Closeable;

/**
 * Класс, ответственный за создание источника данных для данного провайдера.
 */
public interface IDatasourceProvider extends Closeable
{
	/**
	 * Возвращает источник данных для заданного подключения. Создает новый либо возвращает существующий. Не следует
	 * забывать закрыть источник данных после использования
	 * @param connectionInfo параметры целевой БД
	 * @return источник данных
	 */
	IG5DataSource createDataSource(IDatabaseConnectionInfo connectionInfo) throws DatabaseConnectionException;

	/**
	 * Закрывает источник данных заданного подключения.
	 * @param connectionInfo параметры БД
	 */
	void closeDataSource(IDatabaseConnectionInfo connectionInfo);

	/**
	 * Возвращает источник данных для мигратора.
	 * @param connectionInfo параметры целевой БД
	 * @return источник данных для мигратора
	 */
	default IG5DataSource createMigrationDataSource(IDatabaseConnectionInfo connectionInfo)
	{
		// By default migration gets the same source as createDataSource, which may be an existing
		// instance rather than a new one.
		return createDataSource(connectionInfo);
	}

	/**
	 * Возвращает провайдер СУБД-специфичных преобразований.
	 * @return провайдер СУБД-специфичных преобразований
	 */
	IDBMSSpecificConversionsProvider getDatabaseSpecificConversionsProvider();

	/**
	 * Создание базы данных с заданными параметрами
	 * @param parameters - строка и набор параметров для создания базы
	 * @throws DatabaseConnectionException - если не удалось создать базу
	 */
	void createDatabase(IDatabaseConnectionInfo parameters) throws DatabaseConnectionException;
	
	/**
	 * Удаление базы, если она существует
	 * @param parameters - параметры подключения
	 */
	void dropDatabase(IDatabaseConnectionInfo parameters);
	
	boolean accept(IDatabaseConnectionInfo connectionInfo);
	
	IDatabaseConnectionInfo copyDatabase(IDatabaseConnectionInfo connectionInfo, String newDatabaseName);
	
	DatabaseType getDatabaseType();
	
	boolean isClosed();
	
	/**
	 * Redeclared without IOException, so callers of close need not handle a checked exception.
	 */
	@Override
	void close();
}
