/*
 * Finds views by id, preferring the fallback container when it reports a view and otherwise
 * searching the Dialog in the fragment's Y field, returning null when neither exists.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class FragmentViewLookup extends ViewContainer {
	public final androidx.fragment.app.DialogFragment fragment;
	public final ViewContainer fallback;

	public FragmentViewLookup(androidx.fragment.app.DialogFragment fragment, ViewContainer fallback) {
		this.fragment = fragment;
		this.fallback = fallback;
	}

	@Override
	public final View findView(int i) {
		ViewContainer container = this.fallback;
		if (container.hasView()) {
			return container.findView(i);
		}
		Dialog dialog = this.fragment.getDialog();
		if (dialog != null) {
			return dialog.findViewById(i);
		}
		return null;
	}

	@Override
	public final boolean hasView() {
		// Also true when the fragment's c0 flag is set, even without a fallback view.
		return this.fallback.hasView() || this.fragment.c0;
	}
}
