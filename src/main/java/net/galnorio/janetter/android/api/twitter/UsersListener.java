/*
 * Callback that receives a list of user profile results.
 */
package net.galnorio.janetter.android.api.twitter;

import java.util.List;

import net.galnorio.janetter.android.model.profile.UserProfile;

public interface UsersListener {
    public void onUsers(List<UserProfile> result);
}
