package net.galnorio.janetter.android.api.twitter;

import twitter4j.Paging;

/**
 * 各種APIコールで指定されるオプションのパラメータ。
 */
public class PagingParams {

    /**
     * Every with* call mutates this same Paging and returns this, so one PagingParams should not
     * be shared between requests.
     */
    Paging paging = new Paging();

    public Paging getPaging() {
        return paging;
    }

    /**
     * 取得数をセットする
     *
     * @param count 取得数。上限は各APIの設定値に準拠する
     * @return {@link PagingParams}
     */
    public PagingParams withCount(int count) {
        paging.setCount(count);
        return this;
    }

    /**
     * 指定したステータスID以前のステータスを返します（ステータスIDはこの値を含みます）
     *
     * @param maxId ステータスID
     * @return {@link PagingParams}
     */
    public PagingParams withMaxId(long maxId) {
        paging.setMaxId(maxId);
        return this;
    }

    /**
     * 指定したステータスID以降のステータスを返します（ステータスIDはこの値を含みませんが直近のstatusを含む場合があります）
     *
     * @param sinceId ステータスID
     * @return {@link PagingParams}
     */
    public PagingParams withSinceId(long sinceId) {
        paging.setSinceId(sinceId);
        return this;
    }

}
