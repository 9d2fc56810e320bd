/*
 * Static checks that throw ApiRuleException with the code missing-parameter or invalid-parameter
 * and a message naming the field.
 */
package com.zenlevio.internal;

/**
 * Parameter checks used by MLRequest.check().
 */
public class RequestCheckUtils {

	public static void checkNotEmpty(Object value, String fieldName) throws ApiRuleException {
		// A String of only spaces counts as missing because it is trimmed first; other types are
		// checked for null only.
		if (value == null || (value instanceof String && ((String) value).trim().length() == 0)) {
			throw new ApiRuleException("missing-parameter", "Missing required argument: " + fieldName);
		}
	}

	public static void checkMinValue(Integer value, long minValue, String fieldName) throws ApiRuleException {
		// The null check runs first, so a null value raises missing-parameter instead of a
		// NullPointerException from unboxing in the comparison; for example qty 0 against minValue
		// 1 fails with "qty must be at least 1".
		checkNotEmpty(value, fieldName);
		if (value < minValue) {
			throw new ApiRuleException("invalid-parameter", fieldName + " must be at least " + minValue);
		}
	}

	public static void checkMinValue(Double value, double minValue, String fieldName) throws ApiRuleException {
		checkNotEmpty(value, fieldName);
		if (value < minValue) {
			throw new ApiRuleException("invalid-parameter", fieldName + " must be at least " + minValue);
		}
	}

}
