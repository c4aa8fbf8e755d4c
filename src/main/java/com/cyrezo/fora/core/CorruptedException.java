/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.cyrezo.fora.core;

public class CorruptedException extends RuntimeException
{
	public CorruptedException(final String message)
	{
		super(message);
	}
}
