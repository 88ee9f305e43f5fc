package lansaren.ember.service.algorithm;

/**
 * Handle of an input poller created through the algorithm context.
 */
public interface SourcePoller {
}
