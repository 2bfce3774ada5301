/*
 * Stores feature purchase records in a local SQLite table, one FeatureBean per row, through an
 * SQLiteOpenHelper. open must run before any other method because it creates the helper. The
 * database file and table are only created when the first readable or writable database is
 * requested, at which point onCreate builds the table. Writes turn a FeatureBean into column
 * values with toContentValues, reads build a FeatureBean from each cursor row, and update and
 * delete find rows by their _id.
 */
package com.galsario.remote.iap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.galsario.remote.bean.FeatureBean;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IapRecordStore
{
	private static final Logger log = LoggerFactory.getLogger("ST-Main");	
    
    private static final String dbName = "iap.db";
    /**
     * With version 1 and an empty onUpgrade, raising this number runs onUpgrade, which leaves the
     * existing table exactly as it is.
     */
    private static final int dbVersion = 1;
    
    
    protected static class IapDatabaseHelper extends SQLiteOpenHelper
    {
        IapDatabaseHelper(Context context)
        {
            super(context, dbName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            log.trace("ver:" + dbVersion);
            // Column order matters: _id is index 0 and account is index 1, which findByAccount
            // reads by position.
            String sql = "CREATE TABLE iaprecord (_id INTEGER PRIMARY KEY"
            		+ String.format(",%s TEXT", accountColumn)
                    + String.format(",%s TEXT", featureColumn)
                    + String.format(",%s TEXT", kindColumn)
                    + String.format(",%s TEXT", timeLeftColumn)
                    + String.format(",%s INTEGER", timeBaseColumn)
                    + ")";
            
            db.execSQL(sql);        
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }
    
    protected static final String tableName = "iaprecord";
    protected static final String accountColumn = "account";
    protected static final String featureColumn = "feature";
    protected static final String kindColumn = "kind";
    protected static final String timeLeftColumn = "timeleft";
    protected static final String timeBaseColumn = "timebase";

    /**
     * Null until open is called, so every other method throws NullPointerException before then.
     */
    protected IapDatabaseHelper helper;
    
    public boolean open(Context context)
    {
        helper = new IapDatabaseHelper(context);
        return true;
    }
    
    public boolean close()
    {
        helper.close();
        return true;
    }
    
    /**
     * The _id column is not put, so insert lets SQLite assign it and update leaves the stored id
     * unchanged.
     */
    public ContentValues toContentValues(FeatureBean entity){
        
        ContentValues values = new ContentValues();
        
        values.put(accountColumn, entity.getAccount());
        values.put(featureColumn, entity.getCode());
        values.put(kindColumn, entity.getKind());
        values.put(timeLeftColumn, entity.getTimeLeft());
        values.put(timeBaseColumn, entity.getTimeBaseValue());
        
        return values;
    }
	
	/**
	 * Returns null, not an empty list, when the database cannot be opened or the table has no
	 * rows. It returns an empty list when rows exist but none match. Every row is read in _id
	 * order and filtered here in Java, so the account match ignores case, e.g. "Bob" matches
	 * "bob".
	 */
	public List<FeatureBean> findByAccount(String account)
	{
		List<FeatureBean> listFeatures = null;
		
		SQLiteDatabase db = null;
		try{
			db = helper.getReadableDatabase();
		}catch(SQLException e){
			log.error(e.toString());
			return listFeatures;
		}
		
		Cursor cursor = db.query(tableName, null, null, null, null, null, BaseColumns._ID);
		
		if(cursor != null) {
			if (cursor.moveToFirst() == false) {
				// empty table
				cursor.close();
				return listFeatures;
			}
			
			listFeatures = new ArrayList<FeatureBean>();
			do {
				// Index 1 is the account column, given the CREATE TABLE column order.
				String uid = cursor.getString(1);
				if (uid.equalsIgnoreCase(account)) {
					FeatureBean feature = new FeatureBean(cursor);
					listFeatures.add(feature);
				}
			} while (cursor.moveToNext());
			
			cursor.close();
		}
		
		return listFeatures; 
	}

    public boolean insert2(FeatureBean entity){
        
        boolean result = true;

        SQLiteDatabase db = helper.getWritableDatabase();
        
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, which becomes false
        // here.
        long id = db.insert(tableName, null, toContentValues(entity));
        if(id < 0) {
        	result = false;
        }
        
        return result;
    }
    
    public boolean update2(FeatureBean entity){
        
        boolean result = true;

        SQLiteDatabase db = helper.getWritableDatabase();
        
        ContentValues values = toContentValues(entity);
        
        // The entity's id is joined straight into the where clause. A count of 0 means no row had
        // that id, so the result is false.
        long count = db.update(tableName, values, BaseColumns._ID + "=" + entity.getId(), null);
        if(count <= 0) {
        	result = false;
        }
        
        return result;
    }
    
    public boolean delete2(FeatureBean entity){
        
        boolean result = true;

        SQLiteDatabase db = helper.getWritableDatabase();
        
        long count = db.delete(tableName, BaseColumns._ID + "=" + entity.getId(), null);
        if(count <= 0) {
        	result = false;
        }
        
        return result;
    }

    public void deleteAll() {

    	SQLiteDatabase db = helper.getWritableDatabase();
        
        // A null where clause removes every row, but the table itself stays.
        db.delete(tableName, null, null);
    }
}
