package zalsaTix.LocalServer;

/**
 * Runs inside Box.commit(event), under the database's lock, after the box's changes passed their
 * checks and before they are written.
 */
public interface CommitEvent {
	void onCommit();
}
