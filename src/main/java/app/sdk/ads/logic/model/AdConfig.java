/*
 * Holds the ad groups for each ad type, and prints itself as JSON through Gson.
 */
package app.sdk.ads.logic.model;

import java.util.ArrayList;
import java.util.HashMap;

import app.sdk.ads.tool.JsonUtils;

public class AdConfig {
    public HashMap<TpAdType, ArrayList<AdGroupInfo>> groupsByType;
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
