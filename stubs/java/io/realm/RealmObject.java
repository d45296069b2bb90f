// Stand-in for Realm's io.realm.RealmObject: base class of the app's Realm models. Holds no state;
// the stand-in Realm keeps the objects themselves.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
