/*
 * Wraps a prebuilt SQLite file shipped in the app assets. On first construction the asset is
 * copied into the app's databases directory, then a writable handle is kept in sqlDatabase and
 * every query method reads through it. The lookups fall into two groups: the circles, operators
 * and circle_operator tables, which map a number to a circle and operator, and TABLE_INDIAPINLIST,
 * searched by pin number or place name. Each query opens a cursor, copies chosen columns into a
 * new list and closes the cursor. The constructor must finish before any query, since it sets both
 * the path and the handle.
 */
package elretix.techtouch.callerlocator.db;

import android.content.Context;
import android.database.Cursor;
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
import java.util.List;
import java.util.Vector;

public class MobileCircleDatabase extends SQLiteOpenHelper {


    //DATABASE NAME
    private static final String DATABASE_NAME = "callerdata.db";
    //DATABASE VERSION
    private static final int DATABASE_VERSION = 1;
    //CONTEXT OBJECT
    private final Context mContext;
    //DATABASE PATH
    private static String DATABASE_PATH = "";
    /**
     * Handle used by every query method; set at the end of the constructor and replaced by open().
     */
    private SQLiteDatabase sqlDatabase;

    /**
     * Order matters here: the path must be set before checkdatabase and createdatabase read it,
     * and the copy must happen before getWritableDatabase. Otherwise the helper would create an
     * empty database at that path, and later runs would never copy the asset because the file then
     * exists.
     */
    public MobileCircleDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
        //SET PATH
        DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
        //IS DATABASE THERE
        boolean dbExist = checkdatabase();
        if (!dbExist) {
            System.out.println("Database doesn't exist");
            try {
                createdatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The helper opens the file at the same path, now holding the copied tables, and this
        // handle serves every query.
        sqlDatabase = this.getWritableDatabase();
    }

    /**
     * Opens the file directly at the stored path in read-write mode, without going through the
     * helper, and replaces the handle the queries use.
     */
    public void open() {
        String path = DATABASE_PATH + DATABASE_NAME;
        sqlDatabase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Copies only when the file is missing, so calling it again after a successful copy only
     * prints.
     */
    public void createdatabase() throws IOException {
        boolean dbExist = checkdatabase();
        if (dbExist) {
            System.out.println("database exists");
        } else {
            System.out.println("database does not exist");
            // Opening once through the helper makes the databases directory exist before
            // copydatabase writes into it; the file it creates is then overwritten by the copy.
            // Closing it first keeps a -wal file of that empty database from hiding the copy.
            this.getReadableDatabase();
            this.close();
            try {
                System.out.println("copy database");
                copydatabase();
                System.out.println("database copied");
            } catch (IOException e) {
                // The empty or partial file goes, so the next run copies again. Any copy failure
                // becomes an unchecked Error, so callers that only catch IOException do not see it.
                mContext.deleteDatabase(DATABASE_NAME);
                throw new Error("Error copying database");
            }

        }
    }

    /**
     * The tables arrive with the copied asset, so nothing is created here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * The version stays 1 and nothing runs on a version change; a new asset reaches an existing
     * install only once the old file is gone, because copying depends on the file being missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Existence of the file is the only test: a file with any content, even an empty one, counts
     * as present and blocks the copy.
     */
    private boolean checkdatabase() {
        String path = DATABASE_PATH + DATABASE_NAME;
        boolean checkdb = false;
        try {
            File dbfile = new File(path);
            checkdb = dbfile.exists();
        } catch (SQLiteException e) {
            System.out.println("checkdatabase -> Database doesn't exist : " + path);
        }
        return checkdb;
    }

    /**
     * Streams the asset in 1024-byte chunks over whatever file sits at the target path; read
     * returns -1 at end of stream, which ends the loop. The output is flushed, both streams are
     * closed even when a read or write throws, and the IOException then reaches createdatabase.
     */
    private void copydatabase() throws IOException {
        InputStream externalDbStream = mContext.getAssets().open(DATABASE_NAME);
        String outFileName = DATABASE_PATH + DATABASE_NAME;
        OutputStream localDbStream = new FileOutputStream(outFileName);
        try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = externalDbStream.read(buffer)) > 0) {
                localDbStream.write(buffer, 0, bytesRead);
            }
            localDbStream.flush();
        } finally {
            localDbStream.close();
            externalDbStream.close();
        }
    }

    /**
     * Runs each statement in turn, skipping entries that are empty or only whitespace; a statement
     * that throws stops the loop and leaves the rest unrun.
     */
    private void execMultipleSQL(SQLiteDatabase db, String[] sql) {
        for (String s : sql)
            if (s.trim().length() > 0)
                db.execSQL(s);
    }


    /**
     * Joins circle_operator to circles and operators by their code columns for the given number
     * and returns the first matching row as three strings: location, operator, company. No match
     * or any exception leaves the vector empty, so callers can test its size instead of catching;
     * further matches are ignored.
     */
    public Vector<String> getLocation(String number) {

        Vector<String> result = new Vector<String>();
        Cursor cursor = null;
        try {
            String query = "SELECT c.desc as location, o.name as operator, o.company " +
                    " FROM circles c, operators o, circle_operator co" +
                    " WHERE co.number = ? AND co.operator=o.code AND co.circle=c.code";

            cursor = sqlDatabase.rawQuery(query, new String[]{number});

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    result.add(cursor.getString(cursor.getColumnIndex("location")));
                    result.add(cursor.getString(cursor.getColumnIndex("operator")));
                    result.add(cursor.getString(cursor.getColumnIndex("company")));
                }
            }
        } catch (Exception e) {
            Log.e(DATABASE_NAME, "An error occured while getting location for " + number + " : " + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Returns the column at index 1 of every circle_operator row, in cursor order. With SELECT *
     * the index follows the table's column order, so reordering columns changes what comes back;
     * an empty table gives an empty list.
     */
    public List<String> getAll4Digit() {
        List<String> all4Digit = new ArrayList<String>();


        Cursor res = sqlDatabase.rawQuery("SELECT * FROM circle_operator", null);

        if (res.moveToFirst()) {
            do {
                all4Digit.add(res.getString(1).toString());
            } while (res.moveToNext());
        }
        res.close();

        return all4Digit;
    }

    /**
     * Returns the circles row count as text, e.g. 22 rows give "22"; any failure yields the empty
     * string instead.
     */
    public String getFromDb() {
        String result = "";
        Cursor cursor = null;
        try {
            String query = "SELECT count(*) FROM circles";

            cursor = sqlDatabase.rawQuery(query, new String[]{});

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    result = "" + cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Column 1 of each circles row; getAllCirclesDesc reads column 2 of the same rows, so the two
     * lists line up by index.
     */
    public List<String> getAllCircles() {
        List<String> allcircle = new ArrayList<String>();


        Cursor res = sqlDatabase.rawQuery("SELECT * FROM circles", null);

        if (res.moveToFirst()) {
            do {
                allcircle.add(res.getString(1).toString());


            } while (res.moveToNext());
        }
        res.close();

        return allcircle;


    }

    public List<String> getAllCirclesDesc() {
        List<String> allcircle = new ArrayList<String>();


        Cursor res = sqlDatabase.rawQuery("SELECT * FROM circles", null);

        if (res.moveToFirst()) {
            do {
                allcircle.add(res.getString(2).toString());


            } while (res.moveToNext());
        }
        res.close();

        return allcircle;


    }

    /**
     * Column 1 of each operators row; getAllOperatorsDesc reads column 2 of the same rows, so the
     * two lists line up by index.
     */
    public List<String> getAllOperators() {
        List<String> allOperator = new ArrayList<String>();


        Cursor res = sqlDatabase.rawQuery("SELECT * FROM operators", null);

        if (res.moveToFirst()) {
            do {
                allOperator.add(res.getString(1).toString());


            } while (res.moveToNext());
        }
        res.close();

        return allOperator;


    }

    public List<String> getAllOperatorsDesc() {
        List<String> allOperator = new ArrayList<String>();


        Cursor res = sqlDatabase.rawQuery("SELECT * FROM operators", null);

        if (res.moveToFirst()) {
            do {
                allOperator.add(res.getString(2).toString());


            } while (res.moveToNext());
        }
        res.close();

        return allOperator;


    }

    /**
     * Runs the same join as getLocation and returns the same three fields for the given number:
     * first row only, empty on no match or error.
     */
    public Vector<String> getPinLocation(String number) {

        Vector<String> result = new Vector<String>();
        Cursor cursor = null;
        try {
            String query = "SELECT c.desc as location, o.name as operator, o.company " +
                    "FROM circles c, operators o, circle_operator co " +
                    "WHERE co.number = ? AND co.operator=o.code AND co.circle=c.code";

            cursor = sqlDatabase.rawQuery(query, new String[]{number});

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    result.add(cursor.getString(cursor.getColumnIndex("location")));
                    result.add(cursor.getString(cursor.getColumnIndex("operator")));
                    result.add(cursor.getString(cursor.getColumnIndex("company")));
                }
            }
        } catch (Exception e) {
            Log.e(DATABASE_NAME, "An error occured while getting location for " + number + " : " + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Counts TABLE_INDIAPINLIST rows and returns the count as text; the empty string comes back
     * when the query fails.
     */
    public String getPInFromDB() {
        String result1 = "";
        Cursor cursor = null;
        try {
            String query = "SELECT count(*) FROM TABLE_INDIAPINLIST";

            cursor = sqlDatabase.rawQuery(query, new String[]{});

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    result1 = "" + cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result1;
    }

    /**
     * In SQLite, COLLATE binds to the second placeholder only, so PINCODEPLACE_NO must match
     * exactly while PINCODEPLACE_NAME matches ignoring case. After the summary entry, each row
     * adds column 3 then column 4, so two matching rows give 1 + 2×2 = 5 entries, and no match
     * gives an empty list.
     */
    public List<String> getAllPinCodeNumber(String num) {
        List<String> pinList = new ArrayList<String>();
        Cursor res = sqlDatabase.rawQuery("SELECT * FROM  TABLE_INDIAPINLIST WHERE PINCODEPLACE_NO = ? OR  PINCODEPLACE_NAME = ? COLLATE NOCASE",
                new String[]{String.valueOf(num), String.valueOf(num)});
        if (res.moveToFirst()) {
            // summary entry built from the first matching row
            pinList.add(res.getString(3).toString().concat(",Pincode->>").concat(res.getString(4).toString()));
            do {
                pinList.add(res.getString(3).toString());
                pinList.add(res.getString(4).toString());

            } while (res.moveToNext());
        }
        res.close();
        return pinList;
    }

    /**
     * Matches by place name only, ignoring case, and returns column 3 of each match; a name found
     * in three rows gives three entries.
     */
    public List<String> code(String str) {
        List<String> pinList = new ArrayList<String>();
        Cursor res1 = sqlDatabase.rawQuery("SELECT * FROM  TABLE_INDIAPINLIST WHERE PINCODEPLACE_NAME = ? COLLATE NOCASE",
                new String[]{String.valueOf(str)});
        if (res1.moveToFirst()) {
            do {
                pinList.add(res1.getString(3).toString());

            } while (res1.moveToNext());
        }
        res1.close();
        return pinList;
    }

    /**
     * Same filter as getAllPinCodeNumber but without the leading summary entry, so the list
     * alternates column 3 and column 4, two entries per matching row.
     */
    public List<String> place(String num) {
        List<String> pinList = new ArrayList<String>();
        Cursor res = sqlDatabase.rawQuery("SELECT * FROM  TABLE_INDIAPINLIST WHERE PINCODEPLACE_NO = ? OR  PINCODEPLACE_NAME = ? COLLATE NOCASE",
                new String[]{String.valueOf(num), String.valueOf(num)});
        if (res.moveToFirst()) {
            do {
                pinList.add(res.getString(3).toString());
                pinList.add(res.getString(4).toString());

            } while (res.moveToNext());
        }
        res.close();
        return pinList;
    }

    /**
     * Matches PINCODEPLACE_NO ignoring case and returns column 3 of each row, also writing each
     * value to the info log.
     */
    public List<String> pinCode(String PInString) {
        List<String> pinList = new ArrayList<String>();
        Cursor res1 = sqlDatabase.rawQuery("SELECT * FROM  TABLE_INDIAPINLIST WHERE PINCODEPLACE_NO = ? COLLATE NOCASE",
                new String[]{String.valueOf(PInString)});
        if (res1.moveToFirst()) {
            do {
                pinList.add(res1.getString(3).toString());
                Log.i("Alex", res1.getString(3).toString());
            } while (res1.moveToNext());
        }
        res1.close();
        return pinList;
    }


    /**
     * Column 2 of every TABLE_INDIAPINLIST row, in cursor order.
     */
    public List<String> getAllPinCodeNumberDesc() {
        List<String> pinList = new ArrayList<String>();
        Cursor res = sqlDatabase.rawQuery("SELECT * FROM TABLE_INDIAPINLIST", null);
        if (res.moveToFirst()) {
            do {
                pinList.add(res.getString(2).toString());

            } while (res.moveToNext());
        }
        res.close();
        return pinList;
    }

    /**
     * Two entries per row of the whole table, column 3 then column 4, so the list holds twice the
     * row count.
     */
    public List<String> getAllPlaceName() {
        List<String> pinList = new ArrayList<String>();


        Cursor res = sqlDatabase.rawQuery("SELECT * FROM TABLE_INDIAPINLIST", null);

        if (res.moveToFirst()) {
            do {
                pinList.add(res.getString(3).toString());
                pinList.add(res.getString(4).toString());


            } while (res.moveToNext());
        }
        res.close();

        return pinList;
    }

    /**
     * Column 4 of every row, the second value of each pair that getAllPlaceName emits.
     */
    public List<String> getAllPINCODEName() {
        List<String> pinList = new ArrayList<String>();


        Cursor res = sqlDatabase.rawQuery("SELECT * FROM TABLE_INDIAPINLIST", null);

        if (res.moveToFirst()) {
            do {
                pinList.add(res.getString(4).toString());


            } while (res.moveToNext());
        }
        res.close();

        return pinList;
    }

    /**
     * Reads column 2, the same column as getAllPinCodeNumberDesc, so both methods return the same
     * list.
     */
    public List<String> getAllPlaceNameDesc() {
        List<String> pinList = new ArrayList<String>();


        Cursor res = sqlDatabase.rawQuery("SELECT * FROM TABLE_INDIAPINLIST", null);

        if (res.moveToFirst()) {
            do {
                pinList.add(res.getString(2).toString());


            } while (res.moveToNext());
        }
        res.close();

        return pinList;
    }

}
