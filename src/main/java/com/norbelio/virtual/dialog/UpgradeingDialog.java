/*
 * Wraps a progress layout inflated once in the constructor and shows it in a non-cancelable
 * AlertDialog. The caller updates the text views and progress bar through the getters, which
 * always return the same instances, and closes the dialog with dismissDialog.
 */
package com.norbelio.virtual.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbelio.virtual.R;

public class UpgradeingDialog {

    TextView contentTextView;
    TextView speedTextView;
    TextView progressTextView;
    TextView sizeTextView;
    ProgressBar progressBar;

    View view;

    Context context;

    /**
     * Null until the first showDialog call and replaced on each later call; dismissDialog reaches
     * only the latest one.
     */
    AlertDialog dialog;

    public UpgradeingDialog(Context context) {
        this.context = context;

        // Inflated with no parent, so it can be attached to whichever dialog showDialog creates.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_update_progress, null);

        contentTextView = (TextView) view.findViewById(R.id.tv_content);
        speedTextView = (TextView) view.findViewById(R.id.tv_speed);
        progressTextView = (TextView) view.findViewById(R.id.tv_txt_prog);
        sizeTextView = (TextView) view.findViewById(R.id.tv_size);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
    }

    public void dismissDialog() {
        // Does nothing before the first showDialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Builds a new AlertDialog on each call around the same view. A view can have only one parent,
     * so it is taken out of the previous dialog first; dismiss that dialog before showing again.
     */
    public void showDialog() {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        window.setContentView(view);
    }

    /**
     * The getters work even while no dialog is shown, since the views live as long as this object.
     */
    public TextView getContentTextView() {
        return contentTextView;
    }

    public TextView getSpeedTextView() {
        return speedTextView;
    }

    public TextView getProgressTextView() {
        return progressTextView;
    }

    public TextView getSizeTextView() {
        return sizeTextView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

}
