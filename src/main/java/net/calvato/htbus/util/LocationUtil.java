package net.calvato.htbus.util;

import io.realm.Realm;

import net.calvato.htbus.model.LocationModel;

public class LocationUtil {
    /**
     * A single location record is kept under local_id 0. It is created on the first save and
     * overwritten after that, all within one transaction. The instance is closed in the end, which also drops a
     * transaction that a failed step left unfinished.
     */
    public static void saveLocation(int merchantId, int gaodeCityCode, String cityName) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            LocationModel locationModel = realm.where(LocationModel.class).equalTo("local_id", 0).findFirst();
            if (locationModel == null) {
                locationModel = realm.createObject(LocationModel.class, 0);
            }
            locationModel.setGaode_citycode(gaodeCityCode);
            locationModel.setMerchant_id(merchantId);
            locationModel.setName(cityName);
            realm.insertOrUpdate(locationModel);
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    /**
     * Returns null when nothing has been saved, otherwise a detached copy that can be used outside
     * this Realm instance.
     */
    public static LocationModel getLocalLocation() {
        Realm realm = Realm.getDefaultInstance();
        try {
            LocationModel locationModel = realm.where(LocationModel.class).equalTo("local_id", 0).findFirst();
            if (locationModel == null) {
                return null;
            } else {
                return realm.copyFromRealm(locationModel);
            }
        } finally {
            realm.close();
        }
    }
}
