// Stand-in for the host IDE's ImageManager: it names an icon but holds no images.
package com.evvania.katalon.composer.resources.image;

public class ImageManager {

    public static String getImageURLString(String imageName) {
        return "icons/" + imageName;
    }
}
