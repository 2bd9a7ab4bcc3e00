/*
 * A callback that takes an event name and a JSONObject payload and checks both for null. It
 * launches a new JsonEventJob on the owning RemoteConnection's coroutine scope, passing the stored
 * session id, RPC target, sink and event name. It returns Unit without waiting for the job.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import org.json.JSONObject;

public final class JsonEventLauncher implements Function2 {
    public final RemoteConnection owner;
    public final long sessionId;
    public final RpcClient target;
    public final ConnectionHolder sink;
    public final String eventName;

    public JsonEventLauncher(RemoteConnection owner, long sessionId, RpcClient target, ConnectionHolder sink, String eventName) {
      this.owner = owner;
      this.sessionId = sessionId;
      this.target = target;
      this.sink = sink;
      this.eventName = eventName;
   }

    @Override
    public final Object invoke(Object first, Object second) {
      String event = (String)first;
      JSONObject payload = (JSONObject)second;
      event.getClass();
      payload.getClass();
      RemoteConnection connection = this.owner;
      CoroutineLauncher.launch(connection.scope, null, null, new JsonEventJob(this.sessionId, connection, this.target, event, payload, this.sink, this.eventName, null), 3);
      return Unit.INSTANCE;
   }
}
