/* Stand-in for the cocos2d-x engine's Lua bridge, not the engine: there is no Lua here,
 * so a call of a Lua global is logged under the tag "Lua" with its argument. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i("Lua", luaFunctionName + "(\"" + value + "\")");
	}
}
