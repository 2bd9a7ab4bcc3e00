/*
 * Zero-argument deferred action whose behaviour is picked by kind. Kind 0 updates a ChatHub's
 * status listeners with a NativeBridge and the flag, and any other kind takes a photo for a
 * capture target. first and second hold the objects each branch casts to.
 */
package unnamed;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ai.brironex.MainActivity;
import ai.brironex.data.sync.CaptureUploadTarget;
import ai.brironex.ui.editor.NativeBridge;

public final class DeferredTask implements Function0
{
    public final int kind;
    public final Object first;
    public final Object second;
    public final boolean flag;


    public DeferredTask(int kind, Object first, Object second, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }




    @Override
    public final Object invoke() {
        int kind = this.kind;
        boolean flag = this.flag;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                ((ChatHub)first).statusListeners.update((NativeBridge)second, flag);
                return Unit.INSTANCE;
            // Every kind other than 0 lands here and returns whatever takePhotoForTarget returns,
            // not the unit value.
            default: {
                CaptureUploadTarget target = (CaptureUploadTarget)first;
                return MainActivity.takePhotoForTarget(target, (MainActivity)second, flag);
            }
        }
    }
}
