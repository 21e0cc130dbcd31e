/*
 * Process-wide holder of the base address that requests are built on. It holds DEFAULT_BASE_URL
 * until setBaseUrl stores another, and keeps the value in memory only.
 */
package com.dallalix.teldatro.api;

/**
 * 服务器地址配置，形如 http://host/service/
 */
public class ServerConfig {
    // 默认服务器（ChangeServerActivity 中的“默认地址”）
    private static final String DEFAULT_BASE_URL = "http://www.default-host.example/service/";

    private static volatile ServerConfig instance = null;

    private String baseUrl = DEFAULT_BASE_URL;

    private ServerConfig() {}

    public static ServerConfig getInstance() {
        // The volatile field makes this unlocked check safe, and the second check inside the lock
        // stops two racing threads from creating two instances.
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
