package org.teleal.cling.android;

/**
 * Stand-in for the UPnP library's AndroidUpnpService, which no registry serves. The app only names
 * it as a field type (MService), so it declares nothing.
 */
public interface AndroidUpnpService {
}
