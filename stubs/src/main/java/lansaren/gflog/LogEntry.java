// Small replacement for outside code: one log line, from a template (with) or built (append, commit).
package lansaren.gflog;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.codec.AlphanumericCodec;

import java.time.Instant;

public class LogEntry implements AppendableEntry {
    private final StringBuilder sb = new StringBuilder();
    private final boolean enabled;
    private final String template;
    private int pos;
    private boolean written;

    LogEntry(String prefix, boolean enabled, String template) {
        this.enabled = enabled;
        this.template = template;
        sb.append(prefix);
        if (template != null) {
            next();
        }
    }

    // Copies template text up to the next %s; writes the line when none is left.
    private LogEntry next() {
        if (template != null && pos >= 0) {
            final int i = template.indexOf("%s", pos);
            sb.append(template, pos, i < 0 ? template.length() : i);
            pos = i < 0 ? -1 : i + 2;
            if (i < 0) {
                commit();
            }
        }
        return this;
    }

    public void commit() {
        if (enabled && !written) {
            written = true;
            // Prints straight to standard output on the calling thread, whereas the gflog library
            // hands entries to its configured appenders.
            System.out.println(sb);
        }
    }

    @Override
    public LogEntry append(CharSequence value) {
        sb.append(value);
        return this;
    }

    @Override
    public LogEntry append(Object value) {
        if (value instanceof Loggable) {
            ((Loggable) value).appendTo(this);
        } else {
            sb.append(value);
        }
        return this;
    }

    @Override
    public LogEntry append(char value) {
        sb.append(value);
        return this;
    }

    public LogEntry append(int value) {
        sb.append(value);
        return this;
    }

    public LogEntry append(long value) {
        sb.append(value);
        return this;
    }

    public LogEntry appendAlphanumeric(long value) {
        sb.append(AlphanumericCodec.decode(value));
        return this;
    }

    @Override
    public LogEntry appendDecimal64(long value) {
        sb.append(Decimal64Utils.toString(value));
        return this;
    }

    @Override
    public LogEntry appendTimestamp(long timestamp) {
        sb.append(timestamp == Long.MIN_VALUE ? "null" : Instant.ofEpochMilli(timestamp).toString());
        return this;
    }

    public LogEntry with(CharSequence value) {
        return append(value).next();
    }

    public LogEntry with(Object value) {
        return append(value).next();
    }

    public LogEntry with(long value) {
        return append(value).next();
    }

    public LogEntry withAlphanumeric(long value) {
        return appendAlphanumeric(value).next();
    }

    public LogEntry withDecimal64(long value) {
        return appendDecimal64(value).next();
    }
}
