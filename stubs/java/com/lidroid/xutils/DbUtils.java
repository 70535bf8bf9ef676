/* Stand-in for xUtils' DbUtils, written for this project: stores annotated entity classes in SQLite through reflection. */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DbUtils {
	private static final String TAG = "DbUtils";
	// One instance per database file, so that all callers share one connection and one lock.
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteOpenHelper helper;
	private final Map<Class<?>, EntityInfo> entities = new HashMap<Class<?>, EntityInfo>();
	private boolean debug;
	// Every operation here is a single statement, so this flag is only remembered.
	private boolean allowTransaction;

	/** What DbUtils knows about one entity class; its table exists once this is cached. */
	private static final class EntityInfo {
		String table;
		Field id;
		String idColumn;
		boolean autoIncrement;
		final List<Field> columns = new ArrayList<Field>();
		final Set<String> columnNames = new HashSet<String>();
	}

	private DbUtils(Context context, String dbName) {
		helper = new SQLiteOpenHelper(context, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static DbUtils create(Context context, String dbName) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		String key = app.getDatabasePath(dbName).getAbsolutePath();
		synchronized (INSTANCES) {
			DbUtils utils = INSTANCES.get(key);
			if (utils == null) {
				utils = new DbUtils(app, dbName);
				INSTANCES.put(key, utils);
			}
			return utils;
		}
	}

	public synchronized void configDebug(boolean debug) {
		this.debug = debug;
	}

	public synchronized void configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
	}

	/** Returns an empty list when nothing matches, also for a table that did not exist yet. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = (Class<?>) readField(selector, "entityType");
		EntityInfo info = prepare(type);
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(info.table));
		WhereBuilder where = (WhereBuilder) readField(selector, "where");
		if (where != null) {
			sql.append(" WHERE ").append(whereClause(info, where, args));
		}
		String orderColumn = (String) readField(selector, "orderColumn");
		if (orderColumn != null) {
			checkColumn(info, orderColumn);
			boolean desc = (Boolean) readField(selector, "orderDesc");
			sql.append(" ORDER BY ").append(quote(orderColumn)).append(desc ? " DESC" : " ASC");
		}
		int limit = (Integer) readField(selector, "limit");
		if (limit >= 0) {
			sql.append(" LIMIT ?");
			args.add(String.valueOf(limit));
		}
		log(sql + " " + args);
		Cursor cursor = null;
		try {
			cursor = helper.getWritableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
			List<T> result = new ArrayList<T>();
			while (cursor.moveToNext()) {
				result.add((T) readRow(type, info, cursor));
			}
			return result;
		} catch (SQLException e) {
			throw new DbException("Query on " + info.table + " failed: " + e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Inserts one row; a key that is already taken is a DbException. */
	public synchronized void save(Object entity) throws DbException {
		if (entity == null) {
			throw new DbException("Cannot save null");
		}
		EntityInfo info = prepare(entity.getClass());
		ContentValues values = new ContentValues();
		boolean generatedKey = false;
		try {
			for (Field field : info.columns) {
				put(values, field.getName(), field.get(entity));
			}
			if (info.id != null) {
				Object key = info.id.get(entity);
				// Without @NoAutoIncrement an unset key (null or 0) is left to SQLite and written back.
				if (info.autoIncrement && (key == null || (key instanceof Number && ((Number) key).longValue() == 0))) {
					generatedKey = true;
				} else {
					put(values, info.idColumn, key);
				}
			}
			log("INSERT INTO " + info.table + " " + values);
			long rowId = helper.getWritableDatabase().insertOrThrow(quote(info.table), null, values);
			if (generatedKey) {
				Class<?> t = info.id.getType();
				if (t == long.class || t == Long.class) {
					info.id.set(entity, rowId);
				} else if (t == int.class || t == Integer.class) {
					info.id.set(entity, (int) rowId);
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException("Cannot read " + entity.getClass().getName(), e);
		} catch (SQLException e) {
			throw new DbException("Insert into " + info.table + " failed: " + e.getMessage(), e);
		}
	}

	public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		EntityInfo info = prepare(entityType);
		List<String> args = new ArrayList<String>();
		String clause = where == null ? null : whereClause(info, where, args);
		log("DELETE FROM " + info.table + (clause == null ? "" : " WHERE " + clause + " " + args));
		try {
			helper.getWritableDatabase().delete(quote(info.table), clause, args.toArray(new String[0]));
		} catch (SQLException e) {
			throw new DbException("Delete from " + info.table + " failed: " + e.getMessage(), e);
		}
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	/** Looks the class up once, and creates its table on first use. */
	private EntityInfo prepare(Class<?> type) throws DbException {
		EntityInfo info = entities.get(type);
		if (info != null) {
			return info;
		}
		info = new EntityInfo();
		Table table = type.getAnnotation(Table.class);
		// Without a @Table name this uses the simple class name. xUtils uses the full class name
		// with dots replaced by underscores, so the two name the same class's table differently.
		info.table = table != null && table.name().length() > 0 ? table.name() : type.getSimpleName();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(info.table)).append(" (");
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// A field of a type sqlType does not map, such as Date, char or byte[], is
				// silently left out here, while xUtils stores those through its column converters.
				// Column names are always the field names.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || field.isAnnotationPresent(Transient.class)) {
					continue;
				}
				String sqlType = sqlType(field.getType());
				Id id = field.getAnnotation(Id.class);
				// Only an @Id field becomes the key here. xUtils also takes a field named id or
				// _id when no @Id is present, so such a class gets no primary key in this stub.
				if (id != null && info.id == null) {
					if (sqlType == null) {
						throw new DbException("Unsupported key type " + field.getType() + " in " + type.getName());
					}
					field.setAccessible(true);
					info.id = field;
					info.idColumn = id.column().length() > 0 ? id.column() : field.getName();
					info.autoIncrement = !field.isAnnotationPresent(NoAutoIncrement.class) && sqlType.equals("INTEGER");
					info.columnNames.add(info.idColumn.toLowerCase(Locale.ROOT));
					sql.append(quote(info.idColumn)).append(' ').append(sqlType)
							.append(info.autoIncrement ? " PRIMARY KEY AUTOINCREMENT, " : " PRIMARY KEY, ");
				} else if (sqlType != null) {
					field.setAccessible(true);
					info.columns.add(field);
					info.columnNames.add(field.getName().toLowerCase(Locale.ROOT));
					sql.append(quote(field.getName())).append(' ').append(sqlType).append(", ");
				}
			}
		}
		sql.setLength(sql.length() - 2);
		sql.append(')');
		log(sql.toString());
		try {
			helper.getWritableDatabase().execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException("Cannot create table " + info.table + ": " + e.getMessage(), e);
		}
		entities.put(type, info);
		return info;
	}

	private static String whereClause(EntityInfo info, WhereBuilder where, List<String> args) throws DbException {
		String column = (String) readField(where, "column");
		String op = (String) readField(where, "op");
		Object value = readField(where, "value");
		checkColumn(info, column);
		if (value == null) {
			if (op.equals("=")) {
				return quote(column) + " IS NULL";
			} else if (op.equals("!=")) {
				return quote(column) + " IS NOT NULL";
			}
			throw new DbException("Cannot compare " + column + " " + op + " null");
		}
		// Bound as text; the column's declared type makes SQLite compare numbers as numbers.
		args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		return quote(column) + " " + op + " ?";
	}

	private static void checkColumn(EntityInfo info, String column) throws DbException {
		if (!info.columnNames.contains(column.toLowerCase(Locale.ROOT))) {
			throw new DbException("No column " + column + " in table " + info.table);
		}
	}

	private static Object readRow(Class<?> type, EntityInfo info, Cursor cursor) throws DbException {
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object entity = constructor.newInstance();
			if (info.id != null) {
				setField(entity, info.id, cursor, cursor.getColumnIndex(info.idColumn));
			}
			for (Field field : info.columns) {
				setField(entity, field, cursor, cursor.getColumnIndex(field.getName()));
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new DbException("Cannot build " + type.getName() + " from a row", e);
		}
	}

	private static void setField(Object entity, Field field, Cursor cursor, int index) throws IllegalAccessException {
		if (index < 0) {
			return;
		}
		Class<?> t = field.getType();
		if (cursor.isNull(index)) {
			if (!t.isPrimitive()) {
				field.set(entity, null);
			}
		} else if (t == int.class || t == Integer.class) {
			field.set(entity, cursor.getInt(index));
		} else if (t == long.class || t == Long.class) {
			field.set(entity, cursor.getLong(index));
		} else if (t == short.class || t == Short.class) {
			field.set(entity, cursor.getShort(index));
		} else if (t == byte.class || t == Byte.class) {
			field.set(entity, (byte) cursor.getInt(index));
		} else if (t == boolean.class || t == Boolean.class) {
			field.set(entity, cursor.getInt(index) != 0);
		} else if (t == float.class || t == Float.class) {
			field.set(entity, cursor.getFloat(index));
		} else if (t == double.class || t == Double.class) {
			field.set(entity, cursor.getDouble(index));
		} else if (t == String.class) {
			field.set(entity, cursor.getString(index));
		}
	}

	private static void put(ContentValues values, String column, Object value) {
		String key = quote(column);
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Boolean) {
			values.put(key, (Boolean) value ? 1 : 0);
		} else if (value instanceof Integer) {
			values.put(key, (Integer) value);
		} else if (value instanceof Long) {
			values.put(key, (Long) value);
		} else if (value instanceof Short) {
			values.put(key, (Short) value);
		} else if (value instanceof Byte) {
			values.put(key, (Byte) value);
		} else if (value instanceof Float) {
			values.put(key, (Float) value);
		} else if (value instanceof Double) {
			values.put(key, (Double) value);
		} else {
			values.put(key, value.toString());
		}
	}

	/** The column type for a field type, or null when such fields are not stored. */
	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == byte.class || t == Byte.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		} else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		} else if (t == String.class) {
			return "TEXT";
		}
		return null;
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** Selector and WhereBuilder keep their state private; it is read here so that they need no extra public API. */
	private static Object readField(Object owner, String name) throws DbException {
		if (owner == null) {
			throw new DbException("Selector is null");
		}
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new DbException("Cannot read " + name + " of " + owner.getClass().getName(), e);
		}
	}

	private void log(String message) {
		if (debug) {
			Log.d(TAG, message);
		}
	}
}
