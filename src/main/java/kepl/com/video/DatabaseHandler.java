/*
 * Keeps a local SQLite table that pairs each offline video's unique key with a secret key.
 * SQLiteOpenHelper builds the table through onCreate the first time the database is opened. The
 * insert, query and delete methods each get the writable database and run one statement. Inserts
 * and deletes then close it again. Queries return each row as a map with the keys "unique_key" and
 * "sec_key".
 */
package kepl.com.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHandler extends SQLiteOpenHelper {


	/**
	 * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "KEPLDB";

	// Offline videos table name
	private static final String OFFLINE_VIDEOS = "offline_video";


	private static final String UNIQUE_KEY = "unique_key";




	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Columns are created in the order id, unique_key, secret_key, and the getString(1) and
		// getString(2) reads below rely on that order. unique_key has no UNIQUE constraint, so the
		// same key can be stored more than once.
		String CREATE_OFFLINE_TABLE = "CREATE TABLE " + OFFLINE_VIDEOS + "(id INTEGER PRIMARY KEY AUTOINCREMENT, unique_key TEXT ,"
				+ "secret_key" + " TEXT)";

		db.execSQL(CREATE_OFFLINE_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}




	public boolean insertOfflineData(String unique_key,
									 String sec_key) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("unique_key", unique_key);
		values.put("secret_key", sec_key);
		db.insert(OFFLINE_VIDEOS, null, values);
		// Closing here means the next method call reopens the database through
		// getWritableDatabase.
		db.close(); // Closing database connection
		return true;
	}


 //Getting All Offline Data
	 public ArrayList<HashMap<String, String>> getAllVideos() {
		 ArrayList<HashMap<String, String>> wordList;
		 wordList = new ArrayList<HashMap<String, String>>();
		 String selectQuery = "SELECT  * FROM " + OFFLINE_VIDEOS;

		 SQLiteDatabase database = this.getWritableDatabase();
		 Cursor cursor = database.rawQuery(selectQuery, null);

		 // moveToFirst is false for an empty table, so an empty list is returned rather than null.
		 if (cursor.moveToFirst()) {
			 do {
				 HashMap<String, String> map = new HashMap<String, String>();
				 map.put("unique_key", cursor.getString(1));
				 // The map key is "sec_key", not the column name "secret_key".
				 map.put("sec_key", cursor.getString(2));
				 wordList.add(map);
			 } while (cursor.moveToNext());
		 }
		 cursor.close();
		 return wordList;
	 }



	// Getting Video by Unique Key
	public ArrayList<HashMap<String, String>> getVideos(String uniquekey) {
		ArrayList<HashMap<String, String>> wordList;
		wordList = new ArrayList<HashMap<String, String>>();
		String selectQuery = "SELECT  * FROM " + OFFLINE_VIDEOS +" WHERE unique_key=?";

		SQLiteDatabase database = this.getWritableDatabase();
		// String.valueOf turns a null key into the text "null", which is then matched literally;
		// duplicate keys yield one map per row.
		Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(uniquekey)});

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("unique_key", cursor.getString(1));
				map.put("sec_key", cursor.getString(2));
				wordList.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return wordList;
	}



	public void deleteVideo(String uniquekey) {

		SQLiteDatabase database = this.getWritableDatabase();
		String query = "DELETE FROM " + OFFLINE_VIDEOS+" WHERE unique_key = ?";
		// Removes every row with that key, since keys are not unique.
		database.execSQL(query, new Object[]{String.valueOf(uniquekey)});
		database.close();
	}


	public void deleteallVideo() {
		SQLiteDatabase database = this.getWritableDatabase();
		String query = "DELETE FROM " + OFFLINE_VIDEOS;
		database.execSQL(query);
		database.close();
	}

}
