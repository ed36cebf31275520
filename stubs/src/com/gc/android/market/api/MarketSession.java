package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's sign-in and query client: a sign-in service that is not rebuilt.
 * login always refuses, and a session that is not signed in sends nothing.
 */
public class MarketSession {
	public interface Callback<T> {
		void onResult(Market.ResponseContext context, T response);
	}

	private final List<Market.AppsRequest> requests = new ArrayList<Market.AppsRequest>();

	public void login(String email, String password) {
		throw new IllegalStateException("sign-in refused: the app store can't be reached");
	}

	public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback) {
		requests.add(request);
	}

	public void flush() {
		throw new IllegalStateException("not signed in: " + requests.size() + " request(s) not sent");
	}
}
