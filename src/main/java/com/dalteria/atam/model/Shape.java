package com.dalteria.atam.model;

/**
 * Payload of RouteResponse. Nothing reads its content.
 */
public class Shape {
}
