/*
 * Keeps one fixed-size executor behind a lazily created shared instance. Callers run work through
 * exec, which logs anything a task throws, or take the pool with getThreadPool.
 */
package com.miritix;

import com.miritix.app.App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

	private static ThreadPoolManager instance;

	private ExecutorService mThreadPool;

	public static int MAX_CACHE_SIZE = 20;

	public int THREAD_POOL_SIZE = 10;

	public ThreadPoolManager() {
		// THREAD_POOL_SIZE is read only here and in reset, so changing it affects only pools
		// created later.
		mThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
	}

	public static ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void reset() {
		// The new pool is installed before shutdownNow, so work submitted meanwhile lands on it;
		// shutdownNow interrupts tasks still running on the old pool.
		ExecutorService oldThreadPool = mThreadPool;
		mThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		oldThreadPool.shutdownNow();
	}

	public static ExecutorService getThreadPool() {
		return getInstance().mThreadPool;
	}

	/**
	 * Simple task execution...wraps it in try/catch so that anything the task
	 * throws is logged instead of propagating on the pool thread.
	 * 
	 * @param task
	 */
	public static void exec(final Runnable task) {
		ThreadPoolManager.getInstance().mThreadPool.execute(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable e) {
					App.log().error(ThreadPoolManager.class, "exec caught error: " + e.getMessage());
					App.log().error(ThreadPoolManager.class, e);
				}
			}
		});
	}
}
