/*
 * Store operations the Unity bridge calls: fetch product data, start a purchase, confirm a
 * transaction, and bind the Activity.
 */
package com.taldefen.imechonline;

import android.app.Activity;

import org.json.JSONObject;

public interface TaldefenAndroidStore {
	
	public void requestProductData(JSONObject productIds);
	
	public void buyItemWithSku(String productSku);
	
	public void finishTransaction(String transactionIdentifier);

	public void setActivity(Activity neoApActivity);
	
}
