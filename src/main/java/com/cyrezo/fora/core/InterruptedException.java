/*
 * A checked exception that signals an interruption. It can carry a ProgressTask in the public
 * detail field; the no-argument constructor leaves detail null.
 */
package com.cyrezo.fora.core;

import app.files.ProgressTask;

public class InterruptedException extends Exception
{
	public ProgressTask detail;

	public InterruptedException()
	{
		this(null);
	}

	public InterruptedException(final ProgressTask detail)
	{
		this.detail = detail;
	}

	public InterruptedException(final String message, final ProgressTask detail)
	{
		super(message);
		this.detail = detail;
	}

}
