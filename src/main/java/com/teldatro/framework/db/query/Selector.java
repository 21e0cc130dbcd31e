package com.teldatro.framework.db.query;

/**
 * The same as {@link DbSelector}, under its short name.
 */
public class Selector extends DbSelector {

	private Selector(Class<?> entityType) {
		super(entityType);
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}
}
