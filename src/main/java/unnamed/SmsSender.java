/*
 * Sends one text message on a background thread that the constructor starts, opening the given
 * address through Connector and logging failures to send or to close.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender implements Runnable {
	private String address;
	private String text;
	public SmsSender(String address, String text) {
		this.address = address;
		this.text = text;
		new Thread(this).start();
	}
	final public void run() {
		MessageConnection conn=null;
		try {
            conn = (MessageConnection) Connector.open(address);
            TextMessage msg = (TextMessage) conn.newMessage("text");
            msg.setPayloadText(text);
            conn.send(msg);
        } catch (IOException e) {
        	ErrorLog.logErrorWithCause(this, e, "send");
		} finally {
			// conn stays null when open fails, so close is attempted only on a connection that was
			// opened.
			if (conn!=null) {
				try {							
					conn.close();
				} catch (IOException e) {
					ErrorLog.logErrorWithCause(this, e, "close");
				}
			}
		}
	}
}
