/*
 * Shows a Unity player inside the unityLayout frame and hands this activity to UnityCommunicator
 * on create, starts analytics in onStart and stops them in onStop, and passes activity results on
 * to the active Facebook Session.
 */
package com.taldefen.imechonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.Session;
import com.unity3d.player.UnityPlayer;

/**
 * The game's start: Unity's player inside unityLayout, the OUYA store and a Flurry session around it.
 */
public class TaldefenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		((FrameLayout) findViewById(R.id.unityLayout)).addView(new UnityPlayer(this));
		UnityCommunicator.setActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		UnityCommunicator.startAnalytics(this);
	}

	@Override
	protected void onStop() {
		UnityCommunicator.stopAnalytics(this);
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		// No session is active until a Facebook sign-in has been opened, so a result can arrive
		// with nothing to pass it to.
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
