/*
 * Plain data holder extending BaseItem with four public string fields and no behaviour.
 */
package com.kevin.rgblamp.params;

/**
 * 成员
 */
public class MemberItem extends BaseItem {
    public String name;
    public String number;
    public String line;
    public String picStr;
}
