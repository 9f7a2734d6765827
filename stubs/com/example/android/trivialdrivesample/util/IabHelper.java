// Stand-in for the billing helper library: the activity only declares a field of it.
package com.example.android.trivialdrivesample.util;

/**
 * Empty, unlike the real helper class.
 */
public class IabHelper {
}
