/* Stand-in for the maker's com.we.core framework, which no registry serves: hands on to Jackson. */
package com.we.core.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.List;

/** JSON both ways; unparsable or empty text gives null, unknown keys are ignored. */
public class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            throw ExceptionUtil.bEx("JSON serialization failed", e);
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return Util.isEmpty(json) ? null : MAPPER.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonAsList(Class<T> type, String json) {
        try {
            return Util.isEmpty(json) ? null
                    : MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
        } catch (Exception e) {
            return null;
        }
    }
}
