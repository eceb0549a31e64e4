/*
 * Small working replacement for SuperToasts 2.0 (com.github.johnpersano:supertoasts), which no
 * registry serves at that version. Only the members this app calls.
 */
package com.github.johnpersano.supertoasts.library.utils;

import android.graphics.Color;

public class PaletteUtils {

    /**
     * hex is RRGGBB without "#".
     */
    public static int getSolidColor(String hex) {
        return Color.parseColor("#" + hex);
    }
}
