// Stand-in for the Android support library's FragmentActivity (not served as a jar): Glide 3.7.0
// has a with(FragmentActivity) overload, so javac needs this class to resolve Glide.with(activity).
// The app's activities are plain activities.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
