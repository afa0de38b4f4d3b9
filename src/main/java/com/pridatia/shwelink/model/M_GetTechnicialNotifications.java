/*
 * Holds a notifications answer in private fields that have getters but no setters, so values come
 * in only through reflection-based filling such as Gson. Gson matches JSON keys to these
 * snake_case field names exactly as written. Each NotificationsBean is one entry of the list.
 */
package com.pridatia.shwelink.model;

import java.util.List;

/**
 * Answer of GetTechnicialNotifications. read_status 0 means unread.
 */
public class M_GetTechnicialNotifications {

    private boolean status;
    private String result_code;
    /**
     * Stays null unless the answer was filled with it. getNotifications hands out this list
     * itself, not a copy.
     */
    private List<NotificationsBean> notifications;

    public boolean isStatus() {
        return status;
    }

    public String getResult_code() {
        return result_code;
    }

    public List<NotificationsBean> getNotifications() {
        return notifications;
    }

    public static class NotificationsBean {

        private int notification_id;
        private String type;
        private String personal_reference;
        private String message;
        /**
         * Holds an int that defaults to 0 when the key is absent, so a notification with no
         * read_status reads the same as an unread one.
         */
        private int read_status;
        private String created_txt;

        public int getNotification_id() {
            return notification_id;
        }

        public String getType() {
            return type;
        }

        public String getPersonal_reference() {
            return personal_reference;
        }

        public String getMessage() {
            return message;
        }

        public int getRead_status() {
            return read_status;
        }

        public String getCreated_txt() {
            return created_txt;
        }
    }
}
