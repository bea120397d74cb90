package com.dalteria.atam.model;

/**
 * Payload of WifiResponse. Nothing reads its content.
 */
public class Wifi {
}
