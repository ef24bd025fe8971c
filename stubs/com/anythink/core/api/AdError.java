/*
 * Stand-in for the ad network SDK, which no registry here serves: it lets the SDK's ad code run.
 * No network and no real ads: a load fills after a short delay once ATSDK.init has run.
 */
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getPlatformCode() {
        return code;
    }

    public String getPlatformMSG() {
        return desc;
    }

    @Override
    public String toString() {
        return "code[" + code + "],desc[" + desc + "]";
    }
}
