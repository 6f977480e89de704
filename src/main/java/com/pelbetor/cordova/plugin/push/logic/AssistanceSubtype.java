package com.pelbetor.cordova.plugin.push.logic;

/**
 * The Enum AssistanceSubtype.
 */
public enum AssistanceSubtype {

    /** The consultation. */
    CONSULTATION("consultation"),

    /** The infirmary. */
    INFIRMARY("infirmary"),

    /** The customer support. */
    CUSTOMER_SUPPORT("customer-support");

    /** The subtype. */
    private String subtype;

    /**
     * Instantiates a new assistance subtype.
     *
     * @param subtype the subtype
     */
    AssistanceSubtype(String subtype) {
        this.subtype = subtype;
    }

    /**
     * Gets the subtype.
     *
     * @return the subtype
     */
    public String getSubtype() {
        return this.subtype;
    }

    /**
     * Find by type.
     *
     * @param subtype the subtype
     * @return the assistance subtype
     */
    public static AssistanceSubtype findByType(String subtype) {
        // Matching ignores case. Null or any unlisted value falls through to CUSTOMER_SUPPORT, so
        // this never returns null.
        if (CONSULTATION.getSubtype().equalsIgnoreCase(subtype)) {
            return CONSULTATION;
        } else if (INFIRMARY.getSubtype().equalsIgnoreCase(subtype)) {
            return INFIRMARY;
        } else {
            return CUSTOMER_SUPPORT;
        }
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        // Returns the wire string ("customer-support"), not the constant name, so logging or
        // concatenation shows the payload form.
        return this.getSubtype();
    }
}
