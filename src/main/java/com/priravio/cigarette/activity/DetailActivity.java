/*
 * Shows one cigarette's details and a six-picture gallery, and closes itself when the user leaves
 * by Home or Back. Callers start it with invoke, which passes a CgtInfo, or with invoke1, which
 * passes only a code. onCreate reads whichever extra is present, fills tvDetail from the CgtInfo
 * fields or with blanks, and records which source is missing in flag and flagCode. cgtImg then
 * builds one CgtImg per picture suffix from those flags and hands the list to GalleryItemAdapter.
 * onClick moves the Gallery selection one step through that list, and leaving by Home sends the
 * home.key.down broadcast before finishing.
 */
package com.priravio.cigarette.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.priravio.cigarette.R;
import com.priravio.cigarette.adapter.GalleryItemAdapter;
import com.priravio.cigarette.data.CgtInfo;

import java.util.ArrayList;

public class DetailActivity
        extends Activity
        implements View.OnClickListener
{
    /**
     * Only set here, so every user-initiated leave of this activity sends the broadcast and
     * finishes it.
     */
    private boolean isHomeKeyDown = true;

    /**
     * Runs when the platform reports that the user is leaving on their own, for example by Home.
     * It broadcasts home.key.down for any registered receiver, then finishes so the detail page
     * does not stay in the back stack.
     */
    @Override
    protected void onUserLeaveHint()
    {
        if (isHomeKeyDown)
        {
            Intent broadcastForOrder = new Intent();
            broadcastForOrder.setAction("home.key.down");
            sendBroadcast(broadcastForOrder);

            finish();
        }

        super.onUserLeaveHint();
    }

    @Override
    public void onAttachedToWindow() {
        // The window is already added here; only releases before 4.0 let its type change to the
        // keyguard type, which brings the Home key to onKeyDown. Later ones throw.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        super.onAttachedToWindow();
    }

    /**
     * Back and Home both end this activity. Home reaches this method only while the window type
     * from onAttachedToWindow applies, and then takes the same broadcast-and-finish path as
     * onUserLeaveHint. The key is still passed on to the default handling afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }

        if(KeyEvent.KEYCODE_HOME == keyCode)
        {
            Intent broadcastForOrder = new Intent();
            broadcastForOrder.setAction("home.key.down");
            sendBroadcast(broadcastForOrder);

            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // =============================================================
    // Outer Methods
    // =============================================================

    private boolean flag = false;
    /**
     * flagCode is true when no cgtCode extra came in (a launch through invoke), and flag, above,
     * is true when no CgtInfo came in (a launch through invoke1); cgtImg reads both.
     */
    private boolean flagCode = false;
    private String code = null;
    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(aSavedInstanceState);

        setContentView(R.layout.detail_layout);

        findViewById(R.id.ivLeft).setOnClickListener(this);
        findViewById(R.id.ivRight).setOnClickListener(this);
        // Null when the page was launched through invoke1, which puts only cgtCode.
        cgtInfo = (CgtInfo) getIntent().getSerializableExtra("cigaretteinfo");
        // invoke1 stores a String, which is Serializable, so it comes back through
        // getSerializableExtra; it is null after a launch through invoke.
        code = (String) getIntent().getSerializableExtra("cgtCode");

        if (code != null) {
            flagCode = false;
        } else {
            flagCode = true;
        }

        TextView tvDetail = (TextView)findViewById(R.id.tvDetail);
        if (cgtInfo != null)
        {
            flag = false;
            // detail_info takes sixteen values in this order; the blank branch below passes the
            // same count, so the same format fills either way.
            tvDetail.setText(String.format(getString(R.string.detail_info),
                    cgtInfo.cgt_code,
                    cgtInfo.cgt_name,
                    cgtInfo.short_name,
                    cgtInfo.com_cgt_packet_code,
                    cgtInfo.com_cgt_filter_color,
                    cgtInfo.com_cgt_tar_val,
                    cgtInfo.com_cgt_gas_nicotine,
                    cgtInfo.com_cgt_co_cont,
                    cgtInfo.com_cgt_color,
                    cgtInfo.com_cgt_pak_kind,
                    cgtInfo.com_cgt_type_name,
                    cgtInfo.com_cgt_brand_name,
                    cgtInfo.com_cgt_mfr_name,
                    cgtInfo.com_cgt_price,
                    cgtInfo.com_cgt_rtl_price,
                    cgtInfo.com_cgt_desc));
        }
        else
        {
            // Launched by code only: the text block shows every label with an empty value.
            flag = true;
            tvDetail.setText(String.format(getString(R.string.detail_info),
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""));
        }

        // Runs after both flags are set, since every gallery entry's code depends on them.
        cgtImg();
    }
    private CgtInfo cgtInfo;
    /**
     * 设置香烟图片
     */
    private void cgtImg() {
        glIcons = (Gallery) findViewById(R.id.glIcons);
        iconList = new ArrayList<CgtImg>();

        CgtImg cgtImg = new CgtImg();
        // This code-picking pattern repeats for all six entries. When both extras are present, the
        // cgtCode extra wins because it is assigned second; when neither is present, cgt_code
        // stays null. Example: invoke1 with code X gives flag true and flagCode false, so every
        // entry gets X.
        if (!flag)
        {
            cgtImg.cgt_code = cgtInfo.cgt_code;
        }
        if (!flagCode) {
            cgtImg.cgt_code = code;
        }

        // Each entry pairs the same code with one picture suffix; six entries go to the adapter,
        // at indices 0 to 5, and onClick's bounds depend on that count.
        cgtImg.image_name = "_middle_body.png";

        iconList.add(cgtImg);

        CgtImg cgtImg1 = new CgtImg();
        if (!flag)
        {
            cgtImg1.cgt_code = cgtInfo.cgt_code;
        }
        if (!flagCode) {
            cgtImg1.cgt_code = code;
        }

        cgtImg1.image_name = "_middle_cig.png";
        iconList.add(cgtImg1);

        CgtImg cgtImg2 = new CgtImg();
        if (!flag)
        {
            cgtImg2.cgt_code = cgtInfo.cgt_code;
        }
        if (!flagCode) {
            cgtImg2.cgt_code = code;
        }

        cgtImg2.image_name = "_middle_face.png";
        iconList.add(cgtImg2);

        CgtImg cgtImg3 = new CgtImg();
        if (!flag)
        {
            cgtImg3.cgt_code = cgtInfo.cgt_code;
        }
        if (!flagCode) {
            cgtImg3.cgt_code = code;
        }

        cgtImg3.image_name = "_middle_left.png";
        iconList.add(cgtImg3);

        CgtImg cgtImg4 = new CgtImg();
        if (!flag)
        {
            cgtImg4.cgt_code = cgtInfo.cgt_code;
        }
        if (!flagCode) {
            cgtImg4.cgt_code = code;
        }

        cgtImg4.image_name = "_middle_rear.png";
        iconList.add(cgtImg4);

        CgtImg cgtImg5 = new CgtImg();
        if (!flag)
        {
            cgtImg5.cgt_code = cgtInfo.cgt_code;
        }
        if (!flagCode) {
            cgtImg5.cgt_code = code;
        }

        cgtImg5.image_name = "_middle_right.png";
        iconList.add(cgtImg5);

        // The adapter gets the list built above, and nothing in this class changes the list
        // afterwards.
        GalleryItemAdapter glIconAdapter = new GalleryItemAdapter(this, iconList);
        glIcons.setAdapter(glIconAdapter);

    }

    /**
     * 调用该 Activity
     *
     * @param activity
     * @param cgt
     */
    public static void invoke(Activity activity, CgtInfo cgt) {
        // The extra key must match the one onCreate reads for the CgtInfo.
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("cigaretteinfo", cgt);
        activity.startActivity(intent);
    }
    /**
     * Opens the page with only a code: the text stays blank and every gallery entry uses this
     * code.
     */
    public static void invoke1(Activity activity, String cgtCode) {
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("cgtCode", cgtCode);
        activity.startActivity(intent);
    }

    // =============================================================
    // Implements Methods
    // =============================================================

    private Gallery glIcons;
    private ArrayList<CgtImg> iconList;
    /**
     * Plain pair of cigarette code and picture suffix, one per gallery item, filled by cgtImg.
     */
    public static class CgtImg {
        public String cgt_code;
        public String image_name;
    }

    @Override
    public void onClick(View aView) {
        switch (aView.getId()) {
            case R.id.ivLeft: {
                // At index 0 a pic_start toast is shown instead of moving the selection.
                if (glIcons.getSelectedItemPosition() > 0) {
                    glIcons.setSelection(glIcons.getSelectedItemPosition() - 1);
                } else {
                    Toast.makeText(this, R.string.pic_start, Toast.LENGTH_SHORT).show();
                }
            } break;
            case R.id.ivRight: {
                // 5 is the last index of the six entries that cgtImg adds. For example, a press at
                // index 3 selects 4, and a press at 5 shows pic_end.
                if (glIcons.getSelectedItemPosition() < 5) {
                    glIcons.setSelection(glIcons.getSelectedItemPosition() + 1);
                } else {
                    Toast.makeText(this, R.string.pic_end, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
