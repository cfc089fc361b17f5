// Plain stand-in for the TuSDK editor's actions (a renderer, not rebuilt).
package org.lasque.tusdk.modules.components.edit;

public enum TuEditActionType {
    TypeCuter, TypeFilter, TypeSkin, TypeSticker, TypeWipeFilter, TypeAperture, TypeHolyLight, TypeSharpness, TypeVignette
}
