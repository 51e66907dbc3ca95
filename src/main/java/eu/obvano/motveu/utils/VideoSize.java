/*
 * An immutable pair of sizes whose constructor takes the height first, then the width.
 */
package eu.obvano.motveu.utils;

public class VideoSize {
    private final int height;
    private final int width;

    public VideoSize(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
