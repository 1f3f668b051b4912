package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3 sign-in (a sign-in service, not here): a session opens at once with
 * a token made fresh; no account is behind it.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private final String accessToken = UUID.randomUUID().toString();

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		activeSession = new Session();
		callback.call(activeSession, SessionState.OPENED, null);
		return activeSession;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return true;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** No login screen is shown, so no result is for this session. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
