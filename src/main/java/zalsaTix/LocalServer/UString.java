package zalsaTix.LocalServer;

/**
 * A text value kept apart from String, made by BoxSystem.performance.ChangeType.
 */
public final class UString {
	private final String value;

	public UString(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
