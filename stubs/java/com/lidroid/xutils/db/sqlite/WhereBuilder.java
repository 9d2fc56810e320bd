// Small working replacement of xUtils 2, written for this project from the app's calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A WHERE clause; values are bound as ? parameters. op is =, !=, <, >, <=, >= or like. */
public class WhereBuilder {

	/**
	 * Values are kept apart as ? arguments, while xUtils 2 writes them into the clause text
	 * itself.
	 */
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().append(null, column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		return append(" AND ", column, op, value);
	}

	public WhereBuilder or(String column, String op, Object value) {
		return append(" OR ", column, op, value);
	}

	private WhereBuilder append(String joiner, String column, String op, Object value) {
		if (sql.length() > 0 && joiner != null) {
			sql.append(joiner);
		}
		sql.append('"').append(column).append('"');
		if (value == null) {
			sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
			return this;
		}
		// Only single-value operators work in this stub: a list value becomes one toString
		// argument, whereas xUtils 2 expands "in" and "between" lists.
		sql.append(' ').append(op).append(" ?");
		if (value instanceof Boolean) {
			value = (Boolean) value ? 1 : 0;
		} else if (value instanceof Date) {
			value = ((Date) value).getTime();
		}
		args.add(value.toString());
		return this;
	}

	/** The clause without "WHERE", or null when empty. */
	public String getSql() {
		return sql.length() == 0 ? null : sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
