/*
 * Delivers periodic ticks to a client: a java.util.Timer sends a message every interval
 * milliseconds, starting at once, and the Handler's callback passes the tag and an increasing
 * counter to the client. The Handler is bound to the Looper of the constructing thread, so that
 * thread needs one, and callbacks run on it.
 */
package com.soltalio.juicefactory;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

public class TimeEngine {
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	private Client mClient = null;
	private Object mTag = null;
	private int mTick = 0;
	private int mInterval = 0;

	private final Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (mClient != null)
				mClient.onTimeTick(mTag, mTick++);

			return false;
		}

	});

	public int tick() {
		return mTick;
	}

	public int interval() {
		return mInterval;
	}

	public Object tag() {
		return mTag;
	}

	private TimeEngine(Object tag, int interval, @NonNull Client client) {
		this.mTag = tag;
		this.mInterval = interval;
		this.mClient = client;

		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);

			}

		};
		// Fixed-rate scheduling runs late executions back to back to catch up, and the interval
		// must be positive or Timer throws.
		mTimer.scheduleAtFixedRate(mTimerTask, 0, interval);
	}

	public static TimeEngine startTimer(Object tag, int interval, @NonNull Client client) {
		return new TimeEngine(tag, interval, client);
	}

	/**
	 * Call this only once, because the timer fields are nulled afterwards. Ticks still queued are
	 * dropped, and one sent while stopping finds no client.
	 */
	public void stopTimer() {
		mTimerTask.cancel();
		mHandler.removeMessages(0);
		mClient = null;
		mTimer.cancel();
		mTimer .purge();
		mTimer = null;
		mTimerTask = null;

	}

	public interface Client {
		void onTimeTick(Object tag, int tick);
	}

}
