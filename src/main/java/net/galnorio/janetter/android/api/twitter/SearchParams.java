package net.galnorio.janetter.android.api.twitter;

import twitter4j.Query;

public class SearchParams {

    /**
     * Built once from the query text; the with* methods change this Query in place and return
     * this.
     */
    private Query query;

    public SearchParams(String query) {
        this.query = new Query(query);
    }

    public Query getQuery() {
        return query;
    }

    /**
     * 取得数をセットする
     *
     * @param count 取得数。上限は各APIの設定値に準拠する
     * @return {@link SearchParams}
     */
    public SearchParams withCount(int count) {
        query.setCount(count);
        return this;
    }

    /**
     * 指定したステータスID以前のステータスを返します（ステータスIDはこの値を含みます）
     *
     * @param maxId ステータスID
     * @return {@link SearchParams}
     */
    public SearchParams withMaxId(long maxId) {
        query.setMaxId(maxId);
        return this;
    }

    /**
     * 指定したステータスID以降のステータスを返します（ステータスIDはこの値を含みませんが直近のstatusを含む場合があります）
     *
     * @param sinceId ステータスID
     * @return {@link SearchParams}
     */
    public SearchParams withSinceId(long sinceId) {
        query.setSinceId(sinceId);
        return this;
    }

}
