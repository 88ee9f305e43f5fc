// Small replacement for outside code: a settable node status event.
package lansaren.anvil.message;

import lansaren.ember.message.MessageBase;

public class MutableNodeStatusEvent extends MessageBase implements NodeStatusEvent {
    private NodeStatus nodeStatus;

    public NodeStatus getNodeStatus() { return nodeStatus; }
    public void setNodeStatus(NodeStatus v) { nodeStatus = v; }
}
