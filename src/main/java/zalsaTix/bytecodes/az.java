package zalsaTix.bytecodes;

/**
 * The table definitions of a config, by name.
 */
public final class az extends dl<String, ba> {
	private static final long serialVersionUID = 1L;

	public void a(ba table) {
		a(table.b_3, table);
	}

	public ba c(String name) {
		return a(name);
	}
}
