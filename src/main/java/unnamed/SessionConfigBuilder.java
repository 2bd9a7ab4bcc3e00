/*
 * Builds a SessionConfig session configuration either surface by surface followed by build, or in one step
 * through create, which fills a fresh builder from UseCaseConfig options. create merges in a fixed order:
 * first the callbacks and template from any stored SessionConfig, then tonemapping for y42 options when the
 * quirk is present, then the options' own template, callbacks, capture mode, rotation and
 * per-request options.
 */
package unnamed;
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



    public final void addCaptureCallback(hx captureCallback) {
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
        nm optionUnpacker = (nm) options.c(UseCaseConfig.E, null);

        // Without an unpacker under UseCaseConfig.E, the failure is reported through jm2.c with the name
        // stored under qz2.w, or options.toString() when that is absent. Null is then returned, so
        // callers must handle a null builder.
        if (optionUnpacker == null) {
            String fallbackName = options.toString();
            jm2.c((String) options.c(qz2.w, fallbackName), "Implementation is missing option unpacker for ");
            return null;
        }

        SessionConfigBuilder validatingBuilder = new SessionConfigBuilder();
        SessionConfig sessionConfig = (SessionConfig) options.c(UseCaseConfig.z, null);

        OptionsBundle cameraConfig;
        // The template starts from SessionConfig.a(). It is replaced by the stored config's template when
        // there is one, and finally overridden by km.B when the options hold that key.
        int defaultCaptureTemplate = SessionConfig.a().g.c;

        if (sessionConfig != null) {
            defaultCaptureTemplate =
                    sessionConfig.g.c;

            for (CameraDevice.StateCallback deviceStateCallback :
                    (List<CameraDevice.StateCallback>) sessionConfig.c) {
                // Stored callbacks go in first, and the contains checks keep each callback only
                // once, even if the options supply the same one below.
                if (!validatingBuilder.c.contains(deviceStateCallback)) {
                    validatingBuilder.c.add(deviceStateCallback);
                }
            }


            for (CameraCaptureSession.StateCallback sessionStateCallback :
                    (List<CameraCaptureSession.StateCallback>) sessionConfig.d) {
                if (!validatingBuilder.d.contains(sessionStateCallback)) {
                    validatingBuilder.d.add(sessionStateCallback);
                }
            }


            validatingBuilder.b.b(sessionConfig.g.d);

            cameraConfig = sessionConfig.g.b;
        } else {
            cameraConfig = OptionsBundle.B;
        }


        oj1 newConfigBuilder = oj1.k(cameraConfig);

        // b.C must hold this oj1 before the capture mode and rotation writes below, because those
        // writes cast it back to oj1.
        validatingBuilder.b.C = (newConfigBuilder);

        if (options instanceof PreviewConfig) {

            PreviewPixelHDRnetQuirk quirk =
                    (PreviewPixelHDRnetQuirk) b90.a.g(PreviewPixelHDRnetQuirk.class);
            // With the quirk present, previews whose aspect ratio differs from a52.a get high-quality tonemapping
            if (quirk != null
                    && !a52.a.equals(new Rational(resolution.getWidth(), resolution.getHeight()))) {
                // Rational reduces to lowest terms before equals, so 1920x1080 and 1280x720 both
                // give 16/9 and take the same branch.
                int mode = CameraCharacteristics.TONEMAP_MODE_HIGH_QUALITY;
                oj1 mutableOptions2 = oj1.e();
                mutableOptions2.m(km.a0(CaptureRequest.TONEMAP_MODE), mode);
                OptionsBundle ut1Review = OptionsBundle.b(mutableOptions2);
                km r = new km(ut1Review, 9);
                validatingBuilder.b.g(r);

            }
        }

        validatingBuilder.b.c = (Integer) options.c(km.B, defaultCaptureTemplate);


        // The yn, in and bm defaults mean a device, a session and a capture callback are always
        // added, even when the options name none.
        CameraDevice.StateCallback deviceStateCallback =
                (CameraDevice.StateCallback) options.c(km.H, new yn());

        if (!validatingBuilder.c.contains(deviceStateCallback)) {
            validatingBuilder.c.add(deviceStateCallback);
        }

        CameraCaptureSession.StateCallback sessionStateCallback =
                (CameraCaptureSession.StateCallback) options.c(km.L, new in());

        if (!validatingBuilder.d.contains(sessionStateCallback)) {
            validatingBuilder.d.add(sessionStateCallback);
        }

        CameraCaptureSession.CaptureCallback captureCallback =
                (CameraCaptureSession.CaptureCallback) options.c(km.M, new bm());
        yp camera2CallbackImpl = new yp(captureCallback);

        validatingBuilder.b.f(camera2CallbackImpl);
        if (!validatingBuilder.e.contains(camera2CallbackImpl)) {
            validatingBuilder.e.add(camera2CallbackImpl);
        }


        // A value of 0, which is also the default when the key is absent, is not written and
        // leaves b.C as it was. The rotation from options.G() follows the same rule.
        int templateAsCaptureMode = ((Integer) options.c(UseCaseConfig.S, 0));
        if (templateAsCaptureMode != 0) {
            ((oj1) validatingBuilder.b.C).m(UseCaseConfig.S, templateAsCaptureMode);
        }

        int targetRotationAsTargetRotation = options.G();
        if (targetRotationAsTargetRotation != 0) {
            ((oj1) validatingBuilder.b.C).m(UseCaseConfig.R, targetRotationAsTargetRotation);
        }


        oj1 mutableOptionsForWeakRequestBuilder = oj1.e();
        mutableOptionsForWeakRequestBuilder.m(km.Q, (String) options.c(km.Q, null));


        // The request options always carry km.C, as -1 when the options lack it, and km.Q even
        // when its value is null.
        long streamUseCase =
                (long) options.c(km.C, -1L);
        mutableOptionsForWeakRequestBuilder.m(km.C, streamUseCase);

        validatingBuilder.b.g(mutableOptionsForWeakRequestBuilder);


        CaptureRequestOptions p = CaptureRequestOptions.Builder.from(options).build();

        validatingBuilder.b.g(p);

        return validatingBuilder;
    }



}
