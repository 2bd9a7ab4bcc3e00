/*
 * Holds a WebView support-library script handler boundary object. It stores the reference and adds
 * no behaviour of its own.
 */
package unnamed;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

public final class ScriptHandlerWrapper {
    public final ScriptHandlerBoundaryInterface boundary;

    public ScriptHandlerWrapper(ScriptHandlerBoundaryInterface scriptHandlerBoundaryInterface) {
        this.boundary = scriptHandlerBoundaryInterface;
    }
}
