// Stand-in for the ad service's SDK (not served here): what AllApps' banner calls, and no more.
package com.facebook.ads;

public class AdError {
}
