/*
 * Keeps a single SQLite table, tb_gheza, of integer id and val pairs in the app database file
 * gheza.db. copyDatabaseFromAssets overwrites that file byte for byte with the bundled asset of
 * the same name, and databaseExists reports whether the file is there. getValueAt, updateValue and
 * insertValue then read and write rows through the helper's connection. onCreate builds an empty
 * table only when the helper finds no database, and onUpgrade drops the table and its rows before
 * recreating it.
 */
package com.galnelia.persiancalendar.view.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class GhezaDbHelper extends SQLiteOpenHelper {
    /**
     * Static, so every instance shares the path set by the most recent constructor call.
     */
    private static String databasePath;
    private Context context;

    public GhezaDbHelper(Context context) {
        super(context, "gheza.db", null, 1);
        // The helper's own database file, so the copied values are the ones it reads.
        databasePath=context.getDatabasePath("gheza.db").getPath();
        this.context=context;
    }

    /**
     * Reads every row and returns column 1 (val) of the row at a 0-based position in query order;
     * index must lie between 0 and the row count minus one.
     */
    public Integer getValueAt(int index){
        Cursor rs = getReadableDatabase().rawQuery("select * from tb_gheza",null);
        rs.moveToPosition(index);
        Integer value = rs.getInt(1);
        rs.close();
        return value;
    }

    public boolean copyDatabaseFromAssets() {
        try {
            // Creates the databases directory, which may not exist before the first open, so the
            // output stream can be created.
            new File(databasePath).getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(databasePath);

            InputStream is = context.getAssets().open("gheza.db");

            byte[] buffer = new byte[1024];
            int read = 0;

            // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
            while ((read = is.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
            fos.flush();
            fos.close();
            is.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean updateValue (Integer id, Integer value){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("val", value);
        // Returns true even when no row has the given id and nothing is changed.
        db.update("tb_gheza", contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        return true;
    }

    public boolean insertValue(String value){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The value is stored as text; SQLite's integer affinity on val converts numeric strings,
        // and id is assigned automatically as the integer primary key.
        contentValues.put("val", value);
        db.insert("tb_gheza", null, contentValues);
        return true;
    }

    public boolean databaseExists(){
        File database = new File(databasePath);

        if(database.exists()){
            return true;
        }
        else return false;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table tb_gheza " +
                "(id integer primary key, val integer)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tb_gheza");
        onCreate(db);
    }


}
