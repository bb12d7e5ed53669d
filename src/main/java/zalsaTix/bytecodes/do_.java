package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list copy of a collection.
 */
public final class do_<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public do_(Collection<? extends T> items) {
		super(items);
	}
}
