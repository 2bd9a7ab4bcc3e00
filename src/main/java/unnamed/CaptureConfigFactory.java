/*
 * Builds the default CameraX use-case Config for a capture type. It holds a session config and a
 * capture config, each with a template number chosen from the type's ordinal, the capture mode and
 * a preview quirk, plus unpackers, a preview size limit, rotation and a video flag. Both configs
 * start from freshly created, empty surface, option, callback and tag holders, so between use
 * cases their contents differ only in the template number. Display data comes from the DisplayInfo
 * obtained in the constructor.
 */
package unnamed;
import androidx.camera.core.impl.MutableTagBundle;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.UseCaseConfigFactory.CaptureType;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Size;

import androidx.camera.camera2.internal.compat.quirk.PreviewUnderExposureQuirk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CaptureConfigFactory implements UseCaseConfigProvider {
   public final DisplayInfo cameraInfo;

   /**
    * The DisplayInfo fetched here supplies the preview size and display rotation on every
    * createConfig call.
    */
   public CaptureConfigFactory(Context context) {
      this.cameraInfo = DisplayInfo.getInstance(context);
   }

   @Override
   public Config createConfig(CaptureType useCase, int captureMode) {
      MutableOptions config = MutableOptions.create();
      LinkedHashSet sessionSurfaces = new LinkedHashSet();
      HashSet sessionCaptureSurfaces = new HashSet();
      MutableOptions sessionCaptureOptions = MutableOptions.create();
      ArrayList sessionCaptureCallbacks = new ArrayList();
      TagBundle sessionTags = MutableTagBundle.create();
      ArrayList deviceStateCallbacks = new ArrayList();
      ArrayList sessionStateCallbacks = new ArrayList();
      ArrayList errorListeners = new ArrayList();
      int sessionTemplate;
      // Session template: ordinal 0 gives 5 when captureMode is 2 and 1 otherwise; ordinal 3 gives
      // 3, or 1 when PreviewUnderExposureQuirk is present; every other ordinal gives 1.
      if (useCase.ordinal() != 0) {
         if (useCase.ordinal() != 3) {
            sessionTemplate = 1;
         } else if (DeviceQuirks.QUIRKS.get(PreviewUnderExposureQuirk.class) != null) {
            sessionTemplate = 1;
         } else {
            sessionTemplate = 3;
         }
      } else if (captureMode == 2) {
         sessionTemplate = 5;
      } else {
         sessionTemplate = 1;
      }

      OptionKey sessionKey = UseCaseConfigKeys.SESSION_CONFIG;
      Object defaultSession = SessionSettings.DEFAULT;
      // The holders above are copied into plain lists and an OptionsSnapshot; nothing was added to
      // them, so the session config carries empty surfaces, options and callbacks.
      ArrayList surfaces = new ArrayList(sessionSurfaces);
      ArrayList deviceCallbacks = new ArrayList(deviceStateCallbacks);
      ArrayList sessionCallbacks = new ArrayList(sessionStateCallbacks);
      ArrayList errorCallbacks = new ArrayList(errorListeners);
      Object defaultCapture = CaptureSettings.DEFAULT;
      ArrayList captureSurfaces = new ArrayList(sessionCaptureSurfaces);
      OptionsSnapshot captureOptions = OptionsSnapshot.from(sessionCaptureOptions);
      ArrayList captureCallbacks = new ArrayList(sessionCaptureCallbacks);
      TagBundle defaultTags = TagBundle.DEFAULT;
      ArrayMap tagMap = new ArrayMap();
      // Copies each entry of the freshly created tag bundle into an ArrayMap backing a separate
      // TagBundle.
      for (String tagKey : (Set<String>)sessionTags.tags.keySet()) {
         tagMap.put(tagKey, sessionTags.tags.get(tagKey));
      }
      TagBundle tagsCopy = new TagBundle(tagMap);
      CaptureSettings sessionCapture = new CaptureSettings(captureSurfaces, captureOptions, sessionTemplate, captureCallbacks, false, tagsCopy, null);
      // The capture settings built just above are nested inside the session settings stored under
      // SESSION_CONFIG.
      config.insertOption(sessionKey, new SessionSettings(surfaces, deviceCallbacks, sessionCallbacks, errorCallbacks, sessionCapture, null, null, 0, null));
      config.insertOption(UseCaseConfigKeys.SESSION_UNPACKER, SessionUnpacker.INSTANCE);
      HashSet defaultCaptureSurfaces = new HashSet();
      MutableOptions defaultCaptureOptions = MutableOptions.create();
      ArrayList defaultCaptureCallbacks = new ArrayList();
      TagBundle captureTags = MutableTagBundle.create();
      int captureTemplate;
      // Same choice as the session template, except that ordinal 0 with a captureMode other than 2
      // gets 2 instead of 1; for example, ordinal 0 with mode 0 yields session template 1 and
      // capture template 2.
      if (useCase.ordinal() != 0) {
         if (useCase.ordinal() != 3) {
            captureTemplate = 1;
         } else if (DeviceQuirks.QUIRKS.get(PreviewUnderExposureQuirk.class) != null) {
            captureTemplate = 1;
         } else {
            captureTemplate = 3;
         }
      } else if (captureMode == 2) {
         captureTemplate = 5;
      } else {
         captureTemplate = 2;
      }

      OptionKey captureKey = UseCaseConfigKeys.CAPTURE_CONFIG;
      ArrayList captureSurfaceList = new ArrayList(defaultCaptureSurfaces);
      OptionsSnapshot captureOptionSnapshot = OptionsSnapshot.from(defaultCaptureOptions);
      ArrayList captureCallbackList = new ArrayList(defaultCaptureCallbacks);
      TagBundle defaultCaptureTags = TagBundle.DEFAULT;
      ArrayMap captureTagMap = new ArrayMap();
      for (String tagKey : (Set<String>)captureTags.tags.keySet()) {
         captureTagMap.put(tagKey, captureTags.tags.get(tagKey));
      }
      TagBundle captureTagsCopy = new TagBundle(captureTagMap);
      config.insertOption(captureKey, new CaptureSettings(captureSurfaceList, captureOptionSnapshot, captureTemplate, captureCallbackList, false, captureTagsCopy, null));
      // Only IMAGE_CAPTURE gets ImageCaptureUnpacker; every other type gets CaptureUnpacker.
      config.insertOption(UseCaseConfigKeys.CAPTURE_UNPACKER, useCase == CaptureType.IMAGE_CAPTURE ? ImageCaptureUnpacker.INSTANCE : CaptureUnpacker.INSTANCE);
      // Only PREVIEW is capped at the size reported by DisplayInfo.getPreviewSize.
      if (useCase == CaptureType.PREVIEW) {
         Size previewSize = this.cameraInfo.getPreviewSize();
         config.insertOption(ImageOutputKeys.MAX_SIZE, previewSize);
      }

      // Every use case gets the current display rotation as its target rotation.
      int rotation = this.cameraInfo.getDisplay(true).getRotation();
      config.insertOption(ImageOutputKeys.TARGET_ROTATION, rotation);
      // VIDEO_CAPTURE and STREAM_SHARING are the two types marked with VIDEO_FLAG.
      if (useCase == CaptureType.VIDEO_CAPTURE || useCase == CaptureType.STREAM_SHARING) {
         config.insertOption(UseCaseConfigKeys.VIDEO_FLAG, Boolean.TRUE);
      }

      // The mutable options are wrapped in an OptionsSnapshot and returned as the Config.
      return OptionsSnapshot.from(config);
   }
}
