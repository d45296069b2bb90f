// Stand-in for Realm's io.realm.annotations.PrimaryKey: marks the field createObject(Class, value)
// fills and insertOrUpdate matches on. Kept at run time so the stand-in Realm can find it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
