/*
 * BoxImpl.commit runs this after its checks pass and before writing the entry.
 */
package zalsaTix.bytecodes;

public interface CommitAction {
	void Exe();
}
