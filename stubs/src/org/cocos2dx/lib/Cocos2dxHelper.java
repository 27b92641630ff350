package org.cocos2dx.lib;

/**
 * Stand-in for the cocos2d-x engine's helper: the app properties are Java system properties here.
 */
public class Cocos2dxHelper {

	public static String getProperty(String key) {
		return System.getProperty(key);
	}
}
