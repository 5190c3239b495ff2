package com.calravel.pra.metrics;

/** Where the audio goes, sent with analytics events ({@code connected_interface}). */
public enum ConnectedInterface {
    AndroidAuto,
    Bluetooth,
    Chromecast,
    Device
}
