/*
 * An AsyncTask whose background step returns null and whose post step only calls the parent; its
 * no-argument execute picks how the task is started by platform level.
 */
package com.evdedor.android.helpers.others;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyAsyncTask extends AsyncTask<String, Void, String> {
	

	@Override
	protected String doInBackground(String... params) {
		
		return null;
	}
	
	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
	}
	
	/**
	 * Runs the task on its own thread pool executor where available.
	 */
	public void execute() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(20);
			ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(15, 20, 40, TimeUnit.SECONDS, workQueue);
			// Each call builds a new pool with 15 core threads, at most 20, a 20-slot queue and a
			// 40-second idle timeout; shutdown right after lets the submitted task finish but
			// accepts no more.
			executeOnExecutor(threadPoolExecutor, new String[] {});   
			threadPoolExecutor.shutdown();
		} else {
			execute(new String[] {""});
		}
	}

}
