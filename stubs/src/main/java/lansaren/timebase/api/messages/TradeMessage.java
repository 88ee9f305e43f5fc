// Small replacement for outside code: a trade.
package lansaren.timebase.api.messages;

import lansaren.qsrv.hf.pub.InstrumentMessage;

public class TradeMessage extends InstrumentMessage implements TradeMessageInfo {
    /**
     * Starts at 0.0 here, not NaN.
     */
    private double price;
    private double size;

    public double getPrice() { return price; }
    public void setPrice(double v) { price = v; }
    public double getSize() { return size; }
    public void setSize(double v) { size = v; }
}
