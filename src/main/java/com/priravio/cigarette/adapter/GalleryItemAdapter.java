/*
 * Shows a product's gallery images, one DetailActivity.CgtImg per row. Each image loads from the
 * app cache directory when a file named cgt_code plus image_name exists, and otherwise downloads
 * from the server into that file. The two loadImage methods reload visible rows' icons from a
 * separate CigaretteInfo list, using each entry's com_cgt_icon as the URL and iconFileName as the
 * cache file.
 */
package com.priravio.cigarette.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.priravio.cigarette.R;
import com.priravio.cigarette.activity.DetailActivity;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.util.PreManager;
import com.priravio.webimage.WebImageView;

import java.io.File;
import java.util.ArrayList;

public class GalleryItemAdapter extends ArrayAdapter<DetailActivity.CgtImg> {
	public static final String LOG_TAG = GalleryItemAdapter.class
			.getSimpleName();
	private Activity activity;
	/**
	 * Latch that lets the first loadImage overload do its work at most once per adapter.
	 */
	private boolean firstLoad;

	public GalleryItemAdapter(Activity activity, ArrayList<DetailActivity.CgtImg> objects) {
		super(activity, R.layout.gallery_item, objects);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DetailActivity.CgtImg cgtImg = getItem(position);

		View zlView = convertView;
		if (null == zlView) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			zlView = li.inflate(R.layout.gallery_item, parent, false);
		}
		WebImageView ivIcon = (WebImageView) zlView.findViewById(R.id.ivIcon);

		// cgt_code and image_name are joined with no separator. The download URL ends with the
		// same string, so the saved file matches this lookup on later binds.
		File file = new File(activity.getCacheDir(), cgtImg.cgt_code + cgtImg.image_name);
		if (file.exists()) {
			ivIcon.setImageUrl(file);
		} else {
			ivIcon.setImageResource(R.drawable.default_icon);
			ivIcon.setImageUrl(String.format("http://%s/resource/ec/cgtpic/", PreManager.instance().getDoMainUrl(activity)) + cgtImg.cgt_code + cgtImg.image_name, file);
		}

		return zlView;

	}

	public void loadImage(AbsListView view, ArrayList<CigaretteInfo> cgtList,
			int visibleItemCount, boolean hasMore) {
		// Example: visibleItemCount 4 with hasMore loads 3 rows, pairing child i with cgtList
		// index i. A count of 1 or less skips everything and leaves the latch unset.
		if (!firstLoad && visibleItemCount - 1 > 0) {
			firstLoad = true;
			int count = visibleItemCount;
			if (hasMore) {
				count--;
			}
			WebImageView t;
			for (int i = 0; i < count; i++) {
				t = (WebImageView) view.getChildAt(i).findViewById(R.id.ivIcon);
				t.setImageUrl(cgtList.get(i + 0).com_cgt_icon, new File(activity.getCacheDir(), cgtList.get(i + 0).iconFileName));
			}
		}
	}

	public void loadImage(AbsListView view, ArrayList<CigaretteInfo> cgtList,
			boolean isLoading) {
		// Example: first visible position 5 and 6 children with isLoading set load 5 rows, with
		// cgtList indices 5 to 9.
		int first = view.getFirstVisiblePosition();
		int count = view.getChildCount();
		if (isLoading) {
			count--;
		}
		WebImageView t;
		for (int i = 0; i < count; i++) {
			t = (WebImageView) view.getChildAt(i).findViewById(R.id.ivIcon);
			t.setImageUrl(cgtList.get(first + i).com_cgt_icon,
					new File(activity.getCacheDir(), cgtList.get(first + i).iconFileName));
		}
	}
}
