/*
 * Callback that receives a single user profile result.
 */
package net.galnorio.janetter.android.api.twitter;

import net.galnorio.janetter.android.model.profile.UserProfile;

public interface UserListener {
    public void onUser(UserProfile user);
}
