package app.data.radio;

import com.opensource.i2pradio.data.RadioStation;

import function.DbBlock;
import sqlite.SQLiteConnection;
import core.Unit;

/**
 * Routes the station to one of the owner's DAOs by operation code; only the insert path returns
 * the DAO's result instead of Unit.
 */
public final class StationDaoDispatch implements DbBlock {
    public final int operation;
    public final RadioDao owner;
    public final RadioStation station;

    public StationDaoDispatch(RadioDao radioDao, RadioStation radioStation, int operation) {
        this.operation = operation;
        this.owner = radioDao;
        this.station = radioStation;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        switch (this.operation) {
            // Operation 0 goes to the handle method of owner.deleteDao, 1 to that of
            // owner.updateDao, any other value to the insert of owner.insertDao.
            case 0:
                ((StationDao) this.owner.deleteDao).handle(connection, this.station);
                return Unit.a;
            case 1:
                ((StationDao) this.owner.updateDao).handle(connection, this.station);
                return Unit.a;
            default:
                return ((BrowseHistoryDao) this.owner.insertDao).insert(connection, this.station);
        }
    }
}
