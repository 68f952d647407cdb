package com.dalvitix.dev2.edoaudiobible;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every half second on the UI thread, from start() until stop(). The screens use it
 * to blink the current-time view while paused.
 */
final class ProgressTicker
{
	private static final long PERIOD_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			task.run();
			handler.postDelayed(this, PERIOD_MILLIS);
		}
	};

	ProgressTicker(Runnable task)
	{
		this.task = task;
	}

	// Starting again while running restarts the period rather than adding a second tick.
	void start()
	{
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, PERIOD_MILLIS);
	}

	void stop()
	{
		handler.removeCallbacks(tick);
	}
}
