/*
 * Holds the client identifier as a public, mutable static string.
 */
package com.pelbetor.cordova.plugin.logic.rest;

public class ApiTokens {
    public static String PELBETOR_CLIENT_ID = "YOUR_CLIENT_ID";
}
