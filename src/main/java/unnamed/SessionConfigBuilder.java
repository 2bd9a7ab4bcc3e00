/*
 * Builds a SessionConfig session configuration either surface by surface followed by build, or in one step
 * through create, which fills a fresh builder from UseCaseConfig options. create merges in a fixed order:
 * first the callbacks and template from any stored SessionConfig, then tonemapping for y42 options when the
 * quirk is present, then the options' own template, callbacks, capture mode, rotation and
 * per-request options.
 */
package unnamed;
import androidx.camera.camera2.internal.compat.workaround.PreviewPixelHDRnet;
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks;
import androidx.camera.camera2.impl.Camera2ImplConfig;
import androidx.camera.core.internal.TargetConfig;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.camera2.interop.CaptureRequestOptions;
import androidx.camera.core.impl.PreviewConfig;
import androidx.camera.core.DynamicRange;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.UseCaseConfig;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Rational;
import android.util.Size;

import androidx.camera.camera2.internal.compat.quirk.PreviewPixelHDRnetQuirk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The Builder for a {@link SessionConfig}. */
public final class SessionConfigBuilder extends br2 {



    public final void addCaptureCallback(CameraCaptureCallback captureCallback) {
        this.b.g(captureCallback);
    }

    /**
     * With a null dynamicRange the method logs through a31.s and returns, so neither the output
     * config nor the surface is recorded.
     */
    public final void addSurface(DeferrableSurface surface, DynamicRange dynamicRange, int streamUseCase) {
        SessionConfig.OutputConfig.Builder outputConfigBuilder = SessionConfig.OutputConfig.builder(surface);

        if (dynamicRange == null) {
            a31.s("Null dynamicRange");
            return;
        }

        outputConfigBuilder.setDynamicRange(dynamicRange);
        outputConfigBuilder.C = streamUseCase;
        SessionConfig.OutputConfig outputConfig = outputConfigBuilder.build();

        a.add(outputConfig);
        ((HashSet) b.B).add(surface);
    }

    /**
     * Every list is copied into a new ArrayList, so changes made to the builder after build leave
     * the returned SessionConfig unchanged.
     */
    public final SessionConfig build() {
        return new SessionConfig(
                new ArrayList<>(a),
                new ArrayList<>(c), new ArrayList<>(d),
                new ArrayList<>(e), b.i(), f,
                g,
                h,
                i
                );
    }

    public static SessionConfigBuilder create(
            UseCaseConfig options, Size resolution) {
        SessionConfig.OptionUnpacker optionUnpacker = (SessionConfig.OptionUnpacker) options.retrieveOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER, null);

        // Without an unpacker under UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER, the failure is reported through jm2.c with the name
        // stored under TargetConfig.OPTION_TARGET_NAME, or options.toString() when that is absent. Null is then returned, so
        // callers must handle a null builder.
        if (optionUnpacker == null) {
            String fallbackName = options.toString();
            jm2.c((String) options.retrieveOption(TargetConfig.OPTION_TARGET_NAME, fallbackName), "Implementation is missing option unpacker for ");
            return null;
        }

        SessionConfigBuilder validatingBuilder = new SessionConfigBuilder();
        SessionConfig sessionConfig = (SessionConfig) options.retrieveOption(UseCaseConfig.OPTION_DEFAULT_SESSION_CONFIG, null);

        OptionsBundle cameraConfig;
        // The template starts from SessionConfig.a(). It is replaced by the stored config's template when
        // there is one, and finally overridden by Camera2ImplConfig.TEMPLATE_TYPE_OPTION when the options hold that key.
        int defaultCaptureTemplate = SessionConfig.defaultEmptySessionConfig().getRepeatingCaptureConfig().getTemplateType();

        if (sessionConfig != null) {
            defaultCaptureTemplate =
                    sessionConfig.getRepeatingCaptureConfig().getTemplateType();

            for (CameraDevice.StateCallback deviceStateCallback :
                    (List<CameraDevice.StateCallback>) sessionConfig.getDeviceStateCallbacks()) {
                // Stored callbacks go in first, and the contains checks keep each callback only
                // once, even if the options supply the same one below.
                if (!validatingBuilder.c.contains(deviceStateCallback)) {
                    validatingBuilder.c.add(deviceStateCallback);
                }
            }


            for (CameraCaptureSession.StateCallback sessionStateCallback :
                    (List<CameraCaptureSession.StateCallback>) sessionConfig.getSessionStateCallbacks()) {
                if (!validatingBuilder.d.contains(sessionStateCallback)) {
                    validatingBuilder.d.add(sessionStateCallback);
                }
            }


            validatingBuilder.b.b(sessionConfig.getRepeatingCaptureConfig().getCameraCaptureCallbacks());

            cameraConfig = sessionConfig.getRepeatingCaptureConfig().getImplementationOptions();
        } else {
            cameraConfig = OptionsBundle.emptyBundle();
        }


        MutableOptionsBundle newConfigBuilder = MutableOptionsBundle.from(cameraConfig);

        // b.C must hold this MutableOptionsBundle before the capture mode and rotation writes below, because those
        // writes cast it back to MutableOptionsBundle.
        validatingBuilder.b.C = (newConfigBuilder);

        if (options instanceof PreviewConfig) {

            PreviewPixelHDRnetQuirk quirk =
                    (PreviewPixelHDRnetQuirk) DeviceQuirks.get(PreviewPixelHDRnetQuirk.class);
            // With the quirk present, previews whose aspect ratio differs from PreviewPixelHDRnet.ASPECT_RATIO_16_9 get high-quality tonemapping
            if (quirk != null
                    && !PreviewPixelHDRnet.ASPECT_RATIO_16_9.equals(new Rational(resolution.getWidth(), resolution.getHeight()))) {
                // Rational reduces to lowest terms before equals, so 1920x1080 and 1280x720 both
                // give 16/9 and take the same branch.
                int mode = CameraCharacteristics.TONEMAP_MODE_HIGH_QUALITY;
                MutableOptionsBundle mutableOptions2 = MutableOptionsBundle.create();
                mutableOptions2.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.TONEMAP_MODE), mode);
                OptionsBundle ut1Review = OptionsBundle.from(mutableOptions2);
                km r = new km(ut1Review, 9);
                validatingBuilder.b.g(r);

            }
        }

        validatingBuilder.b.c = (Integer) options.retrieveOption(Camera2ImplConfig.TEMPLATE_TYPE_OPTION, defaultCaptureTemplate);


        // The yn, in and bm defaults mean a device, a session and a capture callback are always
        // added, even when the options name none.
        CameraDevice.StateCallback deviceStateCallback =
                (CameraDevice.StateCallback) options.retrieveOption(Camera2ImplConfig.DEVICE_STATE_CALLBACK_OPTION, new yn());

        if (!validatingBuilder.c.contains(deviceStateCallback)) {
            validatingBuilder.c.add(deviceStateCallback);
        }

        CameraCaptureSession.StateCallback sessionStateCallback =
                (CameraCaptureSession.StateCallback) options.retrieveOption(Camera2ImplConfig.SESSION_STATE_CALLBACK_OPTION, new in());

        if (!validatingBuilder.d.contains(sessionStateCallback)) {
            validatingBuilder.d.add(sessionStateCallback);
        }

        CameraCaptureSession.CaptureCallback captureCallback =
                (CameraCaptureSession.CaptureCallback) options.retrieveOption(Camera2ImplConfig.SESSION_CAPTURE_CALLBACK_OPTION, new bm());
        yp camera2CallbackImpl = new yp(captureCallback);

        validatingBuilder.b.f(camera2CallbackImpl);
        if (!validatingBuilder.e.contains(camera2CallbackImpl)) {
            validatingBuilder.e.add(camera2CallbackImpl);
        }


        // A value of 0, which is also the default when the key is absent, is not written and
        // leaves b.C as it was. The preview stabilization from options.getPreviewStabilizationMode() follows the same rule.
        int templateAsCaptureMode = ((Integer) options.retrieveOption(UseCaseConfig.OPTION_VIDEO_STABILIZATION_MODE, 0));
        if (templateAsCaptureMode != 0) {
            ((MutableOptionsBundle) validatingBuilder.b.C).insertOption(UseCaseConfig.OPTION_VIDEO_STABILIZATION_MODE, templateAsCaptureMode);
        }

        int targetRotationAsTargetRotation = options.getPreviewStabilizationMode();
        if (targetRotationAsTargetRotation != 0) {
            ((MutableOptionsBundle) validatingBuilder.b.C).insertOption(UseCaseConfig.OPTION_PREVIEW_STABILIZATION_MODE, targetRotationAsTargetRotation);
        }


        MutableOptionsBundle mutableOptionsForWeakRequestBuilder = MutableOptionsBundle.create();
        mutableOptionsForWeakRequestBuilder.insertOption(Camera2ImplConfig.SESSION_PHYSICAL_CAMERA_ID_OPTION, (String) options.retrieveOption(Camera2ImplConfig.SESSION_PHYSICAL_CAMERA_ID_OPTION, null));


        // The request options always carry Camera2ImplConfig.STREAM_USE_CASE_OPTION, as -1 when the options lack it, and SESSION_PHYSICAL_CAMERA_ID_OPTION even
        // when its value is null.
        long streamUseCase =
                (long) options.retrieveOption(Camera2ImplConfig.STREAM_USE_CASE_OPTION, -1L);
        mutableOptionsForWeakRequestBuilder.insertOption(Camera2ImplConfig.STREAM_USE_CASE_OPTION, streamUseCase);

        validatingBuilder.b.g(mutableOptionsForWeakRequestBuilder);


        CaptureRequestOptions p = CaptureRequestOptions.Builder.from(options).build();

        validatingBuilder.b.g(p);

        return validatingBuilder;
    }



}
