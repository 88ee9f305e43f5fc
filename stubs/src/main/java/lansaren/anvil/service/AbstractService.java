// Small replacement for outside code: base of a service with an id, a name and an open flag.
package lansaren.anvil.service;

import lansaren.anvil.util.annotation.Alphanumeric;

public abstract class AbstractService {
    @Alphanumeric protected final long id;
    private final String name;
    private boolean open;

    protected AbstractService(@Alphanumeric long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public boolean isOpen() { return open; }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }
}
