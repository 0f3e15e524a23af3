package com.e1c.g5rt.datalayer.database;

import java.io.Serializable;

/**
 * Информация о подключении к БД
 */
public interface IDatabaseConnectionInfo extends Serializable {

}
