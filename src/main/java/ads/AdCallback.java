package ads;

/**
 * What a TimeoutAdRequester calls when its request was not cancelled in time.
 */
public interface AdCallback {
    void onTimeout();
}
