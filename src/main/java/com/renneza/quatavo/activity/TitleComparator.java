/*
 * Orders whitelist file entries by file name, ignoring case; both arguments must be MatchRecords
 * that hold a file match.
 */
package com.renneza.quatavo.activity;

import app.watchlist.MatchRecord;

import java.util.Comparator;

public final class TitleComparator implements Comparator {
    @Override
    public final int compare(Object label1, Object label2) {
        String name1 = ((MatchRecord) label1).getMatch().getFileMatch().getFileName();
        String name2 = ((MatchRecord) label2).getMatch().getFileMatch().getFileName();

        return name1.compareToIgnoreCase(name2);
    }
}
