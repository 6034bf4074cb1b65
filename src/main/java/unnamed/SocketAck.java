package unnamed;

import io.socket.client.Ack;

/** The acknowledgement the server asked for with an event; passed as the event's last argument. */
public class SocketAck {

    private final Ack ack;

    public SocketAck(Ack ack) {
        this.ack = ack;
    }

    public void ack(Object... args) {
        ack.call(args);
    }

    public void reply(Object... args) {
        ack.call(args);
    }
}
