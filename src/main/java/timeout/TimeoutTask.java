/*
 * Holds a tag, an absolute expiry date and the listener that TimeoutManager calls when that date
 * passes; all three are final and set only by the constructor.
 */
package timeout;

import java.util.Date;

import timer.ExpiryListener;

/** A tagged task that expires at a date. */
public class TimeoutTask {
    private final String tag;
    private final Date date;
    private final ExpiryListener listener;

    public TimeoutTask(String tag, Date date, ExpiryListener listener) {
        this.tag = tag;
        this.date = date;
        this.listener = listener;
    }

    public String getTag() {
        return tag;
    }

    public Date getDate() {
        return date;
    }

    public ExpiryListener getListener() {
        return listener;
    }
}
