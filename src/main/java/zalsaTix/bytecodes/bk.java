package zalsaTix.bytecodes;

/**
 * The kinds of plan node: n scans a whole table, o filters records.
 */
public enum bk {
	n, o, Index, Union
}
