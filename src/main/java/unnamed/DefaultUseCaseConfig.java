/*
 * Builds a default option set once, during class initialization, and shares it through a single
 * ProviderAdapter.
 */
package unnamed;

public final class DefaultUseCaseConfig {
    public static final ProviderAdapter ADAPTER;

    static {
        AspectPolicy aspectPolicy = AspectPolicy.DEFAULT_POLICY;
        ResolutionPolicy resolutionPolicy = ResolutionPolicy.DEFAULT_POLICY;
        // The size selector combines the default aspect policy with the default resolution policy.
        SizeSelector sizeSelector = new SizeSelector(aspectPolicy, resolutionPolicy);
        ConfigBuilder builder = new ConfigBuilder(5);
        ConfigOption priorityOption = UseCaseConfigKeys.PRIORITY;
        Integer priority = 2;
        builder.options.insert(priorityOption, priority);
        builder.options.insert(OutputConfigKeys.TARGET_MODE, 0);
        builder.options.insert(OutputConfigKeys.SIZE_SELECTOR, sizeSelector);
        builder.options.insert(UseCaseConfigKeys.ENABLED, Boolean.TRUE);
        builder.options.insert(InputConfigKeys.RANGE, ValueRange.DEFAULT_RANGE);
        // The adapter wraps a snapshot taken after all five options are inserted.
        ADAPTER = new ProviderAdapter(OptionsSnapshot.from(builder.options));
    }
}
