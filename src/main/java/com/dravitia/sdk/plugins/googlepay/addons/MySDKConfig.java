/*
 * Shared singleton config object whose init performs no work.
 */
package com.dravitia.sdk.plugins.googlepay.addons;

public class MySDKConfig {
	public static MySDKConfig inst= new MySDKConfig();
	
	public void init(){
	}
}
