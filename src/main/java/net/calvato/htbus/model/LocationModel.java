/*
 * Realm record of the city the user chose. It stores the merchant id, city code and name so the
 * choice survives a restart.
 */
package net.calvato.htbus.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The chosen city, stored with Realm by LocationUtil under local_id 0.
 */
public class LocationModel extends RealmObject {
    /**
     * local_id has no setter, so it stays at the int default of 0. Because it is the primary key,
     * an update of the stored object replaces the single row rather than adding another.
     */
    @PrimaryKey
    private int local_id;
    private int merchant_id;
    /**
     * gaode_citycode is an int here, while GetMerchantResponseModel supplies it as a String.
     */
    private int gaode_citycode;
    private String name;

    public int getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(int merchant_id) {
        this.merchant_id = merchant_id;
    }

    public int getGaode_citycode() {
        return gaode_citycode;
    }

    public void setGaode_citycode(int gaode_citycode) {
        this.gaode_citycode = gaode_citycode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
