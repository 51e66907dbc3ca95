/*
 * Builds sized image URLs by appending a slash and a size number to a base URL, so base x gives
 * x/160. A null base gives null instead of "null/160".
 */
package eu.obvano.motveu.utils;

public class ImageUrls {


    public static String size160Url(String baseUrl) {
        return baseUrl != null ? String.format("%s/160", baseUrl) : null;
    }

    public static String size256Url(String baseUrl) {
        return baseUrl != null ? String.format("%s/256", baseUrl) : null;
    }

    public static String size96Url(String baseUrl) {
        return baseUrl != null ? String.format("%s/96", baseUrl) : null;
    }

    public static String size720Url(String baseUrl) {
        return baseUrl != null ? String.format("%s/720", baseUrl) : null;
    }

    public static String size1280Url(String baseUrl) {
        return baseUrl != null ? String.format("%s/1280", baseUrl) : null;
    }


}
