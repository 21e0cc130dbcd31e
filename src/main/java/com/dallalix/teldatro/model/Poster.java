/*
 * Wraps a single description string, which stays null until set; there is no other state.
 */
package com.dallalix.teldatro.model;

/**
 * presence report answer
 */
public class Poster {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
