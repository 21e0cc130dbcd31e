/*
 * One province together with its cities, used to build a city filter. It holds an int province id,
 * an indexId, the province name and a list of CityFrom. The cities list is stored and returned as
 * the same reference it was given, with no copy.
 */
package com.dallalix.teldatro.result;

import com.dallalix.teldatro.result.obj.CityFrom;

import java.util.List;

/**
 * 省份及其城市 (城市筛选)
 */
public class FullXzqhObj {

    private int id; // 省份ID
    private int indexId;
    private String provinceName; // 省份名
    private List<CityFrom> cities; // 城市

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndexId() {
        return indexId;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public List<CityFrom> getCities() {
        return cities;
    }

    public void setCities(List<CityFrom> cities) {
        this.cities = cities;
    }
}
