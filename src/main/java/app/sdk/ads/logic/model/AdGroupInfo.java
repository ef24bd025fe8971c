/*
 * Plain data for a named ad group: its units and its backup units.
 */
package app.sdk.ads.logic.model;

import java.util.ArrayList;

public class AdGroupInfo {
    public String name;
    public ArrayList<AdUnit> units;
    public ArrayList<AdUnit> backupUnits;
}
