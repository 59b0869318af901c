/*
 * Immutable value pairing a recording flag with a start time in milliseconds, with equality over
 * both fields.
 */
package app.ui2;

public final class RecordingState {
    public final boolean isRecording;
    public final long startTimeMillis;

    /**
     * The constructor takes the start time first and the flag second, the opposite of the field
     * order.
     */
    public RecordingState(long startTimeMillis, boolean isRecording) {
        this.isRecording = isRecording;
        this.startTimeMillis = startTimeMillis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecordingState)) {
            return false;
        }
        RecordingState recordingState = (RecordingState) obj;
        return this.isRecording == recordingState.isRecording && this.startTimeMillis == recordingState.startTimeMillis;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier scheme. For example, isRecording=true (Boolean hash 1231)
        // with a start of 0 gives 1231*31 = 38161.
        int iHashCode = Boolean.hashCode(this.isRecording) * 31;
        long millis = this.startTimeMillis;
        return iHashCode + ((int) (millis ^ (millis >>> 32)));
    }

    @Override
    public final String toString() {
        return "RecordingState(isRecording=" + this.isRecording + ", startTimeMillis=" + this.startTimeMillis + ')';
    }
}
