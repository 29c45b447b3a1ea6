/*
 * Stand-in for the Mobclix ad SDK listener type. The stand-in banner never reports events, so it
 * has no methods.
 */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
}
