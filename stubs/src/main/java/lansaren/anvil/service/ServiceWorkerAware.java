// Small replacement for outside code: marks a service that the worker loop calls.
package lansaren.anvil.service;

public interface ServiceWorkerAware {
}
