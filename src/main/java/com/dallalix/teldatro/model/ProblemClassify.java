/*
 * Wraps the name of one problem category; the single field starts null and has plain accessors.
 */
package com.dallalix.teldatro.model;

/**
 * 问题品类
 */
public class ProblemClassify {

    private String problemClassifyName; // 品类名

    public String getProblemClassifyName() {
        return problemClassifyName;
    }

    public void setProblemClassifyName(String problemClassifyName) {
        this.problemClassifyName = problemClassifyName;
    }
}
