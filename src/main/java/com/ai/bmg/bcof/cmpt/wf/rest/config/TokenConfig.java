/*
 * Holds the back-end call token, read once from the context's restTemplate.token property when the
 * class initialises; every caller shares it, and it is null when the property is absent.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.config;

import com.ai.bmg.bcof.engine.context.BcofContext;

/**
 * 调用BMG后台服务的token，从上下文的restTemplate.token读取一次
 */
public class TokenConfig {
    private static final TokenConfig instance = new TokenConfig();

    private final String myToken;

    private TokenConfig() {
        myToken = BcofContext.ContextFactory.getContext().getProperty("restTemplate.token");
    }

    public static TokenConfig getInstance() {
        return instance;
    }

    public String getMyToken() {
        return myToken;
    }
}
