// Stand-in for the HTTP client library com.caoustc.okhttplib, written for this project.
// k: the client's single instance: its configuration and the base URL put before each action name.
package com.caoustc.okhttplib.a;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class k {

	private static final k INSTANCE = new k();

	private i config = new i.a_2().a();
	private String baseUrl = "";
	private OkHttpClient client;

	public static k a() {
		return INSTANCE;
	}

	public synchronized void a(i config) {
		this.config = config;
		client = null;
	}

	/** e.g. "http://host/service/"; "login.action" is then sent to http://host/service/login.action */
	public synchronized void a(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	synchronized String baseUrl() {
		return baseUrl;
	}

	synchronized i config() {
		return config;
	}

	synchronized OkHttpClient client() {
		if (client == null) {
			client = new OkHttpClient.Builder()
					.connectTimeout(config.timeout, TimeUnit.MILLISECONDS)
					.readTimeout(config.timeout, TimeUnit.MILLISECONDS)
					.writeTimeout(config.timeout, TimeUnit.MILLISECONDS)
					.retryOnConnectionFailure(config.retry)
					.build();
		}
		return client;
	}
}
