/*
 * Stand-in for SuperToasts 2.x's Style (the served SuperToasts is 1.3.4, without it): the look of
 * a toast, here only the defaults that SuperActivityToast reads.
 */
package com.github.johnpersano.supertoasts.library;

import android.graphics.Color;

public class Style {

    int color = Color.DKGRAY;
    int duration = 2000;
}
