/*
 * Gives typed access to a KeyValueTable. Each constructor derives a SQLite file name from the
 * table name, and each call fetches the shared table instance for that file and forwards to it.
 * Results come back as booleans or strings, so callers never handle cursors or row ids.
 */
package net.galnorio.janetter.android.data;

import android.content.Context;

import java.util.List;

import net.galnorio.janetter.android.util.JsonHelper;

public class KeyValueRepository<T extends KeyValueEntry> {
    protected String dbFileName = null;
    protected String tableName = null;
    protected Context context = null;

    /**
     * The file name includes the version; for example "history" and 3 give "history-3.sqlite", so
     * each version gets its own database.
     */
    public <T>KeyValueRepository(Context context, String tableName, long version) {
        this.context = context;
        this.dbFileName = this.buildDbName(tableName, version);
        this.tableName = tableName;
    }

    /**
     * With no version the file is "<table>.sqlite", a different file from any versioned one.
     */
    public <T>KeyValueRepository(Context context, String tableName) {
        this.context = context;
        this.dbFileName = this.toDbFileName(tableName);
        this.tableName = tableName;
    }

    private KeyValueTable getTable()
    {
        return KeyValueTable.getInstance(this.context, this.dbFileName, this.tableName);
    }

    private String toDbFileName(String tableName)
    {
        return String.format("%s.sqlite", tableName);
    }

    private String buildDbName(String tableName, long version)
    {
        return String.format("%s-%d.sqlite", tableName, version);
    }

    public boolean saveAll(List<T> histories)
    {
        boolean result = this.getTable().insertBulk(histories);
        return result;
    }

    /**
     * insert yields a row id, or -1 on a failure such as a duplicate key, so this returns false
     * unless a row was written.
     */
    public boolean save(T history)
    {
        long result = this.getTable().insert(history);

        return result > 0;
    }

    public String get(String key)
    {
        return (String)getTable().getValue(key);
    }

    public List<String> getValues()
    {
        return getTable().getValues();
    }

    public List<String> getKeys()
    {
        return getTable().getKeys();
    }

    public boolean delete(String key)
    {
        return getTable().deleteByKey(key);
    }

    public boolean deleteAll()
    {
        return getTable().deleteAll();
    }

    /**
     * The value column receives the JSON of the whole entry and the sort column its getSort();
     * returns false when no row has this key, since no row is inserted.
     */
    public boolean update(String key, T value) {
        return getTable().update(key,
                JsonHelper.toJson((Object)value),
                value.getSort());
    }
}
