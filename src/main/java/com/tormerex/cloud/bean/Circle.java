package com.tormerex.cloud.bean;

/**
 * The radius of a calendar's selection circle, animated through setRadius ("radius" property).
 */
public class Circle {

    private float radius;

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
