/*
 * One city: its id, the id of the province it belongs to, and its name. FullXzqhObj groups these
 * under a province.
 */
package com.dallalix.teldatro.result.obj;

/**
 * 城市
 */
public class CityFrom {

    private int id;
    private int provinceId;
    private String name;

    /**
     * Leaves id and provinceId at 0 and name null until the setters fill them.
     */
    public CityFrom() {
    }

    public CityFrom(int id, int provinceId, String name) {
        this.id = id;
        this.provinceId = provinceId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
