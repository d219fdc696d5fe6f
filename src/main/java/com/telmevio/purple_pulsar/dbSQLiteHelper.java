/*
 * Holds the table and column names and the SQL for the quiz pack database, and opens its file
 * through SQLiteOpenHelper. Creating the file builds only the store index. The owned index and the
 * per-pack question tables are made later by the public methods, which take the caller's open
 * database handle. Every question table gets the same nine-column schema, and a pack's original
 * table is named by appending TABLE_ORIGINAL to its copy's name.
 */
package com.telmevio.purple_pulsar;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class dbSQLiteHelper extends SQLiteOpenHelper {

    //index database fields
    public static final String TABLE_STORE_INDEX = "index_store_table";
    /**
     * The owned index uses the same eight columns as the store index; the two differ only in how
     * their tables are created.
     */
    public static final String TABLE_OWNED_INDEX = "index_owned_table";
    public static final String COLUMN_INDEX_PACK_ID = "index_pack_id";
    public static final String COLUMN_INDEX_ICON = "index_icon_uri";
    public static final String COLUMN_INDEX_TITLE = "index_title";
    public static final String COLUMN_INDEX_QUICK_DESCRIPTION = "index_quick_description";
    public static final String COLUMN_INDEX_FULL_DESCRIPTION = "index_full_description";
    public static final String COLUMN_INDEX_TABLE_NAME = "index_table_name";
    public static final String COLUMN_INDEX_COST = "index_cost";
    public static final String COLUMN_INDEX_VERSION = "index_version";
     
    //individual question database fields
    public static final String TABLE_ORIGINAL = "_original";
    /**
     * Columns shared by every question table; dbHelper reads and writes rows by these names.
     */
    public static final String COLUMN_QUESTION_ID = "question_id";
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_ANSWER_A = "answerA";
    public static final String COLUMN_ANSWER_B = "answerB";
    public static final String COLUMN_ANSWER_C = "answerC";
    public static final String COLUMN_ANSWER_D = "answerD";
    public static final String COLUMN_ANSWER = "answer";
    public static final String COLUMN_DIFFICULTY = "difficulty";
    public static final String COLUMN_FACT = "fact";

    /**
     * Database file name and schema version. Raising the version makes SQLiteOpenHelper call
     * onUpgrade on an existing file.
     */
    private static final String DATABASE_NAME = "quizzlepacks.db";
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE_STORE_INDEX = "CREATE TABLE " + TABLE_STORE_INDEX
                                                              + "(" + COLUMN_INDEX_PACK_ID + " INTEGER, "
                                                              + COLUMN_INDEX_ICON + " TEXT, "
                                                              + COLUMN_INDEX_TITLE + " TEXT, "
                                                              + COLUMN_INDEX_QUICK_DESCRIPTION + " TEXT, "
                                                              + COLUMN_INDEX_FULL_DESCRIPTION + " TEXT, "
                                                              + COLUMN_INDEX_TABLE_NAME + " TEXT, "
                                                              + COLUMN_INDEX_COST + " INTEGER, "
                                                              + COLUMN_INDEX_VERSION + " INTEGER"
                                                              + ");";
                
    /**
     * Unlike the store index statement, this one uses IF NOT EXISTS, so running it again keeps an
     * existing owned index and its rows.
     */
    private static final String DATABASE_CREATE_OWNED_INDEX = "CREATE TABLE IF NOT EXISTS " + TABLE_OWNED_INDEX
            + "(" + COLUMN_INDEX_PACK_ID + " INTEGER, "
            + COLUMN_INDEX_ICON + " TEXT, "
            + COLUMN_INDEX_TITLE + " TEXT, "
            + COLUMN_INDEX_QUICK_DESCRIPTION + " TEXT, "
            + COLUMN_INDEX_FULL_DESCRIPTION + " TEXT, "
            + COLUMN_INDEX_TABLE_NAME + " TEXT, "
            + COLUMN_INDEX_COST + " INTEGER, "
            + COLUMN_INDEX_VERSION + " INTEGER"
        + ");";
    
    public dbSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Only the store index is built when the file is first created.
        updateStoreIndexTable(database);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(dbSQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Reruns onCreate, which drops and rebuilds only the store index; the owned index and the
        // question tables stay as they are.
        onCreate(db);
    }
    
    public void updateStoreIndexTable(SQLiteDatabase database) throws SQLException{

        // Drops first because the create statement lacks IF NOT EXISTS and would fail on an
        // existing table.
        String DATABASE_DROP_STORE_INDEX = "DROP TABLE IF EXISTS " + TABLE_STORE_INDEX;
        database.execSQL(DATABASE_DROP_STORE_INDEX);

        database.execSQL(DATABASE_CREATE_STORE_INDEX);
    }

    public void createOwnedIndexTable(SQLiteDatabase database) throws SQLException{
        database.execSQL(DATABASE_CREATE_OWNED_INDEX);
    }

    public void createNewTable(SQLiteDatabase database, String copy_question_table, boolean destroyOld) throws SQLException{

        // Without destroyOld, CREATE TABLE throws an SQLException when the table exists.
        // dbHelper.createPackTable catches that for the copy and keeps the old copy.
        if (destroyOld) {
            String DATABASE_DROP_QUESION_PACK = "DROP TABLE IF EXISTS " + copy_question_table;
            database.execSQL(DATABASE_DROP_QUESION_PACK);
        }
        
        String DATABASE_CREATE_QUESTION_PACK = "CREATE TABLE " + copy_question_table
                                                                + "(" + COLUMN_QUESTION_ID + " INTEGER, "
                                                                + COLUMN_QUESTION + " TEXT, "
                                                                + COLUMN_ANSWER_A + " TEXT, "
                                                                + COLUMN_ANSWER_B + " TEXT, "
                                                                + COLUMN_ANSWER_C + " TEXT, "
                                                                + COLUMN_ANSWER_D + " TEXT, "
                                                                + COLUMN_ANSWER + " TEXT, "
                                                                + COLUMN_DIFFICULTY + " INTEGER, "
                                                                + COLUMN_FACT + " TEXT"
                                                                + ");";        
        
        database.execSQL(DATABASE_CREATE_QUESTION_PACK);
    }
    
    public void removeTable(SQLiteDatabase database, String question_table) throws SQLException{
        // IF EXISTS makes dropping a missing table a no-op rather than an error.
        String DATABASE_DROP_QUESION_PACK = "DROP TABLE IF EXISTS " + question_table;
        
        database.execSQL(DATABASE_DROP_QUESION_PACK);
    }
}
