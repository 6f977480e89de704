package com.pelbetor.cordova.plugin.push.logic;

/**
 * The Enum NotificationType.
 */
public enum NotificationType {

  /** The inbox. */
  INBOX("inbox"),

  /** The treatment alarm. */
  TREATMENT_ALARM("treatment_alarm"),

  /** The tracing poll. */
  TRACING_POLL("tracing_poll"),

  /** The assitance taken. */
  ASSITANCE_TAKEN("assistance_taken"),

  /** The assitance critical emergency. */
  ASSITANCE_CRITICAL_EMERGENCY("assistance_critical_emergency"),

  /** The assitance end. */
  ASSITANCE_END("assistance_end"),

  /** The assitance to appointment. */
  ASSITANCE_TO_APPOINTMENT("assistance_to_appointment"),

  /** The assitance to online. */
  ASSITANCE_TO_ONLINE("assistance_to_online"),

  /** The assitance to face to face. */
  ASSITANCE_TO_FACE_TO_FACE("assistance_to_face_to_face"),

  /** The app logout. */
  APP_LOGOUT("app_logout"),

  /** The app reload. */
  APP_RELOAD("app_reload"),

  /** The video call init. */
  VIDEO_CALL_INIT("video_call_init"),

  /** The video call end. */
  VIDEO_CALL_END("video_call_end"),

  /** The custom. */
  CUSTOM("custom"),

  /** The unknow. */
  UNKNOW("unknow");

  /** The type. */
  private String type;

  /**
   * Instantiates a new notification type.
   *
   * @param type the type
   */
  NotificationType(String type) {
    this.type = type;
  }

  /**
   * Gets the type.
   *
   * @return the type
   */
  public String getType() {
    return this.type;
  }

  /**
   * Find by type.
   *
   * @param type the type
   * @return the notification type
   */
  public static NotificationType findByType(String type) {
    // Matching ignores case and goes by the wire strings, not the constant names. Null or any
    // unlisted value yields UNKNOW, so this never returns null. A new constant needs its own
    // branch here, or it can only come back as UNKNOW.
    if (INBOX.getType().equalsIgnoreCase(type)) {
      return INBOX;
    } else if (TREATMENT_ALARM.getType().equalsIgnoreCase(type)) {
      return TREATMENT_ALARM;
    } else if (TRACING_POLL.getType().equalsIgnoreCase(type)) {
      return TRACING_POLL;
    } else if (ASSITANCE_TAKEN.getType().equalsIgnoreCase(type)) {
      return ASSITANCE_TAKEN;
    } else if (ASSITANCE_CRITICAL_EMERGENCY.getType().equalsIgnoreCase(type)) {
      return ASSITANCE_CRITICAL_EMERGENCY;
    } else if (ASSITANCE_END.getType().equalsIgnoreCase(type)) {
      return ASSITANCE_END;
    } else if (ASSITANCE_TO_APPOINTMENT.getType().equalsIgnoreCase(type)) {
      return ASSITANCE_TO_APPOINTMENT;
    } else if (ASSITANCE_TO_ONLINE.getType().equalsIgnoreCase(type)) {
      return ASSITANCE_TO_ONLINE;
    } else if (ASSITANCE_TO_FACE_TO_FACE.getType().equalsIgnoreCase(type)) {
      return ASSITANCE_TO_FACE_TO_FACE;
    } else if (APP_LOGOUT.getType().equalsIgnoreCase(type)) {
      return APP_LOGOUT;
    } else if (APP_RELOAD.getType().equalsIgnoreCase(type)) {
      return APP_RELOAD;
    } else if (VIDEO_CALL_INIT.getType().equalsIgnoreCase(type)) {
      return VIDEO_CALL_INIT;
    } else if (VIDEO_CALL_END.getType().equalsIgnoreCase(type)) {
      return VIDEO_CALL_END;
    } else if (CUSTOM.getType().equalsIgnoreCase(type)) {
      return CUSTOM;
    } else {
      return UNKNOW;
    }
  }

  /**
   * Gets the notification id.
   *
   * @return the notification id
   */
  public int getNotificationId() {
    // Each type maps to one fixed id, numbered 1 to 14 in declaration order. A new constant needs
    // a case here, or it gets -1 like UNKNOW.
    switch (this) {
      case INBOX:
        return 1;
      case TREATMENT_ALARM:
        return 2;
      case TRACING_POLL:
        return 3;
      case ASSITANCE_TAKEN:
        return 4;
      case ASSITANCE_CRITICAL_EMERGENCY:
        return 5;
      case ASSITANCE_END:
        return 6;
      case ASSITANCE_TO_APPOINTMENT:
        return 7;
      case ASSITANCE_TO_ONLINE:
        return 8;
      case ASSITANCE_TO_FACE_TO_FACE:
        return 9;
      case APP_LOGOUT:
        return 10;
      case APP_RELOAD:
        return 11;
      case VIDEO_CALL_INIT:
        return 12;
      case VIDEO_CALL_END:
        return 13;
      case CUSTOM:
        return 14;
    }
    // Only UNKNOW reaches this, because every other constant has a case above.
    return -1;
  }

  /**
   * To string.
   *
   * @return the string
   */
  @Override
  public String toString() {
    // Returns the wire string (for example "treatment_alarm"), which findByType maps back to the
    // same constant.
    return this.getType();
  }
}
