package app.data.radio;

import com.opensource.i2pradio.data.RadioStation;

import function.DbBlock;
import sqlite.SQLiteConnection;
import sqlite.SQLiteStatement;
import core.Unit;
import dbutil.BasicAuth;

/**
 * Operation 0 loads a station by id, 1 toggles its liked flag, any other value
 * deletes unliked Radio Browser entries cached before the given time.
 */
public final class StationQuery implements DbBlock {
    /**
     * The operation chooses the query, as the class comment describes.
     */
    public final int operation;
    /**
     * For the delete operation this holds the cachedAt cutoff in the same units as the column, not
     * a station id.
     */
    public final long stationId;

    /**
     * The id or cutoff comes first and the operation second.
     */
    public StationQuery(long stationId, int operation) {
        this.operation = operation;
        this.stationId = stationId;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.operation) {
            case 0: {
                // Column indices are looked up by name, so the SELECT * column order does not
                // matter.
                SQLiteStatement statement = ((SQLiteConnection) obj).v("SELECT * FROM radio_stations WHERE id = ?");
                try {
                    statement.bindLong(1, this.stationId);
                    int idIndex = BasicAuth.columnIndex(statement, "id");
                    int nameIndex = BasicAuth.columnIndex(statement, "name");
                    int streamUrlIndex = BasicAuth.columnIndex(statement, "streamUrl");
                    int proxyHostIndex = BasicAuth.columnIndex(statement, "proxyHost");
                    int proxyPortIndex = BasicAuth.columnIndex(statement, "proxyPort");
                    int useProxyIndex = BasicAuth.columnIndex(statement, "useProxy");
                    int proxyTypeIndex = BasicAuth.columnIndex(statement, "proxyType");
                    int genreIndex = BasicAuth.columnIndex(statement, "genre");
                    int coverArtUriIndex = BasicAuth.columnIndex(statement, "coverArtUri");
                    int isPresetIndex = BasicAuth.columnIndex(statement, "isPreset");
                    int addedTimestampIndex = BasicAuth.columnIndex(statement, "addedTimestamp");
                    int isLikedIndex = BasicAuth.columnIndex(statement, "isLiked");
                    int lastPlayedAtIndex = BasicAuth.columnIndex(statement, "lastPlayedAt");
                    int displayOrderIndex = BasicAuth.columnIndex(statement, "displayOrder");
                    int sourceIndex = BasicAuth.columnIndex(statement, "source");
                    int radioBrowserUuidIndex = BasicAuth.columnIndex(statement, "radioBrowserUuid");
                    int lastVerifiedIndex = BasicAuth.columnIndex(statement, "lastVerified");
                    int cachedAtIndex = BasicAuth.columnIndex(statement, "cachedAt");
                    int bitrateIndex = BasicAuth.columnIndex(statement, "bitrate");
                    int codecIndex = BasicAuth.columnIndex(statement, "codec");
                    int hlsHintIndex = BasicAuth.columnIndex(statement, "hlsHint");
                    int codecHintIndex = BasicAuth.columnIndex(statement, "codecHint");
                    int countryIndex = BasicAuth.columnIndex(statement, "country");
                    int countryCodeIndex = BasicAuth.columnIndex(statement, "countryCode");
                    int homepageIndex = BasicAuth.columnIndex(statement, "homepage");
                    int customProxyProtocolIndex = BasicAuth.columnIndex(statement, "customProxyProtocol");
                    int proxyUsernameIndex = BasicAuth.columnIndex(statement, "proxyUsername");
                    int proxyPasswordIndex = BasicAuth.columnIndex(statement, "proxyPassword");
                    int proxyAuthTypeIndex = BasicAuth.columnIndex(statement, "proxyAuthType");
                    int proxyDnsResolutionIndex = BasicAuth.columnIndex(statement, "proxyDnsResolution");
                    int proxyConnectionTimeoutIndex = BasicAuth.columnIndex(statement, "proxyConnectionTimeout");
                    int proxyBypassLocalAddressesIndex = BasicAuth.columnIndex(statement, "proxyBypassLocalAddresses");
                    // Returns null when no row has this id; only the first matching row is read.
                    if (statement.q()) {
                        long id = statement.getLong(idIndex);
                        // Text columns map SQL NULL to a Java null; other columns are read with
                        // getLong and never checked for NULL.
                        String name = statement.isNull(nameIndex) ? null : statement.b(nameIndex);
                        String streamUrl = statement.isNull(streamUrlIndex) ? null : statement.b(streamUrlIndex);
                        String proxyHost = statement.isNull(proxyHostIndex) ? null : statement.b(proxyHostIndex);
                        int proxyPort = (int) statement.getLong(proxyPortIndex);
                        // Flags are stored as integers; any nonzero value counts as true.
                        boolean useProxy = ((int) statement.getLong(useProxyIndex)) != 0;
                        String proxyType = statement.isNull(proxyTypeIndex) ? null : statement.b(proxyTypeIndex);
                        String genre = statement.isNull(genreIndex) ? null : statement.b(genreIndex);
                        String coverArtUri = statement.isNull(coverArtUriIndex) ? null : statement.b(coverArtUriIndex);
                        boolean isPreset = ((int) statement.getLong(isPresetIndex)) != 0;
                        long addedTimestamp = statement.getLong(addedTimestampIndex);
                        boolean isLiked = ((int) statement.getLong(isLikedIndex)) != 0;
                        long lastPlayedAt = statement.getLong(lastPlayedAtIndex);
                        int displayOrder = (int) statement.getLong(displayOrderIndex);
                        String source = statement.isNull(sourceIndex) ? null : statement.b(sourceIndex);
                        String radioBrowserUuid = statement.isNull(radioBrowserUuidIndex) ? null : statement.b(radioBrowserUuidIndex);
                        long lastVerified = statement.getLong(lastVerifiedIndex);
                        long cachedAt = statement.getLong(cachedAtIndex);
                        int bitrate = (int) statement.getLong(bitrateIndex);
                        String codec = statement.isNull(codecIndex) ? null : statement.b(codecIndex);
                        boolean hlsHint = ((int) statement.getLong(hlsHintIndex)) != 0;
                        String codecHint = statement.isNull(codecHintIndex) ? null : statement.b(codecHintIndex);
                        String country = statement.isNull(countryIndex) ? null : statement.b(countryIndex);
                        String countryCode = statement.isNull(countryCodeIndex) ? null : statement.b(countryCodeIndex);
                        String homepage = statement.isNull(homepageIndex) ? null : statement.b(homepageIndex);
                        String customProxyProtocol = statement.isNull(customProxyProtocolIndex) ? null : statement.b(customProxyProtocolIndex);
                        String proxyUsername = statement.isNull(proxyUsernameIndex) ? null : statement.b(proxyUsernameIndex);
                        String proxyPassword = statement.isNull(proxyPasswordIndex) ? null : statement.b(proxyPasswordIndex);
                        String proxyAuthType = statement.isNull(proxyAuthTypeIndex) ? null : statement.b(proxyAuthTypeIndex);
                        boolean proxyDnsResolution = ((int) statement.getLong(proxyDnsResolutionIndex)) != 0;
                        int proxyConnectionTimeout = (int) statement.getLong(proxyConnectionTimeoutIndex);
                        boolean proxyBypassLocalAddresses = ((int) statement.getLong(proxyBypassLocalAddressesIndex)) != 0;
                        return new RadioStation(id, name, streamUrl, proxyHost, proxyPort, useProxy, proxyType, genre, coverArtUri, isPreset, addedTimestamp, isLiked, lastPlayedAt, displayOrder, source, radioBrowserUuid, lastVerified, cachedAt, bitrate, codec, hlsHint, codecHint, country, countryCode, homepage, customProxyProtocol, proxyUsername, proxyPassword, proxyAuthType, proxyDnsResolution, proxyConnectionTimeout, proxyBypassLocalAddresses);
                    }
                    return null;
                } finally {
                    // Closed in finally so the statement is released on return, on a missing row
                    // and on any thrown exception.
                    statement.close();
                }
            }
            case 1: {
                // NOT flips the flag in one statement, so no prior read is needed; an unknown id
                // changes nothing and still returns Unit.
                SQLiteStatement statement = ((SQLiteConnection) obj).v("UPDATE radio_stations SET isLiked = NOT isLiked WHERE id = ?");
                try {
                    statement.bindLong(1, this.stationId);
                    statement.q();
                    return Unit.a;
                } finally {
                    statement.close();
                }
            }
            default: {
                // Removes only RADIOBROWSER rows that are not liked and were cached strictly
                // before the cutoff; liked and other-source rows are kept.
                SQLiteStatement statement = ((SQLiteConnection) obj).v("DELETE FROM radio_stations WHERE source = 'RADIOBROWSER' AND isLiked = 0 AND cachedAt < ?");
                try {
                    statement.bindLong(1, this.stationId);
                    statement.q();
                    return Unit.a;
                } finally {
                    statement.close();
                }
            }
        }
    }
}
