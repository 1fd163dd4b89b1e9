package app.worker;

/** Receives the result of a real-time app scan; kind 2: the target is a PackageChangeReceiver. */
public final class ScanCallback {
    public final int kind;
    public final Object target;

    public ScanCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
