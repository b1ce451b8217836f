package com.jalvivia.udege.ui.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.session.AppState;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvivia.udege.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Preference that shows the profile picture and forwards its floating button's clicks to
 * fabListener.
 */
public class PicturePreference extends Preference
{
    public CircleImageView pictureView;
    public OnFabPressedListener fabListener;
    /**
     * The bitmap is placed only once a view has been bound. A load finishing before that is
     * dropped.
     */
    public final x3.c_2<Bitmap> pictureTarget = new x3.c_2()
    {
        @Override
        public void j(Object bitmap, y3.b_2 transition)
        {
            // The field is read at delivery time, so the most recently bound view gets the bitmap.
            CircleImageView view = PicturePreference.this.pictureView;
            if (view != null)
            {
                view.setImageBitmap((Bitmap) bitmap);
            }
        }

        @Override
        public void g(Drawable placeholder)
        {
        }
    };

    public PicturePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PicturePreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public PicturePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PicturePreference(Context context)
    {
        super(context);
    }

    @Override
    public void t(j1.e_2 holder)
    {
        super.t(holder);
        pictureView = (CircleImageView) holder.a.findViewById(R.id.preference_picture);
        // A custom picture takes precedence over the session photo. If neither applies, nothing is
        // loaded.
        if (AppState.hasCustomPicture())
        {
            com.bumptech.glide.g<Bitmap> pictureRequest = com.bumptech.glide.b_2.e(holder.a.getContext()).k();
            pictureRequest.u(AppState.instance.customPicture);
            pictureRequest.s(pictureTarget);
        }
        else if (AppState.hasCareers())
        {
            com.bumptech.glide.g<Bitmap> pictureRequest = com.bumptech.glide.b_2.e(holder.a.getContext()).k();
            pictureRequest.u(AppState.instance.session.foto);
            pictureRequest.s(pictureTarget);
        }
        ((FloatingActionButton) holder.a.findViewById(R.id.picture_preference_fab)).setOnClickListener(v -> {
            // fabListener must be set before the button is tapped, or this call throws
            // NullPointerException.
            fabListener.onFabPressed();
        });
    }

    public interface OnFabPressedListener
    {
        void onFabPressed();
    }
}
