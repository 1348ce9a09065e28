/*
 * Checked exception, built with or without a message.
 */
package com.welritia.billing;

public class GameException extends Exception
{
	public GameException()
	{
		
	}
	public GameException(String message)
	{
		super(message);
	}
}
