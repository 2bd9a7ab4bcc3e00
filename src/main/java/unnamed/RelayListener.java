/*
 * Bridges WebSocket callbacks into a FrameChannel. Text and binary messages are wrapped as events
 * and passed through FrameChannel.checkFlowControl. A failed handshake, a wrong negotiated
 * subprotocol, a close or a disconnect each fail the sink with a ServiceException naming the
 * cause.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public final class RelayListener extends WebSocketListener
{
    public final FrameChannel sink;

    public RelayListener(FrameChannel sink2) {
        this.sink = sink2;
    }


    @Override
    public final void onFailure(WebSocket webSockedControl, Throwable error, Response response) {
        // OkHttp reports failures as Exceptions.
        sink.fail((Exception) error);
    }

    @Override
    public final void onOpen(WebSocket webSockedControl, Response response) {
        // Reads the subprotocol the server accepted. Any value other than the expected one fails
        // the sink, but the socket itself is not closed here.
        String protocol = response.header("Sec-WebSocket-Protocol");
        if (!Intrinsics.areEqual(protocol, "brironex-relay.v1")) {
            sink.fail(new ServiceException("invalid_subprotocol", null, null, 6));
        }
    }

    @Override
    public final void onMessage(WebSocket webSockedControl, ByteString message) {
        BinaryFrame msg = new BinaryFrame(message.toByteArray());
        FrameChannel.checkFlowControl(sink, msg);
    }

    @Override
    public final void onMessage(WebSocket webSockedControl, String message) {
        StringEvent msg = new StringEvent(message);
        FrameChannel.checkFlowControl(sink, msg);
    }

    @Override
    public final void onClosed(WebSocket webSockedControl, int i, String str) {
        ServiceException e = new ServiceException("closed", null, null, 6);
        sink.fail(e);
    }

    @Override
    public final void onClosing(WebSocket webSockedControl, int code, String reason) {
        ServiceException e = new ServiceException("disconnected", null, null, 6);
        sink.fail(e);
    }
}
