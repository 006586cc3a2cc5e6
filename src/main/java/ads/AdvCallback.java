/*
 * Notified when an ad is shown and when it finishes, with an error flag.
 */
package ads;

public interface AdvCallback
{
    void onAdShow();
    void onAdFinish(boolean err);
}
