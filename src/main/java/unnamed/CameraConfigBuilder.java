/*
 * Builds camera use-case options for either image capture or stream sharing, keyed by kind.
 * Configuring writes the capture type and target class into the options. When no target name is
 * set, it adds one made of the class's canonical name plus a random UUID. getUseCase and
 * createUseCase wrap the current options with defaults, so configuration comes before them.
 */
package unnamed;
import androidx.camera.core.impl.ImageCaptureConfig;
import androidx.camera.core.streamsharing.StreamSharingConfig;

import java.util.UUID;

public final class CameraConfigBuilder implements ConfigBuilder, UseCaseConfigBuilder {
    public final OptionsBuilder config;
public int kind;

    public CameraConfigBuilder(OptionsBuilder config, int kind) {
        // This constructor always configures, whatever the kind.
        this(config, kind, true);
    }

    // Only the plain builder of kind 0 skips the target configuration
    private CameraConfigBuilder(OptionsBuilder config, int kind, boolean configure) {
        this.kind = kind;
        this.config = config;
        if (!configure) {
            return;
        }
        // Kind 2 sets up stream sharing. Every other kind, 0 and 1 included, sets up image
        // capture.
        switch (kind){
            case 2:
                CaptureOptionKey targetClassKey = TargetOptions.targetClass;
                Class targetClass = (Class) config.retrieveOption(targetClassKey, null);
                // A target class already set to some other class fails through Log2.fail, after
                // which throw null raises NullPointerException.
                if (targetClass != null && !targetClass.equals(StreamSharingUseCase.class)) {

                    Log2.fail("Invalid target class configuration for ", this, ": ", targetClass);
                    throw null;
                }
                config.insertOption(CaptureRequestHolder.CAPTURE_TYPE, Request.STREAM_SHARING);
                config.insertOption(targetClassKey, StreamSharingUseCase.class);
                CaptureOptionKey targetNameKey = TargetOptions.targetName;
                // An existing target name is kept; otherwise a name of the form canonical name, a
                // dash, then a random UUID is inserted.
                if (config.retrieveOption(targetNameKey, null) == null) {
                    config.insertOption(targetNameKey, StreamSharingUseCase.class.getCanonicalName() + "-" + UUID.randomUUID());
                    break;
                }
            break;
            default:
                CaptureOptionKey targetClassKey2 = TargetOptions.targetClass;
                Class targetClass2 = (Class) config.retrieveOption(targetClassKey2, null);
                if (targetClass2 != null && !targetClass2.equals(ImageCaptureUseCase.class)) {

                    Log2.fail("Invalid target class configuration for ", this, ": ", targetClass2);
                    throw null;
                }
                config.insertOption(CaptureRequestHolder.CAPTURE_TYPE, Request.IMAGE_CAPTURE);
                config.insertOption(targetClassKey2, ImageCaptureUseCase.class);
                CaptureOptionKey targetNameKey2 = TargetOptions.targetName;
                if (config.retrieveOption(targetNameKey2, null) == null) {
                    config.insertOption(targetNameKey2, ImageCaptureUseCase.class.getCanonicalName() + "-" + UUID.randomUUID());
                    break;
                }
            break;
        }



    }
    public CameraConfigBuilder(int kind) {
        // Fresh options are configured only for kind 1. Kinds 0 and 2 built here keep their empty
        // options.
        this(OptionsBuilder.create(), kind, kind == 1);
    }

    /**
     * Returns an unconfigured kind 0 builder with a MultiPurposeTask listener registered on the
     * response.
     */
    public static CameraConfigBuilder create(Response response){
        CameraConfigBuilder builder = new CameraConfigBuilder(0);
        MultiPurposeTask multiPurposeTask = new MultiPurposeTask(builder,1,response);
        response.addListener(multiPurposeTask);
        return builder;
    }
    public ViewerAdapter createUseCase() {
        return new ViewerAdapter(CameraConfigDefaults.from(this.config),9);
    }


    @Override
    public final OptionsBuilder getMutableConfig() {
        switch (this.kind){
            case 0:
                // Kind 0 offers no mutable config and throws NullPointerException.
                throw null;
            default:
                return this.config;
        }

    }

    @Override
    public CaptureRequestHolder getUseCase() {
        switch (this.kind){
            // Only kind 1 yields an ImageCaptureConfig. Every other kind, including 0, yields a
            // StreamSharingConfig.
            case 1:
                return new ImageCaptureConfig(CameraConfigDefaults.from(this.config));
            default:
                return new StreamSharingConfig(CameraConfigDefaults.from(this.config));
        }


    }
}
