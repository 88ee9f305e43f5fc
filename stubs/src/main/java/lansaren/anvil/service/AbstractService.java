// Small replacement for outside code: base of a service with an id and a name.
package lansaren.anvil.service;

import lansaren.anvil.util.annotation.Alphanumeric;

public abstract class AbstractService {
    @Alphanumeric protected final long id;
    private final String name;

    protected AbstractService(@Alphanumeric long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() { return id; }
    public String getName() { return name; }

    public void open() {
    }

    public void close() {
    }
}
