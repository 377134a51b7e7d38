/*
 * A non-cancelable dialog that shows a title, an optional image and yes/no buttons described by
 * EnjoySpecs, plus an optional ad. newInstance stores the specs, ad factory and callback;
 * onCreateView builds the ad loader and binds views; onViewCreated fills the texts and image.
 * Either button shows the ad and dismisses, and the callback runs only from the loader's
 * onFinished, reporting whether yes was pressed. Only the specs go into saved state, so after
 * recreation the factory and callback are null and no ad or callback is used.
 */
package com.bridetor.popupenjoy;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import lib.core.ads.AdLoader;
import lib.core.ads.AdLoaderBuilder;
import lib.core.enjoy.AdHost.AdFactory;
import lib.core.enjoy.AdHost.EnjoyCallback;
import lib.core.enjoy.EnjoySpecs;

import java.util.List;

public class PopupEnjoyFragment extends DialogFragment implements View.OnClickListener {
    public TextView titleView;
    public ImageView imageView;
    public Button yesButton;
    public TextView noButton;
    public EnjoySpecs enjoySpecs;
    public AdLoader adLoader;
    public AdFactory adFactory;
    public EnjoyCallback callback;
    /**
     * Stays false when the dialog is closed with the no button, and is read when the ad loader
     * finishes.
     */
    public boolean yesPressed = false;

    public static PopupEnjoyFragment newInstance(EnjoySpecs enjoySpecs, AdFactory adFactory, EnjoyCallback enjoyCallback) {
        PopupEnjoyFragment popupEnjoyFragment = new PopupEnjoyFragment();
        // Back presses cannot close the dialog; together with disabling outside touches, the two
        // buttons are the only way out.
        popupEnjoyFragment.setCancelable(false);
        popupEnjoyFragment.enjoySpecs = enjoySpecs;
        popupEnjoyFragment.adFactory = adFactory;
        popupEnjoyFragment.callback = enjoyCallback;
        return popupEnjoyFragment;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == this.yesButton.getId()) {
            this.yesPressed = true;
            // adLoader is null when no ad factory was given; then the dialog just closes and the
            // callback is never run.
            if (adLoader != null) {
                adLoader.show();
            }
            // Any exception from dismiss is swallowed so a click cannot crash the host.
            try {
                dismiss();
            } catch (Exception ignored) {
                // ignored
            }
        } else if (id == this.noButton.getId()) {
            if (adLoader != null) {
                adLoader.show();
            }
            try {
                dismiss();
            } catch (Exception ignored) {
                // ignored
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.popup_enjoy_layout, viewGroup, false);
        getDialog().setCanceledOnTouchOutside(false);
        if (adFactory != null) {
            AdLoaderBuilder adLoaderBuilder = adFactory.createAdManagerBuilder(getActivity());
            adLoaderBuilder.setListener(new AdLoader.AdLoadListener() {
                @Override
                public void onLoaded(List<Boolean> list) {
                }

                @Override
                public void onFinished() {
                    if (callback != null) {
                        // The first argument is always false on this path; the second tells the
                        // caller which button closed the dialog.
                        callback.onResult(false, yesPressed);
                    }
                }
            });
            this.adLoader = adLoaderBuilder.build();
            // The factory also places its bottom ad into the layout's container view.
            this.adFactory.loadBottom(getActivity(), view.findViewById(R.id.container));
        }
        this.titleView = view.findViewById(R.id.title);
        this.imageView = view.findViewById(R.id.image_view);
        this.yesButton = view.findViewById(R.id.yes);
        this.noButton = view.findViewById(R.id.no);
        this.yesButton.setOnClickListener(this);
        this.noButton.setOnClickListener(this);
        // Specs from saved state take priority, since fields set in newInstance are not kept when
        // the fragment is recreated.
        if (bundle != null && bundle.getSerializable("enjoySpecs") != null) {
            this.enjoySpecs = (EnjoySpecs) bundle.getSerializable("enjoySpecs");
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("enjoySpecs", this.enjoySpecs);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog window is widened to full screen width and sized to its content height.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // enjoySpecs must be set by this point; empty titles or button texts keep the layout's
        // default text.
        if (!TextUtils.isEmpty(this.enjoySpecs.getTitle())) {
            this.titleView.setText(this.enjoySpecs.getTitle());
        }
        if (!TextUtils.isEmpty(this.enjoySpecs.getYesText())) {
            this.yesButton.setText(this.enjoySpecs.getYesText());
        }
        if (!TextUtils.isEmpty(this.enjoySpecs.getNoText())) {
            this.noButton.setText(this.enjoySpecs.getNoText());
        }
        // With no image, the view is hidden and Glide is never called.
        if (TextUtils.isEmpty(this.enjoySpecs.getImage())) {
            this.imageView.setVisibility(View.GONE);
            return;
        }
        this.imageView.setVisibility(View.VISIBLE);
        Glide.with(this).load(this.enjoySpecs.getImage()).into(this.imageView);
    }
}
