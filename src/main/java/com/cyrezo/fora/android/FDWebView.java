/*
 * A WebView that reports its size changes. After the superclass handles onSizeChanged, the
 * registered ResizeListener, if there is one, is called with this view. It holds only one
 * listener: setting another replaces it, and setting null stops the notifications.
 */
package com.cyrezo.fora.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class FDWebView extends WebView
{
	public FDWebView(final Context context)
	{
		super(context);
	}

	@Override protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (resizeListener != null) resizeListener.onResize(this);
	}

	public void setResizeListener(final ResizeListener l)
	{
		this.resizeListener = l;
	}

	public FDWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FDWebView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public interface ResizeListener
	{
		void onResize(View v);
	}

	private ResizeListener resizeListener = null;
}
