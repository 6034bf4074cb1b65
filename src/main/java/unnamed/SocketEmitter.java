package unnamed;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

/** Listener types of the socket (socket.io). */
public class SocketEmitter {

    /** Gets an event's arguments; a requested acknowledgement comes last, as a SocketAck. */
    public interface SocketEventListener extends Emitter.Listener {
        void onEvent(Object... args);

        @Override
        default void call(Object... args) {
            if (args.length > 0 && args[args.length - 1] instanceof Ack) {
                args = args.clone();
                args[args.length - 1] = new SocketAck((Ack) args[args.length - 1]);
            }
            onEvent(args);
        }
    }
}
