/*
 * Gives subclasses a commandExecutor that runs a command at once, with a new empty CommandContext,
 * and hands back the command's result.
 */
package com.engine.core.impl;

import com.engine.core.interceptor.Command;
import com.engine.core.interceptor.CommandContext;

/**
 * e-cology 宿主服务基类的替身：commandExecutor 执行命令并返回其结果。
 */
public class Service {

    protected CommandExecutor commandExecutor = new CommandExecutor();

    public static class CommandExecutor {

        public <T> T execute(Command<T> command) {
            return command.execute(new CommandContext());
        }
    }
}
