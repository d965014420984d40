package unnamed;

import java.io.IOException;

/**
 * Item sent and received in steps over a ProtocolChannel; send and receive return whether more
 * work remains.
 */
public interface ProtocolAdapter {

    byte getId();

    void init(ProtocolChannel channel, byte type);

    boolean send(DataWriter out);

    /**
     * Only receive may throw IOException; send declares none.
     */
    boolean receive(DataReader in) throws IOException;
}
