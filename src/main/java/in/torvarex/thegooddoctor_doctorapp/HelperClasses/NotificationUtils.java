/*
 * Turns a push payload into a local notification. manageNotificationData acts only when action is
 * chat: it parses the chat object into a ChatMessage and uses the sender's name as the title. The
 * body is the message text, or for a file message a label for an image, PDF or Word file; any
 * other file type shows nothing. sendNotification builds the notification, creates its channel on
 * Android 8 and later, and posts it under a random id so that a tap opens the main activity.
 */
package in.torvarex.thegooddoctor_doctorapp.HelperClasses;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import in.torvarex.thegooddoctor_doctorapp.Activities.MainActivity;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatMessage;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtils {

    public static void manageNotificationData(Context context, JSONObject data) {
        try {
            // A missing action key or any other action value ends with no notification; a missing
            // chat key throws JSONException, which is only logged.
            if (data.has("action") && data.getString("action").equals("chat")) {
                // Chat notification
                ChatMessage message = JsonToModelParsers.parseChatMessageObject(data.getJSONObject("chat"));
                if (message != null) {
                    // Text takes priority, so a message with both text and a file shows the text;
                    // getText and getFile must not be null here, or length() throws.
                    if (message.getText().length() > 0) {
                        sendNotification(context, message.getSender().getName(), message.getText());
                    }
                    else if (message.getFile().length() > 0 ) {
                        // File sent in the chat
                        if (message.isImage()) {
                            sendNotification(context, message.getSender().getName(), "Image");
                        }
                        else if (message.isPDFFile()) {
                            sendNotification(context, message.getSender().getName(), "PDF file");
                        }
                        else if (message.isWordFile()) {
                            sendNotification(context, message.getSender().getName(), "Word File");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void sendNotification(Context context, String title, String messageBody) {
        // Open the main activity
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With request code 0 and flags 0, each call gets the same PendingIntent for this intent,
        // so every notification opens MainActivity in a new, cleared task.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                0);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "tgd_channel_001")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        Random rand = new Random();
        // nextInt(99) gives 0 to 98, so the id runs from 1 to 99; a new id adds another
        // notification, while a repeated id replaces the earlier one.
        int id = rand.nextInt(99) + 1;

        // From Android 8.0 (API 26) a notification needs a channel whose id matches the builder's;
        // creating a channel with an id that already exists adds no second one, so this runs on
        // every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = "default_channel";
            String description = "Default channel for notifications for The Good Doctor App";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel("tgd_channel_001", name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify(id, notificationBuilder.build());
        } else {

            // Before API 26 the builder's channel id is ignored.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(id, notificationBuilder.build());
        }
    }
}
