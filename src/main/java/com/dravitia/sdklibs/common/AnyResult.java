/*
 * Result of a task that reports nothing but success.
 */
package com.dravitia.sdklibs.common;

public class AnyResult {
}
