/*
 * SQLite store for two user lists, friends and followers, which share one schema of name, id and
 * avatar text columns. getInstance hands out one shared helper built with the fixed database name
 * and version; deleteDatabase closes that shared helper and clears it so the next getInstance
 * opens a fresh file. Callers pick the table by name in select and insert, and own the returned
 * cursors, which they must close.
 */
package cn.obvanex.m.imusicshare.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DbHelper extends SQLiteOpenHelper{
	/**
	 * Column names matching the CREATE statements below, used by both queries and inserts.
	 */
	static final String USERNAME = "username";
	static final String USERID = "userid";
	static final String USERAVATAR = "useravatar";
	
	//数据库名称
	private static final String DB_NAME = "iMusicShare_db";
	
	/**
	 * The autoincrement _id records insertion order, which the name search sorts on.
	 */
	private static final String FRIEND_TABLE_CREATE ="create table friends(_id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,userid TEXT,useravatar TEXT);" ;
	private static final String FOLLOWER_TABLE_CREATE ="create table followers(_id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,userid TEXT,useravatar TEXT);" ;	
	/** 数据库版本号*/
	private static final int DATABASE_VERSIONE = 1;
	/**
	 * This public constructor lets a caller choose name and version, outside the shared instance.
	 */
	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
	}
	
	
		DbHelper(Context context)
		{
			super(context, DB_NAME, null, DATABASE_VERSIONE);
		}

		/** 单例模式*/
		private static DbHelper mInstance = null;
		public static synchronized DbHelper getInstance(Context context)
		{
			// Synchronized so only one instance is created; the context passed on the first call
			// is the one kept.
			if (mInstance == null)
				mInstance = new DbHelper(context);
			return mInstance;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(FRIEND_TABLE_CREATE);
			db.execSQL(FOLLOWER_TABLE_CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops both tables on any version change, discarding all stored rows, then creates
			// them anew.
			String sql = " DROP TABLE IF EXISTS friends";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS followers";
			db.execSQL(sql);
			onCreate(db);
		}
		//删除指定的数据库
		public boolean deleteDatabase(Context context)
		{
			// Later getInstance calls then build a new helper.
			mInstance.close();
			mInstance = null;
			return context.deleteDatabase(DB_NAME);

		}
		
		  /**
	     * 查询数据
	     * @param tableName 要查询的表名
	     * @param userName 要模糊匹配的用户名
	     * @return Cursor 游标
	     */
		public Cursor select(String tableName,String userName) throws Exception {

			// SQLITE-DBHelper-对象来读取数据库
			SQLiteDatabase db = getReadableDatabase();

			// 1.select语句的列
			String[] columns = {USERID, USERNAME, USERAVATAR};

			// 2.selection：After the WHERE keyword
			String selection = "username like ?";

			// 3.selection arguements
			String[] selectionArgs = {"%"+userName+"%"};

			// 4.groupBy
			String groupBy = null;

			// 5.having
			String having = null;

			// 6.orderBy
			String orderBy = "_id asc";
			// userName is wrapped in %, so "li" matches "alice"; a % or _ in userName also acts as
			// a wildcard. Rows come back ordered by _id ascending.
			Cursor cursor = db.query(tableName, columns,selection,selectionArgs, groupBy, having, orderBy);
			// 返回查询到的数据
			return cursor;
		}
		
		
		/**
		 * 查询数据
		 * @return Cursor 游标
		 */
		public Cursor select(String tableName) {

			// SQLITE-DBHelper-对象来读取数据库
			SQLiteDatabase db = getReadableDatabase();
			// 1.select语句的列
			String[] columns = {USERID, USERNAME, USERAVATAR};
			// No filter or ordering; rows come back in SQLite's default order.
			Cursor cursor = db.query(tableName, columns, null,null, null, null, null);
			// 返回查询到的数据
			return cursor;
		}
		
		public void insert(String tableName, List<Friend> list) {
			
			// SQLITE-DBHelper-对象来写入数据库
			SQLiteDatabase db = getWritableDatabase();
			for (Friend friend:list) {
				ContentValues cv = new ContentValues();
				cv.put(USERNAME, friend.getUsername());
				cv.put(USERID, friend.getUserid());
				cv.put(USERAVATAR, friend.getUseravatar());	
				try{
					// Each row is inserted on its own, outside a transaction; a thrown failure is
					// printed and the loop moves on to the next friend.
					db.insert(tableName, null, cv);
				}catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	 
}
