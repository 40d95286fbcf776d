// Stand-in for the image resizer library's ResizeMode: only the automatic mode this app uses.
package com.svenkapudija.imageresizer.operations;

public enum ResizeMode {
    /** Fit the whole image inside the requested box, keeping its proportions. */
    AUTOMATIC
}
