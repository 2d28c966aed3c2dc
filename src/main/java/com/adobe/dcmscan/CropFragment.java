/*
 * Shows a coachmark overlay of the page's current crop on its rotated downsampled bitmap, then
 * starts the view's crop animation one second later. setPage must supply the page before the view
 * is created, because onViewCreated performs the load once. The OK button removes the fragment and
 * triggers the EditorActivity zoom animation.
 */
package com.adobe.dcmscan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.adobe.dcmscan.document.Crop;
import com.adobe.dcmscan.document.Page;
import com.adobe.dcmscan.util.AsyncTaskEx;
import com.adobe.dcmscan.util.Helper;

public class CropFragment extends Fragment {
    private TextView mCropReviewCoachmarkText;
    private ImageCropViewReview mCropReviewCoachmark;
    private Page mPage;
    private TextView mReviewOK;

    /**
     * The page is only stored here. Its crop and bitmap are read when the view is created, so
     * later calls do not refresh what is shown.
     */
    public void setPage(Page page) {
        mPage = page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.crop_coachmark_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCropReviewCoachmark = view.findViewById(R.id.crop_review_coachmark);
        mCropReviewCoachmarkText = view.findViewById(R.id.review_coachmark_text);

        mReviewOK = view.findViewById(R.id.review_ok);

        mCropReviewCoachmark.setVisibility(View.VISIBLE);
        mCropReviewCoachmarkText.setVisibility(View.VISIBLE);
        mReviewOK.setVisibility(View.VISIBLE);

        mReviewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity myActivity = getActivity();
                // OK dismisses the fragment only inside EditorActivity. Removal and the zoom
                // animation run only when Helper.canChangeFragmentState allows a transaction on
                // this manager.
                if (myActivity instanceof EditorActivity) {
                    FragmentManager fm = myActivity.getSupportFragmentManager();
                    if (Helper.canChangeFragmentState(fm)) {
                        fm.beginTransaction().remove(CropFragment.this).commit();
                        ((EditorActivity) myActivity).zoomRelatedAnimation(true);
                    }
                }
            }
        });

        setCropAndBitmap();
    }

    private void setCropAndBitmap() {
        // Returns if the view does not exist yet, since the coachmark view is looked up in
        // onViewCreated.
        if (mCropReviewCoachmark == null) {
            return;
        }

        if (mPage != null) {
            Crop crop = new Crop(mPage.getCrop());
            // Uses the same transform as the crop screen: the crop is rotated by the negated page
            // rotation, while the bitmap below is rotated by the page rotation.
            crop.rotate(mPage.getRotation() * -1);
            mCropReviewCoachmark.setCrop(crop);
            mPage.getDownsampledOriginalBitmapAsync(
                    new AsyncTaskEx.ITaskCompleted<Pair<Integer, Bitmap>>() {
                @Override
                public void onTaskCompleted(Pair<Integer, Bitmap> pair) {
                    if (pair == null) {
                        return;
                    }
                    Bitmap returnedBitmap = pair.second;

                    if (returnedBitmap != null) {
                        int w = returnedBitmap.getWidth();
                        int h = returnedBitmap.getHeight();

                        int rotation = mPage.getRotation();

                        // The swap only feeds the positivity check. Because the scale is 1, the
                        // bitmap is rotated but not resized.
                        if (rotation % 180 != 0) {
                            int temp = w;
                            w = h;
                            h = temp;
                        }

                        if (w > 0 && h > 0) {
                            final Bitmap rotatedBitmap =
                                    Helper.rotateAndScaleBitmap(returnedBitmap, rotation, 1);

                            // Keeps the original bitmap when rotation returns null or the same
                            // object.
                            if (rotatedBitmap != null && rotatedBitmap != returnedBitmap) {
                                returnedBitmap = rotatedBitmap;
                            }
                        }
                        mCropReviewCoachmark.setImageBitmap(returnedBitmap);
                        mCropReviewCoachmark.invalidate();

                        // new Handler() posts to the looper of the thread running this callback.
                        // The animation starts 1000 ms after the bitmap is set.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mCropReviewCoachmark.cropAnimation(true, -1, -1);
                            }
                        }, 1000);

                    }
                }
            }
            );

        }
    }

}
