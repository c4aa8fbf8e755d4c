/*
 * An interruption whose own message buildErrorMessage shows in place of the cancelled text.
 */
package com.cyrezo.fora.core;

public class MessageException extends InterruptedException
{
	public MessageException(final String message)
	{
		super(message, null);
	}
}
