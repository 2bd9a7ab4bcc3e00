/*
 * Copies capture settings from a CaptureRequestHolder into a CaptureRequestBuilder: the template
 * type, the capture callbacks and the implementation options. Values come from the holder's
 * default capture config when it has one, and otherwise from fixed fallbacks. A shared INSTANCE is
 * provided, since the class keeps no state.
 */
package unnamed;
import androidx.camera.core.impl.CaptureConfig;

import android.hardware.camera2.CameraCaptureSession;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Camera2RequestBuilder {
    public static final Camera2RequestBuilder INSTANCE = new Camera2RequestBuilder();

    // Fills the builder from the holder's default capture config, template type, callback and options.
    public void unpack(CaptureRequestHolder captureRequestHolder, CaptureRequestBuilder captureRequestBuilder) {
        // The default config may be absent because null is passed as the fallback, so every later
        // read of it is guarded by the null check below.
        CaptureConfig defaultConfig = (CaptureConfig) captureRequestHolder.retrieveOption(CaptureRequestHolder.DEFAULT_CAPTURE_CONFIG, null);
        CameraConfigDefaults options = CameraConfigDefaults.EMPTY;
        CaptureSetting defaultSetting = CaptureConfig.DEFAULT_SETTING;
        HashSet surfaces = new HashSet<>();
        OptionsBuilder optionsBuilder = OptionsBuilder.create();
        ArrayList callbacks = new ArrayList<>();
        OptionsContainer defaultTags = DefaultOptions.create();
        ArrayList surfaceList = new ArrayList<>(surfaces);
        CameraConfigDefaults builtOptions = CameraConfigDefaults.from(optionsBuilder);
        ArrayList callbackList = new ArrayList<>(callbacks);
        OptionsContainer emptyTags = OptionsContainer.EMPTY;
        ArrayMap tagMap = new ArrayMap<>();
        ArrayMap defaultEntries = defaultTags.entries;
        for (String key : (Set<String>) defaultEntries.keySet()) {
            tagMap.put(key, defaultEntries.get(key));
        }
        OptionsContainer tags = new OptionsContainer(tagMap);
        // -1 is the template type used when neither the default config nor the holder's own option
        // supplies one.
        int templateType = -1;
        new CaptureConfig(surfaceList, builtOptions, -1, callbackList, false, tags, null);
        // When a default config exists, its template type becomes the fallback, its callbacks are
        // added to the builder before any other callback, and its implementation options replace
        // the EMPTY defaults.
        if (defaultConfig != null) {
            templateType = defaultConfig.templateType;
            captureRequestBuilder.addAllCaptureCallbacks(defaultConfig.cameraCaptureCallbacks);
            options = defaultConfig.implementationOptions;
        }
        captureRequestBuilder.implementationOptions = OptionsBuilder.from(options);
        Object templateKey = CaptureKeys.TEMPLATE_TYPE;
        // The default config's template is only the fallback given to retrieveOption. For example,
        // if the default config has template 1 and the holder has no option, the result is 1; if
        // neither has a value, the result is -1.
        captureRequestBuilder.templateType = (Integer) captureRequestHolder.retrieveOption(CaptureKeys.TEMPLATE_TYPE, templateType);
        NoOpCaptureCallback defaultCallback = new NoOpCaptureCallback();
        // When the holder has no callback option, a NoOpCaptureCallback is wrapped instead, so
        // this step always adds exactly one adapter callback.
        CameraCaptureSession.CaptureCallback captureCallback =
                (CameraCaptureSession.CaptureCallback) captureRequestHolder.retrieveOption(CaptureKeys.CAPTURE_CALLBACK, defaultCallback);
        captureRequestBuilder.addCaptureCallback(new CaptureCallbackAdapter(captureCallback));
        // Options set directly on the holder are added last, on top of the base options taken from
        // the default config.
        captureRequestBuilder.addImplementationOptions(CameraConfigBuilder.of(captureRequestHolder).build());
    }
}
