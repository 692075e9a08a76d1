/*
 * Opens the app's SQLite database under a fixed name and version. Its first creation only logs, so
 * callers must create the tables themselves, and a version change does nothing to existing data.
 */
package com.quavilia.vizibeeaudit.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHandler extends SQLiteOpenHelper { 
	  
    // All Static variables 
    // Database Version 
    private static final int DATABASE_VERSION = 1; 
  
    // Database Name 
    private static final String DATABASE_NAME = "vizibeeAudit"; 
  
    public DatabaseHandler(Context context) { 
        // Passing null as the cursor factory gives the default cursors. Because the version is
        // fixed at 1, onUpgrade runs only if that constant is raised.
        super(context, DATABASE_NAME, null, DATABASE_VERSION); 
    } 
  
    // Tables are created separately by VizibeeDBService.createTable
    @Override 
    public void onCreate(SQLiteDatabase db) { 
    	Log.i("create table","created");
    } 
  
    // Upgrading database 
    @Override 
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
      
    } 

}
