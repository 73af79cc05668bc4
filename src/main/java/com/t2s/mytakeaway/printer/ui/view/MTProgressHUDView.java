package com.t2s.mytakeaway.printer.ui.view;

import android.view.View;
import android.widget.ProgressBar;

import com.t2s.mytakeaway.printer.R;

/**
 * Circular progress HUD.
 * <p>
 * Example of use:<br>
 * <code>
 * MTProgressHUDView mProgressHUD = MTProgressHUDView.progressHUD(avi_loading_parent);
 * </code>
 * <p>
 * To hide progress HUD after all request call.<br>
 * <code>
 * mProgressHUD.hide();
 * </code>
 */

public class MTProgressHUDView {
    private final ProgressBar loaderView;
    private boolean showing = false;
    private final View avi_loading_parent;

    public MTProgressHUDView(View avi_loading_parent) {
        this.avi_loading_parent = avi_loading_parent;
        // The parent is dereferenced here, so it must not be null. loaderView is null if the
        // parent holds no avi_indicator view.
        loaderView = avi_loading_parent.findViewById(R.id.avi_indicator);
    }

    /**
     * Method for create MTProgressHUDView
     */
    public static MTProgressHUDView progressHUD(View avi_loading_parent) {
        return new MTProgressHUDView(avi_loading_parent);
    }

    /**
     * Display MTProgressHUDView
     */
    public void show() {
        if (avi_loading_parent != null) {
            avi_loading_parent.setVisibility(View.VISIBLE);
            showing = true;
            // An empty listener makes the overlay take every tap while it is visible. hide()
            // clears it again.
            avi_loading_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // consume clicks so views behind the HUD are not touched
                }
            });
        }
    }

    /**
     * Hide MTProgressHUDView
     */
    public void hide() {
        if (avi_loading_parent != null) {
            avi_loading_parent.setVisibility(View.GONE);
            showing = false;
            avi_loading_parent.setOnClickListener(null);
        }
    }
}
