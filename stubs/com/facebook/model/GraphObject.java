/*
 * Stand-in for the Facebook SDK (3.x), a sign-in service that is not rebuilt: a Graph API object.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	/** The property's raw JSON value, or null. */
	public Object getProperty(String name) {
		return json.opt(name);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
