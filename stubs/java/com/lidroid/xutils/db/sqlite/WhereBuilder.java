/* Stand-in for xUtils' WhereBuilder, written for this project: one "column op ?" condition whose value is bound as a parameter. */
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<", ">", "<=", ">=");

	// Read by DbUtils through reflection, so that the stand-in has no public API beyond what the app calls.
	private final String column;
	private final String op;
	private final Object value;

	private WhereBuilder(String column, String op, Object value) {
		this.column = column;
		this.op = op;
		this.value = value;
	}

	/** The column must be a plain identifier and op one of = != < > <= >=; the value is bound, never inlined. */
	public static WhereBuilder b(String column, String op, Object value) {
		if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("Bad column name: " + column);
		}
		// The library's WhereBuilder also takes operators such as LIKE, IN and BETWEEN; this one
		// rejects them.
		if (!OPERATORS.contains(op)) {
			throw new IllegalArgumentException("Unsupported operator: " + op);
		}
		return new WhereBuilder(column, op, value);
	}
}
