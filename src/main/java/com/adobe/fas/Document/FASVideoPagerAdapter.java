/*
 * Builds one page per entry of the video_list array for a ViewPager. Each page is a FrameLayout
 * holding a video area and a grey overlay, and FASVideoPagerContainer reaches into that layout by
 * child index to show, hide, start and rewind the video as pages change. Each entry name is used
 * for three lookups: a raw video resource, a thumbnail from FASUtils, and a drawable of the same
 * name for the preview image. Page 0 starts playing a second after it is created. The touch and
 * click listeners read the container's static actionUp and stopVideoPlay flags.
 */
package com.adobe.fas.Document;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.adobe.fas.R;
import com.adobe.fas.Util.FASUtils;

public class FASVideoPagerAdapter extends PagerAdapter {
	
	/**
	 * Used for every resource lookup and view creation; set once in the constructor.
	 */
	Context mContext = null;
	String mRawPathPrefix = "android.resource://";
	String mRawFolder = "/raw/";
	
	public FASVideoPagerAdapter(Context context) {
		mContext = context;
	}

	public Object instantiateItem(ViewGroup collection, final int position) {

		// The array is read again for every page; position indexes it directly, so it must be
		// below getCount().
		TypedArray arrayVideos = mContext.getResources().obtainTypedArray(R.array.video_list);

		Uri videoUrl = Uri.parse(mRawPathPrefix
				+ mContext.getPackageName()
				+ mRawFolder
				+ arrayVideos.getString(position));

        final LinearLayout frameLayoutVideoPlayer = new LinearLayout(mContext);
        frameLayoutVideoPlayer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frameLayoutVideoPlayer.setOrientation(LinearLayout.VERTICAL);
        frameLayoutVideoPlayer.setGravity(Gravity.CENTER_VERTICAL);

		final VideoView videoPlayer = new VideoView(mContext);

		MediaController mc = new MediaController(mContext);
		mc.setAnchorView(videoPlayer);

		videoPlayer.setVisibility(View.VISIBLE);
		videoPlayer.setVideoURI(videoUrl);
		videoPlayer.setZOrderOnTop(true);
		videoPlayer.requestFocus();

		// When FASUtils gives no thumbnail, a frame is pulled from the video itself: 100000
		// microseconds is 0.1 s, and OPTION_PREVIOUS_SYNC takes the nearest key frame at or before
		// that time.
		Bitmap bitMap = FASUtils.getThumbnail(arrayVideos.getString(position));

		if (bitMap == null) {
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(mContext, videoUrl);
			bitMap = mediaMetadataRetriever.getFrameAtTime(
					100000,
					MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
		}

		frameLayoutVideoPlayer.addView(videoPlayer);

		// If neither source yields a frame, the player area gets no background.
		if (bitMap != null) {
            frameLayoutVideoPlayer.setBackgroundDrawable(new BitmapDrawable(
                    bitMap));
        }

		// A touch on the video starts it unless the container has just marked a release (actionUp
		// == 1, which is cleared here instead) or a gesture is under way (stopVideoPlay);
		// returning true consumes every touch.
		videoPlayer.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
                if (FASVideoPagerContainer.actionUp == 1) {
                    FASVideoPagerContainer.actionUp = 0;
                } else {
                    if (!FASVideoPagerContainer.stopVideoPlay) {
                        ((VideoView) v).start();
                    }
                }                return true;
			}
		});
		videoPlayer.setOnErrorListener(new OnErrorListener() {
			
			// Returning true marks the error as handled, so VideoView shows no error dialog of its
			// own.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return true;
			}
		});
		// Child order is relied on by FASVideoPagerContainer: index 0 is the image/video column
		// (preview at 0, player row at 1 with the VideoView at 0) and index 1 is the grey overlay.
		final FrameLayout buttonLayout = new FrameLayout(mContext);
		buttonLayout.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		try {
			final LinearLayout linearLayoutFullScreen = new LinearLayout(
					mContext);
			linearLayoutFullScreen
			.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			linearLayoutFullScreen.setOrientation(LinearLayout.VERTICAL);
			linearLayoutFullScreen.setGravity(Gravity.CENTER_VERTICAL);
			linearLayoutFullScreen.setBackgroundColor(mContext.getResources()
					.getColor(R.color.grey_background_color));

            final LinearLayout linearLayoutVideoImage = new LinearLayout(
                    mContext);
            linearLayoutVideoImage
                    .setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            linearLayoutVideoImage.setOrientation(LinearLayout.VERTICAL);
            linearLayoutVideoImage.setGravity(Gravity.CENTER_VERTICAL);

			ImageView preview = new ImageView(mContext);

			// The preview uses a drawable named like the video; getIdentifier returns 0 when none
			// exists, and getDrawable then throws into the catch below.
			int res = mContext.getResources().getIdentifier(arrayVideos.getString(position),
					"drawable",
					mContext.getPackageName());

            Drawable previewImage = mContext.getResources().getDrawable(res);

			preview.setScaleType(ImageView.ScaleType.FIT_XY);
			preview.setImageDrawable(previewImage);
			preview.setAdjustViewBounds(true);

            // The tag carries the player so the click handler can start it, under the same
            // actionUp and stopVideoPlay checks as the touch listener.
            preview.setTag(videoPlayer);
            preview.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    if (FASVideoPagerContainer.actionUp == 1) {
                        FASVideoPagerContainer.actionUp = 0;
                    } else {
                        if (!FASVideoPagerContainer.stopVideoPlay) {
                            ((VideoView) v.getTag()).start();
                        }
                    }
                }
            });

            linearLayoutVideoImage.addView(preview);
            linearLayoutVideoImage.addView(frameLayoutVideoPlayer);
            linearLayoutVideoImage.setBackgroundColor(Color.TRANSPARENT);

			buttonLayout.addView(linearLayoutVideoImage);
			buttonLayout.addView(linearLayoutFullScreen);

			// The pager fires no selection callback for the page it first shows, so page 0 has its
			// overlay hidden and playback started here; other pages stay covered until selected.
			if (position == 0){
				linearLayoutFullScreen.setVisibility(View.INVISIBLE);

				startVideo(videoPlayer);
			} else 
			{
				linearLayoutFullScreen.setVisibility(View.VISIBLE);
			}
			
			collection.addView(buttonLayout);
			
		}
		catch(Exception ex)
		{
			// If anything in the block throws, the trace is printed and buttonLayout is returned
			// without having been added to the collection.
			ex.printStackTrace();
		}
		return buttonLayout;
	}
	/**
	 * Posts the start 1000 ms later on a Handler tied to the calling thread's looper.
	 */
	public void startVideo(final VideoView videoPlayer)
	{
		new Handler().postDelayed(new Runnable() {
			public void run() {
				videoPlayer.start();
			}
		}, 1000);
	}
	
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	public int getCount() {
		TypedArray arrayVideos = mContext.getResources().obtainTypedArray(R.array.video_list);
		return arrayVideos.length();
	}

	/**
	 * instantiateItem returns the page view itself, so a reference comparison identifies the page.
	 */
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
