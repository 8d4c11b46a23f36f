/*
 * Rebuilds each task description with a suffixed label: "Chat" with userId 0 becomes "Chat (1)",
 * and userId 2 gives "Chat (3)". The icon and primary color are copied unchanged.
 */
package com.norbelio.virtual.control.delegate;

import android.app.ActivityManager;

import com.lody.virtual.client.core.VirtualCore;

/**
 * Labels a clone's recents entry with its copy number (user id 0 is copy 1).
 */
public class MyTaskDescriptionDelegate implements VirtualCore.TaskDescriptionDelegate {

    @Override
    public ActivityManager.TaskDescription getTaskDescription(ActivityManager.TaskDescription oldTaskDescription, int userId) {
        String label = oldTaskDescription.getLabel() + " (" + (userId + 1) + ")";
        return new ActivityManager.TaskDescription(label, oldTaskDescription.getIcon(), oldTaskDescription.getPrimaryColor());
    }
}
