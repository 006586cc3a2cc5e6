package timeout;

/** What an expired task reports: its tag. */
public class TimeoutResult {
    private final String tag;

    public TimeoutResult(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
