/*
 * Wraps one Version under the key version.
 */
package com.dallalix.teldatro.gson;

import com.dallalix.teldatro.model.Version;

/**
 * 版本信息的 data 结构：{"version": {...}}
 */
public class BaseVersionEntity {
    /**
     * getVersion returns null when the key is absent.
     */
    private Version version;

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }
}
