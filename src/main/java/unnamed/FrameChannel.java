/*
 * Passes incoming frames into a bounded queue and sends outgoing frames to the handle held in
 * connection, keeping the first failure. fail records that failure once, passes it to the queue
 * and calls a on the handle. After that, every send rethrows the stored failure.
 */
package unnamed;
import okio.ByteString;
import okhttp3.WebSocket;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

import java.util.concurrent.atomic.AtomicReference;

public final class FrameChannel {

    public final Channel<Frame> queue = ChannelKt.Channel(64, BufferOverflow.SUSPEND, null);
    public final AtomicReference failure = new AtomicReference<>();
    public final AtomicReference connection = new AtomicReference<>();
    public final RelayListener listener = new RelayListener(this);

    public static final void checkFlowControl(FrameChannel channel, Frame frame) {
        // The frame is offered to the queue only while no failure is stored. When the queue
        // refuses it, the channel fails with flow_control.
        if (channel.failure.get() == null && !RelayLink.offer(channel.queue, frame)) {
            channel.fail(new ServiceException("flow_control", null, null, 6));
        }

    }

    public final void fail(Exception reason) {
        // Only the first reason is stored. A lost compareAndSet means another reason is already
        // set, so the method returns without touching the queue or the handle.
        while (!this.failure.compareAndSet(null, reason)) {
            if (this.failure.get() != null) {
                return;
            }
        }

        this.queue.close(reason);
        WebSocket handle = (WebSocket) this.connection.get();
        if (handle != null) {
            handle.cancel();
        }

    }

    public final void sendFrame(Frame frame) {
        try {
            Throwable reason = (Throwable) this.failure.get();
            if (reason != null) {
                throw reason;
            } else {
                WebSocket handle = (WebSocket) this.connection.get();
                if (handle == null) {
                    throw new ServiceException("closed", null, null, 6);
                } else {
                    boolean sent;
                    if (frame instanceof StringEvent) {
                        sent = handle.send(((StringEvent) frame).text);
                    } else {
                        // A frame that is neither a StringEvent nor a BinaryFrame is reported
                        // through Logger2.fail and dropped.
                        if (!(frame instanceof BinaryFrame)) {
                            Logger2.fail();
                            return;
                        }

                        ByteString.Companion byteStringCompanion = ByteString.Companion;
                        byte[] data = ((BinaryFrame) frame).data;
                        sent = handle.send(byteStringCompanion.of(data, 0, data.length));
                    }

                    // If the handle refuses a frame, the whole channel fails. The same exception
                    // is thrown now, and on later sends too if it became the stored failure.
                    if (!sent) {
                        ServiceException disconnected = new ServiceException("disconnected", null, null, 6);
                        this.fail(disconnected);
                        throw disconnected;
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
