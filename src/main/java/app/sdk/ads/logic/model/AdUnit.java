/*
 * Pairs an ad type with the id of its ad unit.
 */
package app.sdk.ads.logic.model;

public class AdUnit {
    public TpAdType type;
    public String unitId;
}
