/*
 * Plain data holder extending BaseItem; isSave starts false, the string fields start null.
 */
package com.kevin.rgblamp.params;

/**
 * 模板
 */
public class ModelItem extends BaseItem{
    public String name;
    public String macAddress;
    public boolean isSave = false;
    public String isBinding;
}
