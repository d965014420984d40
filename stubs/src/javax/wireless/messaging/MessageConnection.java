// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.MessageConnection; only
// the members the client calls (close() comes from Connection).
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
