package com.evlevel.fanspiedemo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 
 * 描述:SQLite操作工具类
 * 
 */
public class DBHelper extends SQLiteOpenHelper {
	private SQLiteDatabase mDB;
	private String createDB = "";
	private String mTableName = "";

	public DBHelper(Context context, String DB_Name, String createDb,
			String tableName, int version) {
		super(context, DB_Name, null, version);
		createDB = createDb;
		mTableName = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mDB = db;
		// createDB must be the full CREATE statement for mTableName. Keeping db in mDB lets
		// close() release it.
		mDB.execSQL(createDB);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops mTableName with all its rows and rebuilds it empty. Only this
		// one table is handled.
		db.execSQL("drop table " + mTableName);
		onCreate(db);
	}

	/**
	 * 
	 * 描述:数据插入数据库
	 * 
	 * @param table
	 * @param values
	 */
	public void insert(String table, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		if(db!=null){
		db.insert(table, null, values);
		// Single-row writes close the database themselves; query methods leave it open.
		db.close();
		}
	}
	
	
	/**
	 * 将大量的数据加入到数据库中
	 * @param table
	 * @param listValue
	 */
	public void insertForBigData(String table, ArrayList<ContentValues> listValue) {
		SQLiteDatabase db = getWritableDatabase();
		if(db!=null){
			// All rows go in one transaction, committed once. An empty list commits nothing.
			db.beginTransaction();  //手动设置开始事务   
			for (ContentValues contentValues : listValue) {
				// insert returns -1 on a failed row instead of throwing, so the other rows still
				// commit.
				db.insert(table, null, contentValues);
			}
			db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交  
			db.endTransaction();        //处理完成  
			db.close();
		}
	}

	/**
	 * 描述:查询数据库
	 * 
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();

		if(db!=null){
			mDB = db;
			// The database stays open for the returned cursor. The caller closes the cursor, then
			// calls close(). The result is null only when no database was obtained.
			cursor = db.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy);
		}
		return cursor;
	}
	
	/**
	 * 描述:查询数据库
	 * 
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy,String limit) {
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		
		if(db!=null){
			mDB = db;
			cursor = db.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy,limit);
		}
		return cursor;
	}

	/**
	 * 描述:根据表名查询所有数据
	 * 
	 * @param table
	 * @return
	 */
	public Cursor query(String table) {

		return query(table, null, null, null, null, null, null);
	}
	
	
	/**
	 * 删除数据
	 * @param table 表名称
	 * @param whereClause 条件
	 * @param whereArgs 条件参数
	 */
	public void delete(String table,String whereClause,String[] whereArgs){
		
		SQLiteDatabase db = getWritableDatabase();
		if( db!= null){
			db.delete(table, whereClause, whereArgs);
			db.close(); 
			
		}
	}
	
	/**
	 * @param table 表名称
	 * @param values 跟新数据
	 * @param whereClause 条件
	 * @param whereArgs 条件参数
	 */
	public void update(String table,ContentValues values,String whereClause,String[] whereArgs){
		
		SQLiteDatabase db = getWritableDatabase();
		if( db != null){
			db.update(table, values, whereClause, whereArgs);
			db.close();
		}
	}
	

	/**
	 * 清空数据
	 * 
	 * @param table
	 */
	public void delete(String table) {

		delete(table, null, null);

	}

	@Override
	public synchronized void close() {
		if (mDB != null)
			mDB.close();

	}

	/**
     * 描述: 根据表名 和分页条件来查询数据
     *
     * @param table
     * @return
     */
	public Cursor rawQueryPage(String table,int startPos, int count) {
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			mDB = db;
			// SQLite "limit offset,count" form; the table needs an exp_id column. For example
			// startPos 20 and count 10 returns the 21st to 30th rows by exp_id.
			cursor  = db.rawQuery("select * from " + table + " order by exp_id limit " + startPos + ","
					+ count +" ", null);
		}
		return cursor;
	}
	
	/**
	 * 描述 根据传入的SQL语句 执行相关的更新操作
	 * @param sql
	 */
		 public void upDateSQL(String sql) {
			
			SQLiteDatabase db = getWritableDatabase();
			if( db!= null){
				mDB = db;
				// Leaves the database open; release it with close().
				db.execSQL(sql);
			}
		
		}



}
