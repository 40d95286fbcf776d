// Stand-in replacing xUtils 2 (written from the app's calls): table name, key and columns of an entity class.
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Table {

	private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

	/** @Table(name), else the class's simple name. */
	public final String tableName;
	/** The key column: the field with @Id, else the field named "id"; null when there is none. */
	public final Column id;
	/** Every column, the key included. */
	public final List<Column> columns;

	private Table(Class<?> entityType) throws DbException {
		com.lidroid.xutils.db.annotation.Table annotation =
				entityType.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
		tableName = annotation != null && annotation.name().length() > 0
				? annotation.name() : entityType.getSimpleName();

		List<Column> list = new ArrayList<Column>();
		List<String> names = new ArrayList<String>();
		Column annotatedKey = null;
		Column namedKey = null;
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| names.contains(field.getName())) {
					continue;
				}
				if (Column.sqlTypeOf(field.getType()) == null) {
					if (field.getAnnotation(Id.class) != null) {
						throw new DbException("unsupported @Id type in " + entityType.getName() + "." + field.getName());
					}
					continue;
				}
				Column column = new Column(field);
				list.add(column);
				names.add(field.getName());
				if (field.getAnnotation(Id.class) != null && annotatedKey == null) {
					annotatedKey = column;
				}
				if ("id".equals(field.getName())) {
					namedKey = column;
				}
			}
		}
		if (list.isEmpty()) {
			throw new DbException("no storable fields in " + entityType.getName());
		}
		id = annotatedKey != null ? annotatedKey : namedKey;
		columns = Collections.unmodifiableList(list);
	}

	/** Describes the entity class and, given a DbUtils, makes sure its table exists there. */
	public static Table get(DbUtils db, Class<?> entityType) throws DbException {
		Table table;
		synchronized (TABLES) {
			table = TABLES.get(entityType);
			if (table == null) {
				table = new Table(entityType);
				TABLES.put(entityType, table);
			}
		}
		if (db != null) {
			db.createTableIfNotExist(table);
		}
		return table;
	}

	public Column getColumn(String name) throws DbException {
		for (Column column : columns) {
			if (column.getColumnName().equals(name)) {
				return column;
			}
		}
		throw new DbException("no column " + name + " in table " + tableName);
	}

	public static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
