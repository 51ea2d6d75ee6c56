/*
 * Opens an SQLite file from a directory and runs raw SQL, returning results through QueryCursor,
 * which reads string columns by name at a chosen row.
 */
package com.galnelia.persiancalendar.view.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DatabaseQuery {
    private SQLiteDatabase database;

    public DatabaseQuery(String path, String fileName, boolean createIfNecessary) {
        // Without CREATE_IF_NECESSARY a missing file makes openDatabase fail;
        // NO_LOCALIZED_COLLATORS skips the locale collator setup.
        int flags = (createIfNecessary ? SQLiteDatabase.CREATE_IF_NECESSARY : 0) | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
        database = SQLiteDatabase.openDatabase(new File(path, fileName).toString(), null, flags);
    }

    public QueryCursor query(String query) {
        return new QueryCursor(database.rawQuery(query, null));
    }

    public class QueryCursor {
        private Cursor cursor;

        public QueryCursor(Cursor cursor) {
            this.cursor = cursor;
        }

        public int getCount() {
            return cursor.getCount();
        }

        public String getString(String columnName) {
            // Throws if the column name is not in the result; the caller must first call
            // moveToPosition, since a new cursor sits before the first row.
            return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        }

        public void moveToPosition(int pos) {
            cursor.moveToPosition(pos);
        }
    }
}
