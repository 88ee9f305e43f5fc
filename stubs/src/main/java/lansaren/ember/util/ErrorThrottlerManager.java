// Small replacement for outside code: receives errors to report.
package lansaren.ember.util;

public interface ErrorThrottlerManager {
    void onError(CharSequence key, Throwable error);
}
