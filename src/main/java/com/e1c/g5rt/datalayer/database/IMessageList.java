/*
 * Declares the messages for a connection provider that cannot be found, each a Russian template
 * whose {0} and {1} placeholders take the method's parameters in order, with Messages as the
 * shared instance.
 */
package com.e1c.g5rt.datalayer.database;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;

@Localizable
public interface IMessageList
{
	static final IMessageList Messages = LocalizableFactory.create(IMessageList.class);

	/**
	 * {0} takes the name of the connection.
	 */
	@RuString(value = "Не найден провайдер для подключения \"{0}\"")
	String provider_not_found_for_connection(String connectionName);

	/**
	 * {0} takes the source connection name and {1} the destination name.
	 */
	@RuString(value = "Не найден провайдер для подключений \"{0}\" и \"{1}\"")
	String provider_not_found_for_connections(String sourceConnectionName, String destinationConnectionName);
}
