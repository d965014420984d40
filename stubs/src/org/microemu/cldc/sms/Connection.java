// Stand-in for the SMS service MicroEmulator 2.0.4 lacks (microemu-jsr-120 is not on Maven
// Central). MicroEmulator's ConnectorImpl opens "sms://..." by loading the class
// org.microemu.cldc.<protocol>.Connection and calling ClosedConnection.open(url); this one
// prints each sent text message instead of sending it.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        if (!"text".equals(type)) {
            throw new IllegalArgumentException("Only text messages are supported: " + type);
        }
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (address == null) {
            throw new IOException("Connection closed");
        }
        System.out.println("SMS to " + address + ": " + ((Text) msg).text);
    }

    public void close() throws IOException {
        address = null;
    }

    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
