// Small replacement for outside code: makes loggers.
package lansaren.gflog;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        return new Log(cls.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log(name);
    }
}
