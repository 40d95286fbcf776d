// Stand-in replacing xUtils 2 (written from the app's calls): stores entity objects in the app's one SQLite database.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.Column;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

	public static final String DB_NAME = "xUtils.db";

	private static DbUtils instance;

	private final Context context;
	private final SQLiteDatabase database;
	private final Set<String> checkedTables = new HashSet<String>();

	private DbUtils(Context context) {
		this.context = context;
		this.database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/** Every call with the same application shares one open database. */
	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app || !instance.database.isOpen()) {
			if (instance != null && instance.database.isOpen()) {
				instance.database.close();
			}
			instance = new DbUtils(app);
		}
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/** Creates the entity's table once, and adds columns that an older table lacks. */
	public synchronized void createTableIfNotExist(Table table) throws DbException {
		// Takes a Table, where xUtils 2 takes the entity class. The ALTER TABLE pass below adds
		// the fields that an existing table lacks, which xUtils 2 does not do, since it only
		// creates tables that are missing.
		if (checkedTables.contains(table.tableName)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Table.quote(table.tableName)).append(" (");
		for (int i = 0; i < table.columns.size(); i++) {
			Column column = table.columns.get(i);
			sql.append(i > 0 ? ", " : "").append(Table.quote(column.getColumnName())).append(' ');
			if (column == table.id && column.isAutoIncrement()) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(column.getSqlType());
				if (column == table.id) {
					sql.append(" PRIMARY KEY");
				}
			}
		}
		sql.append(')');
		try {
			database.execSQL(sql.toString());
			Set<String> existing = new HashSet<String>();
			Cursor cursor = database.rawQuery("PRAGMA table_info(" + Table.quote(table.tableName) + ")", null);
			try {
				int nameIndex = cursor.getColumnIndex("name");
				while (cursor.moveToNext()) {
					existing.add(cursor.getString(nameIndex));
				}
			} finally {
				cursor.close();
			}
			for (Column column : table.columns) {
				if (!existing.contains(column.getColumnName())) {
					database.execSQL("ALTER TABLE " + Table.quote(table.tableName) + " ADD COLUMN "
							+ Table.quote(column.getColumnName()) + " " + column.getSqlType());
				}
			}
		} catch (RuntimeException e) {
			throw new DbException("cannot create table " + table.tableName, e);
		}
		checkedTables.add(table.tableName);
	}

	/** Inserts the entity; an int/long key left at 0 is assigned by the database and written back. */
	public synchronized void save(Object entity) throws DbException {
		if (entity == null) {
			return;
		}
		Table table = Table.get(this, entity.getClass());
		List<String> names = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		boolean assignKey = false;
		for (Column column : table.columns) {
			Object value = column.getColumnValue(entity);
			if (column == table.id && column.isAutoIncrement()
					&& (value == null || ((Number) value).longValue() == 0)) {
				assignKey = true;
				continue;
			}
			names.add(Table.quote(column.getColumnName()));
			args.add(value);
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(Table.quote(table.tableName));
		if (names.isEmpty()) {
			sql.append(" DEFAULT VALUES");
		} else {
			sql.append(" (").append(join(names)).append(") VALUES (");
			for (int i = 0; i < names.size(); i++) {
				sql.append(i > 0 ? ", ?" : "?");
			}
			sql.append(')');
		}
		long rowId;
		try {
			SQLiteStatement statement = compile(new SqlInfo(sql.toString(), args.toArray()));
			try {
				rowId = statement.executeInsert();
			} finally {
				statement.close();
			}
		} catch (RuntimeException e) {
			throw new DbException("cannot save into " + table.tableName, e);
		}
		if (rowId == -1) {
			throw new DbException("cannot save into " + table.tableName);
		}
		// Writing the new key back into the entity is what xUtils 2 leaves to saveBindingId; its
		// save does not touch the entity's key field.
		if (assignKey) {
			Class<?> type = table.id.getColumnType();
			table.id.setValue(entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
		}
	}

	/** Updates the row with the entity's key: the named columns, or all of them when none is named. */
	public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
		if (entity == null) {
			return;
		}
		Table table = Table.get(this, entity.getClass());
		Object key = keyValue(table, entity);
		List<Column> columns = new ArrayList<Column>();
		if (updateColumnNames == null || updateColumnNames.length == 0) {
			columns.addAll(table.columns);
		} else {
			for (String name : updateColumnNames) {
				columns.add(table.getColumn(name));
			}
		}
		columns.remove(table.id);
		if (columns.isEmpty()) {
			return;
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(Table.quote(table.tableName)).append(" SET ");
		List<Object> args = new ArrayList<Object>();
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(Table.quote(columns.get(i).getColumnName())).append(" = ?");
			args.add(columns.get(i).getColumnValue(entity));
		}
		sql.append(" WHERE ").append(Table.quote(table.id.getColumnName())).append(" = ?");
		args.add(key);
		execNonQuery(new SqlInfo(sql.toString(), args.toArray()));
	}

	/** Deletes the row with this key, if any. */
	public synchronized void deleteById(Class<?> entityType, Object idValue) throws DbException {
		Table table = Table.get(this, entityType);
		requireKey(table);
		if (idValue == null) {
			return;
		}
		execNonQuery(new SqlInfo("DELETE FROM " + Table.quote(table.tableName) + " WHERE "
				+ Table.quote(table.id.getColumnName()) + " = ?", idValue));
	}

	/** The entity with this key, or null. */
	public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		Table table = Table.get(this, entityType);
		requireKey(table);
		if (idValue == null) {
			return null;
		}
		List<T> list = query(entityType, table, new SqlInfo("SELECT * FROM " + Table.quote(table.tableName)
				+ " WHERE " + Table.quote(table.id.getColumnName()) + " = ? LIMIT 1", idValue));
		return list.isEmpty() ? null : list.get(0);
	}

	/** Every stored entity of the class; an empty list when there is none. */
	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** The matching entities; an empty list when there is none. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		Table table = Table.get(this, selector.getEntityType());
		// Never null here: the result is a list or a DbException, where xUtils 2 returns null
		// while the entity's table does not exist yet.
		return query((Class<T>) selector.getEntityType(), table, selector.toSqlInfo(table));
	}

	/** Runs a statement that returns no rows, binding its arguments. */
	public synchronized void execNonQuery(SqlInfo sqlInfo) throws DbException {
		try {
			SQLiteStatement statement = compile(sqlInfo);
			try {
				statement.execute();
			} finally {
				statement.close();
			}
		} catch (RuntimeException e) {
			throw new DbException("cannot execute " + sqlInfo.getSql(), e);
		}
	}

	private <T> List<T> query(Class<T> entityType, Table table, SqlInfo sqlInfo) throws DbException {
		Object[] bindArgs = sqlInfo.getBindArgs();
		String[] args = new String[bindArgs.length];
		for (int i = 0; i < bindArgs.length; i++) {
			Object value = Column.toDbValue(bindArgs[i]);
			args[i] = value == null ? null : value.toString();
		}
		List<T> result = new ArrayList<T>();
		try {
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			Cursor cursor = database.rawQuery(sqlInfo.getSql(), args);
			try {
				while (cursor.moveToNext()) {
					T entity = constructor.newInstance();
					for (Column column : table.columns) {
						int index = cursor.getColumnIndex(column.getColumnName());
						if (index >= 0) {
							column.setValueFromCursor(entity, cursor, index);
						}
					}
					result.add(entity);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			throw new DbException("cannot read " + table.tableName, e);
		}
		return result;
	}

	private SQLiteStatement compile(SqlInfo sqlInfo) {
		SQLiteStatement statement = database.compileStatement(sqlInfo.getSql());
		Object[] args = sqlInfo.getBindArgs();
		for (int i = 0; i < args.length; i++) {
			Object value = Column.toDbValue(args[i]);
			if (value == null) {
				statement.bindNull(i + 1);
			} else if (value instanceof byte[]) {
				statement.bindBlob(i + 1, (byte[]) value);
			} else if (value instanceof Double || value instanceof Float) {
				statement.bindDouble(i + 1, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				statement.bindLong(i + 1, ((Number) value).longValue());
			} else {
				statement.bindString(i + 1, value.toString());
			}
		}
		return statement;
	}

	private static void requireKey(Table table) throws DbException {
		if (table.id == null) {
			throw new DbException("table " + table.tableName + " has no key column");
		}
	}

	private static Object keyValue(Table table, Object entity) throws DbException {
		requireKey(table);
		Object key = table.id.getColumnValue(entity);
		if (key == null) {
			throw new DbException("key " + table.id.getColumnName() + " of " + table.tableName + " is null");
		}
		return key;
	}

	private static String join(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(sb.length() > 0 ? ", " : "").append(part);
		}
		return sb.toString();
	}
}
