/*
 * Backs a gallery of DetailActivity.CgtImg items with local drawables and offers two helpers that
 * push remote icons into the WebImageView of rows already on screen. getView fills each row from
 * the imageIds array by position. The loadImage overloads map visible child views to CigaretteInfo
 * entries and pass each icon URL along with a cache file under the activity's cache directory.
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
import com.priravio.webimage.WebImageView;

import java.io.File;
import java.util.ArrayList;

public class MsgImageGalleryItemAdapter extends ArrayAdapter<DetailActivity.CgtImg> {

    public static final String LOG_TAG = MsgImageGalleryItemAdapter.class.getSimpleName();
    private Activity activity;
    private boolean firstLoad;
    private int[] imageIds;

    public MsgImageGalleryItemAdapter(Activity activity, int[] imageIds) {
        // Resource 0 leaves inflation to getView; the adapter starts empty, so its count depends
        // on items added later.
        super(activity, 0);

        this.activity = activity;
        this.imageIds = imageIds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final DetailActivity.CgtImg item = getItem(position);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.msg_gallery_item, parent, false);
        }
        WebImageView ivIcon = (WebImageView) view.findViewById(R.id.ivIcon);

        // imageIds is indexed by the adapter position, so it needs at least as many entries as the
        // adapter has items.
        ivIcon.setImageResource(imageIds[position]);

        return view;
    }

    public void loadImage(AbsListView view, ArrayList<CigaretteInfo> cgtList,int visibleItemCount, boolean hasMore) {
        // Runs once per adapter because firstLoad blocks later calls; a visibleItemCount below 2
        // returns without setting it, so a later call can still load.
        if (!(firstLoad) && visibleItemCount - 1 > 0) {

            firstLoad = true;
            // When hasMore is true the last visible row is left out; for example, 5 visible with
            // hasMore gives 4 icons from cgtList indexes 0 to 3, since this pass assumes the list
            // starts at the top.
            int count = hasMore ? visibleItemCount - 1 : visibleItemCount;
            for (int i = 0; i < count; i++) {
                WebImageView t = (WebImageView) view.getChildAt(i).findViewById(
                        R.id.ivIcon);

                t.setImageUrl(cgtList.get(i + 0).com_cgt_icon,
                        new File(activity.getCacheDir(), cgtList.get(i + 0).iconFileName));
            }

        }
    }

    public void loadImage(AbsListView view, ArrayList<CigaretteInfo> cgtList,boolean isLoading) {
        // Children are offset by the first visible position: with first visible 10, 6 children and
        // isLoading true, cgtList entries 10 to 14 go into children 0 to 4.
        int rowCount = view.getFirstVisiblePosition();
        int count = isLoading ? view.getChildCount() - 1 : view.getChildCount();
        for (int i = 0; i < count; i++) {
            WebImageView t = (WebImageView) view.getChildAt(i).findViewById(
                    R.id.ivIcon);

            t.setImageUrl(cgtList.get(rowCount + i).com_cgt_icon,
                    new File(activity.getCacheDir(), cgtList.get(rowCount + i).iconFileName));
        }

    }
}
