/*
 * Plain holder for one filter option's value, selection flag and item type.
 */
package com.mivarex.zhongzijianzhi.model;

public class FileterType {
    public String value;
    public boolean isSelected;
    public int itemType;
}
