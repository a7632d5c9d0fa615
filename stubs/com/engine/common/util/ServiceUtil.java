/*
 * Creates a fresh instance on every call through the no-argument constructor, and rethrows any
 * reflection failure as IllegalStateException.
 */
package com.engine.common.util;

/**
 * e-cology 宿主 ServiceUtil 的替身：返回服务类的实例。
 */
public class ServiceUtil {

    public static <T> T getService(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
    }
}
