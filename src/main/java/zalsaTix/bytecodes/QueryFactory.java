package zalsaTix.bytecodes;

public final class QueryFactory {
	/**
	 * Compiles and plans the text on the box's database, and counts it in its query log.
	 */
	public static QueryCompiler.Query create(String text, BoxImpl box) {
		Engine engine = box.configHolder.f();
		QueryCompiler.Query query = QueryCompiler.compile(text, engine);
		engine.a().e.add(text, query.plan);
		return query;
	}

	/**
	 * The query with the class of its results and the values of its parameters.
	 */
	public static QueryCompiler.Query create(Class<?> type, QueryCompiler.Query query, Object[] values) {
		return new QueryCompiler.Query(query, type, values);
	}
}
