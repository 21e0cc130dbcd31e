package com.teldatro.framework.db.query;

/**
 * Picks rows of one entity table: DbSelector.from(Shop.class).where("id", "=", id).
 * The value is passed as a parameter of the query.
 */
public class DbSelector {

	private final Class<?> entityType;
	private String whereColumn;
	private String whereOperator;
	private Object whereValue;

	protected DbSelector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static DbSelector from(Class<?> entityType) {
		return new DbSelector(entityType);
	}

	public DbSelector where(String columnName, String operator, Object value) {
		this.whereColumn = columnName;
		this.whereOperator = operator;
		this.whereValue = value;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE condition with a "?" for the value, or null for all rows. */
	public String getWhereClause() {
		if (whereColumn == null) {
			return null;
		}
		return "\"" + whereColumn + "\" " + whereOperator + " ?";
	}

	public String[] getWhereArgs() {
		if (whereColumn == null) {
			return null;
		}
		// booleans are stored as 1 and 0
		Object value = whereValue instanceof Boolean ? (((Boolean) whereValue) ? 1 : 0) : whereValue;
		return new String[] { String.valueOf(value) };
	}
}
