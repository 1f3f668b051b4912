package tv.ouya.console.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the OUYA ODK's store (a billing service, not here): product lists are answered from
 * catalogue.json beside this file, ids that it lacks left out; a purchase is always answered unpaid.
 */
public class OuyaFacade {

	static OuyaFacade instance;
	private JSONObject catalogue;

	public static OuyaFacade getInstance() {
		if (instance == null) {
			instance = new OuyaFacade();
		}
		return instance;
	}

	public void init(Context context, String developerId) {
		Log.i("OuyaFacade", "init for developer " + developerId);
	}

	public void setTestMode() {
		Log.i("OuyaFacade", "test mode");
	}

	public void requestProductList(List<Purchasable> purchasables, OuyaResponseListener<ArrayList<Product>> listener) {
		ArrayList<Product> products = new ArrayList<Product>();
		try {
			for (Purchasable purchasable : purchasables) {
				Product product = find(purchasable.getProductId());
				if (product != null) {
					products.add(product);
				}
			}
		} catch (Exception ex) {
			listener.onFailure(500, ex.toString(), new Bundle());
			return;
		}
		listener.onSuccess(products);
	}

	public void requestPurchase(Purchasable purchasable, OuyaResponseListener<Product> listener) {
		listener.onFailure(402, "no billing service: " + purchasable.getProductId() + " was not paid", new Bundle());
	}

	/** The catalogue's product under that id, or null; the catalogue is read once. */
	Product find(String id) throws Exception {
		if (catalogue == null) {
			try (InputStream in = OuyaFacade.class.getResourceAsStream("catalogue.json")) {
				catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		JSONObject row = catalogue.optJSONObject(id);
		return row == null ? null : new Product(id, row.getString("name"), row.getInt("priceInCents"));
	}
}
