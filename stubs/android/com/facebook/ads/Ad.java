// Stand-in for Facebook Audience Network's Ad: what the ad callbacks are given.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
