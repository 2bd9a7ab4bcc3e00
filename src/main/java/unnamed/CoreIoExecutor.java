/*
 * Declares the option key, typed as Executor, under which an I/O executor is configured.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface CoreIoExecutor extends OptionsBase {
    CaptureOptionKey IO_EXECUTOR = new CaptureOptionKey("camerax.core.io.ioExecutor", Executor.class, null);
}
