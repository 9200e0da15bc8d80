/*
 * Mutable holder for a tint color list and a blend mode, each paired with a flag that says whether
 * it was set; reset clears all four fields.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

class TintState {

    public ColorStateList tintList;

    public PorterDuff.Mode tintMode;

    public boolean hasTintMode;

    public boolean hasTint;

    void reset() {
        tintList = null;
        hasTint = false;
        tintMode = null;
        hasTintMode = false;
    }
}
