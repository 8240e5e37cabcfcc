package net.galnorio.janetter.android.api.twitter;

import twitter4j.IDs;

/**
 * IDのコールバックを受け取るインターフェース。
 */
public interface IdsListener {
    /**
     * onIds
     *
     * @param ids ID
     */
    void onIds(IDs ids);
}
