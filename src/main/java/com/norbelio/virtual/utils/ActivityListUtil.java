/*
 * Keeps a static list of open activities. Callers add an activity and later remove it.
 */
package com.norbelio.virtual.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open activities (all but the home screen, see BaseActivity). */
public class ActivityListUtil {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        // The list accepts duplicates, and remove deletes only the first match, so each add needs
        // its own remove.
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
