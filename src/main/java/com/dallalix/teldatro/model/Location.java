package com.dallalix.teldatro.model;

import java.io.Serializable;

/**
 * 设备位置 (a Device field; kept Serializable with it)
 */
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;
}
