package com.jalviria.vacronmobi;

import android.app.Activity;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric host set-up, not app code: Robolectric fakes TabHost, TabSpec and TabActivity, and its
 * SDK 35 LocalActivityManager trips over a null system context. These shadows let the platform's own
 * TabHost -> LocalActivityManager path start the tab activities as on a phone.
 */
public class HostShadows {

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so no intent is ever handled as an SDK sandbox activity.
			return false;
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/** Robolectric's getParent() answers its own field; an activity a LocalActivityManager started has a real parent. */
	@Implements(Activity.class)
	public static class RealParent extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		protected Activity getParent() {
			// Falls back to mParent only when Robolectric's own field is null;
			// LocalActivityManager sets mParent on the activities it starts.
			Activity parent = super.getParent();
			return parent != null ? parent : ReflectionHelpers.getField(real, "mParent");
		}
	}
}
