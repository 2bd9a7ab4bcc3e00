/*
 * Bundles one of three deferred actions as a Kotlin Function0, chosen by kind, with its arguments
 * kept in first, second and third. Kind 0 attaches a chat hub listener and reports the client's
 * current status. Kind 1 compares the activity's current account id with a given one, but only
 * while the coroutine is active. Any other kind confirms a note deletion through NativeBridge.
 */
package unnamed;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;

import ai.brironex.MainActivity;
import ai.brironex.ui.editor.NativeBridge;

import org.json.JSONObject;

public final class NativeBridgeTask implements Function0 {

	public final int kind;
	public final Object first;
	public final Object second;
	public final Object third;

	public NativeBridgeTask(Object first, Object second, Object third, int i) {
		this.kind = i;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	/**
	 * Builds kind 2; the JSON object goes into first and the bridge into second, which matches the
	 * casts in the default branch.
	 */
	public NativeBridgeTask(NativeBridge nativeBridge, JSONObject jSONObject, String str) {
		this.kind = 2;
		this.second = nativeBridge;
		this.first = jSONObject;
		this.third = str;
	}

	@Override
	public final Object invoke() {
		try {
			switch (this.kind) {
				case 0: {
					ChatHubClient chatHubClient = (ChatHubClient) this.first;
					final NativeBridge nativeBridge = (NativeBridge) this.second;
					final EventCallback eventCallback = (EventCallback) this.third;
					chatHubClient.listener = new ChatHubListener(nativeBridge, eventCallback);
					// Any pending connect timeout is cancelled and cleared once the listener is
					// attached.
					TimeoutRunnable timeoutTask = chatHubClient.connectTimeoutTask;
					if (timeoutTask != null) {
						chatHubClient.mainHandler.removeCallbacks(timeoutTask);
					}
					chatHubClient.connectTimeoutTask = null;
					// A status other than idle is sent to the new listener at once as JSON with
					// the status and, when known, the endpoint address.
					if (!ObjectUtils.areEqual(chatHubClient.status, "idle")) {
						JSONObject jSONObject = new JSONObject().put("status", chatHubClient.status);
						ChatHubEndpoint endpoint = chatHubClient.endpoint;
						if (endpoint != null) {
							jSONObject.put("endpoint", endpoint.address);
						}
						String str = jSONObject.toString();
						ChatHubListener listener = chatHubClient.listener;
						if (listener != null) {
							listener.callback.invoke("onChatHubStatusChange", str);
						}
					}
					return Unit.INSTANCE;
				}
				case 1: {
					Job job = (Job) ((CoroutineContext) this.first).get(Job.Key);
					// A context without a Job counts as active; a job that is no longer active
					// returns false without comparing ids.
					if (job != null ? job.isActive() : true) {
						return Boolean.valueOf(ObjectUtils.areEqual(((MainActivity) this.second).currentAuid(), (String) this.third));
					}
					return Boolean.FALSE;
				}
				default: {
					final NativeBridge nativeBridge2 = (NativeBridge) this.second;
					final JSONObject jSONObject = (JSONObject) this.first;
					final String str = (String) this.third;
					return NativeBridge.confirmDeleteNote(nativeBridge2, jSONObject, str);
				}
			}
		} catch (Throwable thrown) {
			// Any throwable, checked ones included, is rethrown unchanged, since invoke declares
			// none.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
