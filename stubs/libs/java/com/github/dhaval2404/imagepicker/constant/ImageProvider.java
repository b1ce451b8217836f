// Stand-in for the image picker library's ImageProvider: where the picture comes from (the
// replacement picker serves the gallery only).
package com.github.dhaval2404.imagepicker.constant;

public enum ImageProvider {
    /**
     * The library also has CAMERA and BOTH.
     */
    GALLERY
}
