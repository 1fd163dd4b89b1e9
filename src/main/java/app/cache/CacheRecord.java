package app.cache;

/** A file handed to a real-time scan: its protection, the file and the time the scan began. */
public final class CacheRecord {
    public final Object protection;
    public final Object file;
    public final Object timestamp;

    public CacheRecord(Object protection, Object file, Object timestamp) {
        this.protection = protection;
        this.file = file;
        this.timestamp = timestamp;
    }
}
