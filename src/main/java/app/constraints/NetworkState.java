/*
 * Immutable value holding four network flags, compared, hashed and printed field by field.
 */
package app.constraints;

public final class NetworkState {
    public final boolean isConnected;
    public final boolean isMetered;
    public final boolean isNotRoaming;
    public final boolean isValidated;

    /**
     * The parameters come in the order connected, validated, metered, not roaming, which differs
     * from the field declaration order, so callers must pass validated second.
     */
    public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming) {
        this.isConnected = isConnected;
        this.isValidated = isValidated;
        this.isMetered = isMetered;
        this.isNotRoaming = isNotRoaming;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkState)) {
            return false;
        }
        NetworkState networkState = (NetworkState) obj;
        // Fields are compared in the same order in which the hash combines them.
        if (this.isConnected != networkState.isConnected) {
            return false;
        }
        if (this.isValidated != networkState.isValidated) {
            return false;
        }
        if (this.isMetered != networkState.isMetered) {
            return false;
        }
        return this.isNotRoaming == networkState.isNotRoaming;
    }

    @Override
    public final int hashCode() {
        // This is a 31-multiplier hash in constructor order. With connected, validated and not
        // roaming true and metered false it gives ((1*31+1)*31+0)*31+1 = 30753.
        return ((((((this.isConnected ? 1 : 0) * 31) + (this.isValidated ? 1 : 0)) * 31) + (this.isMetered ? 1 : 0)) * 31) + (this.isNotRoaming ? 1 : 0);
    }

    @Override
    public final String toString() {
        return "NetworkState(isConnected=" + this.isConnected + ", isValidated=" + this.isValidated + ", isMetered=" + this.isMetered + ", isNotRoaming=" + this.isNotRoaming + ')';
    }
}
