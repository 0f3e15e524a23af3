/*
 * Holds a non-empty database connection string as a char array, built from either a String or a
 * caller's array, and compares and hashes instances by the array's contents.
 */
package com.e1c.g5rt.datalayer.database;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.utils.common.G5Preconditions;

import java.util.Arrays;

public final class StringDatabaseConnectionInfo implements IDatabaseConnectionInfo
{
	private static final long serialVersionUID = 1L;
	
	@Nonnull
	private final char[] connectionString;

	public StringDatabaseConnectionInfo(String connectionString)
	{
		G5Preconditions.checkIsNotNullOrEmpty(connectionString);

		this.connectionString = connectionString.toCharArray();
	}
	
	/**
	 * Массив сохраняется без копирования.
	 */
	public StringDatabaseConnectionInfo(char[] connectionString)
	{
		G5Preconditions.checkIsNotNullOrEmpty(connectionString);

		// The caller's array is kept as is, so later changes to it also change the string returned
		// here, and the results of equals and hashCode.
		this.connectionString = connectionString;
	}

	public String getConnectionString()
	{
		// Builds a new String from the array on each call; toString returns the same text.
		return new String(this.connectionString);
	}

	@Override
	public String toString()
	{
		return new String(this.connectionString);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		StringDatabaseConnectionInfo that = (StringDatabaseConnectionInfo)o;

		// Compares element by element, so two instances built from equal strings are equal.
		return Arrays.equals(connectionString, that.connectionString);

	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(connectionString);
	}
}
