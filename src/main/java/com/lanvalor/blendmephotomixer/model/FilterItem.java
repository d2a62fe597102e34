/*
 * Immutable holder of a filter's display name; FilterAdapter shows it and reports only the
 * position.
 */
package com.lanvalor.blendmephotomixer.model;

/**
 * One filter in the filter bar: the name shown under its position.
 */
public class FilterItem {
    private String name;

    public FilterItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
