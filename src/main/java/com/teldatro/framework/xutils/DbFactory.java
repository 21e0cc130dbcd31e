package com.teldatro.framework.xutils;

/**
 * Opens DbManagers. XUtils.Initializer.init must have run.
 */
public final class DbFactory {

	private DbFactory() {
	}

	public static DbManager create(DbManager.DaoConfig daoConfig) {
		return new DbManager(daoConfig);
	}
}
