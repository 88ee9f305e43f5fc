// Small replacement for outside code: the node changed its role.
package lansaren.anvil.message;

public interface NodeStatusEvent {
    NodeStatus getNodeStatus();
}
