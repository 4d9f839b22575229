package com.ts.somerelics.util;

/**
 * 标记接口：不可分散遗物。
 */
public interface INonDispersibleRelic {
}
