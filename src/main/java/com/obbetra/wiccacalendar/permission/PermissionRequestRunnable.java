package com.obbetra.wiccacalendar.permission;

/**
 * run is called once the permission is granted.
 */
public abstract class PermissionRequestRunnable implements Runnable{
    /**
     * Empty by default, so a denial does nothing unless overridden.
     */
    public void permissionDenied(){
        // Per gestire la negazione del permesso
    }
}
