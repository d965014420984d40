// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.TextMessage; only the
// member the client calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
