// Stand-in replacing xUtils 2 (written from the app's calls): one stored field of an entity class.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Date;

public class Column {

	private final Field field;
	private final String sqlType;

	Column(Field field) {
		this.field = field;
		this.field.setAccessible(true);
		this.sqlType = sqlTypeOf(field.getType());
	}

	/** TEXT, INTEGER, REAL or BLOB for the types that can be stored, else null (not a column). */
	static String sqlTypeOf(Class<?> t) {
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
				|| t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	public String getColumnName() {
		return field.getName();
	}

	public String getSqlType() {
		return sqlType;
	}

	public Class<?> getColumnType() {
		return field.getType();
	}

	/** The field's value in the entity, as the field holds it. */
	public Object getColumnValue(Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Integer-like key types get their value from the database when they are 0. */
	public boolean isAutoIncrement() {
		Class<?> t = field.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	public void setValue(Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Sets the field from the cursor's current row. */
	public void setValueFromCursor(Object entity, Cursor cursor, int index) {
		Class<?> t = field.getType();
		if (cursor.isNull(index)) {
			if (!t.isPrimitive()) {
				setValue(entity, null);
			}
			return;
		}
		Object value;
		if (t == String.class) {
			value = cursor.getString(index);
		} else if (t == char.class || t == Character.class) {
			String s = cursor.getString(index);
			value = s.length() > 0 ? s.charAt(0) : '\0';
		} else if (t == int.class || t == Integer.class) {
			value = cursor.getInt(index);
		} else if (t == long.class || t == Long.class) {
			value = cursor.getLong(index);
		} else if (t == short.class || t == Short.class) {
			value = cursor.getShort(index);
		} else if (t == byte.class || t == Byte.class) {
			value = (byte) cursor.getInt(index);
		} else if (t == boolean.class || t == Boolean.class) {
			value = cursor.getInt(index) != 0;
		} else if (t == float.class || t == Float.class) {
			value = cursor.getFloat(index);
		} else if (t == double.class || t == Double.class) {
			value = cursor.getDouble(index);
		} else if (t == Date.class) {
			value = new Date(cursor.getLong(index));
		} else {
			value = cursor.getBlob(index);
		}
		setValue(entity, value);
	}

	/** Converts a Java value to what SQLite stores: booleans as 1/0, dates as milliseconds. */
	public static Object toDbValue(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Character) {
			return value.toString();
		}
		return value;
	}
}
