/*
 * Builds the forum board screen from the configured board list, adding one PlateView per board
 * stacked vertically with a 10dp gap above each. Choosing a child board records it through
 * PlateRecordUtil and then opens its post list, passing the board id and name.
 */
package com.zalbera.module.forum.controller;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalbera.R;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.forum.bean.Plate;
import com.zalbera.module.forum.bean.PlateChild;
import com.zalbera.module.forum.view.PlateView;
import com.zalbera.overall.ConfigData;
import com.zalbera.utils.DisplayUtil;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.PlateRecordUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_plate_list)
public class ForumPlateActivity extends SlideFinshBaseActivity implements PlateView.onPlateSelectedListener {

    @ViewById(R.id.plate_parent)
    LinearLayout linearLayout;

    @AfterViews
    void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The board list comes from static configuration, so no network request is made.
        List<Plate> list = ConfigData.getForumPlateData();
        for (Plate plate : list) {
            PlateView plateView = new PlateView(this);
            plateView.setPlateSelectedListener(this);
            plateView.setData(plate);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 10dp gap is converted to pixels for the current screen density before it is
            // applied as a top margin.
            lp.setMargins(0, DisplayUtil.dip2px(this, 10), 0, 0);
            linearLayout.addView(plateView, lp);
        }
        setTitle(getString(R.string.plate_table));
    }

    @Override
    public void onItemSelected(PlateChild plateChild) {
        Bundle bundle = new Bundle();
        // The numeric fid is sent as a string, because the bundle key is read back as a String.
        bundle.putString("fid", plateChild.getFid() + "");
        bundle.putString("forumName", plateChild.getName());
        // The selection is recorded before navigation, so the record exists even if the list
        // screen fails to load.
        PlateRecordUtil.addRecord(this, plateChild);
        IntentUtil.startActivity(this, ForumPostListActivity_.class, bundle);
    }
}
