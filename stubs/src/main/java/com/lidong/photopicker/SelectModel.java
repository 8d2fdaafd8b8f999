// Stand-in for the photo picker library's selection mode com.lidong.photopicker.SelectModel.
package com.lidong.photopicker;

public enum SelectModel {
    SINGLE,
    MULTI
}
