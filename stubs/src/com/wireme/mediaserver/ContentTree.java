package com.wireme.mediaserver;

import java.util.UUID;

/**
 * Stand-in for the UPnP media server library's ContentTree, which no registry serves. The app only
 * asks it for the media server's UUID, which UDPBroadcast sends in CONN_NOTIFY: one random UUID for
 * the process.
 */
public class ContentTree {
	private static final String UUID_OF_PROCESS = UUID.randomUUID().toString();

	public static String GetUUID() {
		return UUID_OF_PROCESS;
	}
}
