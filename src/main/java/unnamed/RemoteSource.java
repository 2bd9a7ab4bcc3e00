/*
 * Immutable value pairing a desktop with a path, with equality, hashing and text form all based on
 * both fields.
 */
package unnamed;

public final class RemoteSource
{
    public final String desktop;
    public final String path;

    public final String getDesktop()
    {
        return desktop;
    }

    public final String getPath()
    {
        return path;
    }

    // The bridge names the desktop deviceId, the presentation export names it host.
    public final String getDeviceId()
    {
        return desktop;
    }

    public final String getHost()
    {
        return desktop;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this != other)
        {
            if (!(other instanceof RemoteSource))
            {
                return false;
            }
            else
            {
                RemoteSource remotesource = (RemoteSource)other;
                // Both fields are compared with equals, so a null desktop or path on this instance
                // throws NullPointerException.
                if (!desktop.equals(remotesource.desktop) || !path.equals(remotesource.path))
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Computes desktop hash times 31 plus path hash; for example, hashes 2 and 5 give 67. It
        // agrees with equals because both use the same two fields.
        return path.hashCode() + desktop.hashCode() * 31;
    }

    @Override
    public final String toString()
    {
        return FormatHelper.concat("Source(desktop=", desktop, ", path=", path, ")");
    }

    public RemoteSource(String desktop, String path)
    {
        this.desktop = desktop;
        this.path = path;
    }
}
