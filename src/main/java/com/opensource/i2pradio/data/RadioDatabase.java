/*
 * Room database base class with one DAO. All three static accessors delegate to the
 * RadioDatabaseProvider companion, which either returns the database or checkpoints and closes it.
 * The class also declares migrations for each step from schema version 1 to 10, and volatile
 * static fields for a passphrase and an instance so that writes are visible across threads.
 */
package com.opensource.i2pradio.data;

import android.content.Context;

import androidx.room.RoomDatabase;

import app.data.radio.RadioDao;
import app.data.radio.RadioDatabaseProvider;
import radio.RadioMigration;

public abstract class RadioDatabase extends RoomDatabase {
    public static volatile char[] passphrase;
    public static final RadioDatabaseProvider Companion = new RadioDatabaseProvider();

    // Schema migrations between consecutive versions.
    public static final RadioMigration MIGRATION_1_2 = new RadioMigration(1, 2, 0);
    public static final RadioMigration MIGRATION_2_3 = new RadioMigration(2, 3, 1);
    public static final RadioMigration MIGRATION_3_4 = new RadioMigration(3, 4, 2);
    public static final RadioMigration MIGRATION_4_5 = new RadioMigration(4, 5, 3);
    public static final RadioMigration MIGRATION_5_6 = new RadioMigration(5, 6, 4);
    public static final RadioMigration MIGRATION_6_7 = new RadioMigration(6, 7, 5);
    public static final RadioMigration MIGRATION_7_8 = new RadioMigration(7, 8, 6);
    public static final RadioMigration MIGRATION_8_9 = new RadioMigration(8, 9, 7);
    public static final RadioMigration MIGRATION_9_10 = new RadioMigration(9, 10, 8);

    public abstract RadioDao getRadioDao();

    /**
     * getDatabase and getInstance do the same thing: both return whatever the companion's
     * getDatabase returns.
     */
    public static RadioDatabase getDatabase(Context context) {
        return Companion.getDatabase(context);
    }

    public static RadioDatabase getInstance(Context context) {
        return Companion.getDatabase(context);
    }

    public static void closeInstance() {
        Companion.checkpointAndClose();
    }

    public static volatile RadioDatabase instance;
}
