/*
 * Mutable wrapper for one Remark; it has no constructor argument, so it is null until setRemark.
 */
package com.dallalix.teldatro.holder;

import com.dallalix.teldatro.model.Remark;

public class RemarkHolder {
    private Remark remark;

    public Remark getRemark() {
        return remark;
    }

    public void setRemark(Remark remark) {
        this.remark = remark;
    }


}
