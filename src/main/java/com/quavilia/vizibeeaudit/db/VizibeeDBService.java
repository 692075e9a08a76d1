/*
 * Stores audit entries as text rows in one table, with an auto-incremented Id, through the
 * database that DatabaseHandler opens. Because the helper's onCreate makes no table, createTable
 * must run before add, delete, getAll or isExists. Each method builds a new helper from the given
 * Context, opens a writable connection, runs its statement and closes the connection. The
 * dbHandler field is overwritten on every call, so calls share no open connection.
 */
package com.quavilia.vizibeeaudit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavilia.vizibeeaudit.model.AuditData;

import java.util.ArrayList;
import java.util.List;

public class VizibeeDBService {
	
	
	private static final String TABLE_NAME = "vizibee"; 
	private List<AuditData> auditDataList;
	  
   
    private static final String AUDIT_ID = "Id"; 
    private static final String AUDIT_OBJ = "obj";
   
    
    DatabaseHandler dbHandler ;

    /**
     * SQLite assigns Id on insert, and obj holds the stored text.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" 
            + AUDIT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + AUDIT_OBJ + " varchar(100)" + ")"; 
      
   // Fails silently if the table already exists
   public void createTable(Context ctx)
   {
	   // Every exception is swallowed here, including the one raised when the table already
	   // exists, so later runs keep the existing rows but real failures go unreported.
	   try
	   {
		   dbHandler = new DatabaseHandler(ctx);
	  SQLiteDatabase db = dbHandler.getWritableDatabase();
	   try {
		   db.execSQL(CREATE_TABLE);
	   } finally {
		   db.close();
	   }
	   }
	   catch(Exception e)
	   {
		   
	   }
   }
   
   public void add(Context ctx,String obj) { 
       ContentValues values = new ContentValues(); 
      
       dbHandler = new DatabaseHandler(ctx);
       
       values.put(AUDIT_OBJ,obj); 
       SQLiteDatabase db = dbHandler.getWritableDatabase();
       // The row id that insert returns (-1 on failure) is ignored, so a failed insert is not
       // reported.
       db.insert(TABLE_NAME, null, values); 
       db.close(); 
       Log.e("add","addDBCount");
   } 
	
   
   public void delete(Context ctx, int id) { 
	   dbHandler = new DatabaseHandler(ctx);
       SQLiteDatabase db = dbHandler.getWritableDatabase(); 
       // Removes only the row whose Id equals id, and an unknown id deletes nothing.
       db.delete(TABLE_NAME, AUDIT_ID + " = ?", 
               new String[] { String.valueOf(id) }); 
       db.close(); 
   } 
   
   // On error, returns whatever rows were read before the failure
   public List<AuditData> getAll(Context ctx) {
	   try{
			// A new list is made on each call, so the result never holds rows from an earlier
			// call.
			this.auditDataList = new ArrayList<AuditData>();
			AuditData auditData;
			dbHandler = new DatabaseHandler(ctx);
			String selectQuery = "SELECT  * FROM " + TABLE_NAME;
			SQLiteDatabase db = dbHandler.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					auditData = new AuditData();
					// Column 0 is Id and column 1 is obj, following the table's column order.
					auditData.setId(Integer.parseInt(cursor.getString(0)));
					auditData.setAuditData(cursor.getString(1));
					this.auditDataList.add(auditData);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
	   }catch(Exception ex){

	   }
		return auditDataList;
	}
   
   public boolean isExists(Context ctx){ 
	   
	   dbHandler = new DatabaseHandler(ctx);
       SQLiteDatabase db = dbHandler.getWritableDatabase();
       String countQuery = "select * from "+TABLE_NAME;
       Cursor cursor = db.rawQuery(countQuery, null);
       if(cursor != null)
       {
       // Returns true only when at least one row is stored.
       if(cursor.getCount() > 0)
       {
       	cursor.close();
       	db.close();
       	return true;
	       
       }
       else{
       	cursor.close();
       	db.close();
       	return false;
       }
       }
       else{
    	  db.close();
       	return false;
       }
       
    }
   

}
