// Small replacement for outside code: market data topic settings.
package lansaren.qsrv.hf.tickdb.pub.topic.settings;

public class TopicSettings {
}
