/*
 * Concrete Room database for the radio_stations and browse_history tables. It supplies the open
 * delegate and an invalidation tracker that watches both tables. It declares no type converters
 * for RadioDao, no auto-migration specs and no auto-migrations, and it creates the DAO lazily.
 */
package com.opensource.i2pradio.data;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegateMarker;
import androidx.sqlite.SQLiteConnection;

import app.data.radio.RadioDao;
import app.data.radio.RadioDao_Impl;
import app.data.radio.RadioDatabaseOpenCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RadioDatabase_Impl extends RadioDatabase {
    public volatile RadioDao _radioDao;

    @Override
    public final RoomOpenDelegateMarker createOpenDelegate() {
        return new RadioDatabaseOpenCallback(this);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no views, so only the two named
        // tables are tracked.
        return new InvalidationTracker(
            this, new HashMap<>(0), new HashMap<>(0), "radio_stations","browse_history");
    }

    @Override
    public final Map getRequiredTypeConverters() {
        final HashMap _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(RadioDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        final HashSet _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final List getAutoMigrations(
            Map autoMigrationSpecs) {
        final List _autoMigrations = new ArrayList<>();
        return _autoMigrations;
    }

    @Override
    public void clearAllTables() {
        // The false argument tells Room that no foreign-key handling is needed while the tables
        // are cleared.
        super.performClear(false, "radio_stations", "browse_history");
    }

    /**
     * Lets the open delegate start the invalidation tracker on a newly opened connection.
     */
    public final void initInvalidationTracker(SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
    }

    @Override
    public final RadioDao getRadioDao() {
        // Double-checked locking: the volatile read lets the fast path skip the lock, and the
        // second null check inside synchronized ensures only one RadioDao_Impl is created per
        // database.
        if (_radioDao != null) {
            return _radioDao;
        } else {
            synchronized(this) {
                if(_radioDao == null) {
                    _radioDao = new RadioDao_Impl(this);
                }
                return _radioDao;
            }
        }
    }
}
