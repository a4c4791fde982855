/*
 * Stand-in for the Cocos engine's activity (the engine is not part of this project). It is a plain
 * Activity: the engine's GL surface and native game are not rebuilt here.
 */
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
