// Small replacement for outside code: role of a cluster node.
package lansaren.anvil.message;

public enum NodeStatus {
    BOOTSTRAP, LEADER, FOLLOWER
}
