/*
 * Preference row that shows a circular profile picture and a floating action button. Each bind
 * looks up the image view, loads a picture through Glide into one shared target, and wires the
 * button to fabListener. The picture is the user's custom picture or, failing that, the session
 * photo when careers exist. A later notifyChanged call rebinds the row, which repeats the load.
 */
package com.jalvivia.udege.ui.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.session.AppState;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvivia.udege.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PicturePreference extends Preference
{
    public CircleImageView pictureView;
    public OnFabPressedListener fabListener;
    /**
     * One target object is reused for every load, so Glide replaces the previous request on it and
     * only the latest bitmap is written. That bitmap goes into whichever view the latest bind
     * found.
     */
    public final CustomTarget<Bitmap> pictureTarget = new CustomTarget<Bitmap>()
    {
        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
        {
            CircleImageView view = PicturePreference.this.pictureView;
            // Skipped when no row has been bound yet.
            if (view != null)
            {
                view.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onLoadCleared(Drawable placeholder)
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
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);
        pictureView = holder.itemView.findViewById(R.id.preference_picture);
        // With neither a custom picture nor careers, no load starts and the view keeps whatever
        // the layout or an earlier load put there.
        if (AppState.hasCustomPicture())
        {
            RequestBuilder<Bitmap> pictureRequest = Glide.with(holder.itemView.getContext()).asBitmap();
            pictureRequest.load(AppState.instance.customPicture).into(pictureTarget);
        }
        else if (AppState.hasCareers())
        {
            RequestBuilder<Bitmap> pictureRequest = Glide.with(holder.itemView.getContext()).asBitmap();
            pictureRequest.load(AppState.instance.session.photo).into(pictureTarget);
        }
        ((FloatingActionButton) holder.itemView.findViewById(R.id.picture_preference_fab)).setOnClickListener(v -> {
            fabListener.onFabPressed();
        });
    }

    /**
     * Made public so the account screen can rebind the row when the picture changes.
     */
    @Override
    public void notifyChanged()
    {
        super.notifyChanged();
    }

    public interface OnFabPressedListener
    {
        void onFabPressed();
    }
}
