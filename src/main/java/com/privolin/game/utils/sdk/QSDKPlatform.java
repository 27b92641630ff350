/*
 * Integer platform ids. QJavaSDK.init maps only ePlatform_Facebook to an implementation.
 */
package com.privolin.game.utils.sdk;

/**
 * 
 * java sdk平台定义
 */
public class QSDKPlatform {
	public static final int ePlatform_Facebook = 10;
	public static final int ePlatform_Gamecenter = 11;
	public static final int ePlatform_YLT = 12;
	public static final int ePlatform_CM51 = 15;
}
