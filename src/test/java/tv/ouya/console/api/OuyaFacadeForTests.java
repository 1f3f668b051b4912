package tv.ouya.console.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Test code alone: the OUYA stand-in made to fail product lists and to answer purchases paid. */
public class OuyaFacadeForTests extends OuyaFacade {

	/** Takes effect at the game's next start. */
	public static void use(boolean on) {
		instance = on ? new OuyaFacadeForTests() : null;
	}

	@Override
	public void requestProductList(List<Purchasable> purchasables, OuyaResponseListener<ArrayList<Product>> listener) {
		listener.onFailure(503, "store unreachable", new Bundle());
	}

	@Override
	public void requestPurchase(Purchasable purchasable, OuyaResponseListener<Product> listener) {
		try {
			listener.onSuccess(find(purchasable.getProductId()));
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}
}
