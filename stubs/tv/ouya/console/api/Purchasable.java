package tv.ouya.console.api;

/** Stand-in for the OUYA ODK's product id in a store request. */
public class Purchasable {

	private final String productId;

	public Purchasable(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}
}
