package net.galnorio.janetter.android.api.twitter;

import twitter4j.Relationship;

/**
 * 1つのユーザーの関係のコールバックを受け取るインターフェース。
 */
public interface RelationshipListener {
    /**
     * onRelationship
     *
     * @param relationShip
     */
    void onRelationship(Relationship relationShip);
}
