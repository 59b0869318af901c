// STAND-IN for SQLCipher's SQLiteDatabase (its native library does not load under Robolectric or
// on a plain JVM): the members the app calls, over Android's own SQLite and without encryption.
// rawExecSQL carries out the SQLCipher statements the app sends: PRAGMA key is accepted and
// ignored, ATTACH ... KEY attaches without the key, and sqlcipher_export('db') copies the schema,
// rows and user_version of main into the attached database.
package net.sqlcipher.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.DatabaseErrorHandler;

public class SQLiteDatabase {
    public interface CursorFactory {
    }

    private static final Pattern KEY_PRAGMA = Pattern.compile("(?is)\\s*PRAGMA\\s+(\\w+\\.)?(key|rekey)\\s*=.*");
    private static final Pattern ATTACH = Pattern.compile("(?is)\\s*(ATTACH\\s+DATABASE\\s+'[^']*'\\s+AS\\s+\\w+)\\s+KEY\\s+.*?;?\\s*");
    private static final Pattern EXPORT = Pattern.compile("(?is)\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*\\)\\s*;?\\s*");
    private static final Pattern CREATE = Pattern.compile("(?is)^(CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|TRIGGER|VIEW)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)(.*)$");

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Unlike SQLCipher, the password, cursor factory and error handler are all dropped, so a wrong
     * key still opens the file here instead of failing on first read.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, byte[] password, CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public void rawExecSQL(String sql) {
        // A rekey is dropped as well, so the file is never re-encrypted, unlike SQLCipher, which
        // changes the key.
        if (KEY_PRAGMA.matcher(sql).matches()) {
            return;
        }
        Matcher attach = ATTACH.matcher(sql);
        if (attach.matches()) {
            db.execSQL(attach.group(1));
            return;
        }
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            export(export.group(1));
            return;
        }
        // Anything else runs as given; a query is stepped through so that it is carried out.
        if (!sql.trim().toUpperCase(java.util.Locale.ROOT).startsWith("SELECT")) {
            db.execSQL(sql);
            return;
        }
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                // read and dropped, as SQLCipher's rawExecSQL does
            }
        }
    }

    private void export(String target) {
        List<String[]> objects = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY CASE type WHEN 'table' THEN 0 WHEN 'index' THEN 1 ELSE 2 END", null)) {
            while (cursor.moveToNext()) {
                objects.add(new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        }
        db.beginTransaction();
        try {
            for (String[] object : objects) {
                Matcher create = CREATE.matcher(object[2]);
                if (!create.matches()) {
                    continue;
                }
                db.execSQL(create.group(1) + target + "." + create.group(2));
                if (object[0].equals("table")) {
                    db.execSQL("INSERT INTO " + target + ".\"" + object[1] + "\" SELECT * FROM main.\"" + object[1] + "\"");
                }
            }
            boolean hasSequence;
            try (Cursor cursor = db.rawQuery("SELECT 1 FROM main.sqlite_master WHERE name = 'sqlite_sequence'", null)) {
                hasSequence = cursor.moveToFirst();
            }
            if (hasSequence) {
                db.execSQL("DELETE FROM " + target + ".sqlite_sequence");
                db.execSQL("INSERT INTO " + target + ".sqlite_sequence SELECT * FROM main.sqlite_sequence");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        long version;
        try (Cursor cursor = db.rawQuery("PRAGMA main.user_version", null)) {
            cursor.moveToFirst();
            version = cursor.getLong(0);
        }
        db.execSQL("PRAGMA " + target + ".user_version = " + version);
    }

    public void close() {
        db.close();
    }
}
