/* Stand-in for the maker's com.we.core framework, which no registry serves: only what this project calls. */
package com.we.core.common.util;

import com.we.core.common.enums.IEnum;

public class EnumUtil {

    /** The constant whose key() is the given key, or null. */
    public static <E extends Enum<E> & IEnum> E get(Class<E> type, String key) {
        for (E constant : type.getEnumConstants()) {
            if (constant.key().equals(key)) {
                return constant;
            }
        }
        return null;
    }
}
