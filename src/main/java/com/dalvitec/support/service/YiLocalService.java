/*
 * Gives each service instance a private HandlerThread, named after the concrete subclass, on which
 * binder clients queue runnables to run one at a time. The thread starts in onCreate and quits in
 * onDestroy.
 */
package com.dalvitec.support.service;

import android.app.Service;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;

import java.lang.ref.WeakReference;

/**
 * A local service with one background worker; its binder queues work on that worker.
 */
public abstract class YiLocalService extends Service {
	private HandlerThread mWorkerThread;
	private Handler mWorker;

	@Override
	public void onCreate() {
		super.onCreate();
		mWorkerThread = new HandlerThread(getClass().getSimpleName());
		mWorkerThread.start();
		mWorker = new Handler(mWorkerThread.getLooper());
	}

	@Override
	public void onDestroy() {
		// Quitting the looper drops tasks still queued, including delayed ones not yet due.
		mWorkerThread.quit();
		super.onDestroy();
	}

	public static class YiLocalServiceBinder extends Binder {
		/**
		 * The reference is weak, so a held binder does not keep the service alive; get() returns
		 * null once the service has been collected.
		 */
		protected WeakReference<YiLocalService> mService;

		public YiLocalServiceBinder(YiLocalService service) {
			mService = new WeakReference<YiLocalService>(service);
		}

		public void execute(Runnable runnable) {
			mService.get().mWorker.post(runnable);
		}

		public void executeDelayed(Runnable runnable, long delayMillis) {
			mService.get().mWorker.postDelayed(runnable, delayMillis);
		}
	}
}
