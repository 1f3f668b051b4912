/*
 * Bridges Unity and the native Android side. Unity sends JSON requests into handleNativeRequest,
 * which dispatches on the integer REQTYPE, and every reply goes back through sendMessageToUnity as
 * JSON that carries a REQTYPE. A single, lazily created instance holds the Activity, the analytics
 * switch and the store, which is a TaldefenOuyaStore built in the private constructor. setActivity
 * must run before Facebook login or store requests, because it supplies the Activity both to this
 * class and to the store. Analytics events reach Flurry only between startAnalytics and
 * stopAnalytics.
 */
package com.taldefen.imechonline;

import android.app.Activity;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityCommunicator {

	/**
	 * These are the REQTYPE codes shared with Unity; a reply reuses the code of the request it
	 * answers, so a product list request (103) is answered with REQTYPE 103.
	 */
	public static final int NATIVE_REQUEST_FACEBOOK_AUTH = 100;
	public static final int NATIVE_REQUEST_DEVICE_INFO = 101;
	public static final int NATIVE_REQUEST_BUY_ITEM = 102;
	public static final int NATIVE_REQUEST_BUY_ITEM_LIST = 103;
	public static final int NATIVE_REQUEST_ANALYTICS_EVENT_START = 104;
	public static final int NATIVE_REQUEST_ANALYTICS_EVENT_END = 105;
	public static final int NATIVE_REQUEST_PLATFORM_INFO = 106;
	public static final int NATIVE_REQUEST_CONFIRM_BUY = 107;
	public static final int NATIVE_REQUEST_ASK_TO_RATE = 108;
	
	/**
	 * Created on the first getInstance call; every static entry point works through it.
	 */
	private static UnityCommunicator currentInstance;
	private TaldefenAndroidStore currentStore;

	private Activity appActivity;
	/**
	 * Gates trackAnalyticsEvent and endAnalyticsEvent; while it is false their requests are
	 * dropped without a log.
	 */
	private boolean analyticsEnabled = false;

	public static UnityCommunicator getInstance(){
		if (currentInstance == null) {
			currentInstance = new UnityCommunicator();
		}

		return currentInstance;
	}

	public static void getPlatformInfo(){

		// Unity learns the platform; analytics stays as the Flurry session left it.
		sendMessageToUnity(NATIVE_REQUEST_PLATFORM_INFO, "platform", "OUYA");
	}


	public static void startAnalytics(Activity theActivity) {
		UnityCommunicator uInstance = getInstance();
		// The Flurry session opens before the flag is set, so no event is logged before the
		// session exists.
		FlurryAgent.onStartSession(theActivity, "YOUR_FLURRY_API_KEY");
		uInstance.analyticsEnabled = true;
	}

	public static void stopAnalytics(Activity theActivity) {
		// The flag is cleared before the session ends, so later event requests are ignored.
		UnityCommunicator.getInstance().analyticsEnabled = false;
		FlurryAgent.onEndSession(theActivity);
	}

	/**
	 * Unity's entry point: the payload must be a JSON object with an integer REQTYPE, and
	 * unparsable text or a missing REQTYPE is only logged.
	 */
	public static void handleNativeRequest(String rawRequest){

		UnityCommunicator uInstance= getInstance();

		Log.i("UnityCommunicator", "Unity sent Payload:" + rawRequest+ "\n");

		try {
			JSONObject requestObj = new JSONObject(rawRequest);

			int requestType = requestObj.getInt("REQTYPE");

			switch (requestType) {

			case NATIVE_REQUEST_FACEBOOK_AUTH:
				uInstance.authWithFacebook(requestObj);
				break;
			// Device info requests are accepted but get no reply.
			case NATIVE_REQUEST_DEVICE_INFO:
				break;
			case NATIVE_REQUEST_BUY_ITEM:
				uInstance.buyProduct(requestObj);
				break;
			case NATIVE_REQUEST_BUY_ITEM_LIST:
				uInstance.getProductList(requestObj);
				break;
			case NATIVE_REQUEST_ANALYTICS_EVENT_START:
				uInstance.trackAnalyticsEvent(requestObj);
				break;
			case NATIVE_REQUEST_ANALYTICS_EVENT_END:
				uInstance.endAnalyticsEvent(requestObj);
				break;
			case NATIVE_REQUEST_PLATFORM_INFO:
				getPlatformInfo();
				break;
			case NATIVE_REQUEST_CONFIRM_BUY:
				uInstance.confirmTransactions(requestObj);
				break;

			// Any other code, 108 included, only gets logged.
			default:

				Log.i("UnityCommunicator", "Unity sent Payload:" + rawRequest+ "\n");
				Log.i("UnityCommunicator", "Unity sent REQTYPE:" + requestType+ "\n");

				break;
			}

		} catch (JSONException ex) {
			Log.i(UnityCommunicator.class.getName(), ex.toString());
		}

	}


	public static void sendMessageToUnity(JSONObject message){
		Log.i("UnityCommunicator", "Native Message to Unity:"+ message.toString());

		// The JSON text goes as a string argument to the nativeCallBack method of the GameObject
		// named NativeSystemObject.
		UnityPlayer.UnitySendMessage("NativeSystemObject", "nativeCallBack", message.toString());
	}

	/** Sends Unity a reply of that REQTYPE that carries one value. */
	static void sendMessageToUnity(int requestType, String key, String value) {
		// For example (103, "error", "x") sends {"REQTYPE":103,"error":"x"}; a JSON failure is
		// logged and nothing is sent.
		try {
			sendMessageToUnity(new JSONObject().put("REQTYPE", requestType).put(key, value));
		} catch (JSONException ex) {
			Log.i(UnityCommunicator.class.getName(), ex.toString());
		}
	}

	static void setActivity(Activity neoActivity) {
		UnityCommunicator uInstance = getInstance();

		// Stores the Activity for Facebook login and hands it to the store, which initializes the
		// OUYA facade with it; getInstance here also builds the store on first use.
		uInstance.appActivity = neoActivity;
		uInstance.currentStore.setActivity(neoActivity);

	}
		
	private UnityCommunicator(){
		// Each instance owns its store, so the singleton gives the app one store.
		currentStore = new TaldefenOuyaStore("YOUR_OUYA_DEVELOPER_ID");
	}
	
	// UnityToNative methods
	
	public void trackAnalyticsEvent(JSONObject rawEvent){
		
			// eventType and eventTimed are required; if either is missing, the JSONException is
			// logged and nothing reaches Flurry.
			if (analyticsEnabled) {
				try {

					String analyticsEventName = rawEvent.getString("eventType");
					int timedEvent = rawEvent.getInt("eventTimed");
					HashMap<String,String> articleParams = new HashMap<String, String>(4);
					String key;
					String value;

					// Passing in the list of an event article parameters
					if (rawEvent.has("eventParams")){
						JSONObject rawAnalyticsParams = rawEvent.getJSONObject("eventParams");					

						Iterator<String> parmsIterator = rawAnalyticsParams.keys();

						while (parmsIterator.hasNext()) {

							key = parmsIterator.next();
							// Each parameter value is read as a string, so a number arrives as its
							// text, for example 3 becomes "3".
							value = rawAnalyticsParams.getString(key);

							articleParams.put(key, value);
						}
					}

					boolean isTimedEvent = false;

					// Any positive eventTimed marks the event as timed, and 0 or a negative value
					// logs a plain event; a timed event is closed by an END request (105) with the
					// same eventType.
					if (timedEvent > 0) {
						isTimedEvent = true;
					}

					FlurryAgent.logEvent(analyticsEventName, articleParams, isTimedEvent);

				} catch (JSONException ex) {
					Log.i(UnityCommunicator.class.getName(), ex.toString());
				}

			}
				
		}
		
		public void endAnalyticsEvent(JSONObject rawEvent){
		
			if (analyticsEnabled) {
				try {
					String analyticsEventName = rawEvent.getString("eventType");
					
					FlurryAgent.endTimedEvent(analyticsEventName);
					
					} catch (JSONException ex) {
						Log.i(UnityCommunicator.class.getName(), ex.toString());
					}				
		

			}			
					
		}
	
	// Facebook Auth section.

		private void authWithFacebook(JSONObject requestObj) {
			// Uses the Activity from setActivity, with the login UI allowed; callback states that
			// are neither an error nor open send nothing to Unity.
			Session.openActiveSession(appActivity, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (exception != null) {
						sendMessageToUnity(NATIVE_REQUEST_FACEBOOK_AUTH, "error", exception.getMessage());
					} else if (session.isOpened()) {
						sendMessageToUnity(NATIVE_REQUEST_FACEBOOK_AUTH, "accessToken", session.getAccessToken());
					}
				}
			});
		}
		
		private void getProductList(JSONObject requestObj) {
			
			// The whole request, REQTYPE included, goes to the store, which reads only the sku_N
			// keys.
			currentStore.requestProductData(requestObj);
		}
		
		private void buyProduct(JSONObject requestObj) {
			try {
				// A request without buy_product_id is logged and starts no purchase; the result
				// reaches Unity later through the store's purchase listener.
				String itemSku = requestObj.getString("buy_product_id");
				
				currentStore.buyItemWithSku(itemSku);
			} catch (JSONException ex) {
				Log.i(UnityCommunicator.class.getName(), ex.toString());
			}
		}
		
		private void confirmTransactions(JSONObject requestObj) {
			try {
				// This is the transactionId Unity received in the BUY_ITEM message; the store only
				// logs an id it does not know.
				String transactionId = requestObj.getString("confirmedTransactionId");
				
				currentStore.finishTransaction(transactionId);
			} catch (JSONException ex) {
				Log.i(UnityCommunicator.class.getName(), ex.toString());
			}
		}
			
	}
