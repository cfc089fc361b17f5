// Stand-in for the BQMM emoji SDK (not served): called when an animated emoji has a new frame.
package com.ixdetec.bqmmsdk.widget;

public interface UpdateListener {
    void update();
}
