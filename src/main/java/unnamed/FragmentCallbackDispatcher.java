/*
 * Routes a platform callback value to one fragment-manager operation chosen by the kind fixed at
 * construction: 0 is a configuration change, 1 is trim memory, 2 is a multi-window change, and any
 * other kind is a picture-in-picture change. accept casts the value to the type that its kind
 * expects. It forwards the value only when manager.M() returns true, and always passes false as
 * the extra flag.
 */
package unnamed;

import android.content.res.Configuration;

public final class FragmentCallbackDispatcher implements ValueConsumer
{
    public final int kind;
    public final androidx.fragment.app.FragmentManager manager;

    private void dispatch(java.lang.Object arg) {
        // Any kind outside 0–2 takes the default branch, so a kind paired with the wrong argument
        // type fails with a ClassCastException.
        switch(kind){
            case 0:
            {
                android.content.res.Configuration configuration = (android.content.res.Configuration)arg;
                if (manager.M()) {
                    manager.i(false, configuration);
                }
            }
            break;
            case 1:
            {
                arg = (Integer)arg;
                // 80 is the "complete" trim-memory level
                if (manager.M() && ((Integer) (arg)).intValue() == 80) {
                    manager.m(false);
                }
            }
            break;
            case 2:
            {
                arg = (MultiWindowModeInfo)arg;
                if (manager.M()) {
                    manager.n(((MultiWindowModeInfo) (arg)).inMultiWindowMode, false);
                }
            }
            break;
            default:
            {
                arg = (PictureInPictureModeInfo)arg;
                if (manager.M()) {
                    manager.s(((PictureInPictureModeInfo) (arg)).inPictureInPictureMode, false);
                }
            }
            break;
        }
    }

    @Override
    public final void accept(Object obj) {
        dispatch(obj);
    }

    public FragmentCallbackDispatcher(androidx.fragment.app.FragmentManager manager, int kind) {
        super();
        this.kind = kind;
        this.manager = manager;
    }
}
