/*
 * One shared network callback that fans events out to per-request listeners held in callbacks,
 * which maps each NetworkRequest to a Function1. Access to the map is guarded by lock. Each event
 * builds a list from the map under the lock, then invokes the listeners after releasing it.
 */
package unnamed;
import androidx.work.impl.constraints.ConstraintsState.ConstraintsMet;
import kotlin.jvm.functions.Function1;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NetworkRequestTracker extends ConnectivityManager.NetworkCallback
{
    public static final NetworkRequestTracker INSTANCE = new NetworkRequestTracker();
    public static final LinkedHashMap callbacks = new LinkedHashMap();
    public static final Object lock;

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkcapabilities)
    {
        // Throws NullPointerException on a null network or capabilities object.
        network.getClass();
        networkcapabilities.getClass();
        LogFactory.get().debug(ConstraintTag.TAG, "NetworkRequestConstraintController onCapabilitiesChanged callback");
        Object obj = lock;
        synchronized(obj)
        {
            obj = collections2.toList(callbacks.entrySet());
        }
        Iterator iterator = ((Iterable) (obj)).iterator();
        do
        {
            boolean flag2 = iterator.hasNext();
            // Reset on every pass, so each request is judged only against the new capabilities.
            boolean flag = false;
            if(!flag2)
                break;
            obj = (Map.Entry)iterator.next();
            NetworkRequest networkrequest = (NetworkRequest)((Map.Entry) (obj)).getKey();
            Function1 function1 = (Function1)((Map.Entry) (obj)).getValue();
            // A listener receives ConstraintsMet if its request can be satisfied, otherwise a
            // ResultSuccess with code 7.
            if(networkrequest.canBeSatisfiedBy(networkcapabilities))
                flag = true;
            if(flag)
            {
                obj = ConstraintsMet.INSTANCE;
            } else
            {
                obj = new ResultSuccess(7);
            }
            function1.invoke(obj);
        } while(true);
    }

    @Override
    public final void onLost(Network network)
    {
        network.getClass();
        LogFactory.get().debug(ConstraintTag.TAG, "NetworkRequestConstraintController onLost callback");
        LinkedHashMap linkedhashmap = callbacks;
        Object obj = lock;
        synchronized(obj)
        {
            obj = collections2.toList(linkedhashmap.values());
        }
        Iterator iterator = ((Iterable) (obj)).iterator();
        // On loss, every listener receives ResultSuccess with code 7 regardless of its request,
        // the same value an unsatisfied request gets.
        while(iterator.hasNext()) 
            ((Function1)iterator.next()).invoke(new ResultSuccess(7));
    }

    static 
    {
        lock = new Object();
    }
}
