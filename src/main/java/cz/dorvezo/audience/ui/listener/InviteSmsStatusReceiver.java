/*
 * Turns the outcome of an invite SMS send into a status notification. When the broadcast arrives,
 * onReceive picks a success or failure text from the receiver's result code. It then builds a
 * notification that reopens the main activity when tapped and posts it under a fixed tag and id.
 */
package cz.dorvezo.audience.ui.listener;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cz.dorvezo.content.AudienceGuiContext;
import cz.dorvezo.gui.audience.R;

/**
 * Simple receiver, handles SMS result and display notification
 */
public class InviteSmsStatusReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent receivedIntent)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, AudienceGuiContext.instance().getMainActivityClass());
        // CLEAR_TOP with SINGLE_TOP brings an already running main activity to the front and
        // delivers the intent to it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String messageSuccess = context.getResources().getString(R.string.invite_sent_success);
        String messageFailed = context.getResources().getString(R.string.invite_sent_failed);

        String message;
        // Only RESULT_OK counts as success; any other result code shows the failure text.
        switch (getResultCode())
        {
            case Activity.RESULT_OK:
                message = messageSuccess;
                break;
            default:
                message = messageFailed;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
                .setSmallIcon(R.drawable.ico_inout)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification))
                .setAutoCancel(true);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message).setBigContentTitle(context.getResources().getString(R.string.app_name));
        builder.setStyle(bigTextStyle);

        // The fixed tag and id 0 mean a newer result replaces the previous notification rather
        // than adding another one.
        notificationManager.notify(InviteSmsStatusReceiver.class.getSimpleName(), 0, builder.build());

    }

}
