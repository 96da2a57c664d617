package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's highlight, which no registry here serves. MultipleTaskTimer only
 * names the type in its chart listener; nothing reads a highlight.
 */
public class Highlight {
}
