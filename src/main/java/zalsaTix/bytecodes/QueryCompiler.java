/*
 * Parses query text with one token of lookahead into branches, each a list of terms that must all
 * hold, and numbers every ? in reading order. compile() passes the branches to Query, which plans
 * each branch alone and keeps one unplanned branch over all of them. Its plan is the lone branch's
 * node, or a Union of every branch's node. A copying constructor later binds a result class and
 * values without planning again.
 */
package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compiles "from TABLE [where CONDITION]": a condition is comparisons "Column OP ?" (OP one of ==
 * != < <= > >=) joined by & and |, with parentheses. It is turned into branches joined by |, each
 * of comparisons joined by &, and each branch is planned on the first index, the key first, whose
 * leading columns its == tests, then one range test, cover; else on a scan of the table.
 */
public final class QueryCompiler {
	/**
	 * Two-character operators are tried before single characters, so "<=" is one token; a lone "="
	 * matches nothing and fails.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\s*(==|!=|<=|>=|[<>()&|?]|[\\w.]+)");
	private static final List<String> OPS = Arrays.asList("==", "!=", "<", "<=", ">", ">=");

	private final String text;
	private final Matcher matcher;
	/**
	 * token is the lookahead, null at end; start is its offset for error messages; params counts
	 * the ? read.
	 */
	private String token;
	private int start;
	private int params;

	private QueryCompiler(String text) {
		this.text = text;
		matcher = TOKEN.matcher(text);
		read();
	}

	static Query compile(String text, Engine engine) {
		QueryCompiler c = new QueryCompiler(text);
		c.expect("from");
		Engine.Table table = engine.table(c.name());
		// Without where there is one branch with no terms: it passes every record and, covering no
		// index, plans as a scan.
		List<List<Term>> branches = Collections.singletonList(Collections.<Term> emptyList());
		if ("where".equalsIgnoreCase(c.token)) {
			c.read();
			branches = c.or();
		}
		// Text left after the condition, as in "from T where A == ? B", is a syntax error.
		if (c.token != null) {
			c.fail();
		}
		return new Query(table, branches);
	}

	private void read() {
		// Set before matching, so a failure reports the unread rest of the text.
		start = matcher.regionStart();
		if (matcher.lookingAt()) {
			token = matcher.group(1);
			start = matcher.start(1);
			matcher.region(matcher.end(), text.length());
		} else if (text.substring(start).trim().length() == 0) {
			token = null;
		} else {
			fail();
		}
	}

	private void fail() {
		throw b.a("Syntax error at '" + text.substring(start).trim() + "' in query: " + text);
	}

	private void expect(String t) {
		if (!t.equalsIgnoreCase(token)) {
			fail();
		}
		read();
	}

	private String name() {
		String name = token;
		if (name == null || !name.matches("[\\w.]+")) {
			fail();
		}
		read();
		return name;
	}

	/**
	 * Branches on either side of | are appended: "A == ? | B == ?" gives [[A],[B]].
	 */
	private List<List<Term>> or() {
		List<List<Term>> r = and();
		while ("|".equals(token)) {
			read();
			r.addAll(and());
		}
		return r;
	}

	private List<List<Term>> and() {
		List<List<Term>> r = atom();
		while ("&".equals(token)) {
			read();
			// Distributes & over |: each right branch joins each left one, so "(A == ? | B == ?) &
			// C == ?" gives [[A, C], [B, C]].
			List<List<Term>> both = new ArrayList<List<Term>>();
			for (List<Term> right : atom()) {
				for (List<Term> left : r) {
					List<Term> terms = new ArrayList<Term>(left);
					terms.addAll(right);
					both.add(terms);
				}
			}
			r = both;
		}
		return r;
	}

	private List<List<Term>> atom() {
		if ("(".equals(token)) {
			read();
			List<List<Term>> r = or();
			expect(")");
			return r;
		}
		String column = name();
		String op = token;
		if (!OPS.contains(op)) {
			fail();
		}
		read();
		expect("?");
		List<List<Term>> r = new ArrayList<List<Term>>();
		// The outer list stays mutable because or() appends to it.
		r.add(new ArrayList<Term>(Collections.singletonList(new Term(column, op, params++))));
		return r;
	}

	/**
	 * A comparison of a column with the value of parameter param.
	 */
	static final class Term {
		final String column;
		final String op;
		final int param;

		Term(String column, String op, int param) {
			this.column = column;
			this.op = op;
			this.param = param;
		}

		boolean test(Map<String, Object> record, Object[] values) {
			// Compares by the engine's order: null sorts first, and an Integer 2 equals a Long 2.
			int c = Engine.ORDER.compare(record.get(column), values[param]);
			return op.equals("==") ? c == 0 : op.equals("!=") ? c != 0 : op.equals("<") ? c < 0
					: op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
		}

		@Override
		public String toString() {
			return column + " " + op + " ?";
		}
	}

	/**
	 * Branches joined by |; planned, one index range and a filter; or not, one scan of the table
	 * that tests them all.
	 */
	static final class Branch {
		final List<List<Term>> terms;
		int index;
		final List<Term> eq = new ArrayList<Term>();
		Term range;
		final bj node;

		Branch(Engine.Table table, List<List<Term>> terms, boolean plan) {
			this.terms = terms;
			List<ba.c> indexes = table.def.e;
			// Tries indexes key first, taking == terms on leading columns until a column has none,
			// then one <, <=, > or >= term on that column; the first index giving either wins. For
			// an index (A,B) with A == ?, B > ?, eq is [A] and range is B.
			for (index = 0; plan && index < indexes.size(); index++) {
				eq.clear();
				for (ba.b column : indexes.get(index).d) {
					Term t = find(column.a, true);
					if (t == null) {
						range = find(column.a, false);
						break;
					}
					eq.add(t);
				}
				if (!eq.isEmpty() || range != null) {
					break;
				}
			}
			// With no index chosen, index 0, the key's map, serves the scan.
			boolean scan = !plan || index == indexes.size();
			// Term has no equals, so only the chosen term objects are removed; a scan keeps every
			// term in rest.
			List<Term> rest = new ArrayList<Term>(terms.get(0));
			rest.removeAll(eq);
			rest.remove(range);
			if (scan) {
				index = 0;
				node = new bj(bk.n, "Scan " + table.def.b_3);
			} else {
				List<Term> used = new ArrayList<Term>(eq);
				if (range != null) {
					used.add(range);
				}
				node = new bj(bk.Index, "Index " + table.def.b_3 + "(" + indexes.get(index).a_3 + ") " + join(used));
			}
			if (plan && !rest.isEmpty()) {
				node.nodes.add(new bj(bk.o, "Filter " + join(rest)));
			}
		}

		private Term find(String column, boolean equal) {
			for (Term t : terms.get(0)) {
				if (t.column.equals(column) && (equal ? t.op.equals("==") : t.op.matches("[<>]=?"))) {
					return t;
				}
			}
			return null;
		}

		private static String join(List<Term> terms) {
			StringBuilder sb = new StringBuilder();
			for (Term t : terms) {
				sb.append(sb.length() == 0 ? "" : " & ").append(t);
			}
			return sb.toString();
		}

		boolean test(Map<String, Object> record, Object[] values) {
			for (List<Term> branch : terms) {
				boolean all = true;
				for (Term t : branch) {
					// &= evaluates every term of a branch even after one fails.
					all &= t.test(record, values);
				}
				if (all) {
					return true;
				}
			}
			return false;
		}

		/**
		 * {from (inclusive), to (exclusive)} in the index for these values.
		 */
		Object[][] bounds(Object[] values) {
			// Example: eq [A], range B > ?, values {5, 9}: from {5, 9, MAX} skips entries with B
			// 9, and to {5, MAX} ends after every A 5 entry. With >=, from is {5, 9}; with <, to
			// is {5, 9}; with <=, to is {5, 9, MAX}.
			Object[] prefix = new Object[eq.size()];
			for (int i = 0; i < prefix.length; i++) {
				prefix[i] = values[eq.get(i).param];
			}
			Object[] from = prefix, to = Engine.concat(prefix, Engine.MAX);
			if (range != null) {
				Object v = values[range.param];
				if (range.op.startsWith(">")) {
					from = range.op.equals(">") ? Engine.concat(prefix, v, Engine.MAX) : Engine.concat(prefix, v);
				} else {
					to = range.op.equals("<") ? Engine.concat(prefix, v) : Engine.concat(prefix, v, Engine.MAX);
				}
			}
			return new Object[][] { from, to };
		}
	}

	public static final class Query {
		final Engine.Table table;
		final List<Branch> branches = new ArrayList<Branch>();
		/**
		 * One scan that tests every branch, for a single union.
		 */
		final Branch all;
		final bj plan;
		final Class<?> type;
		final Object[] values;

		Query(Engine.Table table, List<List<Term>> terms) {
			this.table = table;
			for (List<Term> branch : terms) {
				branches.add(new Branch(table, Collections.singletonList(branch), true));
			}
			all = new Branch(table, terms, false);
			if (branches.size() == 1) {
				plan = branches.get(0).node;
			} else {
				plan = new bj(bk.Union, "Union");
				for (Branch b : branches) {
					plan.nodes.add(b.node);
				}
			}
			type = Object.class;
			values = new Object[0];
		}

		/**
		 * Shares the branches and plan of q, so binding never plans again.
		 */
		Query(Query q, Class<?> type, Object[] values) {
			table = q.table;
			branches.addAll(q.branches);
			all = q.all;
			plan = q.plan;
			this.type = type;
			this.values = values;
		}
	}
}
