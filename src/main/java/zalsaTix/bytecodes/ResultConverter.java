package zalsaTix.bytecodes;

public final class ResultConverter {
	/**
	 * The cursor's results, which come as the class bound to its query.
	 */
	@SuppressWarnings("unchecked")
	public static <V> Iterable<V> toIterable(Cursor cursor) {
		return (Iterable<V>) (Iterable<?>) cursor;
	}
}
