// Stand-in for Realm's io.realm.RealmModel: marker of classes the stand-in Realm stores.
package io.realm;

public interface RealmModel {
}
