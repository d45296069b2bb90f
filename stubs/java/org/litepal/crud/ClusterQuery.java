// Stand-in for LitePal's org.litepal.crud.ClusterQuery: the query DataSupport.where(...) returns.
// The where clause's "?" values, the limit and the offset are bound as SQL parameters.
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterQuery {
    private final String[] mConditions;
    private String mOrderBy;
    private int mLimit = -1;
    private int mOffset = -1;

    ClusterQuery(String[] conditions) {
        mConditions = conditions;
    }

    /**
     * e.g. "ordinal_id desc"
     */
    public ClusterQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        mLimit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        mOffset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, mLimit);
    }

    /**
     * The first row of the query, or null when it finds nothing.
     */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> query(Class<T> modelClass, int limit) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(DataSupport.quote(DataSupport.tableName(modelClass)));
        List<String> args = new ArrayList<>();
        if (mConditions != null && mConditions.length > 0 && mConditions[0] != null) {
            sql.append(" WHERE ").append(mConditions[0]);
            args.addAll(Arrays.asList(mConditions).subList(1, mConditions.length));
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (limit >= 0 || mOffset >= 0) {
            sql.append(" LIMIT ?");
            args.add(String.valueOf(limit));
            if (mOffset >= 0) {
                sql.append(" OFFSET ?");
                args.add(String.valueOf(mOffset));
            }
        }
        List<T> result = new ArrayList<>();
        // Any query first creates or widens the model's table through openTable here. LitePal
        // instead builds its tables from the classes listed in litepal.xml when the database is
        // created or upgraded.
        Cursor cursor = DataSupport.openTable(modelClass).rawQuery(sql.toString(), args.toArray(new String[args.size()]));
        try {
            while (cursor.moveToNext()) {
                result.add(DataSupport.fromCursor(cursor, modelClass));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
