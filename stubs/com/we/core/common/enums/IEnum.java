/* Stand-in for the maker's com.we.core framework, which no registry serves: only what this project calls. */
package com.we.core.common.enums;

/** An enum constant with a short key and a description. */
public interface IEnum {
    String key();

    String value();
}
