/*
 * Stand-in for LitePal's DataSupport: a model class that extends it is stored in Android's
 * SQLite, one table per class (its simple name in lower case), one column per field (its name
 * in lower case) and an autoincrement id. Where clauses are passed through with their ? arguments.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
	/** database path and table of each table created */
	private static final Set<String> createdTables = new HashSet<String>();

	public boolean save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(getClass())) {
				Object value = field.get(this);
				if (value == null) {
					values.putNull(field.getName().toLowerCase());
				} else {
					values.put(field.getName().toLowerCase(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return Connector.getDatabase().insert(table(getClass()), null, values) != -1;
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return new ClusterQuery(null).find(modelClass);
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return Connector.getDatabase().delete(table(modelClass), selection(conditions), args(conditions));
	}

	public static int count(Class<?> modelClass) {
		Cursor cursor = Connector.getDatabase().rawQuery("SELECT COUNT(*) FROM " + table(modelClass), null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** the where clause of conditions: its first element, or null for none */
	static String selection(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	/** the ? arguments of conditions: the elements after the where clause */
	static String[] args(String[] conditions) {
		return selection(conditions) == null ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	/** The table of a model class, created on first use. */
	static synchronized String table(Class<?> modelClass) {
		String table = modelClass.getSimpleName().toLowerCase();
		if (createdTables.add(Connector.getDatabase().getPath() + ":" + table)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(modelClass)) {
				sql.append(", ").append(field.getName().toLowerCase()).append(' ').append(sqlType(field.getType()));
			}
			Connector.getDatabase().execSQL(sql.append(')').toString());
		}
		return table;
	}

	static List<Field> columns(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
			return "REAL";
		}
		if (type == String.class) {
			return "TEXT";
		}
		return "INTEGER";
	}

	static <T> T read(Cursor cursor, Class<T> modelClass) throws Exception {
		T model = modelClass.getDeclaredConstructor().newInstance();
		for (Field field : columns(modelClass)) {
			int index = cursor.getColumnIndex(field.getName().toLowerCase());
			if (index < 0 || cursor.isNull(index)) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == String.class) {
				field.set(model, cursor.getString(index));
			} else if (type == int.class || type == Integer.class) {
				field.set(model, cursor.getInt(index));
			} else if (type == double.class || type == Double.class) {
				field.set(model, cursor.getDouble(index));
			}
		}
		return model;
	}

	/** The query that where(..) starts; find runs it. */
	public static class ClusterQuery {
		private final String[] conditions;

		ClusterQuery(String[] conditions) {
			this.conditions = conditions;
		}

		public <T> List<T> find(Class<T> modelClass) {
			Cursor cursor = Connector.getDatabase().query(table(modelClass), null, selection(conditions),
					args(conditions), null, null, "id");
			List<T> list = new ArrayList<T>();
			try {
				while (cursor.moveToNext()) {
					list.add(read(cursor, modelClass));
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			} finally {
				cursor.close();
			}
			return list;
		}
	}
}
