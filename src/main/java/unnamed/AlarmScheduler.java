/*
 * Schedules and cancels exact alarms that send an ACTION_DELAY_MET intent, carrying a work id, to
 * SystemAlarmService. setAlarm looks up or creates a system id for the work id in the database.
 * That id is the PendingIntent request code, so cancelAlarm can rebuild the same intent and cancel
 * it.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.background.systemalarm.SystemAlarmService;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.SystemIdInfoDao;

public abstract class AlarmScheduler {
    public static final String TAG = WorkLogger.makeTag("Alarms");

    /**
     * Rebuilds the intent with the same component, action and work id extras that setAlarm uses,
     * keyed by systemId, so the lookup matches the alarm setAlarm registered.
     */
    public static void cancelAlarm(Context context, WorkId workId, int systemId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        Intent intent = new Intent(context, (Class<?>) SystemAlarmService.class);
        String str = AlarmCommands.LOG_TAG;
        intent.setAction("ACTION_DELAY_MET");
        AlarmCommands.putWorkId(intent, workId);
        PendingIntent service = PendingIntent.getService(context, systemId, intent, 603979776);
        // Cancels only when a PendingIntent was returned and the alarm service exists; otherwise
        // the call does nothing.
        if (service != null && alarmManager != null) {
            WorkLogger.get().debug(TAG, "Cancelling existing alarm with (workSpecId, systemId) (" + workId + ", " + systemId + ")");
            alarmManager.cancel(service);
        }
    }

    public static void setAlarm(Context context, WorkDatabase workDatabase, WorkId workId, long triggerAtMillis) {
        Integer num;
        SystemIdInfoDao dao = workDatabase.systemIdInfoDao();
        SystemIdInfo info = dao.getSystemIdInfo(workId);
        // A stored id is reused, and any alarm already set under it is cancelled before the new
        // one is set.
        if (info != null) {
            num = Integer.valueOf(info.systemId);
            cancelAlarm(context, workId, num.intValue());
        } else {
            // With no stored id, a new one is generated through the database and saved with the
            // work spec id and generation, so later calls for this work id find it.
            SystemIdGenerator generator = new SystemIdGenerator(workDatabase, 0);
            Object generated = workDatabase.t(new DatabaseCallable(generator, 2));
            generated.getClass();
            num = Integer.valueOf(((Number) generated).intValue());
            dao.insertSystemIdInfo(new SystemIdInfo(workId.workSpecId, workId.generation, num.intValue()));
        }
        int intValue = num.intValue();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        Intent intent = new Intent(context, (Class<?>) SystemAlarmService.class);
        String str = AlarmCommands.LOG_TAG;
        intent.setAction("ACTION_DELAY_MET");
        AlarmCommands.putWorkId(intent, workId);
        // The request code is the system id, which ties this PendingIntent to the one cancelAlarm
        // looks up.
        PendingIntent service = PendingIntent.getService(context, intValue, intent, 201326592);
        if (alarmManager != null) {
            alarmManager.setExact(0, triggerAtMillis, service);
        }
    }
}
