/*
 * Displays the image named by the activity's current image command, loaded through the shared
 * ImageLoader and shifted by the command's X/Y location. The view and display options are set up
 * in onCreateView, the load starts on every onResume, and onDestroy cancels any load still pending
 * for the view.
 */
package com.mivodor.dx;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mivodor.libs.ipps.CiscoIPPhoneImageFile;

public class NotificationActivityImageFragment extends Fragment {

    private ImageView imageView;
    private DisplayImageOptions imageOptions;

    public NotificationActivityImageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        imageView = (ImageView) view.findViewById(R.id.bodyimage);
        // Stretches the image to fill the view. The not-found drawable is shown both when loading
        // fails and when the URL is empty.
        imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.image_not_found)
            .showImageForEmptyUri(R.drawable.image_not_found)
            .build();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationActivity activity = ((NotificationActivity) getActivity());
        // The cast depends on the activity adding this fragment only for a CiscoIPPhoneImageFile
        // command.
        CiscoIPPhoneImageFile imageCommand = (CiscoIPPhoneImageFile) activity.command;
        if (imageCommand != null) {
            Log.i("ImageFragment", imageCommand.getURL());
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(imageCommand.getURL(), imageView, imageOptions);
            // Translation values are in pixels and move the view from its laid-out position.
            imageView.setTranslationX(imageCommand.getLocationX());
            imageView.setTranslationY(imageCommand.getLocationY());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Cancelling stops the loader from delivering a bitmap into the view of a destroyed
        // fragment.
        imageLoader.cancelDisplayTask(imageView);
    }

}
