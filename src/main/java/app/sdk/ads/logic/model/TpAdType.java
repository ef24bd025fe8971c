/*
 * Lists the ad formats, plus NONE for codes that are not recognised.
 */
package app.sdk.ads.logic.model;

public enum TpAdType {
    INT_NORMAL,
    INT_CARD,
    INT_CROSS,
    REWARD,
    SPLASH,
    BANNER,
    NONE
}
