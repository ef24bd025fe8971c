/*
 * Stand-in for the device-security service SDK, which no registry here serves.
 */
package net.security.device.api;

public interface SecurityInitListener {
    void onInitFinish(int code);
}
