/*
 * Masks a string by keeping its first and last min(length/3, maxShow) characters around one
 * asterisk, so 13812345678 becomes 138*678; maxShow defaults to 4.
 */
package org.zenritec.monitor.logging.mask;

/**
 * 支持对字符串进行脱敏
 */
public interface TextMask
{

	String PLACEHOLDER = "*";
	int DEFAULT_MAX_LENGTH = 4;

	default String mask(String content, int maxShow) {
		if (content == null) {
			return "null";
		}
		if (content.length() == 1) {
			return PLACEHOLDER;
		}
		if (content.length() == 2) {
			return PLACEHOLDER + content.substring(1);
		}
		int step = Math.min(content.length() / 3, maxShow);
		return content.substring(0, step) + PLACEHOLDER + content.substring(content.length() - step);
	}

	default String mask(String content) {
		return mask(content, DEFAULT_MAX_LENGTH);
	}
}
