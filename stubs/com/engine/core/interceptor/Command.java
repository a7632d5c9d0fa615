/*
 * Generic command contract in which execute takes a context and returns T.
 */
package com.engine.core.interceptor;

/**
 * e-cology 宿主命令接口的替身。
 */
public interface Command<T> {

    T execute(CommandContext commandContext);
}
