/*
 * Wraps one SQLite database, named by DATABASE_NAME at version 1, behind thin pass-through methods
 * for insert, query, update, delete and raw SQL. open() must run first, because it builds the
 * helper and the writable handle that every other method uses. close() releases both. The helper
 * defines no tables, so any schema has to come through executeSql or already be in the database
 * file.
 */
package com.mx.talbetia.lord.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper {

	/**
	 * Null until open() runs; a call to any data method before then throws NullPointerException on
	 * db.
	 */
	private DataBaseHelper dbHelper;
	private SQLiteDatabase db;
	private Context mcontext;

	private static final String DATABASE_NAME = "mxstore";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		mcontext = context;
	}

	/**
	 * Synchronized with open() so the two cannot interleave on one instance; the handle is closed
	 * before its helper.
	 */
	public synchronized void close() {
		db.close();
		dbHelper.close();
	}

	public boolean delete(String tableName, String whereClause,
			String[] whereArgs) {
		// Turns the affected-row count into a flag, so a where clause that matches nothing gives
		// false rather than an error.
		return db.delete(tableName, whereClause, whereArgs) > 0;
	}

	/**
	 * Returns no rows, so it suits DDL such as CREATE TABLE, which is the only way a schema gets
	 * made here because onCreate is empty.
	 */
	public void executeSql(String sql) {
		db.execSQL(sql);
	}

	/**
	 * Same query as findList; the caller owns the returned Cursor and must close it.
	 */
	public Cursor findInfo(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);

	}

	public Cursor findList(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
	}

	public long insert(String tableName, ContentValues values) {
		// With a null nullColumnHack, an empty ContentValues cannot be inserted, and
		// SQLiteDatabase.insert then returns -1 instead of a row id.
		return db.insert(tableName, null, values);
	}

	/**
	 * Each call builds a fresh helper and writable handle and stores them in the fields; the
	 * instance is returned so construction and opening can be chained.
	 */
	public synchronized DBHelper open() {
		dbHelper = new DataBaseHelper(mcontext);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public long update(String tableName, String whereClause,
			String[] whereArgs, ContentValues values) {
		// Returns the number of changed rows, widened to long; the argument order differs from
		// db.update, which takes values second.
		return db.update(tableName, values, whereClause, whereArgs);
	}

	private static class DataBaseHelper extends SQLiteOpenHelper {

		public DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Left empty, so the first open only creates an empty database file; raising
		 * DATABASE_VERSION would call onUpgrade, which is also empty.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
