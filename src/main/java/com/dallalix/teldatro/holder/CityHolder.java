/*
 * Wraps a single City set once in the constructor.
 */
package com.dallalix.teldatro.holder;

import com.dallalix.teldatro.model.City;

public class CityHolder {
    private City city;

    public CityHolder(City city) {
        this.city = city;
    }

    public City getCity() {
        return city;
    }
}
