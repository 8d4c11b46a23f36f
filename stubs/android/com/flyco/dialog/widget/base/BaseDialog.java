// Stand-in for the dialog library's base dialog (com.flyco.dialog.widget.base.BaseDialog): the
// plain Android dialog its dialogs are.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }
}
