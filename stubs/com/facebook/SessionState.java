package com.facebook;

/** Stand-in for the Facebook SDK 3 session state: the sign-in stand-in only opens sessions. */
public enum SessionState {
	OPENED
}
