/*
 * Shows one row per Winner from the given list: the customer id, the draw date and a prize label.
 * Each row keeps a ViewHold in its tag so recycled rows skip findViewById. The label is chosen by
 * matching lotRank against fixed rank strings.
 */
package com.priravio.cigarette.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.Winner;

import java.util.ArrayList;

public class WinnerItemAdapter extends BaseAdapter{

    public static final String LOG_TAG = WinnerItemAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    private Context context;

    private ArrayList<Winner> lotteryList;

    /**
     * Rank codes compared with lotRank in getView; each one maps to the prize label in the
     * matching BONUS constant below.
     */
    private final String ONE="1";
    private final String TOW="2";
    private final String THREE="3";
    private final String FOUR="4";

    private final String ONEBONUS="一等奖5000";
    private final String TOWBONUS="二等奖800";
    private final String THREEBONUS="三等奖100";
    private final String FOURBONUS="四等奖10";
    /**
     * Shown for any rank other than "1" to "4".
     */
    private final String UNKNOWBONUS="未知";


    public WinnerItemAdapter(Context context, ArrayList<Winner> m){
        this.context = context;
        this.lotteryList = m;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lotteryList.size();
    }


    @Override
    public Object getItem(int position) {
        return lotteryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout layout = null;
        ViewHold viewHold = null;
        Winner winner=(Winner) getItem(position);

        // Views are inflated and the holder is built only for a new row; a recycled row returns
        // its holder through getTag.
        if (null == convertView) {
            layout = (LinearLayout) inflater.inflate(R.layout.winner_item_layout, parent, false);

            viewHold = new ViewHold();
            viewHold.accTv=(TextView) layout.findViewById(R.id.accTv);
            viewHold.awardsTv=(TextView) layout.findViewById(R.id.awardsTv);
            viewHold.timeTv=(TextView) layout.findViewById(R.id.timeTv);

            layout.setTag(viewHold);
            convertView = layout;
        } else {
	            viewHold = (ViewHold) convertView.getTag();
        }
        // Joining with "" turns any value into text, so setText never gets an int that it would
        // read as a resource id; a null shows as "null".
        viewHold.accTv.setText(winner.custId+"");
        viewHold.timeTv.setText(winner.lotDate+"");

        // Ranks are compared as strings, so lotRank "2" gives the second-prize label, while "5" or
        // "02" fall through to the unknown label.
        if(winner.lotRank.equals(ONE)){
            viewHold.awardsTv.setText(ONEBONUS);
        }else if(winner.lotRank.equals(TOW)){
            viewHold.awardsTv.setText(TOWBONUS);
        }else if(winner.lotRank.equals(THREE)){
            viewHold.awardsTv.setText(THREEBONUS);
        }else if(winner.lotRank.equals(FOUR)){
            viewHold.awardsTv.setText(FOURBONUS);
        }else{
            viewHold.awardsTv.setText(UNKNOWBONUS);
        }

        return convertView;
    }

    private class ViewHold {
        TextView accTv,awardsTv,timeTv;
    }
}
