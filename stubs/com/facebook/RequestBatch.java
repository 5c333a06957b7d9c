/*
 * Stand-in for the Facebook SDK (3.x), a sign-in service that is not rebuilt: requests run
 * together.
 */
package com.facebook;

import java.util.Arrays;
import java.util.List;

public class RequestBatch {
	final List<Request> requests;

	public RequestBatch(Request... requests) {
		this.requests = Arrays.asList(requests);
	}
}
