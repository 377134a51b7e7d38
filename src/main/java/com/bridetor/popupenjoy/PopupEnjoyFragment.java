package com.bridetor.popupenjoy;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import lib.core.ads.AdLoader;
import lib.core.ads.AdLoaderBuilder;
import lib.core.enjoy.AdHost.AdFactory;
import lib.core.enjoy.AdHost.EnjoyCallback;
import lib.core.enjoy.EnjoySpecs;

import java.util.List;

/**
 * Non-cancelable dialog closed only through its yes or no button; each button shows the ad before
 * dismissing.
 */
public class PopupEnjoyFragment extends DialogFragment implements View.OnClickListener {
    public TextView titleView;
    public ImageView imageView;
    public Button yesButton;
    public TextView noButton;
    public EnjoySpecs enjoySpecs;
    public AdLoader adLoader;
    public AdFactory adFactory;
    public EnjoyCallback callback;
    public boolean yesPressed = false;

    public static EnjoyCallback getCallback(PopupEnjoyFragment popupEnjoyFragment) {
        return popupEnjoyFragment.callback;
    }

    public static boolean isYesPressed(PopupEnjoyFragment popupEnjoyFragment) {
        return popupEnjoyFragment.yesPressed;
    }

    /**
     * Specs, factory and callback are set here, not through arguments; only the specs survive
     * recreation, via the saved state.
     */
    public static PopupEnjoyFragment newInstance(EnjoySpecs enjoySpecs, AdFactory adFactory, EnjoyCallback enjoyCallback) {
        PopupEnjoyFragment popupEnjoyFragment = new PopupEnjoyFragment();
        popupEnjoyFragment.setCancelable(false);
        popupEnjoyFragment.enjoySpecs = enjoySpecs;
        popupEnjoyFragment.adFactory = adFactory;
        popupEnjoyFragment.callback = enjoyCallback;
        return popupEnjoyFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == this.yesButton.getId()) {
            // Recorded before the ad is shown so onFinished can report which button was chosen.
            this.yesPressed = true;
            AdLoader adLoader = this.adLoader;
            if (adLoader != null) {
                adLoader.show();
            }
            // dismiss can throw once the state is saved; the exception is dropped.
            try {
                dismiss();
            } catch (Exception ignored) {
                // ignored
            }
        } else if (id == this.noButton.getId()) {
            AdLoader adLoader2 = this.adLoader;
            if (adLoader2 != null) {
                adLoader2.show();
            }
            try {
                dismiss();
            } catch (Exception ignored) {
                // ignored
            }
        }
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.popup_enjoy_layout, viewGroup, false);
        getDialog().setCanceledOnTouchOutside(false);
        AdFactory adFactory = this.adFactory;
        // Without a factory there is no ad loader, so the callback is never invoked.
        if (adFactory != null) {
            AdLoaderBuilder createAdManagerBuilder = adFactory.createAdManagerBuilder(getActivity());
            createAdManagerBuilder.setListener(new AdLoader.AdLoadListener() {
                @Override // lib.core.ads.AdLoader.AdLoadListener
                public void onLoaded(List<Boolean> list) {
                }

                @Override // lib.core.ads.AdLoader.AdLoadListener
                public void onFinished() {
                    // The callback is null after recreation, so it is checked on each call.
                    if (PopupEnjoyFragment.getCallback(PopupEnjoyFragment.this) != null) {
                        // The first argument is always false; the second tells whether yes was
                        // pressed.
                        PopupEnjoyFragment.getCallback(PopupEnjoyFragment.this).onResult(false, PopupEnjoyFragment.isYesPressed(PopupEnjoyFragment.this));
                    }
                }
            });
            this.adLoader = createAdManagerBuilder.build();
            this.adFactory.loadBottom(getActivity(), (LinearLayout) inflate.findViewById(R.id.container));
        }
        this.titleView = (TextView) inflate.findViewById(R.id.title);
        this.imageView = (ImageView) inflate.findViewById(R.id.image_view);
        this.yesButton = (Button) inflate.findViewById(R.id.yes);
        this.noButton = (TextView) inflate.findViewById(R.id.no);
        this.yesButton.setOnClickListener(this);
        this.noButton.setOnClickListener(this);
        // Restores specs after recreation; a null bundle keeps the ones from newInstance.
        if (bundle != null && bundle.getSerializable("enjoySpecs") != null) {
            this.enjoySpecs = (EnjoySpecs) bundle.getSerializable("enjoySpecs");
        }
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only the specs are stored; factory and callback are lost on recreation.
        bundle.putSerializable("enjoySpecs", this.enjoySpecs);
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width, wrapped height.
            dialog.getWindow().setLayout(-1, -2);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Specs must be non-null here; empty texts keep the layout's defaults.
        if (!TextUtils.isEmpty(this.enjoySpecs.getTitle())) {
            this.titleView.setText(this.enjoySpecs.getTitle());
        }
        if (!TextUtils.isEmpty(this.enjoySpecs.getYesText())) {
            this.yesButton.setText(this.enjoySpecs.getYesText());
        }
        if (!TextUtils.isEmpty(this.enjoySpecs.getNoText())) {
            this.noButton.setText(this.enjoySpecs.getNoText());
        }
        // With no image the view is GONE, so it takes no space.
        if (TextUtils.isEmpty(this.enjoySpecs.getImage())) {
            this.imageView.setVisibility(8);
            return;
        }
        this.imageView.setVisibility(0);
        Glide.with(this).load(this.enjoySpecs.getImage()).into(this.imageView);
    }
}
