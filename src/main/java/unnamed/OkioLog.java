/*
 * Holds one shared java.util.logging logger named "okio.Okio", created once at class load.
 */
package unnamed;

import java.util.logging.Logger;

public abstract class OkioLog {
    public static final Logger logger;

    static {
        Logger created = Logger.getLogger("okio.Okio");
        logger = created;
    }
}
