/*
 * Value type for the outcome of a segment recording, holding the bytes written, the segment file
 * extension and a completion flag. toString, hashCode and equals are built from all three fields.
 */
package app.controllers;

/**
 * Result of a segment recording operation.
 *
 * @property bytesWritten Total bytes recorded.
 * @property segmentExtension File extension of recorded segments.
 * @property completedNormally Whether recording completed without error.
 */
public final class SegmentRecordResult {
    public final long bytesWritten;
    public final String segmentExtension;
    public final boolean completedNormally;

    public SegmentRecordResult(long bytesWritten, String segmentExtension, boolean completedNormally) {
        this.bytesWritten = bytesWritten;
        this.segmentExtension = segmentExtension;
        this.completedNormally = completedNormally;
    }

    public final boolean isCompletedNormally() {
        return this.completedNormally;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The text starts with RecordResult, not SegmentRecordResult, so log lines from the two
        // types look alike.
        sb.append("RecordResult(bytesWritten=");
        sb.append(this.bytesWritten);
        sb.append(", segmentExtension=");
        sb.append(this.segmentExtension);
        sb.append(", completedNormally=");
        sb.append(this.completedNormally);
        sb.append(")");
        return sb.toString();
    }

    public int hashCode() {
        int result = Long.hashCode(this.bytesWritten);
        // segmentExtension must be non-null here and in equals, because its hashCode and equals
        // are called directly. For example, 0 bytes, m4a and false give 0*31+106458=106458, and
        // 106458*31+1237=3301435, the same hash as RecordResult for those values.
        result = result * 31 + this.segmentExtension.hashCode();
        result = result * 31 + Boolean.hashCode(this.completedNormally);
        return result;
    }

    /**
     * Because of the instanceof check, a RecordResult is never equal to a SegmentRecordResult,
     * even when the values match.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof SegmentRecordResult)) {
            return false;
        } else {
            SegmentRecordResult other = (SegmentRecordResult)o;
            if (this.bytesWritten != other.bytesWritten) {
                return false;
            } else if (!this.segmentExtension.equals(other.segmentExtension)) {
                return false;
            } else {
                return this.completedNormally == other.completedNormally;
            }
        }
    }
}
