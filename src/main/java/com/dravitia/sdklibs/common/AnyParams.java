/*
 * Parameters of a task that takes none.
 */
package com.dravitia.sdklibs.common;

public class AnyParams {
}
