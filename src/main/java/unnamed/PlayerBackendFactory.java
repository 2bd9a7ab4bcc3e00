/*
 * Chooses the Backend once, at class initialization: LegacyBackend when BuildInfo.sdkVersion is
 * known and below 34, otherwise ThreadLocalRandomSource, including when the version is null.
 */
package unnamed;

/** Holds the {@linkplain Backend backend} chosen for the running SDK version. */
public abstract class PlayerBackendFactory {
  public static final SerializationProxy shared = new SerializationProxy();
  public static final Backend backend;

  static {
    Integer sdkInt = BuildInfo.sdkVersion;
    backend = sdkInt != null && sdkInt < 34 ? new LegacyBackend() : new ThreadLocalRandomSource();
  }

  public PlayerBackendFactory() {}

  public PlayerBackendFactory(int unused) {}
}
