/*
 * Wraps the local SQLite table that holds the signed-in doctor, opened through a helper. Both
 * getters scan every row of doctorlogin_table and keep one column's value from the last row. They
 * return 0 when there are no rows or when any step throws. The getters and updateactivation_table
 * fetch their own handle, and the getters close it before returning. The insert uses the handle
 * from open(), so open() must be called before it.
 */
package com.example.aarmsdoctorapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbaAdapter {
	
	/**
	 * Set by open() and reassigned by the getters and by updateactivation_table. close() throws if
	 * open() was never called.
	 */
	SQLiteDatabase database;
	MySqlHelper dbHelper;
	
	public DbaAdapter(Context context) {
		dbHelper = new MySqlHelper(context);
	}
 
	public void open() {
		database = dbHelper.getWritableDatabase();
	}
	 
	public void close() {
		database.close();
	}
	public int GetIsActive()
	 {
		int val=0;
		try {
			database = dbHelper.getWritableDatabase();
			
		    String sqlstatement = "SELECT * FROM doctorlogin_table";
			Cursor c=database.rawQuery(sqlstatement, null);
			c.moveToFirst();
			
			// the value of the last row wins
			while(!c.isAfterLast())
			{
				// Column 4 is parsed as an int. A non-numeric value throws, and val keeps whatever
				// the earlier rows set, or 0.
				val=Integer.parseInt(c.getString(4));
				c.moveToNext();
			}
			c.close();
			database.close();
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return val;
	}
	public int GetRegID()
	 {
		int val=0;
		try {
			database = dbHelper.getWritableDatabase();
			
		    String sqlstatement = "SELECT * FROM doctorlogin_table";
			Cursor c=database.rawQuery(sqlstatement, null);
			c.moveToFirst();
			
			while(!c.isAfterLast())
			{
				// Column 1 is parsed the same way. With no rows the loop never runs and 0 is
				// returned, which LoginActivity treats as no stored login.
				val= Integer.parseInt(c.getString(1));
				c.moveToNext();
			}
			c.close();
			database.close();
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return val;
	}
	
	
	 
	public int insertintodoctorlogin_table(int regid,String name,String emailid)
	{
		ContentValues values = new ContentValues();
		// Every insert uses id 1, the row that updateactivation_table targets. The cast result is
		// -1 when SQLite reports an error.
		values.put("id", 1);
		values.put("regid", regid);
		values.put("name", name);
		values.put("emailid", emailid);
		values.put("isactive", 1);
		int res = (int)database.insert("doctorlogin_table", null, values);
		return res;	
	}
	
	public int updateactivation_table(int value)
	 {
		int val=0;
		try {
			database = dbHelper.getWritableDatabase();
			database.execSQL("UPDATE doctorlogin_table SET isactive = '"+ value + "' "  + "  WHERE id=1");
			// val becomes 1 once execSQL returns without throwing. It does not report how many
			// rows matched.
			val=1;
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return val;
	}
}
