/*
 * The chat attachment upload the bridge queues on the chat hub (ChatHub.runOnMain): on the
 * endpoint the hub selects, the multipart form goes to POST /v1/chat/attachments and the hub's
 * reply envelope to the callback (kind 1).
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import okhttp3.MultipartBody;

public final class MultipartRequestTask implements Function0 {
    public final ChatHub chatHub;
    public final MultipartBody.Builder parts;
    public final Function1 resultCallback2;
    public final int kind;

    public MultipartRequestTask(ChatHub chatHub, MultipartBody.Builder parts, Function1 resultCallback2, int kind) {
        this.chatHub = chatHub;
        this.parts = parts;
        this.resultCallback2 = resultCallback2;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        chatHub.withEndpoint(obj -> {
            ChatHubEndpoint chatHubEndpoint = (ChatHubEndpoint) obj;
            okhttp3.Request.Builder buildRequest = ChatHub.newRequest("/v1/chat/attachments", chatHubEndpoint, false);
            MultipartBody body;
            // An empty part list stops the request before any network call: a warning is
            // logged and null is returned instead of Unit.
            try {
                body = parts.build();
            } catch (IllegalStateException empty) {
                Logger2.warn("Multipart body must have at least one part.");
                return null;
            }
            buildRequest.method("POST", body);
            ChatHub.enqueueRequest(chatHub, buildRequest.build(), chatHubEndpoint, resultCallback2);
            return Unit.INSTANCE;
        });
        return Unit.INSTANCE;
    }
}
