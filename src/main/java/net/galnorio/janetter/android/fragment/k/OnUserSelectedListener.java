/*
 * Callback that receives the user profile picked from a user list dialog.
 */
package net.galnorio.janetter.android.fragment.k;

import net.galnorio.janetter.android.model.profile.UserProfile;

public interface OnUserSelectedListener {
	void onUserSelected(UserProfile item);
}
