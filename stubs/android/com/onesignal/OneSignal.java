// Stand-in for the OneSignal push SDK (3.x API): keeps the handlers given to its builder, hands
// over a device id made once and kept, and plays the push service through deliverPush.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {

    public enum LOG_LEVEL {
        NONE, DEBUG
    }

    public enum OSInFocusDisplayOption {
        None
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static Context context;
    private static NotificationReceivedHandler receivedHandler;
    private static NotificationOpenedHandler openedHandler;

    /** No log here. */
    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
    }

    /** As from a registration: the handler gets the device id on the main thread, after init(). */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handOverIds(handler);
            }
        });
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * Plays the push service: a push with this body and additional data (may be null) arrives.
     * The received handler is called, then the opened handler too when opened is true; both on
     * the calling thread.
     */
    public static void deliverPush(String body, JSONObject additionalData, boolean opened) {
        OSNotification notification = new OSNotification();
        notification.payload.body = body;
        notification.payload.additionalData = additionalData;
        if (receivedHandler != null) {
            receivedHandler.notificationReceived(notification);
        }
        if (opened && openedHandler != null) {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = notification;
            openedHandler.notificationOpened(result);
        }
    }

    /** The device id is made once and kept in this stand-in's own preferences file. */
    private static void handOverIds(IdsAvailableHandler handler) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("onesignal_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).commit();
        }
        handler.idsAvailable(id, null);
    }

    public static class Builder {
        private final Context context;
        private NotificationReceivedHandler received;
        private NotificationOpenedHandler opened;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        /** Nothing is drawn by this stand-in, whatever the option. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public void init() {
            OneSignal.context = context.getApplicationContext();
            receivedHandler = received;
            openedHandler = opened;
        }
    }
}
