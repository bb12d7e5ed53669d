package zalsaTix.LocalServer;

/**
 * The key of a Binder made without a key.
 */
public final class FNoneObject {
	public static final FNoneObject Value = new FNoneObject();

	private FNoneObject() {
	}
}
