// Small replacement for outside code: a logger writing lines to standard output.
package lansaren.gflog;

public class Log {
    // Lowest level written: system property "log.level" (TRACE, DEBUG, INFO, WARN, ERROR), INFO by default.
    private static final String[] LEVELS = {"TRACE", "DEBUG", "INFO", "WARN", "ERROR"};
    private final String name;

    Log(String name) {
        // Reads the system property on each call, whereas the gflog library takes its levels from
        // its own configuration.
        this.name = name;
    }

    private static int threshold() {
        final String s = System.getProperty("log.level", "INFO").trim().toUpperCase();
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].equals(s)) {
                return i;
            }
        }
        return 2;
    }

    private LogEntry entry(int level, String template) {
        return new LogEntry(LEVELS[level] + " [" + name + "] ", level >= threshold(), template);
    }

    public boolean isTraceEnabled() {
        return threshold() <= 0;
    }

    public LogEntry trace() {
        return entry(0, null);
    }

    public LogEntry trace(String template) {
        return entry(0, template);
    }

    public LogEntry info() {
        return entry(2, null);
    }

    public LogEntry info(String template) {
        return entry(2, template);
    }

    public LogEntry warn() {
        return entry(3, null);
    }

    public LogEntry warn(String template) {
        return entry(3, template);
    }

    public LogEntry error() {
        return entry(4, null);
    }

    public LogEntry error(String template) {
        return entry(4, template);
    }
}
