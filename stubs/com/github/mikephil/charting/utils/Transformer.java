// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.utils;

/** Handed to axis renderers; the stand-in does no value-to-pixel transforms with it. */
public class Transformer {
}
