/*
 * Provides data access for quiz packs on top of one SQLite database. That database holds two index
 * tables describing packs (store and owned, with the same columns). Each pack also has a pair of
 * question tables: one whose name ends in TABLE_ORIGINAL and a copy without the suffix. open()
 * must run before any other call, because every query uses the handle it stores, and all public
 * methods synchronize on the instance. Packs are set up through createPackTable and addQuestion;
 * recreateCopy refills the copy from the original, and getRandomQuestionId with getQuestion read
 * it back. Failures that the methods catch or detect come back as sentinel values: -1, null, false
 * or { -1 }.
 */
package com.telmevio.purple_pulsar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public methods synchronize on this instance, so calls through one dbHelper from several threads
 * run one at a time. Separate dbHelper instances each have their own lock.
 */
public class dbHelper {
    private static final String LOG_TAG = "dbHelper: ";

    /**
     * Owns the database file and the table-building SQL. It is created in the constructor and used
     * by open, close and the table methods.
     */
    private dbSQLiteHelper sqLiteHelper;
    /**
     * Null until open() runs, then the writable handle shared by every method below; open() is a
     * precondition for all of them.
     */
    private SQLiteDatabase database;

    /**
     * Projection used by getIndexEntry. Values are read back by column name, so the order here
     * does not matter.
     */
    private String[] allIndexColumns = new String[] { dbSQLiteHelper.COLUMN_INDEX_PACK_ID,
                                                      dbSQLiteHelper.COLUMN_INDEX_ICON,
                                                      dbSQLiteHelper.COLUMN_INDEX_TITLE,
                                                      dbSQLiteHelper.COLUMN_INDEX_QUICK_DESCRIPTION,
                                                      dbSQLiteHelper.COLUMN_INDEX_FULL_DESCRIPTION,
                                                      dbSQLiteHelper.COLUMN_INDEX_TABLE_NAME,
                                                      dbSQLiteHelper.COLUMN_INDEX_COST,
                                                      dbSQLiteHelper.COLUMN_INDEX_VERSION};
    
    /**
     * Projection naming all nine question columns, used by getQuestion and recreateCopy. Values
     * are read back by column name.
     */
    private String[] allPackColumns = new String[] { dbSQLiteHelper.COLUMN_QUESTION_ID,
                                                     dbSQLiteHelper.COLUMN_QUESTION,
                                                     dbSQLiteHelper.COLUMN_ANSWER_A,
                                                     dbSQLiteHelper.COLUMN_ANSWER_B,
                                                     dbSQLiteHelper.COLUMN_ANSWER_C,
                                                     dbSQLiteHelper.COLUMN_ANSWER_D,
                                                     dbSQLiteHelper.COLUMN_ANSWER,
                                                     dbSQLiteHelper.COLUMN_DIFFICULTY,
                                                     dbSQLiteHelper.COLUMN_FACT};
    
    /**
     * Only builds the open helper. SQLiteOpenHelper opens or creates the file later, on the first
     * getWritableDatabase call in open().
     */
    public dbHelper(Context context) {
        sqLiteHelper = new dbSQLiteHelper(context);
    }
    
    public synchronized void open() throws SQLException {
        // The first open of a new file runs dbSQLiteHelper.onCreate, which builds the store index.
        // A failure to open reaches the caller as an SQLException.
        database = sqLiteHelper.getWritableDatabase();
    }
    
    public synchronized void close() {
        // Closes the helper's database, but the database field still refers to the closed handle,
        // so open() must be called again before further use.
        sqLiteHelper.close();
    }

    //remake the store index table
    public synchronized void updateStoreIndexTable() {
        // Drops and rebuilds the store index table, so every row it held is discarded and it
        // starts empty.
        sqLiteHelper.updateStoreIndexTable(database);
    }

    //add a pack to the store index table
    public synchronized long addStoreIndexEntry(int index_pack_id, String index_icon_uri, String index_title, String index_quick_description, String index_full_description, String index_table_name, int index_cost, int index_version) {
        Log("addStoreIndexEntry");
        
        // Cost is the only numeric field not checked, so zero or negative costs are stored as
        // given. Example: a pack id of 0 or a version of -1 returns -1 without touching the
        // database.
        long returnError = -1;
        
        if (index_pack_id <= 0 || index_icon_uri == null || index_title == null || index_quick_description == null || index_full_description == null || index_table_name == null || index_version < 0) {
            return returnError; //bad input so error
        }
        
        Log("all incoming data is good");

        ContentValues values = new ContentValues();
        
        values.put(dbSQLiteHelper.COLUMN_INDEX_PACK_ID, index_pack_id);
        values.put(dbSQLiteHelper.COLUMN_INDEX_ICON, index_icon_uri);
        values.put(dbSQLiteHelper.COLUMN_INDEX_TITLE, index_title); 
        values.put(dbSQLiteHelper.COLUMN_INDEX_QUICK_DESCRIPTION, index_quick_description);
        values.put(dbSQLiteHelper.COLUMN_INDEX_FULL_DESCRIPTION, index_full_description);
        values.put(dbSQLiteHelper.COLUMN_INDEX_TABLE_NAME, index_table_name);
        values.put(dbSQLiteHelper.COLUMN_INDEX_COST, index_cost);
        values.put(dbSQLiteHelper.COLUMN_INDEX_VERSION, index_version);
        
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. Nothing checks
        // for an existing row with this pack id, so adding the same pack twice stores two rows.
        long insertId = database.insert(dbSQLiteHelper.TABLE_STORE_INDEX, null, values);   
        
        Log("row inserted");
        
        return insertId;
    }

    //create the "owned pack" index; skipped if it is already there
    public synchronized void createOwnedIndexTable() {
        // Uses CREATE TABLE IF NOT EXISTS, so calling it when the table already exists keeps its
        // rows.
        sqLiteHelper.createOwnedIndexTable(database);
    }

    //add a pack to the "owned pack" index
    public synchronized long addOwnedIndexEntry(int index_pack_id, String index_icon_uri, String index_title, String index_quick_description, String index_full_description, String index_table_name, int index_cost, int index_version) {
        // Inserts or updates. A row with the same pack id is overwritten in place; otherwise a new
        // row is added.
        Log("addOwnedIndexEntry");
        
        long result = -1;
        boolean alreadyExists = false;
        
        if (index_pack_id <= 0 || index_icon_uri == null || index_title == null || index_quick_description == null || index_full_description == null || index_table_name == null || index_version < 0) {
            return result; //bad input so error
        }
        
        try {
            Log("checking that pack does not aready exist");
            // Only the pack id column is fetched. The row count alone decides between update and
            // insert.
            Cursor cursor = database.query(dbSQLiteHelper.TABLE_OWNED_INDEX, new String[] {dbSQLiteHelper.COLUMN_INDEX_PACK_ID}, dbSQLiteHelper.COLUMN_INDEX_PACK_ID + " = ?", new String[] { String.valueOf(index_pack_id)}, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                Log("nothing like it here");
            }
            else {
                Log(5, "already exists");
                alreadyExists = true;
            }
            cursor.close();           
        } catch(SQLiteException e) {
            Log(Debug.ERROR, "!Error reading from database: " + e.getMessage());
        }
        
        ContentValues values = new ContentValues();
        
        values.put(dbSQLiteHelper.COLUMN_INDEX_PACK_ID, index_pack_id);
        values.put(dbSQLiteHelper.COLUMN_INDEX_ICON, index_icon_uri);
        values.put(dbSQLiteHelper.COLUMN_INDEX_TITLE, index_title); 
        values.put(dbSQLiteHelper.COLUMN_INDEX_QUICK_DESCRIPTION, index_quick_description);
        values.put(dbSQLiteHelper.COLUMN_INDEX_FULL_DESCRIPTION, index_full_description);
        values.put(dbSQLiteHelper.COLUMN_INDEX_TABLE_NAME, index_table_name);
        values.put(dbSQLiteHelper.COLUMN_INDEX_COST, index_cost);
        values.put(dbSQLiteHelper.COLUMN_INDEX_VERSION, index_version);
        
        // The return value differs by branch: update gives the number of rows changed, insert
        // gives the new row id. Example: re-adding an owned pack returns 1, a new pack returns its
        // row id, and a failed insert returns -1.
        if (alreadyExists) {
            long updateId = database.update(dbSQLiteHelper.TABLE_OWNED_INDEX, values, dbSQLiteHelper.COLUMN_INDEX_PACK_ID + " = ?", new String[] {String.valueOf(index_pack_id)}); 
            
            Log("row updated: " + String.valueOf(updateId));
            
            result = updateId;
        } else {
                    
            long insertId = database.insert(dbSQLiteHelper.TABLE_OWNED_INDEX, null, values);
        
            Log("row inserted: " + String.valueOf(insertId));
        
            result = insertId;
        } 
        
        return result;
    }  
    
    //get the pack id for all possible packs on the owned pack index
    //returns { -1 } when nothing could be read
    public synchronized int[] getOwnedIndexPackIds() {
        // Returns the pack ids in the order the query yields them. The one-element array { -1 }
        // stands for both an empty owned index and a read error, so a caller checks the first
        // element for -1.
        Log("getOwnedIndexPackIds");
        
        int[] returnArray = new int[] { -1 };
        
        try {
            String[] columnToGet = new String[] { dbSQLiteHelper.COLUMN_INDEX_PACK_ID };  
            Cursor cursor = database.query(dbSQLiteHelper.TABLE_OWNED_INDEX, columnToGet, null, null, null, null, null);
        
            int numRowsWeGot = cursor.getCount();
            Log("the cursor had " + String.valueOf(numRowsWeGot) + " rows");
        
            if (numRowsWeGot <= 0) {
                Log(Debug.WARN, "The owned index is empty");
                cursor.close();
                return returnArray;
            }
        
            // The loop copies the current row, stops after the last row and only otherwise
            // advances, so it reads exactly numRows rows. Example: with ids 3 and 8 stored, the
            // result is { 3, 8 } in cursor order.
            if (cursor.moveToFirst() == true) {
                Log("cursor object is good");
        
                int numRows = cursor.getCount();
                Log("there are " + String.valueOf(numRows) + " rows in this index");
        
                returnArray = new int[numRows];
        
                for (int i = 0; i < numRows; i++) { 
                    returnArray[i] = cursor.getInt(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_INDEX_PACK_ID)); 
    
                    if (cursor.isLast() == true) {
                        break;
                    }
    
                    cursor.moveToNext();
                }
            } else {
                Log(Debug.ERROR, "Problem with the cursor");
            }
            cursor.close();
        } catch(SQLiteException e) {
            Log(Debug.ERROR, "!Error reading from database: " + e.getMessage());
        }
    
        return returnArray;
    }
    
    //get a column from an index; like getting the name of all tables in the owned pack index
    public synchronized String[] getColumnFromIndexString(String index, String columnToGet) {
        // index is the table to query, for example TABLE_OWNED_INDEX, and columnToGet is the one
        // column returned for every row. Null means a null column name, no rows or a caught read
        // error.
        Log("getColumnFromIndexString");
        
        String[] returnArray = null;
        
        if (columnToGet == null) {
            return returnArray; //bad input so error
        }
        
        Log("all incoming data is good");
        
        try {  
            Cursor cursor = database.query(index, new String[] { columnToGet }, null, null, null, null, null);
        
            cursor.moveToFirst();
            int numRows = cursor.getCount();
                
            if (numRows == 0) {
                cursor.close();
                return returnArray; //no rows were retrieved from the database
            }
            returnArray = new String[numRows];
                
            for (int i = 0; i < numRows; i++) { 
                String column = cursor.getString(cursor.getColumnIndex(columnToGet)); 
                returnArray[i] = column;
                
                if (cursor.isLast() == true) {
                    break;
                }
                    
                cursor.moveToNext();
            }    
                
            cursor.close();
        }catch(SQLiteException e){
            Log(Debug.ERROR, "!Error reading from database: " + e.getMessage());
            returnArray = null;
        }
        
        return returnArray;
    }    
    
    //get a column from an index; like getting the version of all table in owned pack index
    public synchronized int[] getColumnFromIndexInt(String index, String columnToGet) {
        // Walks the rows the same way as getColumnFromIndexString, but reads each value with
        // getInt. Null covers the same three cases.
        Log("getColumnFromIndexInt");
        
        int[] returnArray = null;
        
        if (columnToGet == null) {
            return returnArray; //bad input so error
        }
        
        Log("all incoming data is good");
        
        try {  
            Cursor cursor = database.query(index, new String[] { columnToGet }, null, null, null, null, null);
        
            cursor.moveToFirst();
            int numRows = cursor.getCount();
                
            if (numRows == 0) {
                cursor.close();
                return returnArray; //no rows were retrieved from the database
            }
            returnArray = new int[numRows];
                
            for (int i = 0; i < numRows; i++) { 
                int column = cursor.getInt(cursor.getColumnIndex(columnToGet)); 
                returnArray[i] = column;
                
                if (cursor.isLast() == true) {
                    break;
                }
                    
                cursor.moveToNext();
            }    
                
            cursor.close();
        }catch(SQLiteException e){
            Log(Debug.ERROR, "!Error reading from database: " + e.getMessage());
            returnArray = null;
        }
        return returnArray;
    }    
    
    //return the index information for an index entry for a specific pack
    public synchronized String getIndexEntry(String index, int index_pack_id) {
        // Builds a JSON string from the first row whose pack id matches. It returns null for a
        // null table, a pack id of zero or less, no match, or any caught error.
        Log("getIndexEntry: " + index + " packId: " + String.valueOf(index_pack_id));
        
        String returnError = null;
        
        if (index == null || index_pack_id <= 0) {
            return returnError; //bad input so error
        }
        
        Log("all incoming data is good");
        
        try {  
            Cursor cursor = database.query(index, allIndexColumns, dbSQLiteHelper.COLUMN_INDEX_PACK_ID + " = ?", new String[] { String.valueOf(index_pack_id) }, null, null, null);
        
            if (!cursor.moveToFirst()) {
                cursor.close();
                return returnError; //no row for this pack
            }
            
            String index_icon_uri = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_INDEX_ICON));
            String index_title = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_INDEX_TITLE));
            String index_quick_description = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_INDEX_QUICK_DESCRIPTION));
            String index_full_description = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_INDEX_FULL_DESCRIPTION));
            String index_table = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_INDEX_TABLE_NAME));
            // Cost and version are read as strings, so the JSON carries them as string values (a
            // cost of 5 becomes the string 5). The pack id is put as the int passed in.
            String index_cost = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_INDEX_COST));
            String index_version = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_INDEX_VERSION));
            
            cursor.close();
            
            JSONObject jSon = new JSONObject();
            jSon.put(dbSQLiteHelper.COLUMN_INDEX_PACK_ID, index_pack_id);
            jSon.put(dbSQLiteHelper.COLUMN_INDEX_ICON, index_icon_uri);
            jSon.put(dbSQLiteHelper.COLUMN_INDEX_TITLE, index_title);
            // The quick and full descriptions and the table name go under the short keys
            // index_quick, index_full and index_table rather than their column names, so readers
            // of this JSON must use these keys.
            jSon.put("index_quick", index_quick_description);
            jSon.put("index_full", index_full_description);
            jSon.put("index_table", index_table);
            jSon.put(dbSQLiteHelper.COLUMN_INDEX_COST, index_cost);
            jSon.put(dbSQLiteHelper.COLUMN_INDEX_VERSION, index_version);
        
            return jSon.toString();
        
        }catch(JSONException e){
            Log(Debug.ERROR, "!Error creating JSON object: " + e.getMessage());
        }catch(SQLiteException e){
            Log(Debug.ERROR, "!Error reading from database: " + e.getMessage());
        }
        
        return returnError;
    }
    
    /**
     * Creates a pack's two question tables. Example: table_name pack7 gives pack7_original, which
     * is dropped and rebuilt, and pack7, which is created only if absent.
     */
    public synchronized boolean createPackTable(String table_name) {
        boolean returnError = false;
        
        if (table_name == null) {
            return returnError;
        }
        
        try {
            sqLiteHelper.createNewTable(database, table_name + dbSQLiteHelper.TABLE_ORIGINAL, true); //create the original table
        } catch (SQLException e) {
            Log(Debug.ERROR, "Unable to create original table: " + e.getMessage());
            return returnError;
        }
        
        try {
            // The copy is created without dropping. If it already exists, CREATE TABLE throws, the
            // failure is only logged, and the method still returns true with the old copy left as
            // it was.
            sqLiteHelper.createNewTable(database, table_name, false); //create the copy without dropping an existing one
        } catch (SQLException e) {
            Log(Debug.WARN, "Unable to create the copy: " + e.getMessage());
        }
        
        return true;
    }
    
    public synchronized boolean removePackTable(String index_table_name) {  
        // Deletes the pack's owned-index rows by table name, then drops both of its question
        // tables; the store index is not touched. Returns true even when no owned row matched, and
        // false only if an SQLException is thrown.
        Log("removePack: " + index_table_name);
        
        boolean result = true;
        
        try {   
            String whereString = dbSQLiteHelper.COLUMN_INDEX_TABLE_NAME + " = ?";
            String[] whereArgs = new String[] { index_table_name };
        
            int removed = database.delete(dbSQLiteHelper.TABLE_OWNED_INDEX, whereString, whereArgs);
        
            Log("removed: " + String.valueOf(removed) + " from owned index");
  
            sqLiteHelper.removeTable(database, index_table_name + dbSQLiteHelper.TABLE_ORIGINAL);
            sqLiteHelper.removeTable(database, index_table_name);
        
        } catch (SQLException e) {
            Log(Debug.ERROR, "!Error removing pack: " + e.getMessage());
            result = false;
        }
        
        return result;
    } 
       
    public synchronized long addQuestion(String question_table, int question_id, String question, String answerA, String answerB, String answerC, String answerD, String answertrue, int difficulty, String fact) {
        // Values go straight into the given table with no checks. The return is insert's row id,
        // or -1 on failure; recreateCopy calls this once per original row.
        Log("addQuestion");
        
        ContentValues values = new ContentValues();
    
        values.put(dbSQLiteHelper.COLUMN_QUESTION_ID, question_id);
        values.put(dbSQLiteHelper.COLUMN_QUESTION, question);
        values.put(dbSQLiteHelper.COLUMN_ANSWER_A, answerA); 
        values.put(dbSQLiteHelper.COLUMN_ANSWER_B, answerB);
        values.put(dbSQLiteHelper.COLUMN_ANSWER_C, answerC);
        values.put(dbSQLiteHelper.COLUMN_ANSWER_D, answerD);
        values.put(dbSQLiteHelper.COLUMN_ANSWER, answertrue);
        values.put(dbSQLiteHelper.COLUMN_DIFFICULTY, difficulty);
        values.put(dbSQLiteHelper.COLUMN_FACT, fact);
        
        long insertId = database.insert(question_table, null, values);
        
        Log("row inserted");
    
        return insertId;
    }
    
    public synchronized void removeQuestion(String question_table, int question_id) {
        // Deletes every row with this question id. The count is only logged and an SQLException is
        // caught, so the caller gets no result either way.
        Log("removeQuestion");
        
        String whereString = dbSQLiteHelper.COLUMN_QUESTION_ID + " = ?";
        String[] whereArgs = new String[] { String.valueOf(question_id) };
        
        try {
        
            int removed = database.delete(question_table, whereString, whereArgs);
        
            Log("we removed " + String.valueOf(removed) + " rows");
        
        } catch (SQLException e) {
            Log(Debug.ERROR, "Unable to remove question: " + e.getMessage());
        }
    
        return;
    }
    
    public synchronized int getRandomQuestionId(String question_table) { 
        // Chooses a uniformly random row position rather than a random id, then returns the
        // question_id stored at that position.
        Log("getRandomQuestionId: " + question_table);
        
        int result = -1;
        
        if (question_table == null) {
            return result;
        }
        
        // getRowCount runs outside the try, so its exceptions, such as one for a missing table,
        // reach the caller.
        int maxQuestions = getRowCount(question_table);
        if (maxQuestions == 0) {
            Log(Debug.WARN, "No rows in the table");
            return result;
        }
        
        Random randomGenerator = new Random(); //define & init the randomizer
        // Example: with 3 rows whose ids are 10, 11 and 15 in query order, goal is 0, 1 or 2, and
        // a goal of 2 returns 15.
        int goal = randomGenerator.nextInt(maxQuestions); //get a random question #, from 0 to maxQuestions - 1
        
        Log("question we want: " + String.valueOf(goal)); 

        try {
            Cursor cursor = database.query(question_table, new String[] {dbSQLiteHelper.COLUMN_QUESTION_ID}, null, null, null, null, null);

            if (cursor.moveToPosition(goal) == false){
                Log(Debug.ERROR, "Problem moving cursor");
                return result;
            }

            int questionId = cursor.getInt(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_QUESTION_ID));
            
            cursor.close(); 
        
            result = questionId;
        
        } catch(SQLException e){
            Log(Debug.ERROR, "Unable to get question id: " + e.getMessage());
        }
    
        return result;
    }  
    
    public synchronized String getQuestion(String question_table, int qid) {
        // Returns the question with this id as a JSON string, or null for a null table, an id of
        // zero or less, no matching row, or any caught error.
        Log("getQuestion");
        
        String returnError = null;
        
        if (question_table == null) {
            return returnError; //bad input so error
        }
    
        if (qid <= 0) {
            return returnError; //bad input so error
        }
    
        try { 
            Cursor cursor = database.query(question_table, allPackColumns, dbSQLiteHelper.COLUMN_QUESTION_ID + " = ?", new String[] { String.valueOf(qid) }, null, null, null);
    
            if (!cursor.moveToFirst()) {
                cursor.close();
                return returnError; //no row for this question
            }

            int question_id = cursor.getInt(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_QUESTION_ID));
            String question = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_QUESTION));
            String answerA = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_ANSWER_A));
            String answerB = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_ANSWER_B));
            String answerC = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_ANSWER_C));
            String answerD = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_ANSWER_D));
            String answer = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_ANSWER));
            // Difficulty is read as a string, so the JSON holds it as a string although the column
            // is INTEGER.
            String difficulty = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_DIFFICULTY));
            String fact = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_FACT));
    
            cursor.close();
    
            JSONObject jSon = new JSONObject();
            // The id goes under questionId rather than its column name question_id; every other
            // key matches its column name.
            jSon.put("questionId", question_id);
            jSon.put("question", question);
            jSon.put(dbSQLiteHelper.COLUMN_ANSWER_A, answerA);
            jSon.put(dbSQLiteHelper.COLUMN_ANSWER_B, answerB);
            jSon.put(dbSQLiteHelper.COLUMN_ANSWER_C, answerC);
            jSon.put(dbSQLiteHelper.COLUMN_ANSWER_D, answerD);
            jSon.put(dbSQLiteHelper.COLUMN_ANSWER, answer);
            jSon.put(dbSQLiteHelper.COLUMN_DIFFICULTY, difficulty);
            jSon.put(dbSQLiteHelper.COLUMN_FACT, fact);
    
            return jSon.toString();
    
        }catch(JSONException e){
            Log(Debug.ERROR, "!Error creating JSON object: " + e.getMessage());
        }catch(SQLiteException e){
            Log(Debug.ERROR, "!Error reading from database: " + e.getMessage());
        }
        
        return returnError;
    }
    
    public synchronized boolean recreateCopy(String copy_question_table) {  
        // Rebuilds the copy from its original: it drops and recreates the copy, then adds every
        // original row to it through addQuestion. addQuestion synchronizes on this same instance,
        // and Java monitors are reentrant, so calling it while holding the lock does not block.
        Log("recreateCopy: " + copy_question_table);
        
        boolean returnError = false;
        
        if (copy_question_table == null) {
            return returnError;
        }
    
        try {
            sqLiteHelper.createNewTable(database, copy_question_table, true); //create the copy, destroy old
        } catch (SQLException e) {
            Log(Debug.ERROR, "Unable to create the copy: " + e.getMessage());
            return returnError;
        }
        
    
        // The original is found by appending TABLE_ORIGINAL to the copy name. If it has no rows,
        // the method returns false with the copy already recreated empty.
        int maxQuestionNumber = getRowCount(copy_question_table + dbSQLiteHelper.TABLE_ORIGINAL);
        if (maxQuestionNumber == 0) {
            Log(Debug.WTF, "No rows in the table");
            return returnError;
        }
    
        try { 
            Cursor cursor = database.query(copy_question_table + dbSQLiteHelper.TABLE_ORIGINAL, allPackColumns, null, null, null, null, null);
    
            cursor.moveToFirst(); 
    
            // Reads one row per pass and breaks after the last. Each row keeps its question id, so
            // ids in the copy match the original.
            for (int i = 0; i < cursor.getCount(); i++) {
    
                int question_id = cursor.getInt(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_QUESTION_ID));
                String question = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_QUESTION));
                String answerA = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_ANSWER_A));
                String answerB = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_ANSWER_B));
                String answerC = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_ANSWER_C));
                String answerD = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_ANSWER_D));
                String answer = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_ANSWER));
                int difficulty = cursor.getInt(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_DIFFICULTY));
                String fact = cursor.getString(cursor.getColumnIndex(dbSQLiteHelper.COLUMN_FACT));
                
                addQuestion(copy_question_table, question_id, question, answerA, answerB, answerC, answerD, answer, difficulty, fact); 
    
                if (cursor.isLast() == true) { break; }
                cursor.moveToNext();
    
            }
        
            cursor.close();
    
        } catch (SQLException e) {
            Log(Debug.ERROR, "Unable to get original table: " + e.getMessage());
            return returnError;
        } 
        
        return true;
    }
    
    /**
     * Counts rows by fetching the question_id column of the whole table. It has no try, so a
     * missing table or other SQLException goes to the caller; getRandomQuestionId and recreateCopy
     * both depend on it.
     */
    public synchronized int getRowCount(String question_table) { 
        Log("getRowCount");
        
        Cursor cursor = database.query(question_table, new String[] {dbSQLiteHelper.COLUMN_QUESTION_ID}, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.close();
        
        Log(" = " + String.valueOf(rowCount));
        
        return rowCount;
    }
    
    /**
     * Debug-level shorthand. Both overloads send the text to Debug.LogDDMS with a fixed
     * application tag and LOG_TAG.
     */
    private void Log(String textToLog) {
        Log(Debug.DEBUG, textToLog);
    }
    
    private void Log(int type, String textToLog) {
        Debug.LogDDMS(type, "Quizanina!", LOG_TAG, textToLog);
    }
}
