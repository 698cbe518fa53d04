/*
 * Each of the seven constants' keys is an optional x prefix plus r and the angle in degrees,
 * exposed through the IEnum key() and value() methods.
 */
package com.weltato.fileserver.enums;

import com.we.core.common.enums.IEnum;

public enum ImageRotateEnum implements IEnum {

    R90("r90","旋转90度"),
    R180("r180","旋转180度"),
    R270("r270","旋转270度"),
    /**
     * The XR constants flip first, then rotate; XR0 only flips.
     */
    XR0("xr0","反转"),
    XR90("xr90","反转后旋转90度"),
    XR180("xr180","反转后旋转180度"),
    XR270("xr270","反转后旋转270度");

    private String key;
    private String value;

    ImageRotateEnum(String key, String value) {
        this.key=key;
        this.value=value;
    }

    @Override
    public String key() {
        return this.key;
    }

    @Override
    public String value() {
        return this.value;
    }
}
