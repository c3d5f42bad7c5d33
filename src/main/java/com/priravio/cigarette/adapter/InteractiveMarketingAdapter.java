/*
 * Feeds an ExpandableListView with three fixed groups taken from a list of InteractiveGroup
 * objects. Group index 0 shows recommendation entries, 1 shows plain promotion strings, and 2
 * shows an order-assist list. getChildrenCount, getChild and getChildView all switch on the group
 * index, so the order of grouplist decides which field of each group is read and which row layout
 * is built. Rows in group 0 and the first row of group 2 forward taps to the optional dialog
 * callbacks given to the constructor. Order-assist rows after the second look up cigarette details
 * through DBAdapter by code each time they are bound.
 */
package com.priravio.cigarette.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravio.cigarette.R;
import com.priravio.cigarette.data.CigaretteInfo;
import com.priravio.cigarette.data.InteractiveGroup;
import com.priravio.cigarette.data.OrderHelp;
import com.priravio.cigarette.data.RecomTabListInfo;
import com.priravio.cigarette.db.DBAdapter;
import com.priravio.cigarette.util.OrderAssistDialogCallBack;
import com.priravio.cigarette.util.RecommendDialogCallBack;

import java.util.ArrayList;

public class InteractiveMarketingAdapter extends BaseExpandableListAdapter {

    public static final String LOG_TAG = InteractiveMarketingAdapter.class.getSimpleName();
    /**
     * Built once from the constructor's context and reused for every group and child row.
     */
    LayoutInflater       mInflater;
    private ArrayList<InteractiveGroup> grouplist;
    private Context                     context;
    /**
     * Either callback may be null; the matching rows then get no click listener.
     */
    private RecommendDialogCallBack     recomCallBack;
    private OrderAssistDialogCallBack   assistCallBack;
    public InteractiveMarketingAdapter(Context context,ArrayList<InteractiveGroup> grouplist, RecommendDialogCallBack recomCallBack,OrderAssistDialogCallBack assistCallBack){
        this.context    = context;
        this.grouplist  = grouplist;
        this.recomCallBack    = recomCallBack;
        this.assistCallBack    = assistCallBack;
        mInflater       = LayoutInflater.from(context);
    }
    @Override
    public Object getGroup(int groupPosition) {
        return grouplist.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return grouplist.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The group row is recycled: a non-null convertView is assumed to be the RelativeLayout
        // inflated below, and only its text and arrow are reset.
        RelativeLayout ll = (RelativeLayout) convertView;
        if(ll == null){
            ll = (RelativeLayout) mInflater.inflate(R.layout.interactive_marketing_group_layout,null);
        }
        InteractiveGroup ig=(InteractiveGroup) getGroup(groupPosition);
        TextView tv = (TextView) ll.findViewById(R.id.grouptext);
        tv.setText(ig.groupName);
        ImageView image=(ImageView)ll.findViewById(R.id.groupImage);
		// Both branches set the drawable, so a recycled row never keeps the arrow of the group it
		// showed before.
		if(isExpanded){
			image.setImageResource(R.drawable.down);
		}else{
			image.setImageResource(R.drawable.up);
		}
        return ll;
    }



    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object o = null;

        // The group index picks the backing list, so grouplist must hold the recommendation,
        // promotion and order-assist groups in that order; any index above 2 returns null.
        switch (groupPosition) {
            case 0:{
                o = grouplist.get(groupPosition).recomList.recomTabListInfoList.get(childPosition);
                break;
            }
            case 1:{
                o = grouplist.get(groupPosition).list_sale_ploys.get(childPosition);
                break;
            }
            case 2:{
                o = grouplist.get(groupPosition).orderList.OrderHelpList.get(childPosition);
                break;
            }
            default:{
                break;
            }
        }
        return o;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only group 0 derives an id, by parsing itemCode. A null or empty code gives 0, and every
        // child in the other groups gets 0. A non-numeric code makes Long.parseLong throw
        // NumberFormatException.
        long l = 0;
        switch (groupPosition) {
            case 0:{
                String childid = grouplist.get(groupPosition).recomList.recomTabListInfoList.get(childPosition).itemCode;
                if(childid != null && !childid.equals("")){
                    l = Long.parseLong(childid);
                }
                break;
            }
            case 1:{

                break;
            }
            default:{
                break;
            }
        }
        return l;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Indexes other than 0, 1 and 2 report no children, so the list never asks for rows under
        // them.
        int size = 0;
        switch (groupPosition) {
            case 0:{
                size = grouplist.get(groupPosition).recomList.recomTabListInfoList.size();
                break;
            }
            case 1:{
                size = grouplist.get(groupPosition).list_sale_ploys.size();
                break;
            }
            case 2:{
                size = grouplist.get(groupPosition).orderList.OrderHelpList.size();
                break;
            }
            default:{
                break;
            }
        }
        return size;
    }



    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is overwritten in every group case, so rows are always inflated fresh; a
        // recycled row could carry group 2's different child layout.
        RelativeLayout ll = (RelativeLayout) convertView;
        switch (groupPosition) {
            case 0:{
                ll = (RelativeLayout) mInflater.inflate(R.layout.interactive_marketing_child_recom_layout,null);
                final RecomTabListInfo recomTab = (RecomTabListInfo) getChild(groupPosition, childPosition);
                TextView recomm = (TextView) ll.findViewById(R.id.recomTab);
                recomm.setText(recomTab.content);
                // childPosition is final, so the listener reports the row index it was bound with,
                // together with its entry.
                if(recomCallBack != null){
                    recomm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recomCallBack.showRecommendDialog(recomTab,childPosition);
                        }
                    });
                }
                break;
            }
            case 1:{
                ll = (RelativeLayout) mInflater.inflate(R.layout.interactive_marketing_child_recom_layout,null);
                // The cast means list_sale_ploys must hold Strings; any other element type throws
                // ClassCastException here.
                final String promotion = (String) getChild(groupPosition, childPosition);
                TextView romotionTest = (TextView) ll.findViewById(R.id.recomTab);
                romotionTest.setText(promotion);
                break;
            }
            case 2:{

                ll = (RelativeLayout) mInflater.inflate(R.layout.interactive_marketing_child_assist_layout,null);

                final OrderHelp orderDetail = (OrderHelp) getChild(groupPosition, childPosition);
                if(childPosition == 0){
                    // First row shows the send and validity dates instead of a cigarette
                    LinearLayout cgt_ll = (LinearLayout) ll.findViewById(R.id.cgt_ll);
                    cgt_ll.setVisibility(View.GONE);
                    TextView g = (TextView) ll.findViewById(R.id.g);
                    g.setVisibility(View.VISIBLE);
                    g.setText("发送于:" + grouplist.get(groupPosition).orderList.createDate
                            +"   有效期:" + grouplist.get(groupPosition).orderList.valitDate);


                    // Only this first row gets the assist click, and it passes the first OrderHelp
                    // entry, not the whole order list.
                    RelativeLayout link = (RelativeLayout) ll.findViewById(R.id.assistLayout);
                    if(assistCallBack != null){
                        link.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                assistCallBack.showAssistDialog(orderDetail);
                            }
                        });
                    }
                }else if(childPosition == 1){
                    // The second row is a header: the name column gets a fixed label, while the
                    // price and quantity columns show this entry's cgt_code and cgt_order_num as
                    // text.
                    TextView cgt_name = (TextView) ll.findViewById(R.id.cgt_name);
                    cgt_name.setText("烟品");

                    TextView cgt_price = (TextView) ll.findViewById(R.id.cgt_price);
                    TextView cgt_num = (TextView) ll.findViewById(R.id.cgt_num);
                    cgt_price.setText(orderDetail.cgt_code);
                    cgt_num.setText(orderDetail.cgt_order_num);
                }else{
                    // From the third row on, each bind queries the local database by cgt_code; a
                    // code with no local match hides the detail columns and shows a message naming
                    // that code instead.
                    final CigaretteInfo cigaretteInfo = DBAdapter.getInstance(context).getCgtInfo(orderDetail.cgt_code);
                    if(cigaretteInfo != null){
                        final TextView cgt_name = (TextView) ll.findViewById(R.id.cgt_name);
                        final TextView cgt_price = (TextView) ll.findViewById(R.id.cgt_price);
                        final TextView cgt_num = (TextView) ll.findViewById(R.id.cgt_num);
                        cgt_name.setText(cigaretteInfo.A);
                        cgt_price.setText(cigaretteInfo.E);
                        cgt_num.setText(orderDetail.cgt_order_num);
                    }else{
                        LinearLayout cgt_ll = (LinearLayout) ll.findViewById(R.id.cgt_ll);
                        cgt_ll.setVisibility(View.GONE);
                        TextView assistTime = (TextView) ll.findViewById(R.id.gg);
                        assistTime.setVisibility(View.VISIBLE);
                        assistTime.setText("本地无编号为"+orderDetail.cgt_code + "的烟品");
                    }
                }
                break;
            }

            default:{
                // An unknown group index yields a null view.
                ll = null;
                break;
            }
        }
        return ll;
    }


    @Override
    public boolean hasStableIds() {
        return false; // children outside group 0 all have id 0
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable, including the header rows of group 2.
        return true;
    }


}
