package com.cyvifen.android.vpn;

/**
 * An inclusive rectangle: a point is inside when min <= value <= max on both axes, so each min
 * must not exceed its max for anything to match.
 */
class GeoBounds {
    public double minLongitude;
    public double maxLongitude;
    public double minLatitude;
    public double maxLatitude;
    
    public GeoBounds(double minLongitude, double maxLongitude, double minLatitude, double maxLatitude) {
        this.minLongitude = minLongitude;
        this.maxLongitude = maxLongitude;
        this.minLatitude = minLatitude;
        this.maxLatitude = maxLatitude;
    }
    
    /**
     * Takes longitude first, then latitude.
     */
    public boolean isInside(double longitude, double latitude) {
    	boolean result = false;
        try {
            if (longitude >= minLongitude && longitude <= maxLongitude &&
                latitude >= minLatitude && latitude <= maxLatitude) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
