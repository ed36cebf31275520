package com.wireme.mediaserver;

/**
 * Stand-in for the UPnP media server library's MediaServer, which no registry serves. The app only
 * names it as a field type (MService), so it holds nothing.
 */
public class MediaServer {
}
