/*
 * Zero-argument callback that branches on kind: 0 launches a LifecycleWaitCoroutine in the
 * fragment's view-lifecycle scope and returns what CoroutineLauncher.launch gives back; any other
 * kind returns the fragment itself.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;

public final class ViewLifecycleLambda extends Lambda implements ValueProducer {
    public final int kind;
    public final ViewerFragment owner;

    public ViewLifecycleLambda(ViewerFragment viewerFragment, int i) {
        super(0);
        this.kind = i;
        this.owner = viewerFragment;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;

        ViewerFragment viewerFragment = this.owner;
        switch (i) {
            case 0: {
                LifecycleHolder viewLifecycleOwner = viewerFragment.getViewLifecycleOwner();
                return CoroutineLauncher.launch(ObjectUtils.scopeOf(viewLifecycleOwner), null, null, new LifecycleWaitCoroutine(viewerFragment, null, 0), 3);
            }
            default:
                return viewerFragment;
        }
    }
}
