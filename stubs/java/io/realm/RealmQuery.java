// Stand-in for Realm's io.realm.RealmQuery: filters the objects the stand-in Realm holds for one class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Field> mFields = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        mFields.add(Realm.field(mClass, fieldName));
        mValues.add(value);
        return this;
    }

    /**
     * The stored (managed) object itself, so changes made to it inside a transaction are saved at
     * commit; null when none matches.
     */
    public E findFirst() {
        for (RealmModel obj : mRealm.objects(mClass)) {
            if (matches(obj)) {
                return mClass.cast(obj);
            }
        }
        return null;
    }

    private boolean matches(RealmModel obj) {
        try {
            for (int i = 0; i < mFields.size(); i++) {
                Object v = mFields.get(i).get(obj);
                Object wanted = mValues.get(i);
                boolean same = v == null ? wanted == null
                        : wanted != null && ((Number) v).longValue() == ((Number) wanted).longValue();
                if (!same) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
