/*
 * Checks that each DatabaseExceptionCause yields an exception that carries that reason and its
 * fixed Russian message. It also checks that a detail string is appended after a line break, and
 * that a wrapped throwable becomes the cause without changing the message.
 */
package com.e1c.g5rt.datalayer.database;

import static com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.e1c.g5rt.datalayer.database.DatabaseConnectionException.DatabaseExceptionCause;

import org.junit.jupiter.api.Test;

import java.util.Map;

class DatabaseConnectionExceptionTest {

    /**
     * Map.of holds exactly these eight causes, so a cause added to the enum without an entry here
     * would get null and fail the loop below.
     */
    private static final Map<DatabaseExceptionCause, String> TEXTS = Map.of(
            DRIVER_INITIALIZATION_PROBLEM, "Ошибка инициализации драйвера для работы с БД.",
            DATABASE_DOES_NOT_EXIST, "База не найдена на сервере или не найден файл с БД.",
            DATABASE_ALREADY_EXISTS, "База данных не может быть создана так как уже существует.",
            DATABASE_CONNECTION_PROBLEM, "Проблема при соединении с БД.",
            INVALID_AUTHORIZATION_SPECIFICATION, "Неверные настройки авторизации",
            DATABASE_INVALID_PASSWORD, "Неверное имя пользователя или пароль",
            DATASOURCE_IS_CLOSED, "Источник данных был закрыт",
            NOT_SPECIFIED, "Неизвестная проблема при подключении ИБ.");

    @Test
    void carriesItsCauseAndItsRussianText() {
        for (DatabaseExceptionCause cause : DatabaseExceptionCause.values()) {
            DatabaseConnectionException exception = new DatabaseConnectionException(cause);
            assertEquals(cause, exception.getReason());
            assertEquals(TEXTS.get(cause), exception.getMessage());
        }
        // Example: the detail base.db gives the DATABASE_DOES_NOT_EXIST text, then a carriage
        // return and line feed, then base.db.
        assertEquals(TEXTS.get(DATABASE_DOES_NOT_EXIST) + "\r\nbase.db",
                new DatabaseConnectionException(DATABASE_DOES_NOT_EXIST, "base.db").getMessage());

        Throwable failure = new IllegalStateException("detail");
        DatabaseConnectionException wrapping = new DatabaseConnectionException(NOT_SPECIFIED, failure);
        assertSame(failure, wrapping.getCause());
        // The wrapped exception's own message, detail, does not appear in the text.
        assertEquals(TEXTS.get(NOT_SPECIFIED), wrapping.getMessage());
    }
}
