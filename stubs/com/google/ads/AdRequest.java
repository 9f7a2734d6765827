// Stand-in for the ad network's request: carries nothing, since no ad is fetched.
package com.google.ads;

/**
 * Empty, unlike the real request class.
 */
public class AdRequest {
}
