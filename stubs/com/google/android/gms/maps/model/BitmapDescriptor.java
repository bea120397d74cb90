// Stand-in for the Google Maps SDK class BitmapDescriptor (play-services-maps, renderer not
// rebuilt): a marker image is never drawn here, so it only keeps what it was made from (a drawable
// resource id or a bitmap), for the host to read.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    // ---- Host access (not in the SDK): what the image was made from. ----

    /** The drawable resource id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap given to fromBitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
