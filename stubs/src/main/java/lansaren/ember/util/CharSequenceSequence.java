// Small replacement for outside code: a source of ids.
package lansaren.ember.util;

public interface CharSequenceSequence {
    CharSequence next();
}
