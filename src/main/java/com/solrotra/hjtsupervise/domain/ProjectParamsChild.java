package com.solrotra.hjtsupervise.domain;

/**
 * One choice in a project filter group. A Java bean, so Kotlin sees name and value as platform
 * types. isSelect is the applied choice; isCacheSelect is the choice while the filter dialog is
 * being edited.
 */
public class ProjectParamsChild {
    private String name;
    private String value;
    private boolean isSelect;
    private boolean isCacheSelect;

    public ProjectParamsChild(String name, String value, boolean isSelect) {
        this.name = name;
        this.value = value;
        this.isSelect = isSelect;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isCacheSelect() {
        return isCacheSelect;
    }

    public void setCacheSelect(boolean cacheSelect) {
        isCacheSelect = cacheSelect;
    }
}
