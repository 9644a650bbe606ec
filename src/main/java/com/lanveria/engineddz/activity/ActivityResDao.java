/*
 * Stores one row per cached activity-page resource in a private SQLite database, keyed by its
 * sub-path name and holding the local save path and version. ActivityResEntity objects move in and
 * out through selectData, insertData and updateData. All three methods synchronize on the DAO, so
 * they do not interleave on one instance.
 */
package com.lanveria.engineddz.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 活动页资源缓存表：每个CDN资源（子路径）一行，记录本地保存路径和版本号
 */
public class ActivityResDao {
	/**
	 * Database file name; the table is created inside it the first time the helper opens it.
	 */
	private static final String DB_NAME = "activity_res.db";
	private static final String TABLE = "activity_res";
	/**
	 * Primary key, so at most one row exists per resource name.
	 */
	private static final String COL_NAME = "entity_name";
	private static final String COL_PATH = "save_path";
	private static final String COL_VERSION = "version";

	private final SQLiteOpenHelper mHelper;

	public ActivityResDao(Context context) {
		// Schema version 1, so onCreate runs once, when the database file does not yet exist.
		mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + COL_NAME
						+ " TEXT PRIMARY KEY, " + COL_PATH + " TEXT, "
						+ COL_VERSION + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Returns null when no row matches; otherwise cursor column 0 is the path and column 1 the
	 * version, in the order of the projection below.
	 */
	public synchronized ActivityResEntity selectData(String entityName) {
		Cursor c = mHelper.getReadableDatabase().query(TABLE,
				new String[] { COL_PATH, COL_VERSION }, COL_NAME + "=?",
				new String[] { entityName }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ActivityResEntity entity = new ActivityResEntity();
			entity.setEntityName(entityName);
			entity.setSavePath(c.getString(0));
			entity.setVersion(c.getInt(1));
			return entity;
		} finally {
			// Closed in finally so the cursor is released on both the null return and the normal
			// return.
			c.close();
		}
	}

	/**
	 * The name is the primary key, so inserting an existing name conflicts; SQLiteDatabase.insert
	 * then returns -1 rather than throwing, and the old row stays. Use selectData first to choose
	 * insert or update.
	 */
	public synchronized void insertData(ActivityResEntity entity) {
		mHelper.getWritableDatabase().insert(TABLE, null, values(entity));
	}

	/**
	 * Matches on the entity name; if no row has that name, nothing is written.
	 */
	public synchronized void updateData(ActivityResEntity entity) {
		mHelper.getWritableDatabase().update(TABLE, values(entity),
				COL_NAME + "=?", new String[] { entity.getEntityName() });
	}

	private static ContentValues values(ActivityResEntity entity) {
		ContentValues cv = new ContentValues();
		cv.put(COL_NAME, entity.getEntityName());
		cv.put(COL_PATH, entity.getSavePath());
		cv.put(COL_VERSION, entity.getVersion());
		return cv;
	}
}
