// Small replacement for outside code: a request to shut down.
package lansaren.anvil.message;

public interface ShutdownRequest {
    CharSequence getRequestId();
}
