/*
 * Numeric ad type codes; ADV_TYPE_ADS is not final and starts as the AdMob code.
 */
package mplayer.info.utils;

public class Constants {
    public static int ADV_TYPE_ADMOB = 1;
    public static int ADV_TYPE_STARTAPP = 2;
    public static int ADV_TYPE_ADS = ADV_TYPE_ADMOB;
}
