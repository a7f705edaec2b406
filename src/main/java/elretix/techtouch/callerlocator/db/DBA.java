/*
 * Keeps a single SQLite table of saved circle descriptions in savedcircles.db. The table is
 * created the first time a connection is opened on a device with no such file. open() must run
 * before getSavedCirclesDesc, which reads every saved description back as a list.
 */
package elretix.techtouch.callerlocator.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own database of the circles that the user saved, each by the description that
 * MobileCircleDatabase.getAllCirclesDesc gives. The screen that saves them is not part of this code.
 */
public class DBA extends SQLiteOpenHelper {

    //DATABASE NAME
    private static final String DATABASE_NAME = "savedcircles.db";
    //DATABASE VERSION
    private static final int DATABASE_VERSION = 1;
    /**
     * Null until open() is called; getSavedCirclesDesc depends on it.
     */
    private SQLiteDatabase sqlDatabase;

    public DBA(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void open() {
        sqlDatabase = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Each row is only an auto-numbered id plus a description that may not be null.
        sqLiteDatabase.execSQL("CREATE TABLE saved_circles (_id INTEGER PRIMARY KEY AUTOINCREMENT, circle_desc TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * The query has no ORDER BY or DISTINCT, so duplicates come back as separate entries. An empty
     * table gives an empty list, not null.
     */
    public List<String> getSavedCirclesDesc() {
        List<String> circles = new ArrayList<String>();
        Cursor res = sqlDatabase.rawQuery("SELECT circle_desc FROM saved_circles", null);
        // moveToFirst is false on an empty result, so the do-while never reads a missing row.
        if (res.moveToFirst()) {
            do {
                circles.add(res.getString(0));
            } while (res.moveToNext());
        }
        res.close();
        return circles;
    }
}
