/*
 * Declares the option key, typed as Executor, under which an I/O executor is configured.
 */
package unnamed;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ReadableConfig;

import java.util.concurrent.Executor;

public interface CoreIoExecutor extends ReadableConfig {
    Config.Option IO_EXECUTOR = Config.Option.create("camerax.core.io.ioExecutor", Executor.class, null);
}
