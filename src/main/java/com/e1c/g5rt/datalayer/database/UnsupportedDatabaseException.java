package com.e1c.g5rt.datalayer.database;

/**
 * Исключение, при попытке использования неподдерживаемой базы.
 */
public final class UnsupportedDatabaseException extends RuntimeException
{
	/**
	 * The description becomes the message, and no cause is attached.
	 */
	public UnsupportedDatabaseException(String description)
	{
		super(description);
	}
}
