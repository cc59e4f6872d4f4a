// Stand-in for the Layer library (per.goweii.layer, layer-design-cupertino), which no registry here
// serves: a modal dialog layer whose backdrop the app scales; w is the backdrop's scale weight.
package per.goweii.layer.design.cupertino;

import android.content.Context;

import per.goweii.layer.dialog.DialogLayer;

public class CupertinoModalityLayer extends DialogLayer {

    public float w;

    public CupertinoModalityLayer(Context context) {
        super(context);
    }
}
