// Stand-in replacing xUtils 2 (written from the app's calls): a SELECT over one entity table with AND-ed conditions.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Selector {

	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

	private final Class<?> entityType;
	private final List<String> columns = new ArrayList<String>();
	private final List<String> ops = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private String orderColumn;
	private boolean orderDesc;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** op is one of = != <> < > <= >= LIKE; a null value with = or != tests IS (NOT) NULL. */
	public Selector where(String column, String op, Object value) {
		// A second where adds a further AND condition, where xUtils 2's where replaces the
		// conditions built so far.
		columns.add(column);
		ops.add(op == null ? "=" : op.trim().toUpperCase(java.util.Locale.US));
		values.add(value);
		return this;
	}

	public Selector and(String column, String op, Object value) {
		return where(column, op, value);
	}

	public Selector orderBy(String column) {
		return orderBy(column, false);
	}

	public Selector orderBy(String column, boolean desc) {
		this.orderColumn = column;
		this.orderDesc = desc;
		return this;
	}

	/** Builds the statement; column names are checked against the table, values are bound. */
	public SqlInfo toSqlInfo(Table table) throws DbException {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(Table.quote(table.tableName));
		List<Object> args = new ArrayList<Object>();
		for (int i = 0; i < columns.size(); i++) {
			String op = ops.get(i);
			// IN, NOT IN and BETWEEN, which xUtils 2 accepts, are refused here.
			if (!OPERATORS.contains(op)) {
				throw new DbException("unsupported operator: " + op);
			}
			sql.append(i == 0 ? " WHERE " : " AND ").append(Table.quote(table.getColumn(columns.get(i)).getColumnName()));
			Object value = values.get(i);
			if (value == null && "=".equals(op)) {
				sql.append(" IS NULL");
			} else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
				sql.append(" IS NOT NULL");
			} else {
				sql.append(' ').append(op).append(" ?");
				args.add(value);
			}
		}
		if (orderColumn != null) {
			sql.append(" ORDER BY ").append(Table.quote(table.getColumn(orderColumn).getColumnName()))
					.append(orderDesc ? " DESC" : " ASC");
		}
		return new SqlInfo(sql.toString(), args.toArray());
	}
}
