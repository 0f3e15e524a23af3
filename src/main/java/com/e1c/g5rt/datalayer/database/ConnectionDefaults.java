package com.e1c.g5rt.datalayer.database;

/**
 * Значения некоторых параметров подключения к БД по умолчанию.
 */
public final class ConnectionDefaults {

    private ConnectionDefaults() {
    }

    /**
     * The unit is not stated here; check every use before changing the value.
     */
    public static final int LOCK_WAIT_TIMEOUT = 20;
}
