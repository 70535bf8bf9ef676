/* Stand-in for xUtils' Selector, written for this project: describes a query on one entity class (one condition, one ordering, a limit). */
package com.lidroid.xutils.db.sqlite;

public class Selector {
	// Read by DbUtils through reflection, so that the stand-in has no public API beyond what the app calls.
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderColumn;
	private boolean orderDesc;
	private int limit = -1;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		if (entityType == null) {
			throw new IllegalArgumentException("entityType is null");
		}
		return new Selector(entityType);
	}

	/** Sets the condition; a second call replaces the first. */
	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		// The library's orderBy takes the column text as given; this one throws for anything but a
		// plain identifier.
		if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("Bad column name: " + column);
		}
		orderColumn = column;
		orderDesc = desc;
		return this;
	}

	/** A negative limit means no limit. */
	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}
}
