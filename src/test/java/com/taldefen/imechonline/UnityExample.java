package com.taldefen.imechonline;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game and does Unity's part: each line of -Drequests=FILE goes to handleNativeRequest,
 * and the log shows what reached Unity and Flurry.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<TaldefenActivity> game = Robolectric.buildActivity(TaldefenActivity.class).setup();
		for (String request : Files.readAllLines(Paths.get(System.getProperty("requests")))) {
			if (!request.isBlank()) {
				UnityCommunicator.handleNativeRequest(request);
			}
		}
		game.pause().stop().destroy();
	}
}
