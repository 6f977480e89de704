/*
 * Contract for checking one permission and requesting several under a request code.
 */
package com.pelbetor.cordova.plugin;

public interface PermissionsInterface {
  
  public boolean hasPermission(String permission);
  public void requestPermissions(int requestCode, String[] permission);
}
