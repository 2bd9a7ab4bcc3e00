/*
 * Builds explicit intents that drive RecordingService through custom actions, and posts recording
 * alerts. Each sender packs session extras into an intent and picks the start call from the API
 * level and the service's static isRunning flag. When the service is not yet running on API 26 or
 * later, the intent goes through a foreground-start helper; otherwise it goes through plain
 * startService. startPlayback also maintains the static isPlaybackStartPending flag around the
 * launch.
 */
package unnamed;

import ai.brironex.MainActivity;
import ai.brironex.service.RecordingService;
import ai.brironex.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public final class RecordingServiceActions {
   public static void markFinalizing(Context context, String sessionId, String title, long elapsedMs, boolean awaitingChoice) {
      // Dereferencing sessionId makes a null id fail here with NullPointerException before any
      // intent is sent.
      sessionId.getClass();
      Intent intent = new Intent(context, RecordingService.class);
      intent.setAction("ai.brironex.service.RECORDING_MARK_FINALIZING");
      intent.putExtra("extra_session_id", sessionId);
      intent.putExtra("extra_title", title);
      intent.putExtra("extra_elapsed_ms", elapsedMs);
      intent.putExtra("extra_awaiting_choice", awaitingChoice);
      // With the service already running, a plain startService just delivers the action to it; the
      // foreground helper is used only for the first start on API 26 or later.
      if (Build.VERSION.SDK_INT >= 26 && !RecordingService.isRunning) {
         ContextCompat.startForegroundService(context, intent);
      } else {
         context.startService(intent);
      }
   }

   public static void showRecordingAlert(Context context, int messageResId, boolean notify) {
      // The message id is posted to the service's message channel on every call, even when notify
      // is false.
      RecordingService.playbackMessages.offer(messageResId);
      if (notify) {
         if (Build.VERSION.SDK_INT >= 26) {
            // The channel is built and registered on every notifying call, with its name and
            // description read from the localized context.
            NotificationChannel channel = new NotificationChannel("recording_alert_channel_v1", AndroidUtils.createLocalizedContext(context).getString(R.string.recording_alert_channel_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(AndroidUtils.createLocalizedContext(context).getString(R.string.recording_alert_channel_description));
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
         }

         Context localizedContext = AndroidUtils.createLocalizedContext(context);
         PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 201326592);
         NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "recording_alert_channel_v1");
         builder.setContentTitle(localizedContext.getString(R.string.recording_notification_title));
         builder.setContentText(localizedContext.getString(messageResId));
         builder.setSmallIcon(R.drawable.ic_notification_recording);
         builder.setContentIntent(contentIntent);
         builder.setCategory("status");
         builder.setPriority(1);
         builder.setVisibility(1);
         builder.setAutoCancel(true);
         Notification notification = builder.build();
         notification.getClass();
         // A fixed notification id means each new alert replaces the previous one instead of
         // stacking.
         context.getSystemService(NotificationManager.class).notify(1002, notification);
      }

   }

   public static void startPlayback(MainActivity activity, Intent projectionConsent, TranscriptLanguage language) {
      activity.getClass();
      projectionConsent.getClass();
      language.getClass();
      // Raised before the start request is made and cleared in the catch below if that request
      // throws, so a failed launch never leaves it set.
      RecordingService.isPlaybackStartPending = true;

      try {
         Intent intent = new Intent(activity, RecordingService.class);
         intent.setAction("ai.brironex.service.RECORDING_START_PLAYBACK");
         intent.putExtra("extra_projection_consent", projectionConsent);
         intent.putExtra("extra_language", language.code);
         // Unlike the other senders, playback start uses the foreground path on API 26 or later
         // whether or not the service is already running.
         if (Build.VERSION.SDK_INT >= 26) {
            ContextCompat.startForegroundService(activity, intent);
         } else {
            activity.startService(intent);
         }
      } catch (RuntimeException e) {
         RecordingService.isPlaybackStartPending = false;
         throw e;
      }
   }

   public static void stopSession(Context context, String sessionId) {
      sessionId.getClass();
      // Stop is sent only to a running service, because startService would otherwise create the
      // service just to deliver a stop.
      if (RecordingService.isRunning) {
         Intent intent = new Intent(context, RecordingService.class);
         intent.setAction("ai.brironex.service.RECORDING_STOP_SESSION");
         intent.putExtra("extra_session_id", sessionId);
         context.startService(intent);
      }
   }

   public static void updateRecording(MainActivity activity, String sessionId, String title, long elapsedMs, boolean paused) {
      activity.getClass();
      sessionId.getClass();
      Intent intent = new Intent(activity, RecordingService.class);
      intent.setAction("ai.brironex.service.RECORDING_UPDATE");
      intent.putExtra("extra_session_id", sessionId);
      intent.putExtra("extra_title", title);
      intent.putExtra("extra_elapsed_ms", elapsedMs);
      intent.putExtra("extra_is_paused", paused);
      if (Build.VERSION.SDK_INT >= 26 && !RecordingService.isRunning) {
         ContextCompat.startForegroundService(activity, intent);
      } else {
         activity.startService(intent);
      }
   }
}
