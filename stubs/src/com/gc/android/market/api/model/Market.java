package com.gc.android.market.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's request and response messages, for the sign-in stand-in
 * MarketSession: the members that Help_Activity calls.
 */
public class Market {
	public static class ResponseContext {
	}

	public static class App {
		private String title;

		public String getTitle() {
			return title;
		}
	}

	public static class AppsResponse {
		/**
		 * Nothing here adds apps, so this list stays empty and getApp throws for any index, unlike
		 * the library, whose response holds the store's results.
		 */
		private final List<App> apps = new ArrayList<App>();

		public List<App> getAppList() {
			return apps;
		}

		public App getApp(int index) {
			return apps.get(index);
		}
	}

	public static class AppsRequest {
		final String query;
		final int startIndex;
		final int entriesCount;
		final boolean withExtendedInfo;

		AppsRequest(Builder b) {
			query = b.query;
			startIndex = b.startIndex;
			entriesCount = b.entriesCount;
			withExtendedInfo = b.withExtendedInfo;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			private String query;
			private int startIndex;
			private int entriesCount;
			private boolean withExtendedInfo;

			public Builder setQuery(String query) {
				this.query = query;
				return this;
			}

			public Builder setStartIndex(int startIndex) {
				this.startIndex = startIndex;
				return this;
			}

			public Builder setEntriesCount(int entriesCount) {
				this.entriesCount = entriesCount;
				return this;
			}

			public Builder setWithExtendedInfo(boolean withExtendedInfo) {
				this.withExtendedInfo = withExtendedInfo;
				return this;
			}

			public AppsRequest build() {
				return new AppsRequest(this);
			}
		}
	}
}
