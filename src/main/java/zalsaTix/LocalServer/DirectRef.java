package zalsaTix.LocalServer;

/**
 * The answer to a change in a box: has() says whether the box took it.
 */
public final class DirectRef {
	static final DirectRef Taken = new DirectRef(true);
	static final DirectRef Refused = new DirectRef(false);

	private final boolean has;

	private DirectRef(boolean has) {
		this.has = has;
	}

	static DirectRef of(boolean has) {
		return has ? Taken : Refused;
	}

	public boolean has() {
		return has;
	}
}
