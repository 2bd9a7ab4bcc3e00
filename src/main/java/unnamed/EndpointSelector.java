/*
 * Picks the chat hub endpoint: ChatHub.selectEndpoint probes every candidate at once, through
 * probeFactory (endpoint, result callback) which starts a probe and hands back its cancel action.
 * The first candidate that answers wins (complete), the probes still running are cancelled, and
 * every waiter gets the winner; when all candidates failed, the fallback is taken.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class EndpointSelector {
    public final Object lock = new Object();
    public final List candidates;
    public final ChatHubEndpoint fallback;
    public final Function2 probeFactory;
    public final Function1 logger;
    public final ArrayList waiters = new ArrayList<>();
    public final HashSet<String> failed = new HashSet<>();
    public final LinkedHashMap<String, Function0> probes = new LinkedHashMap<>();
    public ChatHubEndpoint selected;
    public boolean started;
    public int remaining;

    public EndpointSelector(List candidates, ChatHubEndpoint fallback, Function2 probeFactory, Function1 logger) {
        this.candidates = candidates;
        this.fallback = fallback;
        this.probeFactory = probeFactory;
        this.logger = logger;
    }

    /** The result of one candidate's probe: a reachable one completes, the last failure falls back. */
    public final void probeResult(ChatHubEndpoint endpoint, boolean reachable) {
        if (reachable) {
            complete(endpoint, true);
            return;
        }
        boolean allFailed;
        synchronized (lock) {
            probes.remove(endpoint.id);
            allFailed = failed.add(endpoint.id) && --remaining <= 0 && selected == null;
        }
        logger.invoke("endpoint_probe_failed endpoint=" + endpoint.id);
        if (allFailed) {
            complete(fallback, false);
        }
    }

    public final void complete(ChatHubEndpoint endpoint, boolean probed) {
        List callbacks;
        List<Function0> cancels;
        synchronized (lock) {
            if (selected != null) {
                return;
            }
            selected = endpoint;
            callbacks = new ArrayList<>(waiters);
            waiters.clear();
            probes.remove(endpoint.id);
            cancels = new ArrayList<>(probes.values());
            probes.clear();
        }
        logger.invoke("endpoint_selected endpoint=" + endpoint.id + " probed=" + probed);
        for (Function0 cancel : cancels) {
            cancel.invoke();
        }
        for (Object callback : callbacks) {
            ((Function1) callback).invoke(endpoint);
        }
    }
}
