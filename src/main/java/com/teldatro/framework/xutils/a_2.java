package com.teldatro.framework.xutils;

import com.teldatro.framework.xutils.exception.DbException;

import java.util.List;

/**
 * Short names of DbManager operations.
 */
public interface a_2 {

	/** Deletes every row of the entity's table. */
	void f(Class<?> entityType) throws DbException;

	/** Saves every entity of the list. */
	void c(List<?> entities) throws DbException;
}
