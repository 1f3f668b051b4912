/*
 * Starts TaldefenActivity under Robolectric, feeds JSON requests to
 * UnityCommunicator.handleNativeRequest and checks the outcome through the log: what reaches Unity
 * is logged under "Unity", Flurry calls under "Flurry", and the store under its class name.
 * OuyaFacade keeps one static instance, so a test picks the test facade with
 * OuyaFacadeForTests.use before start, and restore resets it after every test.
 */
package com.taldefen.imechonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import tv.ouya.console.api.OuyaFacadeForTests;

@RunWith(RobolectricTestRunner.class)
public class UnityCommunicatorTest {

	@After
	public void restore() {
		// Clearing the instance makes the next getInstance build a plain OuyaFacade, which refuses
		// every purchase; the locale reset undoes the German default set by the price test.
		OuyaFacadeForTests.use(false);
		Locale.setDefault(Locale.US);
	}

	private static ActivityController<TaldefenActivity> start() {
		// setup runs onCreate and onStart, so the Unity view is placed, UnityCommunicator has its
		// activity and the Flurry session is open.
		return Robolectric.buildActivity(TaldefenActivity.class).setup();
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private static JSONObject lastReply() throws JSONException {
		List<String> unity = logs("Unity");
		String message = unity.get(unity.size() - 1);
		// Unity log lines read "object.method: message", so cutting at the first brace leaves the
		// JSON; with no Unity log at all, get(-1) throws.
		return new JSONObject(message.substring(message.indexOf('{')));
	}

	@Test
	public void startShowsUnityAndOpensAFlurrySession() {
		FrameLayout unityLayout = start().get().findViewById(R.id.unityLayout);
		assertTrue(unityLayout.getChildAt(0) instanceof UnityPlayer);
		assertEquals(List.of("onStartSession YOUR_FLURRY_API_KEY"), logs("Flurry"));
	}

	@Test
	public void facebookAuthGivesUnityAnAccessToken() throws JSONException {
		start();
		UnityCommunicator.handleNativeRequest("{\"REQTYPE\":100}");
		JSONObject reply = lastReply();
		assertEquals(100, reply.getInt("REQTYPE"));
		assertFalse(reply.getString("accessToken").isEmpty());
	}

	@Test
	public void unparsableUntypedAndUnknownRequestsReachNoOne() {
		start();
		UnityCommunicator.handleNativeRequest("not json");
		UnityCommunicator.handleNativeRequest("{\"sku_0\":\"coins_100\"}");
		UnityCommunicator.handleNativeRequest("{\"REQTYPE\":999}");
		// None of the three requests (not JSON, no REQTYPE, unknown REQTYPE) sends anything to
		// Unity; only the unknown type is logged.
		assertTrue(logs("Unity").isEmpty());
		assertTrue(logs("UnityCommunicator").contains("Unity sent REQTYPE:999\n"));
	}

	@Test
	public void productListHasTheCatalogueRowsWithTwoDecimalPrices() throws JSONException {
		// A default-locale format would write a decimal comma under German defaults, so the dot in
		// the expected prices shows the prices ignore the default locale.
		Locale.setDefault(Locale.GERMANY);
		start();
		UnityCommunicator.handleNativeRequest("{\"REQTYPE\":103,\"sku_0\":\"coins_100\",\"sku_1\":\"unknown\",\"sku_2\":\"mech_pack\"}");
		JSONObject reply = lastReply();
		assertEquals(103, reply.getInt("REQTYPE"));
		JSONArray rows = new JSONArray(reply.getString("productList"));
		// The id "unknown" is not in the catalogue, so OuyaFacade leaves it out and only two of
		// the three ids come back.
		assertEquals(2, rows.length());
		JSONObject coins = new JSONObject(rows.getString(0));
		assertEquals("coins_100", coins.getString("product_sku"));
		assertEquals("100 Coins", coins.getString("product_title"));
		assertEquals("$1.00", coins.getString("product_price"));
		assertEquals("$1.99", new JSONObject(rows.getString(1)).getString("product_price"));
	}

	@Test
	public void productListFailureReachesUnity() throws JSONException {
		// Must come before start, since the facade is picked up when the game starts; this one
		// answers every product list with error 503.
		OuyaFacadeForTests.use(true);
		start();
		UnityCommunicator.handleNativeRequest("{\"REQTYPE\":103,\"sku_0\":\"coins_100\"}");
		JSONObject reply = lastReply();
		assertEquals(103, reply.getInt("REQTYPE"));
		assertEquals("Could not fetch product information (error 503: store unreachable)", reply.getString("error"));
	}

	@Test
	public void unpaidPurchaseGivesUnityTheError() throws JSONException {
		start();
		UnityCommunicator.handleNativeRequest("{\"REQTYPE\":102,\"buy_product_id\":\"coins_100\"}");
		JSONObject reply = lastReply();
		assertEquals(102, reply.getInt("REQTYPE"));
		// The plain facade refuses every purchase with 402 and a message naming the product, which
		// the reply wraps in its error text.
		assertEquals("Could not complete the purchase (error 402: no billing service: coins_100 was not paid)", reply.getString("error"));
	}

	@Test
	public void paidPurchaseIsConfirmedOnce() throws JSONException {
		OuyaFacadeForTests.use(true);
		start();
		UnityCommunicator.handleNativeRequest("{\"REQTYPE\":102,\"buy_product_id\":\"mech_pack\"}");
		JSONObject reply = lastReply();
		assertEquals("mech_pack", reply.getString("product_sku"));
		String transactionId = reply.getString("transactionId");
		String confirm = "{\"REQTYPE\":107,\"confirmedTransactionId\":\"" + transactionId + "\"}";
		// The first confirmation finishes the purchase; the second finds nothing waiting under
		// that id, so a transaction is finished at most once.
		UnityCommunicator.handleNativeRequest(confirm);
		UnityCommunicator.handleNativeRequest(confirm);
		List<String> store = logs(TaldefenOuyaStore.class.getName());
		assertEquals(List.of("Finished transaction " + transactionId + " for mech_pack",
				"No purchase awaits confirmation under " + transactionId), store.subList(store.size() - 2, store.size()));
	}

	@Test
	public void analyticsEventsReachFlurryOnlyWhileEnabled() throws JSONException {
		ActivityController<TaldefenActivity> game = start();
		UnityCommunicator.handleNativeRequest("{\"REQTYPE\":104,\"eventType\":\"battle\",\"eventTimed\":1,\"eventParams\":{\"map\":\"dunes\"}}");
		UnityCommunicator.handleNativeRequest("{\"REQTYPE\":105,\"eventType\":\"battle\"}");
		// Stopping runs onStop, which ends the Flurry session; event requests after it no longer
		// reach Flurry.
		game.pause().stop();
		UnityCommunicator.handleNativeRequest("{\"REQTYPE\":104,\"eventType\":\"menu\",\"eventTimed\":0}");
		UnityCommunicator.handleNativeRequest("{\"REQTYPE\":105,\"eventType\":\"menu\"}");
		UnityCommunicator.handleNativeRequest("{\"REQTYPE\":106}");
		UnityCommunicator.handleNativeRequest("{\"REQTYPE\":104,\"eventType\":\"shop\",\"eventTimed\":0}");
		assertEquals(List.of("onStartSession YOUR_FLURRY_API_KEY", "logEvent battle {map=dunes} timed=true",
				"endTimedEvent battle", "onEndSession"), logs("Flurry"));
		// Event requests send nothing to Unity, so the last Unity reply is still the one to
		// REQTYPE 106.
		assertEquals("OUYA", lastReply().getString("platform"));
	}
}
