/*
 * Wraps a private SQLite database file named paochi.db that holds run records. The constructor
 * opens the database and creates the run_record table if it is absent, so the other methods work
 * as soon as an instance exists. Records are inserted with is_update 0, flagged with 1 by
 * UpdateRunRecord, and read back newest first as JSON objects whose values are all strings.
 */
package com.evbemex.pc.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:sqlite轻型数据操作类..
 */
public class SqlLiteUtil {
    
	Activity activity;
	public final static String DB_NAME = "paochi.db";
	SQLiteDatabase db;
	public SqlLiteUtil(Activity activity){
		this.activity = activity;
		this.OpenCreateDB();
	}
	
	/**
	 * 打开或创建数据库..
	 */
	public void OpenCreateDB(){
	    // Opening through the Activity places the file in the app's private storage; calling this
	    // again replaces db with a new handle.
	    db = activity.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE,null);  
        db.execSQL("CREATE TABLE IF NOT EXISTS run_record (id INTEGER PRIMARY KEY AUTOINCREMENT, date text, time_span text,distance real,kcal real,speed real,step INTEGER ,is_update INTEGER )"); 
	}
	
	/**
	 * 插入一条纪录..
	 */
	public void InsertRunRecord(String date,String time_span,String distance,String kcal,String speed,String step){
	    // NULL lets AUTOINCREMENT assign the id. The numeric fields arrive as strings and are
	    // converted by SQLite column affinity, so "3.5" is stored as the real 3.5. is_update
	    // always starts at 0.
	    db.execSQL("INSERT INTO run_record VALUES (NULL,?,?,?,?,?,?,?)", new Object[]{date,time_span,distance,kcal,speed,step,0});
	}
	
	/**
     * 修改一条纪录..
     * @param id
     */
    public void UpdateRunRecord(String id){
        // Flags one record by id; an id that matches no row changes nothing.
        db.execSQL("update run_record set is_update = 1 where id = ?", new Object[]{id});
    }
	
	/**
     * 修改USER数据,包括LOGINTIME更新
     * @param userCode
     * @param passWord
     */
    public void UpdateUser(String userCode,String passWord){
        ContentValues cv = new ContentValues();
        cv.put("password", passWord);
        // The login time is stored as epoch milliseconds, and only rows whose usercode matches are
        // updated.
        cv.put("logintime", System.currentTimeMillis());
        db.update("users", cv, "usercode = ?", new String[]{userCode});
    }
	
	/**
	 * 查询所有的记录..
	 * @return
	 */
	 public List<JSONObject> SelectRunRecord(){
	        List<JSONObject> list = new ArrayList<JSONObject>();
	        // Descending id puts the most recently inserted record first.
	        Cursor c = db.rawQuery("SELECT * FROM run_record order by id desc", null);
            // 遍历Cursor对象，并取出数据  
	        while (c.moveToNext()) {  
	            JSONObject record = new JSONObject();
	            try {
                    // Every column is read as text, so a real distance of 3.5 comes back as "3.5"
                    // and callers must parse numbers themselves.
                    record.put("id", c.getString(c.getColumnIndex("id")));
                    record.put("date", c.getString(c.getColumnIndex("date")));
                    record.put("time_span", c.getString(c.getColumnIndex("time_span")));
                    record.put("distance", c.getString(c.getColumnIndex("distance")));
                    record.put("kcal", c.getString(c.getColumnIndex("kcal")));
                    record.put("speed", c.getString(c.getColumnIndex("speed")));
                    record.put("step", c.getString(c.getColumnIndex("step")));
                    record.put("is_update", c.getString(c.getColumnIndex("is_update")));                
                } catch (JSONException e) {
                    // A failed put is only logged, and the record is still added with the fields
                    // filled so far.
                    e.printStackTrace();
                }
                list.add(record);
	        }
	        c.close();
	        return list;
	    }
	
}
