package com.cyrezo.fora.core;

/**
 * Carries a checked exception or error out of code that cannot throw it, such as Runnable.run;
 * FDLibrary.unwrap takes the cause out again.
 */
public class ThrowableWrapper extends RuntimeException
{
	public ThrowableWrapper(final Throwable cause)
	{
		super(cause);
	}
}
