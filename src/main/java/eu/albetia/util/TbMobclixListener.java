package eu.albetia.util;

import com.mobclix.android.sdk.MobclixAdViewListener;

/**
 * Listener given to the ad banners. The ad view in use never reports events, so there is nothing
 * to handle.
 */
public class TbMobclixListener implements MobclixAdViewListener {
}
