/*
 * Stand-in for the Facebook SDK (3.x), a sign-in service that is not rebuilt: a session's state.
 */
package com.facebook;

/**
 * Only three of the SDK's session states.
 */
public enum SessionState {
	CREATED, OPENED, CLOSED
}
