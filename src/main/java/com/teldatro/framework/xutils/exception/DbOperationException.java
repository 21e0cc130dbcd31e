package com.teldatro.framework.xutils.exception;

/**
 * A failed read or write of DbManager.
 */
public class DbOperationException extends DbException {

	private static final long serialVersionUID = 1L;

	public DbOperationException(Throwable cause) {
		super(cause);
	}
}
