package com.renneza.quatavo.modules.scanner.scanner;

/**
 * What a running scan shows as its progress text (read by ScanProgressTask for Home).
 */
public final class ScanProgress {
    public final String label;
    public final int kind;

    public ScanProgress(String label, int kind) {
        this.label = label;
        this.kind = kind;
    }
}
