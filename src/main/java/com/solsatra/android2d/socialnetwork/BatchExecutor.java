package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.RequestBatch;

/**
 * Wraps a batch so it can be posted to a thread or handler as a Runnable.
 */
final class BatchExecutor implements Runnable {
	/**
	 * The batch to be executed.
	 */
	private RequestBatch batch;
	
	/**
	 * Constructor.
	 * @param batch The batch to be executed.
	 */
	BatchExecutor(RequestBatch batch){
		this.batch = batch;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run(){
		// This only starts the batch and returns; replies come through each request's callback.
		Request.executeBatchAsync(batch);
	}
}
