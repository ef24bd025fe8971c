/*
 * Stand-in for the ad network SDK, which no registry here serves: it lets the SDK's ad code run.
 * No network and no real ads: a load fills after a short delay once ATSDK.init has run.
 */
package com.anythink.splashad.api;

/** The zoom-out splash view some networks hand over on dismiss; this stand-in never has one. */
public interface IATSplashEyeAd {
}
