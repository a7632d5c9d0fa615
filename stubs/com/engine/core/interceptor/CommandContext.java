package com.engine.core.interceptor;

/**
 * e-cology 宿主命令上下文的替身。
 */
public class CommandContext {
}
