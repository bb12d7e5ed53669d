package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a query plan.
 */
public final class bj {
	final bk kind;
	final String text;
	final List<bj> nodes = new ArrayList<bj>();

	bj(bk kind, String text) {
		this.kind = kind;
		this.text = text;
	}

	/**
	 * The plan as text: each node, then its children in brackets.
	 */
	public static String a(bj plan) {
		StringBuilder sb = new StringBuilder(plan.text);
		String sep = " [";
		for (bj node : plan.nodes) {
			sb.append(sep).append(a(node));
			sep = ", ";
		}
		return plan.nodes.isEmpty() ? sb.toString() : sb.append(']').toString();
	}

	/**
	 * The first node of the kind in the plan, or null.
	 */
	public static bj a(bj plan, bk kind) {
		if (plan.kind == kind) {
			return plan;
		}
		for (bj node : plan.nodes) {
			bj found = a(node, kind);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
