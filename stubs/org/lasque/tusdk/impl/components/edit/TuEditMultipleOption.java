// Plain stand-in for the TuSDK multiple-edit options (a renderer, not rebuilt): no module changes the picture.
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.impl.activity.TuComponentOption;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

public class TuEditMultipleOption extends TuComponentOption<TuEditMultipleFragment> {
    public TuEditMultipleOption() { super(TuEditMultipleFragment.class); }

    public void disableModule(TuEditActionType type) {}
}
