package com.fenvozo.livestore.models;

/**
 * One programme of an Xtream get_short_epg answer: the title is base64, start and end are server
 * times "yyyy-MM-dd HH:mm:ss", the timestamps seconds since the epoch.
 */
public class CatchUpEpg {
    public String title;
    public String start;
    public String end;
    public String start_timestamp;
    public String stop_timestamp;

    public String getTitle() {
        return title;
    }

    public String getStart() {
        return start;
    }

    // Share of the programme elapsed now, 0 to 100.
    public int getProgress() {
        // A missing or non-numeric timestamp throws NumberFormatException.
        long start = Long.parseLong(start_timestamp);
        long stop = Long.parseLong(stop_timestamp);
        long now = System.currentTimeMillis() / 1000;
        // A zero or negative length would divide by zero or invert the share.
        if (stop <= start) {
            return 0;
        }
        // With start 1000, stop 4600 and now 1900, this gives 900 * 100 / 3600 = 25. It is 0
        // before the start and 100 after the end.
        return (int) Math.max(0, Math.min(100, (now - start) * 100 / (stop - start)));
    }
}
