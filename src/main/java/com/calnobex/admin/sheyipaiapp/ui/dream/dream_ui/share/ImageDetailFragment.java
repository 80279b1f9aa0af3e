/*
 * Shows one image, loaded from a URL, in a zoomable view with a loading spinner. newInstance
 * stores the URL under the "url" argument key and onCreate reads it back. onCreateView inflates
 * the layout and wraps the image view in a PhotoViewAttacher, and onActivityCreated starts the
 * load after those views exist. Load callbacks show and hide the spinner, refresh the zoom handler
 * on success, and toast a message chosen by failure type on error. Tapping the photo finishes the
 * hosting activity.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnobex.admin.sheyipaiapp.R;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片详情 fragment
 *
 */
public class ImageDetailFragment extends Fragment {
	private String imageUrl;

	/**
	 * Adds pinch zoom to imageView and must be updated after a new bitmap arrives, so that its
	 * zoom state matches the new drawable.
	 */
	private PhotoViewAttacher photoViewAttacher;

	private ProgressBar progressBar;

	private ImageView imageView;

	/**
	 * ImageDetailFragment
	 * @param imageUrl URL
     * @return ImageDetailFragment
     */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment fragment = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Depends on onCreateView having already assigned imageView, progressBar and
		// photoViewAttacher, which the fragment lifecycle does before this callback.
		ImageLoader.getInstance().displayImage(imageUrl, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				progressBar.setVisibility(View.GONE);
				// Without this update the zoom handler would keep the geometry of the drawable it
				// saw before loading finished.
				photoViewAttacher.update();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String message = null;
				switch (failReason.getType()) {
					case IO_ERROR:
						message = "";
						break;
					case DECODING_ERROR:
						message = "图片无法显示";
						break;
					case NETWORK_DENIED:
						message = "网络有问题，无法下载";
						break;
					case OUT_OF_MEMORY:
						message = "图片太大无法显示";
						break;
					case UNKNOWN:
						message = "";
						break;
				}
				if (getActivity() != null) Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show(); // 浏览页已关闭时不再提示
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no arguments were set, imageUrl stays null and is passed to the image loader as is.
		imageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dream_image_detail_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		photoViewAttacher = new PhotoViewAttacher(imageView);

		photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Closes the whole host activity, not just this fragment, so one tap dismisses the
				// image viewer.
				getActivity().finish();
			}
		});

		progressBar = (ProgressBar) v.findViewById(R.id.loading);

		return v;
	}

}
