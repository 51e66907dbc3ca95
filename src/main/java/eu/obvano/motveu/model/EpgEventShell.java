/*
 * Carries one event's title, its start and end dates, integer layout start and end positions, a
 * ready-made time string and a nullable Long id. All of these are fixed at construction, since
 * there are no setters.
 */
package eu.obvano.motveu.model;

import java.util.Date;
import java.util.Locale;

public class EpgEventShell {

    private Date end;
    private Long id;
    private int layoutEnd;
    private int layoutStart;
    private Date start;
    private String timeString;
    private String title;

    public EpgEventShell(String title, Date start, Date end, int layoutStart, int layoutEnd, String timeString, Long id) {
        this.title = title;
        this.start = start;
        this.end = end;
        this.layoutStart = layoutStart;
        this.layoutEnd = layoutEnd;
        this.timeString = timeString;
        this.id = id;
    }

    public Date getEnd() {
        return end;
    }

    public Long getId() {
        return id;
    }

    public int getLayoutEnd() {
        return layoutEnd;
    }

    public int getLayoutStart() {
        return layoutStart;
    }

    public Date getStart() {
        return start;
    }

    public String getTimeString() {
        return timeString;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // %tR prints each date as 24-hour hours and minutes, so a start at 21:05 shows as 21:05.
        // The time string and id are left out.
        return String.format(Locale.US,
                "EpgEventShell { title: %s, start: %tR, end: %tR, layoutStart: %d, layoutEnd: %d }",
                title, start, end, layoutStart, layoutEnd);
    }
}
