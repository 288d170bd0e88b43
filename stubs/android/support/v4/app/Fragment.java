// Stand-in for the Android support library's Fragment (not served as a jar): Glide 3.7.0 has a
// with(Fragment) overload, so javac needs this class to resolve Glide.with(activity). The app never
// makes one.
package android.support.v4.app;

public class Fragment {
}
