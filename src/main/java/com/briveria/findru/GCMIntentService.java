/*
 * Handles GCM events: a new registration id is forwarded to the SharedData.ric listener when one
 * is set, and incoming messages become system notifications. A message with a "key" of share,
 * accept, receive, new or back yields a notification that opens FriendProfile, Friends or
 * FriendRequest with the "push" extra set to true. No notification is built while SharedStorage's
 * notification check returns true. generateNotification picks an icon from the notification id and
 * posts under that id, so a newer notification of a kind replaces the older one of the same kind.
 */
package com.briveria.findru;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "LOCATE-ME-GCMIntentService";
    private SharedStorage sharedStorage;
    /**
     * These ids both choose the notification icon and serve as the notify id, so each kind has its
     * own notification slot.
     */
    private static final int SHARE=1;
    private static final int ACCEPT=2;
    private static final int RECEIVE=3;
    private static final int NEW=4;
    private static final int BACK=5;
    private static final int CHAT=6;


    public GCMIntentService() {
        // The base class is given the sender id from SharedData.
        super(SharedData.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {

        System.out.println("GCM Intent Service: In onRegistered ----- " + registrationId);
        // ric is checked for null, so a registration arriving with no listener set is only
        // printed.
        if(SharedData.ric!=null) {
            SharedData.ric.registrationIdReceived(registrationId);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        sharedStorage = SharedStorage.getInstance(context);

        String message = intent.getExtras().getString("message");
        System.out.println("Message: " + message);
        // A true notification check suppresses every message kind; the message is still logged
        // above.
        if (!sharedStorage.getNotificationCheck()) {

            if(intent.getExtras().getString("key")!=null) {

                // The key is compared against fixed strings, and a message with an unknown key or
                // no key posts nothing.
                if(intent.getExtras().getString("key").equals("share"))
                {
                    int notifyID=SHARE;
                    Intent intentToSend = new Intent(context, FriendProfile.class);
                    intentToSend.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The share notification opens FriendProfile with the friend's id and name,
                    // taken from the fbId and fbName extras.
                    intentToSend.putExtra("friendId", intent.getExtras().getString("fbId"));
                    intentToSend.putExtra("friendName", intent.getExtras().getString("fbName"));
                    System.out.println("ID : "+intent.getExtras().getString("fbId"));
                    System.out.println("NAME : "+intent.getExtras().getString("fbName"));
                    intentToSend.putExtra("push", true);
                    generateNotification(context, message,intentToSend,notifyID);

                }

                else if(intent.getExtras().getString("key").equals("accept"))
                {

                    int notifyID=ACCEPT;
                    // Opening Friends with push=true makes its back button lead to
                    // ProfileActivity. The new and back keys below build the same intent.
                    Intent intentToSend = new Intent(context, Friends.class);
                    intentToSend.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentToSend.putExtra("push", true);
                    generateNotification(context, message,intentToSend,notifyID);
                }

                else if(intent.getExtras().getString("key").equals("receive"))
                {
                    int notifyID=RECEIVE;
                    // A received request opens FriendRequest, again flagged as coming from a push.
                    Intent intentToSend = new Intent(context, FriendRequest.class);
                    intentToSend.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentToSend.putExtra("push", true);
                    generateNotification(context, message,intentToSend,notifyID);
                }

                else if(intent.getExtras().getString("key").equals("new"))
                {
                    int notifyID=NEW;
                    Intent intentToSend = new Intent(context, Friends.class);
                    intentToSend.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentToSend.putExtra("push", true);
                    generateNotification(context, message,intentToSend,notifyID);
                }

                else if(intent.getExtras().getString("key").equals("back"))
                {
                    int notifyID=BACK;
                    Intent intentToSend = new Intent(context, Friends.class);
                    intentToSend.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentToSend.putExtra("push", true);
                    generateNotification(context, message,intentToSend,notifyID);
                }

            }
        }
    }



    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        getString(R.string.gcm_deleted, total);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }

    private static void generateNotification(Context context, String message, Intent intent,int notifyID) {
        int notifyIcon=0;

        switch (notifyID) {
            case SHARE:
                notifyIcon = R.drawable.shared;
                break;

            case ACCEPT:
                notifyIcon = R.drawable.accepted;
                break;

            case RECEIVE:
                notifyIcon = R.drawable.request;
                break;

            case NEW:
                notifyIcon = R.drawable.nlocate;
                break;

            case BACK:
                notifyIcon = R.drawable.nlocate;
                break;

            case CHAT:
                notifyIcon = R.drawable.nlocate;
                break;

            default:
                break;
        }


        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT. Intents that differ
        // only in extras, such as accept and new both targeting Friends, therefore share one
        // PendingIntent, whose extras are replaced by the newest message's.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
                .setContentTitle("Locate")
                .setContentText(message)
                .setSmallIcon(notifyIcon)
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        // Only sound and vibration use system defaults; the title is fixed and the text is the
        // message extra.
        noti.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under notifyID replaces any visible notification of the same kind, while the
        // other kinds stay separate.
        notificationManager.notify(notifyID, noti.build());
    }

}
