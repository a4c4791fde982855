/*
 * One local notification: shown with its content interval milliseconds from now, and known by its
 * identifier.
 */
package com.dravitia.sdk.isdkplugin.localpush.params;

public class NotifyTemplate {
    public String identifier;
    public int availableStage;
    public String content;
    public long interval;

    /**
     * When the app may show the notification.
     */
    public enum AvailableStage {
        BACKANDFOREGROUND(3);

        public final int argb;

        AvailableStage(int argb) {
            this.argb = argb;
        }
    }
}
