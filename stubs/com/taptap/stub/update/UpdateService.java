/*
 * Stand-in for the channel's update service (the real one is not here). It knows the versions
 * published for each package (publish / withdraw play the channel's store) and answers whether
 * one is newer than the version the app runs.
 */
package com.taptap.stub.update;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class UpdateService {

    private static final Map<String, TreeSet<Integer>> releases = new HashMap<>();

    private final String packageName;

    public UpdateService(String packageName) {
        this.packageName = packageName;
    }

    public static synchronized void publish(String packageName, int versionCode) {
        TreeSet<Integer> versions = releases.get(packageName);
        if (versions == null) {
            versions = new TreeSet<>();
            releases.put(packageName, versions);
        }
        versions.add(versionCode);
    }

    public static synchronized void withdraw(String packageName) {
        releases.remove(packageName);
    }

    /** The newest published version above versionCode, or 0 when none is known. */
    public int newerThan(int versionCode) {
        synchronized (UpdateService.class) {
            TreeSet<Integer> versions = releases.get(packageName);
            return versions == null || versions.isEmpty() || versions.last() <= versionCode ? 0 : versions.last();
        }
    }
}
