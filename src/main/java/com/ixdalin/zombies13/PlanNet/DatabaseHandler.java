/*
 * Ships an SQLite database as an app asset and serves it through an SQLiteOpenHelper.
 * createDataBase copies the asset into the app's database folder on first run. onCreate and
 * onUpgrade are empty, so every table comes from that file, and createDataBase must run before any
 * other method. Each read or write method gets a handle from the helper, runs one statement and
 * closes the handle once the work is done. Reads turn cursor rows into jobStdObject instances or
 * String maps, and return null if an exception occurs while the rows are read.
 */
package com.ixdalin.zombies13.PlanNet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Table names used to build SQL. getRoute names road and section literally in its query, and
	 * the province, amphur and tumbol lookups all read the tumbol table.
	 */
	static final String TB_JOB_STD = "job_std";
	static final String TB_STDTASK = "stdtask";
	static final String TB_ACTIVITY = "activity";
	static final String TB_ROAD = "road";
	static final String TB_DIVISION = "division";
	static final String TB_SECTION = "section";
	static final String TB_STD_TYPE = "std_type";
	static final String TB_PROVINCE = "province";
	static final String TB_TUMBOL = "tumbol";

	// The Android's default system path of your application database; the constructor sets it to
	// the folder of the file that the helper opens.
	private static String DB_PATH = "/data/data/com.ixdalin.zombies13.PlanNet/databases/";

	/**
	 * The same name serves as the asset to copy and as the helper's database file, so the copy
	 * replaces exactly the file that getReadableDatabase and getWritableDatabase open.
	 */
	private static String DB_NAME = "plannetdb.sqlite";

	/**
	 * Set only by openDataBase and released in close(). The query methods do not use it; they get
	 * their own handles from the helper.
	 */
	private SQLiteDatabase myDataBase;

	private final Context myContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DatabaseHandler(Context context) {

		// Version 1 with an empty onUpgrade, so raising this number would change no tables.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// getParent returns the folder without a trailing slash, hence the added "/". The field is
		// static, so each new instance overwrites it for all instances.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		// A file that opens read-only counts as present, and then the asset is not copied again.
		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase();
			// The helper's handle on the empty file is closed, so that later queries open the copy.
			this.close();

			try {

				copyDataBase();

			} catch (IOException e) {

				// The IOException is rethrown as an Error. Error is not an Exception, so callers'
				// catch (IOException) or catch (Exception) blocks do not catch a failed copy.
				throw new Error("Error copying database");

			}
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			// A missing file makes openDatabase throw SQLiteException; the empty catch leaves
			// checkDB null, and the method returns false.
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			// database does't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();

		}

		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		try {
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop. Each pass writes only the
			// bytes actually read, so the last, shorter block is not padded.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
		} catch (IOException e) {
			// a part copy is no database: drop it, so that the next start copies again
			myOutput.close();
			// The output is closed before the delete, so the file can be removed. Without the
			// delete, checkDataBase could later find a truncated file and skip copying.
			new File(outFileName).delete();
			// Rethrown so that createDataBase turns it into an Error. The finally block still runs
			// and closes the input; closing the output a second time has no further effect.
			throw e;
		} finally {
			// Close the streams
			myOutput.close();
			myInput.close();
		}

	}

	/* Open Database */
	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		// Opened read-only, so this handle cannot serve inserts, updates or deletes; those go
		// through getWritableDatabase in the methods below.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);

	}

	@Override
	public synchronized void close() {

		// Closes the handle from openDataBase as well as the helper's cached one. createDataBase
		// relies on this to release the empty file before the copy.
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	/**
	 * Left empty because the tables come from the copied asset, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public long addJobStd(String datetime, String district,
			String district_name, String route, String route_name, String cs,
			String cs_name, String km_start, String km_end, String std,
			String std_name, String j_note, String j_lat, String j_lon,
			byte[] j_file1, byte[] j_file2, byte[] j_file3, byte[] j_file4,
			String j_status) {

		// Column names written here must match the copied schema. j_other is always stored as an
		// empty string, whatever the caller has.
		ContentValues values = new ContentValues();
		values.put("j_datetime", datetime);
		values.put("j_district", district);
		values.put("j_district_name", district_name);
		values.put("j_route", route);
		values.put("j_route_name", route_name);
		values.put("j_cs", cs);
		values.put("j_cs_name", cs_name);
		values.put("j_km_start", km_start);
		values.put("j_km_end", km_end);
		values.put("j_std", std);
		values.put("j_std_name", std_name);
		values.put("j_note", j_note);
		values.put("j_other", "");
		values.put("j_lat", j_lat);
		values.put("j_lon", j_lon);
		values.put("j_file1", j_file1);
		values.put("j_file2", j_file2);
		values.put("j_file3", j_file3);
		values.put("j_file4", j_file4);
		values.put("j_status", j_status);

		// insert returns the new row id, or -1 if the insert fails; either value is logged and
		// returned unchanged.
		SQLiteDatabase db = this.getWritableDatabase();
		long id = db.insert(TB_JOB_STD, null, values);
		Log.d(TB_JOB_STD, "insert at row " + id);

		db.close();
		return id;
	}

	/**
	 * Sets j_status to "0" on the row whose _id equals id. A missing id updates no rows and raises
	 * no error.
	 */
	public void updateJobStd(String id) {

		SQLiteDatabase db = this.getWritableDatabase();

		String strFilter = "_id" + "=?";
		ContentValues args = new ContentValues();
		args.put("j_status", "0");
		db.update(TB_JOB_STD, args, strFilter, new String[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * Rows come newest first by _id. Fields are read by position 0 to 20, so the table's column
	 * order must be _id followed by the same order addJobStd writes.
	 */
	public ArrayList<jobStdObject> getJobStd() {
		ArrayList<jobStdObject> result;
		SQLiteDatabase db = this.getReadableDatabase();
		String strSQL = "select * from " + TB_JOB_STD + " order by _id desc";
		Cursor cur = db.rawQuery(strSQL, null);
		// getCount runs outside the try, so an exception here reaches the caller instead of
		// producing null.
		Log.d(TB_JOB_STD, " count " + cur.getCount());
		try {
			result = new ArrayList<jobStdObject>();
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						jobStdObject jobstdObj = new jobStdObject();
						jobstdObj.j_id = cur.getInt(0);
						jobstdObj.j_datetime = cur.getString(1);
						jobstdObj.j_district = cur.getString(2);
						jobstdObj.j_district_name = cur.getString(3);
						jobstdObj.j_route = cur.getString(4);
						jobstdObj.j_route_name = cur.getString(5);
						jobstdObj.j_cs = cur.getString(6);
						jobstdObj.j_cs_name = cur.getString(7);
						jobstdObj.j_km_start = cur.getString(8);
						jobstdObj.j_km_end = cur.getString(9);
						jobstdObj.j_std = cur.getString(10);
						jobstdObj.j_std_name = cur.getString(11);
						jobstdObj.j_note = cur.getString(12);
						jobstdObj.j_other = cur.getString(13);
						jobstdObj.j_lat = cur.getString(14);
						jobstdObj.j_lon = cur.getString(15);
						jobstdObj.j_file1 = cur.getBlob(16);
						jobstdObj.j_file2 = cur.getBlob(17);
						jobstdObj.j_file3 = cur.getBlob(18);
						jobstdObj.j_file4 = cur.getBlob(19);
						jobstdObj.j_status = cur.getString(20);

						result.add(jobstdObj);
					} while (cur.moveToNext());
				}
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			// Callers must handle null (failure) apart from an empty list (no rows).
			result = null;
		}
		return result;
	}

	/**
	 * Same row mapping as getJobStd, filtered by _id. The result is an empty list when no row
	 * matches.
	 */
	public ArrayList<jobStdObject> getJobStdById(String id) {
		ArrayList<jobStdObject> result;
		SQLiteDatabase db = this.getReadableDatabase();
		String strSQL = "select * from " + TB_JOB_STD + " where _id=?";
		Cursor cur = db.rawQuery(strSQL, new String[] { String.valueOf(id) });
		Log.d(TB_JOB_STD, " count " + cur.getCount());
		try {
			result = new ArrayList<jobStdObject>();
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						jobStdObject jobstdObj = new jobStdObject();
						jobstdObj.j_id = cur.getInt(0);
						jobstdObj.j_datetime = cur.getString(1);
						jobstdObj.j_district = cur.getString(2);
						jobstdObj.j_district_name = cur.getString(3);
						jobstdObj.j_route = cur.getString(4);
						jobstdObj.j_route_name = cur.getString(5);
						jobstdObj.j_cs = cur.getString(6);
						jobstdObj.j_cs_name = cur.getString(7);
						jobstdObj.j_km_start = cur.getString(8);
						jobstdObj.j_km_end = cur.getString(9);
						jobstdObj.j_std = cur.getString(10);
						jobstdObj.j_std_name = cur.getString(11);
						jobstdObj.j_note = cur.getString(12);
						jobstdObj.j_other = cur.getString(13);
						jobstdObj.j_lat = cur.getString(14);
						jobstdObj.j_lon = cur.getString(15);
						jobstdObj.j_file1 = cur.getBlob(16);
						jobstdObj.j_file2 = cur.getBlob(17);
						jobstdObj.j_file3 = cur.getBlob(18);
						jobstdObj.j_file4 = cur.getBlob(19);
						jobstdObj.j_status = cur.getString(20);

						result.add(jobstdObj);
					} while (cur.moveToNext());
				}
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Takes an int id, unlike updateJobStd and getJobStdById, which take a String.
	 */
	public void deleteJobStd(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TB_JOB_STD, "_id = ?", new String[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * The map key std_code holds the _id column, not a separate code column.
	 */
	public ArrayList<HashMap<String, String>> getStdTask() {
		ArrayList<HashMap<String, String>> result;
		SQLiteDatabase db = this.getReadableDatabase();
		String strSQL = "SELECT _id,description_th FROM " + TB_STDTASK
				+ " ORDER BY _id ASC";
		Cursor cur = db.rawQuery(strSQL, null);
		Log.d(TB_STDTASK, " count " + cur.getCount());
		try {
			result = new ArrayList<HashMap<String, String>>();
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("std_code", cur.getString(0));
						map.put("description_th", cur.getString(1));
						result.add(map);
					} while (cur.moveToNext());
				}
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	public ArrayList<HashMap<String, String>> getDivision(String code) {
		ArrayList<HashMap<String, String>> result;
		String strSQL = "";
		String[] selectionArgs = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// The code "0" lists every division; any other value filters by division_code. A null code
		// throws NullPointerException before any query runs.
		if (code.equalsIgnoreCase("0")) {
			strSQL = "SELECT DISTINCT division_code,division_name_t" + " FROM "
					+ TB_DIVISION + " ORDER BY division_name_t ASC";
		} else {
			strSQL = "SELECT DISTINCT division_code,division_name_t"
					+ " FROM " + TB_DIVISION + " WHERE division_code=?"
					+ " ORDER BY division_name_t ASC";
			selectionArgs = new String[] { code };
		}
		Cursor cur = db.rawQuery(strSQL, selectionArgs);
		Log.d(TB_DIVISION, " count " + cur.getCount());
		try {
			result = new ArrayList<HashMap<String, String>>();
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("division_code", cur.getString(0));
						map.put("division_name_t", cur.getString(1));
						result.add(map);
					} while (cur.moveToNext());
				}
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Three cases. With code "0" every row is listed. Otherwise, with cpt "0" the rows are
	 * filtered by division code, so code "3", cpt "0" gives the districts of division 3. With any
	 * other cpt the filter uses district_code only, so code "3", cpt "12" returns district 12 and
	 * ignores code.
	 */
	public ArrayList<HashMap<String, String>> getDistrict(String code, String cpt) {
		ArrayList<HashMap<String, String>> result;
		String strSQL = "";
		String[] selectionArgs = null;
		SQLiteDatabase db = this.getReadableDatabase();
		if (code.equalsIgnoreCase("0")) {
			strSQL = "select district_code, district_name_t, division_code, "
					+ "division_name_t from " + TB_DIVISION + " order by district_code";
		} else if (cpt.equalsIgnoreCase("0")) {
			strSQL = "select district_code, district_name_t, division_code, division_name_t"
					+ " from " + TB_DIVISION + " where division_code = ?"
					+ " order by district_code";
			selectionArgs = new String[] { code };
		} else {
			strSQL = "select district_code, district_name_t, division_code, division_name_t"
					+ " from " + TB_DIVISION + " where district_code = ?"
					+ " order by district_code";
			selectionArgs = new String[] { cpt };
		}
		Cursor cur = db.rawQuery(strSQL, selectionArgs);
		Log.d(TB_DIVISION, " count " + cur.getCount());
		try {
			result = new ArrayList<HashMap<String, String>>();
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("district_code", cur.getString(0));
						map.put("district_name_t", cur.getString(1));
						map.put("division_code", cur.getString(2));
						map.put("division_name_t", cur.getString(3));
						result.add(map);
					} while (cur.moveToNext());
				}
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	public ArrayList<HashMap<String, String>> getRoute(String code) {
		ArrayList<HashMap<String, String>> result;
		SQLiteDatabase db = this.getReadableDatabase();
		// LIKE lets the caller pass a pattern such as a prefix followed by %. DISTINCT covers all
		// six columns, including section.district_code, so a road that spans several matching
		// districts appears once for each district. The != '' test drops rows with an empty road
		// id.
		String strSQL = "SELECT DISTINCT road._id, road.road_no, road.km_start, road.km_end, road.road_name, section.district_code"
				+ " FROM road"
				+ " INNER JOIN section ON road._id = section.rd_road_id"
				+ " WHERE road._id != '' and section.district_code like ?"
				+ " ORDER BY road.road_no ASC";
		Cursor cur = db.rawQuery(strSQL, new String[] { String.valueOf(code) });
		Log.d(TB_ROAD, " count " + cur.getCount());
		try {
			result = new ArrayList<HashMap<String, String>>();
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("road_id", cur.getString(0));
						// Pads road_no to four characters by taking the last four of "0000" plus
						// the value. "7" gives "00007", then "0007". "12345" gives "000012345",
						// then "2345", so longer numbers are cut. A null gives "0000null", then
						// "null".
						String substr = "0000" + cur.getString(1);
						map.put("road_no",
								substr.substring(substr.length() - 4));
						map.put("km_start", cur.getString(2));
						map.put("km_end", cur.getString(3));
						map.put("road_name", cur.getString(4));
						map.put("district_code", cur.getString(5));
						result.add(map);
					} while (cur.moveToNext());
				}
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	public ArrayList<HashMap<String, String>> getProvince() {
		ArrayList<HashMap<String, String>> result;
		SQLiteDatabase db = this.getReadableDatabase();
		// Provinces are taken as distinct p_code and name pairs from the tumbol table, not from a
		// separate province table.
		String strSQL = "SELECT DISTINCT p_code,p_name_t"
			           + " FROM "
			           + TB_TUMBOL
			           + " ORDER BY p_name_t ASC";
		Cursor cur = db.rawQuery(strSQL, null);
		Log.d(TB_DIVISION, " count " + cur.getCount());
		try {
			result = new ArrayList<HashMap<String, String>>();
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("p_code", cur.getString(0));
						map.put("p_name_t", cur.getString(1));
						result.add(map);
					} while (cur.moveToNext());
				}
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	public ArrayList<HashMap<String, String>> getAmphur(String code) {
		ArrayList<HashMap<String, String>> result;
		SQLiteDatabase db = this.getReadableDatabase();
		// trim drops spaces around stored codes before matching. LIKE in SQLite ignores ASCII
		// letter case, and % or _ in the argument act as wildcards.
		String strSQL = "SELECT distinct a_code,a_name_t"
				+ " FROM "
				+ TB_TUMBOL
				+ " WHERE trim(p_code) like ?"
				+ " ORDER BY a_name_t ASC";
		Cursor cur = db.rawQuery(strSQL, new String[] { String.valueOf(code) });
		Log.d(TB_DIVISION, " count " + cur.getCount());
		try {
			result = new ArrayList<HashMap<String, String>>();
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("a_code", cur.getString(0));
						map.put("a_name_t", cur.getString(1));
						result.add(map);
					} while (cur.moveToNext());
				}
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	public ArrayList<HashMap<String, String>> getTumbol(String p_code, String a_code) {
		ArrayList<HashMap<String, String>> result;
		SQLiteDatabase db = this.getReadableDatabase();
		// Unlike getAmphur, both codes must match exactly after trimming; no wildcard applies
		// here.
		String strSQL = "SELECT distinct t_id,t_name_t"
				+ " FROM "
				+ TB_TUMBOL
				+ " WHERE trim(p_code)=?"
				+ " and trim(a_code)=?"
				+ " ORDER BY t_name_t ASC";
		Cursor cur = db.rawQuery(strSQL,
				new String[] { String.valueOf(p_code), String.valueOf(a_code) });
		Log.d(TB_DIVISION, " count " + cur.getCount());
		try {
			result = new ArrayList<HashMap<String, String>>();
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("t_id", cur.getString(0));
						map.put("t_name_t", cur.getString(1));
						result.add(map);
					} while (cur.moveToNext());
				}
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
}
