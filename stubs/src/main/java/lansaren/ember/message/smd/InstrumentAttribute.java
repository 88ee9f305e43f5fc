// Small replacement for outside code: a key/value attribute of an instrument.
package lansaren.ember.message.smd;

import lansaren.ember.message.MessageBase;

public class InstrumentAttribute extends MessageBase {
    private String key;
    private String value;

    public CharSequence getKey() { return key; }
    public CharSequence getValue() { return value; }

    public InstrumentAttribute(CharSequence key, CharSequence value) {
        this.key = str(key);
        this.value = str(value);
    }
}
