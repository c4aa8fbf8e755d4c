package com.cyrezo.fora.android;

/**
 * Stand-in for the app store's billing service, which is not part of this program: a purchase
 * answers unpaid. Only a test's own call to setPaid changes the answer; the licence check of
 * DictionaryScreen stays in force either way.
 */
public class FDStore
{
	private static boolean paid = false;

	/**
	 * For tests only.
	 */
	public static void setPaid(final boolean value)
	{
		paid = value;
	}

	/**
	 * Asks the store for the full version and answers whether it was paid.
	 */
	public boolean purchase()
	{
		return paid;
	}
}
