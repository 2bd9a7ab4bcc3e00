/*
 * Wraps an InputContentInfo behind InputContentAccess, passing each accessor and the permission
 * request straight to it.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentHolder implements InputContentAccess {

	public final InputContentInfo info;

	public InputContentHolder(Uri uri, ClipDescription clipDescription, Uri uri2) {
		this.info = new InputContentInfo(uri, clipDescription, uri2);
	}

	/**
	 * Takes an existing info object as-is; any other type fails the cast with ClassCastException.
	 */
	public InputContentHolder(Object obj) {
		this.info = (InputContentInfo) obj;
	}

	@Override
	public final Uri getContentUri() {
		return this.info.getContentUri();
	}

	@Override
	public final ClipDescription getDescription() {
		return this.info.getDescription();
	}

	@Override
	public final Object getInputContentInfo() {
		return this.info;
	}

	@Override
	public final Uri getLinkUri() {
		return this.info.getLinkUri();
	}

	@Override
	public final void requestPermission() {
		this.info.requestPermission();
	}
}
