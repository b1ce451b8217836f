/*
 * Shows the welcome screen after logon, with the session photo and name, the current career and
 * its campus. The host activity is captured in onAttach as a FragmentNavigator, so the activity
 * must implement it. For careers with sistema 1 the campus code is looked up case-insensitively in
 * one string array, and the entry at the same position in a parallel array is shown. Other careers
 * show sede directly.
 */
package com.jalvivia.udege.ui.logon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.model.Carrera;
import app.session.AppState;
import app.ui.handlers.BackOrStartClickListener;
import app.ui.handlers.FragmentNavigator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.components.Fragment;

import de.hdodenhof.circleimageview.CircleImageView;

import errors.UnknownCenterException;
import logging.Logger;

public class WelcomeFragment extends Fragment
{
	public FragmentNavigator callback;

	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		// Throws ClassCastException if the host activity does not implement FragmentNavigator.
		callback = (FragmentNavigator)requireActivity();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.logon_welcome_fragment ,container, false);
	}

	@Override
	public void onViewCreated(@NonNull final View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		final CircleImageView picture = view.findViewById(R.id.welcome_picture);
		final TextView name = view.findViewById( R.id.welcome_name ) ;
		final TextView major = view.findViewById( R.id.welcome_major ) ;
		final TextView campus = view.findViewById( R.id.welcome_campus );
		// The photo loads only when careers exist; otherwise the picture keeps its layout default.
		if(AppState.hasCareers())
		{
			// Glide ties the request to this fragment's lifecycle, and the custom target sets the
			// bitmap on the view directly.
			Glide.with(this)
			.asBitmap()
			.load(AppState.instance.session.photo)
			.into( new CustomTarget<Bitmap>() {
				@Override
				public void onResourceReady(@NonNull Bitmap bitmap , Transition<? super Bitmap> transition) {
					picture.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadCleared(Drawable placeholder) {

				}
			} );
		}

		name.setText(AppState.instance.session.name);
		Carrera career = AppState.currentCareer();
		major.setText(career.name);
		String campusName;
		if(career.sistema == 1)
		{
			// translate the campus code into its display name
			Context context = campus.getContext();
			String code = career.centro;
			// The two arrays are parallel: a match at position i in cus shows entry i of t_cus.
			String[] cuKeys = context.getResources().getStringArray(R.array.cus);
			String[] cuValues = context.getResources().getStringArray(R.array.t_cus);

			byte cuIdx = -1;
			for(int i = 0 ; i < cuKeys.length ; i++)
			{
				if ( code.equalsIgnoreCase(cuKeys[i]) )
				{
					cuIdx = (byte)i;
					break;
				}
			}

			if(cuIdx >= 0)
			{
				campusName = cuValues[cuIdx];
			}
			else
			{
				// The exception is built only to be logged and is never rethrown, so an unknown
				// code such as "XYZ" is shown as "XYZ".
				try
				{
					throw new UnknownCenterException(code);
				}
				catch(UnknownCenterException ex)
				{
					Logger.logError(ex);
				}
				campusName = code;
			}
		}
		else campusName = career.sede;
		campus.setText(campusName);
		view.findViewById( R.id.welcome_start_button )
		.setOnClickListener( new BackOrStartClickListener(this, 1));
	}

	@Override
	public String getScreenName()
	{
		return "WelcomeFragment";
	}
}
