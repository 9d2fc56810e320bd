// Small working replacement of xUtils 2, written for this project from the app's calls.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder where = WhereBuilder.b();
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	/**
	 * Only where and order clauses are built, while xUtils 2's Selector also sets a limit and an
	 * offset.
	 */
	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector and(String column, String op, Object value) {
		where.and(column, op, value);
		return this;
	}

	public Selector or(String column, String op, Object value) {
		where.or(column, op, value);
		return this;
	}

	public Selector orderBy(String column) {
		return orderBy(column, false);
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = '"' + column + '"' + (desc ? " DESC" : "");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}

	/** The ORDER BY clause without the keywords, or null. */
	public String getOrderBy() {
		return orderBy;
	}
}
