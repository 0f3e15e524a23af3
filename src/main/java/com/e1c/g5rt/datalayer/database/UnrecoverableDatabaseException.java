package com.e1c.g5rt.datalayer.database;

/**
 * Исключение, при котором последующие попытки работы с базой будут обречены на неудачу
 */
public class UnrecoverableDatabaseException extends RuntimeException
{

	/**
	 * Keeps the cause, whose toString becomes this exception's message.
	 */
	public UnrecoverableDatabaseException(Throwable inner)
	{
		super(inner);
	}

}
