/*
 * A text field with standard AppCompat behaviour: each constructor passes its arguments to the
 * matching superclass constructor, and performClick hands straight to the superclass.
 */
package com.cyrezo.fora.android;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class FDEditText extends AppCompatEditText
{
	public FDEditText(final Context context)
	{
		super(context);
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}

	public FDEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FDEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
