/*
 * An image button with standard AppCompat behaviour: each constructor passes its arguments to the
 * matching superclass constructor, and performClick hands straight to the superclass.
 */
package com.cyrezo.fora.android;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class FDButton extends AppCompatImageButton
{
	public FDButton(final Context context)
	{
		super(context);
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}

	public FDButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FDButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
