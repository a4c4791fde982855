/*
 * A dialog whose theme and layout are given by resource name; _view is the inflated layout.
 */
package com.dravitia.androidlibs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public class DialogBase extends Dialog {
    protected Context _context;
    protected View _view;

    public DialogBase(Context context, String styleName, String layoutName) {
        // The theme is looked up by name in the app's own package. An unknown name gives 0, and
        // Dialog then uses the context's default dialog theme.
        super(context, context.getResources().getIdentifier(styleName, "style", context.getPackageName()));
        _context = context;
        // A layout name that does not resolve gives id 0, and inflating id 0 throws, so
        // construction fails.
        _view = LayoutInflater.from(context).inflate(
                context.getResources().getIdentifier(layoutName, "layout", context.getPackageName()), null);
        setContentView(_view);
    }

    public void toast(String text) {
        Toast.makeText(_context, text, Toast.LENGTH_SHORT).show();
    }
}
