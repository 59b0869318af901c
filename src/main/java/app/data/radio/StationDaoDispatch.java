package app.data.radio;

import com.opensource.i2pradio.data.RadioStation;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import kotlin.Unit;

/**
 * Routes the station to one of the owner's entity adapters by operation code; only the insert path
 * returns the adapter's result instead of Unit.
 */
public final class StationDaoDispatch implements Function1<Object, Object> {
    public final int operation;
    public final RadioDao_Impl owner;
    public final RadioStation station;

    public StationDaoDispatch(RadioDao_Impl radioDao, RadioStation radioStation, int operation) {
        this.operation = operation;
        this.owner = radioDao;
        this.station = radioStation;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        switch (this.operation) {
            // Operation 0 goes to the handle method of owner.deleteAdapter, 1 to that of
            // owner.updateAdapter, any other value to the insert of owner.insertAdapter.
            case 0:
                this.owner.deleteAdapter.handle(connection, this.station);
                return Unit.INSTANCE;
            case 1:
                this.owner.updateAdapter.handle(connection, this.station);
                return Unit.INSTANCE;
            default:
                return this.owner.insertAdapter.insertAndReturnId(connection, this.station);
        }
    }
}
