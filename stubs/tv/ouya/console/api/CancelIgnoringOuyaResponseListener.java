package tv.ouya.console.api;

/** Stand-in for the OUYA ODK's listener that ignores a cancelled request. */
public abstract class CancelIgnoringOuyaResponseListener<T> implements OuyaResponseListener<T> {

	@Override
	public void onCancel() {
	}
}
