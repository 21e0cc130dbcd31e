/*
 * Mutable pair of an int type and a name; type stays 0 and name null when a shorter constructor is
 * used.
 */
package com.dallalix.teldatro.holder;

public class TypedName {

    private int type = 0;
    private String name;

    public TypedName(){}
    public TypedName(int type){
        this.type = type;
    }
    public TypedName(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
