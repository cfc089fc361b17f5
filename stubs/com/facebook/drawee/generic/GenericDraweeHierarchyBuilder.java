// Stand-in for Fresco's GenericDraweeHierarchyBuilder (not served): makes a plain hierarchy.
package com.facebook.drawee.generic;

import android.content.res.Resources;

public class GenericDraweeHierarchyBuilder {

    /**
     * The resources are ignored here, unlike Fresco.
     */
    public GenericDraweeHierarchyBuilder(Resources resources) {
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy();
    }
}
