package com.norraro.musicplayer.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Where stock Robolectric behaves unlike a device, these shadows let the real framework code run:
 * tab activities start their tab content, a child activity's parent is its tab activity, which
 * finishes with it, and an
 * app targeting an SDK below 21 may start its service with an implicit intent.
 */
public class HostShadows {

    @Implements(Activity.class)
    public static class ShadowHostActivity extends ShadowActivity {
        @RealObject
        private Activity realActivity;

        @Implementation
        @Override
        protected Activity getParent() {
            return ReflectionHelpers.getField(realActivity, "mParent");
        }

        // on a device a tab's activity finishes through its tab activity, which finishes too
        @Implementation
        @Override
        protected void finish() {
            super.finish();
            if (getParent() != null) {
                getParent().finishFromChild(realActivity);
            }
        }
    }

    // the stock shadows of these replace the tab logic; these run the real one
    @Implements(ActivityGroup.class)
    public static class ShadowHostActivityGroup extends ShadowHostActivity {
    }

    @Implements(TabActivity.class)
    public static class ShadowHostTabActivity extends ShadowHostActivityGroup {
    }

    @Implements(TabHost.class)
    public static class ShadowHostTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class ShadowHostTabSpec {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class ShadowHostSdkSandboxActivityAuthority {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class ShadowHostContextImpl extends ShadowContextImpl {
        @RealObject
        private Context realContextImpl;

        @Implementation
        @Override
        protected void validateServiceIntent(Intent service) {
            if (realContextImpl.getApplicationInfo().targetSdkVersion >= 21) {
                super.validateServiceIntent(service);
            }
        }
    }
}
