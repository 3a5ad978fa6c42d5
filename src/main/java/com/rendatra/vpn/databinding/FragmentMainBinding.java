/*
 * Holds direct references to the views of the main fragment's layout. Each view is looked up once
 * by id from the root view, so callers do not repeat findViewById calls.
 */
package com.rendatra.vpn.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.rendatra.vpn.R;
import com.skyfishjy.library.RippleBackground;

/**
 * The binding of layout fragment_main, as the data-binding compiler would generate it: one field
 * per view that MainFragment uses, bound from the inflated root.
 */
public class FragmentMainBinding extends ViewDataBinding {
    public final RippleBackground mainRipple;
    public final Button btnConnect;
    public final ImageView ivIcon;
    public final TextView tvTime;
    public final ImageView ivCountry;
    public final TextView tvSelectCountry;
    public final TextView tvDownload;
    public final TextView tvUpload;
    public final LinearLayout llSelectCountry;
    public final LinearLayout llMain;
    /**
     * Holds the tunnel state text; ConnectionTest expects a matching string here for each state it
     * broadcasts.
     */
    public final TextView logTv;
    /**
     * Holds any native ad views; ConnectionTest expects it to have no children when no ad has been
     * added.
     */
    public final LinearLayout nativeAdContainer;

    /**
     * findViewById returns null for an id that is missing from the inflated layout, so a field can
     * be null without failing here, and the first use of it then throws.
     */
    public FragmentMainBinding(View root) {
        super(root);
        mainRipple = root.findViewById(R.id.main_ripple);
        btnConnect = root.findViewById(R.id.btn_connect);
        ivIcon = root.findViewById(R.id.iv_icon);
        tvTime = root.findViewById(R.id.tv_time);
        ivCountry = root.findViewById(R.id.iv_country);
        tvSelectCountry = root.findViewById(R.id.tv_select_country);
        tvDownload = root.findViewById(R.id.tv_download);
        tvUpload = root.findViewById(R.id.tv_upload);
        llSelectCountry = root.findViewById(R.id.ll_select_country);
        llMain = root.findViewById(R.id.ll_main);
        logTv = root.findViewById(R.id.log_tv);
        nativeAdContainer = root.findViewById(R.id.native_ad_container);
    }
}
