package com.teldatro.framework.xutils.exception;

/**
 * A database error of DbManager.
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
