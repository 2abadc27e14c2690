/*
 * Loads bcof.properties from the classpath into one shared context the first time ContextFactory
 * is used. A missing file leaves every property null, while a read failure becomes an
 * IllegalStateException thrown during class initialisation. TokenConfig reads its token through
 * this context.
 */
package com.ai.bmg.bcof.engine.context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 引擎上下文，持有从classpath下bcof.properties读取的配置
 */
public class BcofContext {
    private final Properties properties = new Properties();

    private BcofContext() {
        try (InputStream in = BcofContext.class.getClassLoader().getResourceAsStream("bcof.properties")) {
            if (null != in) {
                properties.load(in);
            }
        } catch (Exception e) {
            throw new IllegalStateException("读取bcof.properties失败", e);
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public static class ContextFactory {
        private static final BcofContext context = new BcofContext();

        public static BcofContext getContext() {
            return context;
        }
    }
}
