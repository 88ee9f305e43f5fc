// Small replacement for outside code: depth of market data.
package lansaren.timebase.api.messages;

public enum DataModelType {
    LEVEL_ONE, LEVEL_TWO, LEVEL_THREE, MAX
}
