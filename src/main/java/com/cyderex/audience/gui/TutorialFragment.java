/*
 * Shows one page of a five-image tutorial. create stores the page index in the fragment arguments,
 * onCreate reads it back into mPageNumber, and onCreateView inflates the tour layout and shows the
 * matching image from sImages. On the final page the image becomes clickable and fires a view
 * intent for an MP4 video whose file name carries the upper-cased language code of the default
 * locale.
 */
package com.cyderex.audience.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyderex.audience.android.R;

import cz.dorvezo.gui.Fragment;

import java.util.Locale;

public class TutorialFragment extends Fragment{

	/**
	 * Page images in display order; a page number indexes this array directly, so valid pages are
	 * 0 to 4.
	 */
	public static final int[] sImages = new int[] { R.drawable.tutorial1,
	R.drawable.tutorial2, R.drawable.tutorial3, R.drawable.tutorial4,
	R.drawable.tutorial5 };
	
	public static final String ARG_PAGE = "page";
	private int mPageNumber;

	/**
	 * The page travels in the arguments bundle, so it can be read again if the fragment is
	 * recreated. pageNumber must be 0 to 4, or onCreateView throws ArrayIndexOutOfBoundsException.
	 */
	public static TutorialFragment create(int pageNumber) {
		TutorialFragment fragment = new TutorialFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on create having stored the page, because a fragment built without these
		// arguments has nothing to read here.
		mPageNumber = getArguments().getInt(ARG_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				cz.dorvezo.gui.audience.R.layout.tour_layout, container, false);
		
		ImageView  tourIcon = (ImageView) rootView.findViewById(cz.dorvezo.gui.audience.R.id.tour_icon);
		tourIcon.setImageResource(sImages[mPageNumber]);
		
		// The last tutorial page opens the tutorial video in the user's language
		if (mPageNumber == 4)
		{
			tourIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String language = Locale.getDefault().getLanguage();
					// For example, a German default locale gives language "de", which is
					// upper-cased to "DE" for the file name "tour_DE.mp4".
					String videoUrl = "http://www.vendor.example/images/Video/tour_"+ Locale.getDefault().getLanguage().toUpperCase(Locale.getDefault())+".mp4"; 
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
					// setDataAndType sets both the URI and the video/mp4 MIME type, so the intent
					// resolves to a handler for that type.
					intent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
					startActivity(intent);
				}
			});
		}
		
		return rootView;
	}

	public int getPageNumber() {
		return mPageNumber;
	}

	@Override
	public String getTrackingTag() {
		
		return null;
	}



}
