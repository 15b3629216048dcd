package com.drasatec.old.entity;

/**
 * A province or city from getAllProvinces.do / getAllCitiesByProvince.do.
 */
public class Region {
    public int region_id;
    public String region_name;
}
