// Small working replacement of xUtils 2, written for this project from the app's calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One SQLite table per entity class (named by @Table, else the simple class name), a column per
 * non-static, non-transient field of simple type (superclass fields too), "id" the integer key.
 */
public class DbUtils {

	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, String> TYPES = new HashMap<Class<?>, String>();

	static {
		TYPES.put(String.class, "TEXT");
		for (Class<?> c : Arrays.asList(Integer.class, int.class, Long.class, long.class, Boolean.class,
				boolean.class, Date.class)) {
			TYPES.put(c, "INTEGER");
		}
		for (Class<?> c : Arrays.asList(Double.class, double.class, Float.class, float.class)) {
			TYPES.put(c, "REAL");
		}
	}

	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** One database per file, opened once and kept. */
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils dbUtils = INSTANCES.get(path);
		if (dbUtils == null || !dbUtils.db.isOpen()) {
			dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, dbUtils);
		}
		return dbUtils;
	}

	/** Inserts the entity and sets its id to the new row id. */
	public void save(Object entity) throws DbException {
		// The id is set here as well, unlike xUtils 2, whose save leaves the id alone and whose
		// saveBindingId sets it.
		try {
			long rowId = db.insertOrThrow(table(entity.getClass()), null, values(entity));
			// Only a field named id counts as the key, unlike xUtils 2, which also takes an @Id
			// field or one named _id.
			Field id = field(entity.getClass(), "id");
			if (id != null) {
				id.set(entity, id.getType() == long.class || id.getType() == Long.class ? (Object) rowId
						: (Object) (int) rowId);
			}
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		// Saving always runs in one transaction here, while xUtils 2 uses one only after
		// configAllowTransaction(true).
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				save(entity);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Writes all columns of the row with the entity's id. */
	public void update(Object entity) throws DbException {
		try {
			Object id = field(entity.getClass(), "id").get(entity);
			db.update(table(entity.getClass()), values(entity), "\"id\" = ?", new String[] { String.valueOf(id) });
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Writes only the given columns (all when none) of the matching rows. */
	public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
		try {
			ContentValues values = values(entity);
			if (columns.length > 0) {
				values.keySet().retainAll(Arrays.asList(columns));
			}
			db.update(table(entity.getClass()), values, where.getSql(), where.getArgs());
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(Selector.from(entityType), "");
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		try {
			db.delete(table(entityType), where.getSql(), where.getArgs());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, WhereBuilder.b());
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		Class<?> type = selector.getEntityType();
		WhereBuilder where = selector.getWhere();
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM \"" + table(type) + "\""
					+ (where.getSql() == null ? "" : " WHERE " + where.getSql())
					+ (selector.getOrderBy() == null ? "" : " ORDER BY " + selector.getOrderBy()) + limit,
					where.getArgs());
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field field : columns(type)) {
					int i = cursor.getColumnIndex(field.getName());
					if (i >= 0 && !cursor.isNull(i)) {
						field.set(entity, read(cursor, i, field.getType()));
					}
				}
				list.add((T) entity);
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private static Object read(Cursor cursor, int i, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(i);
		} else if (type == Integer.class || type == int.class) {
			return cursor.getInt(i);
		} else if (type == Long.class || type == long.class) {
			return cursor.getLong(i);
		} else if (type == Double.class || type == double.class) {
			return cursor.getDouble(i);
		} else if (type == Float.class || type == float.class) {
			return cursor.getFloat(i);
		} else if (type == Date.class) {
			return new Date(cursor.getLong(i));
		}
		return cursor.getInt(i) != 0;
	}

	/** All columns but id; Boolean as 0/1 and Date as millis. */
	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass())) {
			if (!"id".equals(field.getName())) {
				Object value = field.get(entity);
				values.putObject(field.getName(), value instanceof Date ? (Object) ((Date) value).getTime() : value);
			}
		}
		return values;
	}

	/** The table name; creates the table on the first use of the class. */
	private String table(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		// Without @Table the simple class name is used, unlike xUtils 2, which uses the full class
		// name with its dots turned into underscores.
		String name = table != null ? table.name() : type.getSimpleName();
		if (tables.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name)
					.append("\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(type)) {
				if (!"id".equals(field.getName())) {
					sql.append(", \"").append(field.getName()).append("\" ").append(TYPES.get(field.getType()));
				}
			}
			try {
				db.execSQL(sql.append(')').toString());
			} catch (SQLException e) {
				tables.remove(type);
				throw e;
			}
		}
		return name;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Fields of other types are skipped silently, unlike xUtils 2, which also stores
				// byte arrays, bytes, chars and shorts.
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && TYPES.containsKey(field.getType())) {
					field.setAccessible(true);
					list.add(field);
				}
			}
		}
		return list;
	}

	private static Field field(Class<?> type, String name) {
		for (Field field : columns(type)) {
			if (field.getName().equals(name)) {
				return field;
			}
		}
		return null;
	}
}
