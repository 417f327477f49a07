/*
 * Keeps the open helper per subclass instance, while appContext is static and is overwritten by
 * each subclass constructor with the context it receives.
 */
package com.zendalia.data.cache;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据表处理基类
 */
public abstract class DatabaseAccessor {
	protected static Context appContext = null;
	protected final SQLiteOpenHelper helper;

	protected DatabaseAccessor(Context context, SQLiteOpenHelper helper) {
		appContext = context;
		this.helper = helper;
	}
}
