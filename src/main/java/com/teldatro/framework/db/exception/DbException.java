package com.teldatro.framework.db.exception;

/**
 * A failed database operation of DbHelper.
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
