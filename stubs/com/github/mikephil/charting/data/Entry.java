package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's chart entry, which no registry here serves. MultipleTaskTimer only
 * names the type in its chart listener; nothing reads an entry.
 */
public class Entry {
}
