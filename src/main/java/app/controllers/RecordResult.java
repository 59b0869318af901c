/*
 * Value object for a finished recording, holding the bytes written and whether it ended normally.
 * Equality and hashing use both fields, and the segment extension appears only as fixed m4a text,
 * not as a field.
 */
package app.controllers;

/**
 * Contains information about the result of a recording
 */
public final class RecordResult {
    public final long bytesWritten;

    public final boolean completedNormally;

    public RecordResult(long bytesWritten, boolean completedNormally) {
        this.bytesWritten = bytesWritten;
        this.completedNormally = completedNormally;
    }

    public final boolean isCompletedNormally() {
        return this.completedNormally;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RecordResult(bytesWritten=");
        sb.append(this.bytesWritten);
        sb.append(", segmentExtension=m4a, completedNormally=");
        sb.append(this.completedNormally);
        sb.append(")");
        return sb.toString();
    }

    public int hashCode() {
        // Uses the same formula as SegmentRecordResult, so equal bytes and flag with extension m4a
        // give the same hash. For example, 10 bytes and true give 10*31+106458=106768, and
        // 106768*31+1231=3311039.
        int result = Long.hashCode(this.bytesWritten);
        // 106458 is the hash code of the fixed segment extension "m4a"
        result = result * 31 + 106458;
        result = result * 31 + Boolean.hashCode(this.completedNormally);
        return result;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof RecordResult)) {
            return false;
        } else {
            RecordResult other = (RecordResult)o;
            // Two results are equal when both the byte count and the completion flag match, and
            // there is no extension field to compare.
            if (this.bytesWritten != other.bytesWritten) {
                return false;
            } else {
                return this.completedNormally == other.completedNormally;
            }
        }
    }
}
