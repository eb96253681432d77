/*
 * Declares enabling and disabling the boot receiver; AlarmService implements both.
 */
package com.lordenor.max.myclock;

public interface BootInterface {
    public void setBootReceiver ();
    public void cancelBootReceiver ();

}
