/*
 * Runs one of three statements against radio_stations on a SQLiteConnection, with the single long
 * field bound as the only parameter. Operation 0 maps at most one result row into a RadioStation
 * or returns null, while the other two run a write and return Unit. Each branch prepares its own
 * statement and closes it in finally, so an exception from binding, reading or stepping still
 * releases it.
 */
package app.data.radio;

import com.opensource.i2pradio.data.RadioStation;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;
import androidx.room.util.SQLiteStatementUtil;

/**
 * Operation 0 loads a station by id, 1 toggles its liked flag, any other value
 * deletes unliked Radio Browser entries cached before the given time.
 */
public final class StationQuery implements Function1<Object, Object> {
    /**
     * Any value other than 0 or 1, negatives included, takes the delete branch.
     */
    public final int operation;
    /**
     * Bound as the row id by operations 0 and 1, but as the cachedAt cutoff timestamp by the
     * delete branch.
     */
    public final long stationId;

    public StationQuery(long stationId, int operation) {
        this.operation = operation;
        this.stationId = stationId;
    }

    @Override
    public final Object invoke(Object connection) {
        switch (this.operation) {
            case 0: {
                SQLiteStatement statement = ((SQLiteConnection) connection).prepare("SELECT * FROM radio_stations WHERE id = ?");
                try {
                    statement.bindLong(1, this.stationId);
                    // Indices are looked up by name, so the mapping does not depend on the column
                    // order that SELECT * returns; getColumnIndexOrThrow throws if any of these 32
                    // names is absent, failing before any row is read.
                    int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                    int nameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
                    int streamUrlIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "streamUrl");
                    int proxyHostIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "proxyHost");
                    int proxyPortIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "proxyPort");
                    int useProxyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "useProxy");
                    int proxyTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "proxyType");
                    int genreIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "genre");
                    int coverArtUriIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "coverArtUri");
                    int isPresetIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isPreset");
                    int addedTimestampIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "addedTimestamp");
                    int isLikedIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isLiked");
                    int lastPlayedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lastPlayedAt");
                    int displayOrderIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "displayOrder");
                    int sourceIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "source");
                    int radioBrowserUuidIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "radioBrowserUuid");
                    int lastVerifiedIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "lastVerified");
                    int cachedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "cachedAt");
                    int bitrateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "bitrate");
                    int codecIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "codec");
                    int hlsHintIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "hlsHint");
                    int codecHintIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "codecHint");
                    int countryIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "country");
                    int countryCodeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "countryCode");
                    int homepageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "homepage");
                    int customProxyProtocolIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "customProxyProtocol");
                    int proxyUsernameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "proxyUsername");
                    int proxyPasswordIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "proxyPassword");
                    int proxyAuthTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "proxyAuthType");
                    int proxyDnsResolutionIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "proxyDnsResolution");
                    int proxyConnectionTimeoutIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "proxyConnectionTimeout");
                    int proxyBypassLocalAddressesIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "proxyBypassLocalAddresses");
                    // step returns false when nothing matches; only the first row is read even if
                    // more than one matched.
                    if (statement.step()) {
                        // Numeric columns are read without a NULL check; SQLite returns 0 for NULL
                        // from getLong, so a NULL there becomes 0 or false.
                        long id = statement.getLong(idIndex);
                        // Text columns are tested with isNull first so that SQL NULL maps to Java
                        // null.
                        String name = statement.isNull(nameIndex) ? null : statement.getText(nameIndex);
                        String streamUrl = statement.isNull(streamUrlIndex) ? null : statement.getText(streamUrlIndex);
                        String proxyHost = statement.isNull(proxyHostIndex) ? null : statement.getText(proxyHostIndex);
                        // Integer columns come back as long and are narrowed with an int cast,
                        // which keeps only the low 32 bits of values outside the int range.
                        int proxyPort = (int) statement.getLong(proxyPortIndex);
                        // Booleans are stored as integers: 0 gives false, any other value such as
                        // 1 or 2 gives true.
                        boolean useProxy = ((int) statement.getLong(useProxyIndex)) != 0;
                        String proxyType = statement.isNull(proxyTypeIndex) ? null : statement.getText(proxyTypeIndex);
                        String genre = statement.isNull(genreIndex) ? null : statement.getText(genreIndex);
                        String coverArtUri = statement.isNull(coverArtUriIndex) ? null : statement.getText(coverArtUriIndex);
                        boolean isPreset = ((int) statement.getLong(isPresetIndex)) != 0;
                        long addedTimestamp = statement.getLong(addedTimestampIndex);
                        boolean isLiked = ((int) statement.getLong(isLikedIndex)) != 0;
                        long lastPlayedAt = statement.getLong(lastPlayedAtIndex);
                        int displayOrder = (int) statement.getLong(displayOrderIndex);
                        String source = statement.isNull(sourceIndex) ? null : statement.getText(sourceIndex);
                        String radioBrowserUuid = statement.isNull(radioBrowserUuidIndex) ? null : statement.getText(radioBrowserUuidIndex);
                        long lastVerified = statement.getLong(lastVerifiedIndex);
                        long cachedAt = statement.getLong(cachedAtIndex);
                        int bitrate = (int) statement.getLong(bitrateIndex);
                        String codec = statement.isNull(codecIndex) ? null : statement.getText(codecIndex);
                        boolean hlsHint = ((int) statement.getLong(hlsHintIndex)) != 0;
                        String codecHint = statement.isNull(codecHintIndex) ? null : statement.getText(codecHintIndex);
                        String country = statement.isNull(countryIndex) ? null : statement.getText(countryIndex);
                        String countryCode = statement.isNull(countryCodeIndex) ? null : statement.getText(countryCodeIndex);
                        String homepage = statement.isNull(homepageIndex) ? null : statement.getText(homepageIndex);
                        String customProxyProtocol = statement.isNull(customProxyProtocolIndex) ? null : statement.getText(customProxyProtocolIndex);
                        String proxyUsername = statement.isNull(proxyUsernameIndex) ? null : statement.getText(proxyUsernameIndex);
                        String proxyPassword = statement.isNull(proxyPasswordIndex) ? null : statement.getText(proxyPasswordIndex);
                        String proxyAuthType = statement.isNull(proxyAuthTypeIndex) ? null : statement.getText(proxyAuthTypeIndex);
                        boolean proxyDnsResolution = ((int) statement.getLong(proxyDnsResolutionIndex)) != 0;
                        int proxyConnectionTimeout = (int) statement.getLong(proxyConnectionTimeoutIndex);
                        boolean proxyBypassLocalAddresses = ((int) statement.getLong(proxyBypassLocalAddressesIndex)) != 0;
                        // Arguments are positional and several neighbours share a type (runs of
                        // Strings, longs and ints), so a reorder here or in RadioStation would
                        // still compile and silently swap fields.
                        return new RadioStation(id, name, streamUrl, proxyHost, proxyPort, useProxy, proxyType, genre, coverArtUri, isPreset, addedTimestamp, isLiked, lastPlayedAt, displayOrder, source, radioBrowserUuid, lastVerified, cachedAt, bitrate, codec, hlsHint, codecHint, country, countryCode, homepage, customProxyProtocol, proxyUsername, proxyPassword, proxyAuthType, proxyDnsResolution, proxyConnectionTimeout, proxyBypassLocalAddresses);
                    }
                    // No matching row yields null rather than Unit, so a caller of this operation
                    // must handle a null result.
                    return null;
                } finally {
                    statement.close();
                }
            }
            case 1: {
                // NOT turns 0 into 1 and any nonzero value into 0; an unknown id updates no row
                // and raises no error.
                SQLiteStatement statement = ((SQLiteConnection) connection).prepare("UPDATE radio_stations SET isLiked = NOT isLiked WHERE id = ?");
                try {
                    statement.bindLong(1, this.stationId);
                    statement.step();
                    return Unit.INSTANCE;
                } finally {
                    statement.close();
                }
            }
            default: {
                // Only rows with source RADIOBROWSER, isLiked 0 and cachedAt strictly below the
                // cutoff are removed: with cutoff 1000, cachedAt 999 is deleted and 1000 kept.
                // Rows with NULL in any of these columns stay, because comparisons with NULL are
                // not true.
                SQLiteStatement statement = ((SQLiteConnection) connection).prepare("DELETE FROM radio_stations WHERE source = 'RADIOBROWSER' AND isLiked = 0 AND cachedAt < ?");
                try {
                    statement.bindLong(1, this.stationId);
                    statement.step();
                    return Unit.INSTANCE;
                } finally {
                    statement.close();
                }
            }
        }
    }
}
