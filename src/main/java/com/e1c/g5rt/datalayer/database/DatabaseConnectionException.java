/*
 * Unchecked exception that carries a machine-readable DatabaseExceptionCause next to a
 * human-readable message. Each constructor builds the message in getMessage by choosing the
 * localized text for the cause and, when extra detail is given, appending it on a new line.
 * Callers branch on getReason() rather than on the text, and the optional Throwable keeps the
 * original failure as the standard cause.
 */
package com.e1c.g5rt.datalayer.database;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;

/**
 * Исключение, сигнализирующее о какой-либо проблеме при подключении к БД
 */
public class DatabaseConnectionException extends RuntimeException {

    /**
     * This is separate from Throwable.getCause(): it classifies the failure, while getCause()
     * holds the wrapped exception, if any.
     */
    private final DatabaseExceptionCause reason;

    /**
     * Возвращает техническую причину исключения
     */
    public DatabaseExceptionCause getReason() {
        return reason;
    }

    public enum DatabaseExceptionCause {

        /**
         * Ошибка инициализации драйвера для работы с БД
         */
        DRIVER_INITIALIZATION_PROBLEM,

        /**
         * БД не найдена
         */
        DATABASE_DOES_NOT_EXIST,

        /**
         * База данных с таким именем уже существует
         */
        DATABASE_ALREADY_EXISTS,

        /**
         * При подключении к БД что-то пошло не так
         */
        DATABASE_CONNECTION_PROBLEM,

        /**
         * Ошибка в настройках авторизации
         */
        INVALID_AUTHORIZATION_SPECIFICATION,

        /**
         * Неверное имя пользователя или пароль
         */
        DATABASE_INVALID_PASSWORD,

        /**
         * Пытаются использовать закрытый источник данных
         */
        DATASOURCE_IS_CLOSED,

        /**
         * Неизвестная ошибка при подключении к ИБ
         */
        NOT_SPECIFIED
    }

    /**
     * A non-empty message is appended under the localized text for the cause. The message must not
     * be null, because getMessage calls isEmpty() on it.
     */
    public DatabaseConnectionException(DatabaseExceptionCause cause, String message) {
        super(getMessage(cause, message));
        this.reason = cause;
    }

    /**
     * Passes an empty string, so the message is only the localized text for the cause.
     */
    public DatabaseConnectionException(DatabaseExceptionCause cause) {
        super(getMessage(cause, ""));
        this.reason = cause;
    }

    /**
     * The throwable becomes getCause(); its own message is not copied into this exception's
     * message.
     */
    public DatabaseConnectionException(DatabaseExceptionCause cause,
                                       Throwable throwable) {
        super(getMessage(cause, ""), throwable);
        this.reason = cause;
    }

    private static String getMessage(DatabaseExceptionCause cause, String message) {
        // This default matters only if a constant is added to the enum without a case here. A null
        // cause makes the switch throw NullPointerException.
        String result = IMessageList.Messages.unknown_problem();
        switch (cause) {
            case DRIVER_INITIALIZATION_PROBLEM:
                result = IMessageList.Messages.driver_init_problem();
                break;
            case DATABASE_DOES_NOT_EXIST:
                result = IMessageList.Messages.database_could_not_be_found();
                break;
            case DATABASE_ALREADY_EXISTS:
                result = IMessageList.Messages.database_already_exists();
                break;
            case DATABASE_CONNECTION_PROBLEM:
                result = IMessageList.Messages.database_connection_problem();
                break;
            case INVALID_AUTHORIZATION_SPECIFICATION:
                result = IMessageList.Messages.invalid_authorization_specification();
                break;
            case DATABASE_INVALID_PASSWORD:
                result = IMessageList.Messages.database_invalid_password();
                break;
            case DATASOURCE_IS_CLOSED:
                result = IMessageList.Messages.datasource_is_closed();
                break;
            case NOT_SPECIFIED:
                result = IMessageList.Messages.unknown_problem();
                break;
        }
        // Example: DATASOURCE_IS_CLOSED with message "pool" gives the closed-source text, then
        // "\r\n", then "pool".
        if (!message.isEmpty()) {
            result += "\r\n" + message;
        }
        return result;
    }

    @Localizable
    interface IMessageList {

        IMessageList Messages = LocalizableFactory.create(IMessageList.class);

        @RuString("Ошибка инициализации драйвера для работы с БД.")
        String driver_init_problem();

        @RuString("База не найдена на сервере или не найден файл с БД.")
        String database_could_not_be_found();

        @RuString("База данных не может быть создана так как уже существует.")
        String database_already_exists();

        @RuString("Проблема при соединении с БД.")
        String database_connection_problem();

        @RuString("Неверные настройки авторизации")
        String invalid_authorization_specification();

        @RuString("Неверное имя пользователя или пароль")
        String database_invalid_password();

        @RuString("Источник данных был закрыт")
        String datasource_is_closed();

        @RuString("Неизвестная проблема при подключении ИБ.")
        String unknown_problem();
    }
}
