/*
 * Province, city or district option ordered by numeric code; Integer.compare yields -1, 0 or 1
 * without subtraction overflow.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * 省市区地址选项，按编码排序
 */
public class AddressVo implements Serializable, Comparable<AddressVo> {
    public int code;
    public String name;
    public boolean hasChild;
    public int level;
    public int parentCode;

    @Override
    public int compareTo(AddressVo another) {
        return Integer.compare(code, another.code);
    }
}
