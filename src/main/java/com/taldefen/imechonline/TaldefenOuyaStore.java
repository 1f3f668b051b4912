/*
 * Implements the store operations on the OUYA console API and passes each result back to Unity as
 * a JSON message through UnityCommunicator. setActivity has to run first, because it obtains and
 * initializes the OuyaFacade that requestProductData and buyItemWithSku call. A product request
 * turns Unity's sku_N keys into Purchasables, and its listener replies with a list of SKU, title
 * and dollar price. A successful purchase is filed under a fresh UUID in pendingPurchases and
 * announced to Unity with that id. Unity's confirmation later reaches finishTransaction, which
 * removes the entry.
 */
package com.taldefen.imechonline;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ouya.console.api.CancelIgnoringOuyaResponseListener;
import tv.ouya.console.api.OuyaFacade;
import tv.ouya.console.api.OuyaResponseListener;
import tv.ouya.console.api.Product;
import tv.ouya.console.api.Purchasable;
import tv.ouya.console.api.UserManager;

public class TaldefenOuyaStore implements TaldefenAndroidStore{
	
	/**
	 * setActivity calls setTestMode only when this is true.
	 */
	private boolean inTestMode = false;
	private String developerId;
	private Activity appActivity;
	private OuyaFacade ouyaFacade;
	private UserManager userManager;
	/**
	 * Holds the last product list the store returned, and is replaced on every successful product
	 * request.
	 */
	private ArrayList<Product> myProductList;
	// Bought products under their transaction ids, until Unity confirms them.
	private HashMap<String, Product> pendingPurchases = new HashMap<String, Product>();
	
	// Application's X.509-encoded RSA public key (placeholder)
	private static final byte[] APPLICATION_KEY = new byte[] 
	{
		0
	};


	private PublicKey mPublicKey;
	
	/**
	 * Builds both OUYA response listeners here, so each request only passes one along; the
	 * developer id is kept for ouyaFacade.init in setActivity.
	 */
	public TaldefenOuyaStore(String neoDeveloperId){
		
		developerId = neoDeveloperId;
		
		m_productListListener = new CancelIgnoringOuyaResponseListener<ArrayList<Product>>() {
			@Override
			public void onSuccess(ArrayList<Product> products) {
				Log.i(TaldefenOuyaStore.class.getName(), "=================== got back a Products List");
				
				
				notifyUnityAboutProductInfo(products, false, null);
			}

			@Override
			public void onFailure(int errorCode, String errorMessage,
					Bundle errorBundle) {
				
				notifyUnityAboutProductInfo(null, true, "Could not fetch product information (error " + errorCode + ": " + errorMessage + ")");
			}
		};
		
		m_purchaseListener = new CancelIgnoringOuyaResponseListener<Product>() {
			@Override
			public void onSuccess(Product product) {
				// A random UUID keys the purchase so Unity can confirm exactly this one later; two
				// buys of the same SKU get distinct ids.
				String transactionId = UUID.randomUUID().toString();
				pendingPurchases.put(transactionId, product);
				try {
					// Unity receives a BUY_ITEM (102) message holding the SKU and the id it must
					// send back in a CONFIRM_BUY request.
					UnityCommunicator.sendMessageToUnity(new JSONObject().put("REQTYPE", UnityCommunicator.NATIVE_REQUEST_BUY_ITEM)
							.put("product_sku", product.getIdentifier()).put("transactionId", transactionId));
				} catch (JSONException ex) {
					Log.i(TaldefenOuyaStore.class.getName(), ex.toString());
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMessage, Bundle errorBundle) {
				// Unity gets a BUY_ITEM reply carrying only an error key, such as
				// {"REQTYPE":102,"error":"Could not complete the purchase (error ...)"}.
				UnityCommunicator.sendMessageToUnity(UnityCommunicator.NATIVE_REQUEST_BUY_ITEM, "error",
						"Could not complete the purchase (error " + errorCode + ": " + errorMessage + ")");
			}
		};
			
			try {
	            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(APPLICATION_KEY);
	            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	            mPublicKey = keyFactory.generatePublic(keySpec);
	        } catch (Exception e) {
	            Log.e(TaldefenOuyaStore.class.getName(), "Unable to create encryption key", e);
	        }
			
	}
	
	/**
	 * These null initializers run before the constructor body, so the listeners the constructor
	 * assigns are the ones kept.
	 */
	private OuyaResponseListener<ArrayList<Product>> m_productListListener = null;
	private OuyaResponseListener<Product> m_purchaseListener = null;

	@Override
	public void requestProductData(JSONObject productIdList) {
		// The initial capacity is the key count, which includes REQTYPE because UnityCommunicator
		// passes in the whole request object.
		List<Purchasable> tempProductList = new ArrayList<Purchasable>(productIdList.length());
		
		// Unity is  sending a dumb JSONObject witch is a wrong array. so we have to iterate over it and get the information we need.
		for (int i = 0; i < productIdList.length(); i++) {
			try {
				// Indices run from 0 to the key count minus one, so only sku_0 up to
				// sku_(length-1) are read: {REQTYPE, sku_0, sku_1} has length 3 and checks sku_0,
				// sku_1 and sku_2, with the absent sku_2 skipped, while a lone sku_5 next to
				// REQTYPE is never read.
				String key = "sku_" + i;
				if (productIdList.has(key)){
					Log.i(TaldefenOuyaStore.class.getName(), "===================== Got SKu:" +key +" with Value:" + productIdList.getString(key) );
					tempProductList.add(new Purchasable(productIdList.getString(key)));
				}
			} catch (JSONException ex) {
				// A bad entry is logged and the loop moves on to the next index.
				Log.i(TaldefenOuyaStore.class.getName(), ex.toString());
			}
		}
		
		
		if (tempProductList != null) {
			// The reply arrives in m_productListListener, which forwards it to
			// notifyUnityAboutProductInfo.
			ouyaFacade.requestProductList(tempProductList, m_productListListener);
		}
		

	}

	@Override
	public void buyItemWithSku(String productSku) {
		// ouyaFacade is null until setActivity runs; the outcome arrives in m_purchaseListener
		// rather than as a return value.
		ouyaFacade.requestPurchase(new Purchasable(productSku), m_purchaseListener);
	}

	@Override
	public void finishTransaction(String transactionIdentifier) {
		// Because the entry is removed, a repeated confirmation of the same id only logs the
		// no-purchase line.
		Product finished = pendingPurchases.remove(transactionIdentifier);
		if (finished != null) {
			Log.i(TaldefenOuyaStore.class.getName(), "Finished transaction " + transactionIdentifier + " for " + finished.getIdentifier());
		} else {
			Log.i(TaldefenOuyaStore.class.getName(), "No purchase awaits confirmation under " + transactionIdentifier);
		}
	}

	@Override
	public void setActivity(Activity neoApActivity) {
		
		appActivity = neoApActivity;
		
		//1. Get the singleton instance of OuyaFacade.
		ouyaFacade = OuyaFacade.getInstance();
		userManager = UserManager.getInstance(appActivity);

		//2. Initialize the ouyaFacade.
		ouyaFacade.init(appActivity, developerId);
		
		//3. Remember to enabled test mode
		if (inTestMode) {
			ouyaFacade.setTestMode();
		}
		
	}

	/**
	 * On success errorMessage is ignored; on error products is ignored and myProductList keeps its
	 * old value.
	 */
	private void notifyUnityAboutProductInfo(ArrayList<Product> products, boolean errorHappened, String errorMessage ){
		
		// A successful result sends the product list to Unity; an error sends its message.
		if (!errorHappened) {
			myProductList = products;
			JSONObject response = new JSONObject();
			JSONArray msgProductList = new JSONArray();
			
			try {
				Product tempProduct;
				JSONObject productRow;
				
				for (int i=0; i< myProductList.size(); i++){
					
					
					tempProduct = myProductList.get(i);
					productRow = new JSONObject();
					
					// The price in dollars shows two decimals whatever the locale: 100 cents
					// reads $1.00, 199 cents $1.99.
					float dollarPrice = (float)tempProduct.getPriceInCents() / 100;
					
					productRow.put("product_sku", tempProduct.getIdentifier() );
					productRow.put("product_title", tempProduct.getName() );
					productRow.put("product_price", String.format(Locale.US, "$%.2f", dollarPrice));
					
					// Each row goes in as its JSON text, and the array is later stored as text
					// too, so Unity must parse productList and then each element as JSON strings.
					msgProductList.put(productRow.toString());
				}
				
				// The reply reuses REQTYPE 103, the code Unity sent its request with, so Unity can
				// match the answer.
				response.put("REQTYPE", UnityCommunicator.NATIVE_REQUEST_BUY_ITEM_LIST);
				response.put("productList", msgProductList.toString());
				
				UnityCommunicator.sendMessageToUnity(response);
				
				
			} catch (JSONException ex) {
				// A JSON failure here is only logged; Unity gets neither the list nor an error.
				Log.i(TaldefenOuyaStore.class.getName(), ex.toString());
			}
		
		} else {
			UnityCommunicator.sendMessageToUnity(UnityCommunicator.NATIVE_REQUEST_BUY_ITEM_LIST, "error", errorMessage);
		}
		
		
	}
	
}
