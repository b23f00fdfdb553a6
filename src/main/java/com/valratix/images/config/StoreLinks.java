/*
 * Holds the store and developer page addresses as mutable public static strings. MainActivity
 * tries marketAppUrl first and falls back to webAppUrl when no app handles the market scheme.
 */
package com.valratix.images.config;

public class StoreLinks {
	public static String marketAppDetailsUrl = "market://details?id=com.example.images";
	public static String developerPageUrl = "https://play.google.com/store/apps/developer?id=example_dev";
	public static String webAppDetailsUrl = "https://play.google.com/store/apps/details?id=com.example.images";
	public static String developerWebPageUrl = "https://play.google.com/store/apps/developer?id=example_dev";
	public static String marketAppUrl = "market://details?id=com.example.images";
	public static String webAppUrl = "https://play.google.com/store/apps/details?id=com.example.images";
	public static String otherAppUrl = "https://play.google.com/store/apps/details?id=com.example.wastickerapps.wd2";
}
