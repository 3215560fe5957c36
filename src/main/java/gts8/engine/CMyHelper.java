package gts8.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Defines the app's SQLite schema: name constants for tables and columns used in queries, and
 * onCreate, which creates five tables when the helper first opens a new database file.
 */
public class CMyHelper extends SQLiteOpenHelper {
	public static final String TB_CRS = "Crs";
	public static final String TB_PY = "AllCrsPyList";
	public static final String TB_CITY = "CrsCity";
	public static final String TB_PROVINCE = "Province";
	public static final String TB_SCORE = "Score";
	
	public static final String ID = "_id";
	public static final String CITYID = "CityId";
	public static final String CITYNAME = "CityName";
	public static final String CRSID = "CrsId";
	public static final String CRSNAME = "CrsName";
	public static final String USERID = "userid";
	public static final String CRSPY = "CrsPy";
	public static final String HOLE = "hole";
	public static final String PAR = "par";
	public static final String PUTTER = "putter";
	public static final String PNAME = "pname";
	public static final String PCODE = "pcode";
	
	public CMyHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets these statements run against a file that already holds the tables.
		// Each _id is INTEGER PRIMARY KEY, so SQLite fills it with the rowid when an insert leaves
		// it out. The VERCHAR columns get TEXT affinity because the type name contains CHAR, so
		// hole, par and putter values compare as text.
		db.execSQL("CREATE TABLE IF NOT EXISTS AllCrsPyList (_id INTEGER PRIMARY KEY,CrsId VERCHAR,CrsName VERCHAR,CrsPy VERCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS CrsCity (_id INTEGER PRIMARY KEY,CityId VERCHAR,CityName VERCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Crs (_id INTEGER PRIMARY KEY,CrsId VERCHAR,CrsName VERCHAR,CityId VERCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Province (_id INTEGER PRIMARY KEY,pcode VERCHAR,pname VERCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Score (_id INTEGER PRIMARY KEY,userid VERCHAR,hole VERCHAR,par VERCHAR,putter VERCHAR)");
	}

	/**
	 * Does nothing, so raising the version leaves existing tables and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
