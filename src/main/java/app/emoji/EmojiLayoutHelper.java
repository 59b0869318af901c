/*
 * OrientationHelper subtype built through the listener constructor (position 0, new SizeHolder),
 * plus a shared StationMapper(1) constant.
 */
package app.emoji;

public final class EmojiLayoutHelper extends OrientationHelper {
    public static final StationMapper VERTICAL_HELPER = new StationMapper(1);
    public EmojiLayoutHelper(ConfigLoadListener layoutManager) {
        super(layoutManager);
    }
}
