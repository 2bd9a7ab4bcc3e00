/*
 * Supplies the rows of a pop-up menu list from a list of PopMenuItem values. Each row reuses the
 * recycled view when one is given, shows the item's icon and title, and sends taps to a click
 * handler built from the adapter and the item. Items with an onHold action also get a touch
 * listener and an attach-state listener that share one runnable wrapping that action.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;
import ai.brironex.databinding.ItemPopMenuBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class PopMenuAdapter extends ArrayAdapter {
    public final List menuItems;
    public final Function0 actionHandler;
    public final Function1 menuCallback;
    // The attach listener currently registered on each row that has a hold action.
    private final Map<View, View.OnAttachStateChangeListener> holdAttachListeners = new WeakHashMap<>();

    public PopMenuAdapter(Context context, List items, Function0 actionHandler, Function1 menuCallback) {
        super(context, 0, items);
        this.menuItems = items;
        this.actionHandler = actionHandler;
        this.menuCallback = menuCallback;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final View getView(int position, View view, ViewGroup viewGroup) {
        final ItemPopMenuBinding itemPopMenuBinding;
        viewGroup.getClass();
        if (view == null) {
            // A null view means there is no row to recycle, so a new binding is inflated without
            // attaching it to the parent. Otherwise the existing row is rebound.
            itemPopMenuBinding = ItemPopMenuBinding.inflate(LayoutInflater.from(getContext()), viewGroup, false);
        } else {
            itemPopMenuBinding = ItemPopMenuBinding.bind(view);
        }
        final PopMenuItem item = (PopMenuItem) this.menuItems.get(position);
        // The selection is reported before the adapter's dismiss callback runs.
        itemPopMenuBinding.getRoot().setOnClickListener(v -> {
            menuCallback.invoke(item);
            actionHandler.invoke();
        });
        // A recycled row may still carry a hold listener from an earlier item, so it is cleared
        // before deciding whether this item needs one.
        itemPopMenuBinding.getRoot().setOnTouchListener(null);
        View.OnAttachStateChangeListener previousAttach = holdAttachListeners.remove(itemPopMenuBinding.getRoot());
        if (previousAttach != null) {
            itemPopMenuBinding.getRoot().removeOnAttachStateChangeListener(previousAttach);
        }
        final Function0 onHold = item.onHold;
        if (onHold != null) {
            LinearLayout root = itemPopMenuBinding.getRoot();
            root.getClass();
            // The adapter's own handler runs before the item's hold action.
            Function0 holdAction = () -> {
                actionHandler.invoke();
                onHold.invoke();
                return Unit.INSTANCE;
            };
            Ref.FloatRef firstHolder = new Ref.FloatRef();
            Ref.FloatRef secondHolder = new Ref.FloatRef();
            BooleanHolder booleanHolder = new BooleanHolder();
            // Each row's touch listener gets fresh holders and the system touch slop for this
            // context, so rows do not share touch state.
            int scaledTouchSlop = ViewConfiguration.get(root.getContext()).getScaledTouchSlop();
            // The flag is set before the action is invoked, so the touch listener already sees the
            // hold as done.
            Runnable dispatchRunnable2 = () -> {
                booleanHolder.value = true;
                holdAction.invoke();
            };
            root.setOnTouchListener(new HoldTouchListener(firstHolder, secondHolder, booleanHolder, root, dispatchRunnable2, scaledTouchSlop));
            View.OnAttachStateChangeListener holdAttachListener = new HoldAttachListener(root, dispatchRunnable2);
            root.addOnAttachStateChangeListener(holdAttachListener);
            holdAttachListeners.put(root, holdAttachListener);
        }
        itemPopMenuBinding.ivIcon.setImageResource(item.iconRes);
        itemPopMenuBinding.tvTitle.setText(item.title);
        LinearLayout root = itemPopMenuBinding.getRoot();
        root.getClass();
        return root;
    }
}
