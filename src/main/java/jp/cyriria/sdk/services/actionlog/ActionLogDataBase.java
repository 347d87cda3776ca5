/*
 * Stores action-log rows in a private SQLite table, one row per log with an autoincrement uid, a
 * timestamp, a type name and a JSON request body. A single instance, made by getInstance from the
 * first context passed, keeps one writable connection open, and its synchronized methods serialize
 * access to it. insertDB reports the database file size after each insert. deleteToLimit removes
 * the oldest rows until the file fits a byte limit. getListWithLimit groups all rows into
 * size-bounded chunks, which AWSKinesis turns into records.
 */
package jp.cyriria.sdk.services.actionlog;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ActionLogDataBaseクラス
 * ALログの保存・検索・削除を行う
 *
 */
public class ActionLogDataBase extends ContextWrapper {

    private static final String TAG = "ActionLogDataBase";

    private static final String DB_NAME = "enishsdk_actionlog_database";

    private static final int DB_VERSION = 1;

    private static final String DB_TABLE = "action_log";

    /**
     * An AUTOINCREMENT uid is never reused, so rowid order is insertion order, and deleteToLimit
     * relies on that to remove the oldest rows first.
     */
    private static final String DB_COLUMUS = "( uid INTEGER PRIMARY KEY AUTOINCREMENT, ts TEXT NOT NULL, type_name TEXT  NOT NULL, request_body TEXT  NOT NULL )";

    // 自クラス自身
    private static ActionLogDataBase instance;

    // SQLite
    private SQLiteDatabase mySQLiteDatabase = null;

    // 初期化中フラグ
    public static boolean isInitializing = false;

    /**
     * コンストラクタ
     */
    private ActionLogDataBase(Context base) {
        super(base);

        Log.i(TAG, "get Instance ActionLogDataBase");

        // ALDBを作成
        DBHelper mySQLiteOpenHelper = new DBHelper(base);

        // WritableなALDBを取得
        mySQLiteDatabase = mySQLiteOpenHelper.getWritableDatabase();

        isInitializing = false;
    }

    /**
     * instanceのgetter
     */
    public static ActionLogDataBase getInstance(Context base) {
        // インスタンス生成
        if (instance == null) {
            // Only the first context is used, and the connection it opens lasts for the life of
            // the instance.
            instance = new ActionLogDataBase(base);
        }
        return instance;
    }

    /**
     * ALDB接続を明示的に終了
     */
    public void closeDB() {

        // After this the field is null, so no other method of this instance can run a query.
        mySQLiteDatabase.close();
        mySQLiteDatabase = null;
    }

    /**
     * すでに保存された DB からデータを読み出す
     *
     * @param uid uid
     * @return 読みだしたデータ
     */
    public synchronized String[] readDB(String uid) {
        String[] columus = {		// 取得するデータ
                "ts",
                "type_name",
                "request_body"
        };

        Cursor mc = mySQLiteDatabase.query(DB_TABLE, columus, "uid=?", new String[]{uid}, null, null, null);

        String[] ret = null;

        // なにも見つからなかったら null を返す
        if (mc.moveToFirst()) {
            // Returns ts, type_name and request_body of the matching row in that order, or null
            // when no row has that uid.
            ret = new String[3];

            ret[0] = mc.getString(0);
            ret[1] = mc.getString(1);
            ret[2] = mc.getString(2);
        }

        // すべてのカーソルを解放
        mc.close();

        return ret;
    }

    /**
     * 新しいアクションログ DB に登録する
     *
     * @param typeName ログ種別
     * @param requestBody ログ本文
     * @param timestamp タイムスタンプ
     * @return 登録後のDBファイルサイズ
     */
    public synchronized long insertDB(String typeName, String requestBody, String timestamp) {
        ContentValues cv = new ContentValues();

        cv.put("type_name", typeName);

        cv.put("ts", timestamp);

        cv.put("request_body", requestBody);

        // insert returns -1 on failure. That value is only logged, and the file size is returned
        // either way.
        long rowid = mySQLiteDatabase.insert(DB_TABLE, null, cv);

        Log.i(TAG, "insertDB" + ":::"
                + " rowId:" + String.valueOf(rowid)
                + " type_name:" + typeName
                + " ts:" + timestamp
                + " request_body:" + requestBody);

        String path = mySQLiteDatabase.getPath();

        File file = new File(path);

        // This is the size in bytes of the main database file, measured after the insert.
        long fileSize = file.length();

        return fileSize;
    }

    /**
     * アクションログ DB 内のデータをすべて削除
     */
    public synchronized void deleteDB() {

        mySQLiteDatabase.delete(DB_TABLE, null, null);
    }

    /**
     * アクションログ DB 内のデータを削除
     *
     * @param uid uid
     */
    public synchronized void deleteDB(long uid) {

        // uid is the primary key, so at most one row matches.
        mySQLiteDatabase.delete(DB_TABLE, "uid='" + uid + "'", null);
    }

    /**
     * 上限サイズ以下になるようレコードを削除する
     */
    public synchronized void deleteToLimit(Long maxByte) {

        // 現在のDBファイルサイズを取得
        String path = mySQLiteDatabase.getPath();
        File file = new File(path);
        long size = file.length();


        // Each pass deletes the single row with the lowest rowid and then re-reads the file size.
        // With the 30 MiB − 25 MiB limit that AWSKinesis passes, rows go while the file exceeds
        // 5,242,880 bytes.
        while (size > maxByte) {

            // ファイルサイズが上限サイズ以下になるまでループしてレコードを削除
            mySQLiteDatabase.delete(DB_TABLE, "rowid " + "IN ( SELECT rowid FROM "
                    + DB_TABLE + " ORDER BY rowid ASC LIMIT 1 )", null);

            // 現在のDBファイルサイズを取得
            path = mySQLiteDatabase.getPath();
            file = new File(path);
            size = file.length();

        }
    }

    /**
     * ALDB内の未送信データをすべて取得
     */
    public synchronized ArrayList<HashMap<String, String>> getAll() {

        String[] columus = {		// 取得するデータ
                "uid",
                "ts",
                "type_name",
                "request_body"
        };

        Cursor mc = mySQLiteDatabase.query(DB_TABLE, columus, null, null, null, null, null);

        ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();

        boolean hasRow = mc.moveToFirst();

        while (hasRow) {
            HashMap<String, String> row = new HashMap<String, String>();

            // uid is stored as a decimal string, and callers convert it back with Integer.valueOf.
            row.put("uid", String.valueOf(mc.getInt(mc.getColumnIndex("uid"))));
            row.put("ts", mc.getString(mc.getColumnIndex("ts")));
            row.put("type_name", mc.getString(mc.getColumnIndex("type_name")));
            row.put("request_body", mc.getString(mc.getColumnIndex("request_body")));

            ret.add(row);

            hasRow = mc.moveToNext();
        }

        // すべてのカーソルを解放
        mc.close();

        return ret;
    }


    /**
     * 期限切れレコードを削除
     *
     * @param expire 削除を期限(秒)
     * @return 削除したレコードの数
     */
    public synchronized long deleteExpairedRecords(long expire) {

        // The cutoff is in epoch seconds. With expire 86400 it is now minus one day, and rows
        // whose ts compares lower are deleted.
        long timeExpire = System.currentTimeMillis() / 1000 - expire;
        long count = mySQLiteDatabase.delete(DB_TABLE, "ts < ?", new String[]{String.valueOf(timeExpire)});
        return count;
    }


    /**
     * 上限サイズ以下におさまる数のレコードが入ったArrayList<ArrayList<HashMap<String,String>>を作成
     * レコードサイズはuidを除いたレコードのtoString()のバイト数で定義
     */
    public synchronized ArrayList<ArrayList<HashMap<String, String>>> getListWithLimit(long size) {

        String[] columus = {		// 取得するデータ
                "uid",
                "ts",
                "type_name",
                "request_body"
        };

        Cursor mc = mySQLiteDatabase.query(DB_TABLE, columus, null, null, null, null, null);

        ArrayList<ArrayList<HashMap<String, String>>> ret = new ArrayList<ArrayList<HashMap<String, String>>>();

        ArrayList<HashMap<String, String>> innerList = new ArrayList<HashMap<String, String>>();
        long byteCountSum = 0L;

        boolean hasRow = mc.moveToFirst();

        while (hasRow) {
            HashMap<String, String> row = new HashMap<String, String>();

            row.put("ts", mc.getString(mc.getColumnIndex("ts")));
            row.put("type_name", mc.getString(mc.getColumnIndex("type_name")));
            row.put("request_body", mc.getString(mc.getColumnIndex("request_body")));


            // The row's size is counted before uid is added, so uid never adds to a chunk's total.
            long byteCount = row.toString().getBytes().length;
            byteCountSum += byteCount;

            row.put("uid", String.valueOf(mc.getInt(mc.getColumnIndex("uid"))));

            // 上限に達したら次のarrayListに
            if (byteCountSum >= size && !innerList.isEmpty()) {
                ret.add(innerList);
                innerList = new ArrayList<HashMap<String, String>>();
                byteCountSum = byteCount;

            }

            innerList.add(row);

            // 使用したら次に
            hasRow = mc.moveToNext();
        }
        // The last chunk is always appended, so the result is never empty, and an empty table
        // yields one empty chunk.
        ret.add(innerList);

        mc.close();

        return ret;
    }

    /**
     * ALDB生成用クラス
     */
    class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            // The schema version is fixed at 1, and a change to it triggers onUpgrade.
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "DBHelper.onCreate()");

            String sqlCreate = "CREATE TABLE IF NOT EXISTS " + DB_TABLE + " " + DB_COLUMUS;
            db.execSQL(sqlCreate);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "DBHelper.onUpgrade()");

            String sqlDrop = "DROP TABLE IF EXISTS " + DB_TABLE;
            // An upgrade drops the table with any unsent logs and recreates it empty.
            db.execSQL(sqlDrop);
            onCreate(db);
        }
    }
}
