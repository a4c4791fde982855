/*
 * Result of logging an event.
 */
package com.dravitia.sdk.isdkplugin.adtracking.params;

public class LogEventResult {
}
