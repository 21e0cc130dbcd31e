/*
 * Pairs an image path with an int position; both are set in the constructor and only read
 * afterwards.
 */
package com.dallalix.teldatro.holder;

public class ImagePosition {
    private String imagePath;
    private int position;

    public ImagePosition(String imagePath, int position) {
        this.imagePath = imagePath;
        this.position = position;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getPosition() {
        return position;
    }
}
