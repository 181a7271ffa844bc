/*
 * Hides the home screen's zoom controls when the countdown ends. The context passed in must be a
 * HomeView, because onFinish casts it to reach zoomControls.
 */
package com.ZenlaRex;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;

public class CountDownTimerForZoomControls extends CountDownTimer
{
	private Context context;
	/**
	 * Set true by each onTick and back to false by onFinish, so it stays false after construction
	 * until the first tick arrives.
	 */
	private boolean _stillCountingDown = false;
	public boolean stillCountingDown()
	{
		return _stillCountingDown;
	}
	
	public CountDownTimerForZoomControls(long millisInFuture, long countDownInterval,Context toContext)
	{
		// second argument is the interval
		
		super(millisInFuture, countDownInterval);
		this.context = toContext;
	}

	@Override
	public void onFinish()
	{
		_stillCountingDown = false;
		((HomeView)context).zoomControls.setVisibility(View.GONE);
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		_stillCountingDown = true;
	}
}
