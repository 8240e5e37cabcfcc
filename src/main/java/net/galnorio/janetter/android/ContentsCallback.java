package net.galnorio.janetter.android;

/**
 * Implemented by the activity that hosts contents pages. ContentsFragment casts its activity to
 * this in onAttach, so a page can tell the activity that what the navigation menu lists has
 * changed.
 */
public interface ContentsCallback extends Reloadable {
    /**
     * A page changed a list (followed, unfollowed, edited, deleted or its members).
     */
    public void onContentsChanged();

    /**
     * The account's own lists were added to or edited.
     */
    public void onListsChanged();
}
