// Plain stand-in for the TuSDK cutter options (a renderer, not rebuilt): the picture is handed back uncut.
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.impl.activity.TuComponentOption;

public class TuEditCuterOption extends TuComponentOption<TuEditCuterFragment> {
    public TuEditCuterOption() { super(TuEditCuterFragment.class); }

    public void setRatioType(int ratioType) {}

    public void setEnableTrun(boolean enable) {}

    public void setEnableMirror(boolean enable) {}

    public void setAutoRemoveTemp(boolean autoRemove) {}
}
