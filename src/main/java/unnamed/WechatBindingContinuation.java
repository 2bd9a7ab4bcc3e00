/*
 * Continuation for WechatDesktopSync.refresh. It keeps a WechatBinding and an int across a
 * suspension. On resume it saves the result, sets the sign bit of label, and calls refresh again
 * with itself.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import ai.brironex.data.remote.api.WechatBinding;

public final class WechatBindingContinuation extends ContinuationImpl {
    public final WechatDesktopSync owner;
    public WechatBinding wechatBinding;
    public int savedInt;
    public int label;
    public Object result;

    public WechatBindingContinuation(WechatDesktopSync owner, Continuation continuationBase) {
        super(continuationBase);
        this.owner = owner;
    }

    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.refresh(this);
    }
}
