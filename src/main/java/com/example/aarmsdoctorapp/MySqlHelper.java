/*
 * Opens the on-device SQLite database that holds one login table with the doctor's registration
 * id, name, email and active flag. It creates that table on first open and can delete all of its
 * rows.
 */
package com.example.aarmsdoctorapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySqlHelper extends SQLiteOpenHelper {
	
	public final static int DB_VERSION = 1;
	public final static String DBNAME = "doctorapp_db";
	public final static String TABLE_NAME = "doctorlogin_table";
	public final static String TABLE_SQL = "Create Table "+ TABLE_NAME +"(id INTEGER PRIMARY KEY, regid INTEGER, name TEXT, emailid TEXT, isactive INTEGER);";
	
	
	public MySqlHelper(Context context) {		
		super(context, DBNAME, null, DB_VERSION);
	}
	
	public void deleteDatabse () {
		SQLiteDatabase db = this.getWritableDatabase();
		// The where clause "1" matches every row, so the table is emptied but keeps its schema.
		db.delete(TABLE_NAME, "1", new String[] {});		
		Log.d("Database stuff", "Database table succesfully deleted");
		db.close();			
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Called only when the database file does not yet exist, so later edits to TABLE_SQL never
		// reach an installed copy.
		db.execSQL(TABLE_SQL);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
	}
	
}
