// Small replacement for outside code: creates objects.
package lansaren.anvil.util;

@FunctionalInterface
public interface Factory<T> {
    T create();
}
