/*
 * Lists the entries of the side drawer menu, each tied to an action string, and maps each entry to
 * its display text and icon resource. findByAction turns an incoming action string back into an
 * entry. getText and getDrawableIcon give the label and image that DrawerMenuModelView binds into
 * a row. None of the three lookups is derived from the others, so a new entry needs its own line
 * or case in each of them.
 */
package com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types;

import android.content.Context;

import com.pelbetor.cordova.plugin.R;

public enum DrawerMenuType {
    MY_DATA ("user_profile_view"),
    ADD_USER ("user_find_or_create_index"),
    SUBSCRIPTIONS ("subscription_index"),
    INVOICES ("user_cart_index"),
    PAYMENT_METHODS ("payment_methods"),
    PRIVATE_INSURANCE ("user_insured_index"),
    CHANGE_PIN ("pin_change_enter"),
    CUSTOMER_SUPPORT ("contact_create"),
    GENERAL_CONDITIONS ("policy_conditions_current"),
    PRIVACY_POLICY ("policy_privacity_current"),
    SYSTEM_INFO ("system_info"),
    TUTORIAL ("tutorial_welcome"),
    CLOSE_SESSION ("logout");

    /**
     * Action key that findByAction compares without regard to case.
     */
    private String action;

    DrawerMenuType(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    };

    /**
     * Tests each entry in declaration order with equalsIgnoreCase and returns the first match. Any
     * string that matches none of the first twelve yields CLOSE_SESSION, and so does null, since
     * equalsIgnoreCase returns false for it. For example, both "LOGOUT" and "unknown" map to
     * CLOSE_SESSION.
     */
    public static DrawerMenuType findByAction(String action) {
        if (MY_DATA.getAction().equalsIgnoreCase(action)) return MY_DATA;
        if (ADD_USER.getAction().equalsIgnoreCase(action)) return ADD_USER;
        if (SUBSCRIPTIONS.getAction().equalsIgnoreCase(action)) return SUBSCRIPTIONS;
        if (INVOICES.getAction().equalsIgnoreCase(action)) return INVOICES;
        if (PAYMENT_METHODS.getAction().equalsIgnoreCase(action)) return PAYMENT_METHODS;
        if (PRIVATE_INSURANCE.getAction().equalsIgnoreCase(action)) return PRIVATE_INSURANCE;
        if (CHANGE_PIN.getAction().equalsIgnoreCase(action)) return CHANGE_PIN;
        if (CUSTOMER_SUPPORT.getAction().equalsIgnoreCase(action)) return CUSTOMER_SUPPORT;
        if (GENERAL_CONDITIONS.getAction().equalsIgnoreCase(action)) return GENERAL_CONDITIONS;
        if (PRIVACY_POLICY.getAction().equalsIgnoreCase(action)) return PRIVACY_POLICY;
        if (SYSTEM_INFO.getAction().equalsIgnoreCase(action)) return SYSTEM_INFO;
        if (TUTORIAL.getAction().equalsIgnoreCase(action)) return TUTORIAL;
        // Reached both for "logout" and for every unmatched or null action, so the returned value
        // alone does not show which one was given.
        return CLOSE_SESSION;
    }

    /**
     * Looks up this entry's label in the given context's string resources, one resource per entry;
     * CLOSE_SESSION reads the sign_out string.
     */
    public String getText(Context context) {
        switch (this) {
            case MY_DATA: {
                return context.getResources().getString(R.string.my_data);
            }
            case ADD_USER: {
                return context.getResources().getString(R.string.add_user);
            }
            case SUBSCRIPTIONS: {
                return context.getResources().getString(R.string.subscriptions);
            }
            case INVOICES: {
                return context.getResources().getString(R.string.invoices);
            }
            case PAYMENT_METHODS: {
                return context.getResources().getString(R.string.payment_methods);
            }
            case PRIVATE_INSURANCE: {
                return context.getResources().getString(R.string.private_insurance);
            }
            case CHANGE_PIN: {
                return context.getResources().getString(R.string.change_pin);
            }
            case CUSTOMER_SUPPORT: {
                return context.getResources().getString(R.string.customer_support);
            }
            case GENERAL_CONDITIONS: {
                return context.getResources().getString(R.string.general_conditions);
            }
            case PRIVACY_POLICY: {
                return context.getResources().getString(R.string.privacy_policy);
            }
            case SYSTEM_INFO: {
                return context.getResources().getString(R.string.system_info);
            }
            case TUTORIAL: {
                return context.getResources().getString(R.string.tutorial);
            }
            case CLOSE_SESSION: {
                return context.getResources().getString(R.string.sign_out);
            }
            // Only reached by an entry that has no case of its own above.
            default:
                return "default";
        }
    }

    /**
     * Returns a drawable resource ID rather than a Drawable; DrawerMenuModelView loads it through
     * the activity's resources when binding.
     */
    public int getDrawableIcon() {
        switch (this) {
            case MY_DATA: {
                return R.drawable.my_data;
            }
            case ADD_USER: {
                return R.drawable.add_user;
            }
            case SUBSCRIPTIONS: {
                return R.drawable.suscriptions;
            }
            case INVOICES: {
                return R.drawable.misfacturas;
            }
            case PAYMENT_METHODS: {
                return R.drawable.payment_methods;
            }
            case PRIVATE_INSURANCE: {
                return R.drawable.private_insurance;
            }
            case CHANGE_PIN: {
                return R.drawable.change_pin;
            }
            case CUSTOMER_SUPPORT: {
                return R.drawable.customer_support;
            }
            case GENERAL_CONDITIONS: {
                return R.drawable.general_conditions;
            }
            case PRIVACY_POLICY: {
                return R.drawable.privacy_policy;
            }
            case SYSTEM_INFO: {
                return R.drawable.system_info;
            }
            case TUTORIAL: {
                return R.drawable.tutorial;
            }
            case CLOSE_SESSION: {
                return R.drawable.close_session;
            }
            // Fallback icon for an entry that has no case of its own.
            default:
                return R.drawable.radio_button;
        }
    }
}
