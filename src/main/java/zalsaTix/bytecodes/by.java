package zalsaTix.bytecodes;

public final class by {
	/**
	 * Closes o as ObjectPool.release does, and returns it, so it can still report its status.
	 */
	public static <T> T a(T o) {
		ObjectPool.release(o);
		return o;
	}
}
