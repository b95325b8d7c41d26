/*
 * Runs as WorkManager work. It reads "id" and "title" from its input data, makes sure the
 * notification channel exists on Android O and newer, and then posts an auto-cancelling
 * notification whose tap opens SaptahaActivity. The notification is posted under the tag id and
 * the number 0, so a later run with the same id replaces the earlier notification instead of
 * adding another. When it finishes, it reports success.
 */
package com.ixrifen.vikku.keerthanamanjari.alarms;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.saptaha.SaptahaActivity;

/**
 * Posts the reminder of a pali, keyed by its id, that opens the saptaha screen.
 */
public class NotifyWorker extends Worker {

    public NotifyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // getString returns null when the work was queued without that key.
        String id = getInputData().getString("id");
        String title = getInputData().getString("title");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every run. The platform accepts creating a channel id that
            // already exists.
            NotificationChannel channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes all reminders share one PendingIntent.
        // Newer Android versions demand an explicit mutability flag.
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, SaptahaActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.keerthan_logo)
                .setContentTitle(title)
                .setContentText("Begins in 30 minutes")
                .setContentIntent(intent)
                .setAutoCancel(true);
        // A notification is identified by the pair of tag and number, here (id, 0).
        NotificationManagerCompat.from(context).notify(id, 0, builder.build());
        return Result.success();
    }
}
