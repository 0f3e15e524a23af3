package com.e1c.g5rt.datalayer.database;

import com._1c.dmf.source.SourceExpression;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sqlframework.IDbmsVersion;
import com.e1c.annotations.Nullable;
import com.e1c.g5.datalayer.typemirrors.PrimitiveTypeMirror;

/**
 * Интерфейс, инкапсулирующий трансляцию значений и типов {@link PrimitiveTypeMirror} в
 * конструкции, специфичные для СУБД
 *
 * @see SqlExpression
 * @see SqlType
 */
public interface IDBMSSpecificConversionsProvider {

    /**
     * Производит трансляцию константного значения примитивного типа в SQL выражение для СУБД.
     *
     * @param type  тип значения
     * @param value значение, которое необходимо транслировать
     * @return SQL выражение, представляющее это константное значение
     */
    SqlExpression getConstantExpression(PrimitiveTypeMirror type, @Nullable Object value);

    /**
     * Производит трансляцию константного значения примитивного типа в исходное выражение для СУБД.
     *
     * @param type  тип значения
     * @param value значение, которое необходимо транслировать
     * @return исходное выражение, представляющее это константное значение
     */
    SourceExpression getConstantSourceExpression(PrimitiveTypeMirror type, @Nullable Object value);

    /**
     * Возвращает {@link Class}, который подходит для хранения значений данного типа в БД
     *
     * @param dataType тип значения
     * @return класс значения колонки БД
     */
    Class<?> getColumnClass(PrimitiveTypeMirror dataType);

    /**
     * Преобразует {@link PrimitiveTypeMirror} в {@link SqlType} колонки БД с учетом
     * заданных параметров типа.
     *
     * @param dataType тип значения
     */
    SqlType getDbColumnType(PrimitiveTypeMirror dataType, boolean defaultSet, @Nullable Integer length,
                            @Nullable Integer precision, @Nullable Integer scale, @Nullable Integer caseSensitive,
                            @Nullable Boolean fixed);

    /**
     * Возвращает имя правила сортировки, которое следует использовать
     *
     * @param version версия сервера
     * @return имя правила сортировки или null.
     */
    @Nullable
    SqlIdentifier getCollationName(@Nullable IDbmsVersion version, boolean type);


    /**
     * Constants go from oldest to newest, so new versions keep that order with ACTUAL last.
     */
    enum Version {

        // Значения записаны в порядке от старого к новому

        /**
         * Версия, использующая тип int СУБД для числовых значений.
         */
        USE_DB_INT_TYPE_FOR_NUMERIC_VALUES,

        /**
         * Актуальная версия
         */
        ACTUAL
    }

    /**
     * Возвращает провайдер, отвечающий указанной версии
     *
     * @param version запрашиваемая версия
     * @return экземпляр провайдера, отвечающий указанной версии
     */
    default IDBMSSpecificConversionsProvider getLegacyConversionsProvider(Version version) {
        // Every version maps to this provider unless an implementation overrides this.
        // Implementations that behave differently for older versions override it.
        return this;
    }

    /**
     * Проверяет, требует ли bulk insert монопольного использования подключения.
     *
     * @return true, если во время bulk insert подключение нельзя использовать для других операций, иначе false.
     */
    default boolean bulkInsertExclusiveConnectionUse() {
        // By default the connection may be shared during bulk insert. Return true when it cannot
        // be used for other operations until the insert ends.
        return false;
    }
}
