/*
 * Lists the toolbar menu entries, each tied to an action string, with their localized labels and
 * drawable icons, laid out the same way as DrawerMenuType.
 */
package com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types;

import android.content.Context;

import com.pelbetor.cordova.plugin.R;

public enum ToolbarMenuType {
    HISTORY ("user_history_index"),
    APPOINTMENT ("user_appointment_index"),
    INBOX ("user_inbox_index"),
    CHAT ("app_chat");

    private String action;

    ToolbarMenuType(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    };

    /**
     * Matches HISTORY, APPOINTMENT and INBOX without regard to case, in that order. "app_chat",
     * null and every other string give CHAT. For example, "user_inbox_INDEX" returns INBOX and
     * "settings" returns CHAT.
     */
    public static ToolbarMenuType findByAction(String action) {
        if (HISTORY.getAction().equalsIgnoreCase(action)) return HISTORY;
        if (APPOINTMENT.getAction().equalsIgnoreCase(action)) return APPOINTMENT;
        if (INBOX.getAction().equalsIgnoreCase(action)) return INBOX;
        return CHAT;
    }

    /**
     * Reads the label from the given context's string resources, one resource per entry.
     */
    public String getText(Context context) {
        switch (this) {
            case HISTORY: {
                return context.getResources().getString(R.string._history);
            }
            case APPOINTMENT: {
                return context.getResources().getString(R.string._appointments);
            }
            case INBOX: {
                return context.getResources().getString(R.string._messages);
            }
            case CHAT: {
                return context.getResources().getString(R.string._chat);
            }
            default:
                return "default";
        }
    }

    /**
     * Returns a drawable resource ID for the caller to load; radio_button is only the fallback for
     * an entry without its own case.
     */
    public int getDrawableIcon() {
        switch (this) {
            case HISTORY: {
                return R.drawable.ico_history_tabbar_off;
            }
            case APPOINTMENT: {
                return R.drawable.ico_dates_tabbar_off;
            }
            case INBOX: {
                return R.drawable.ico_messages_tabbar_off;
            }
            case CHAT: {
                return R.drawable.ico_chat;
            }
            default:
                return R.drawable.radio_button;
        }
    }
}
