package tv.ouya.console.api;

import android.content.Context;

/** Stand-in for the OUYA ODK's user manager: the code only fetches it. */
public class UserManager {

	private static UserManager instance;

	public static UserManager getInstance(Context context) {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}
}
