/*
 * Lists the boards the user has opened before, read from PlateRecordUtil, and shows a tip view
 * instead when there are none. The list is read again each time the fragment is both visible to
 * the user and resumed. The clear button deletes the saved record. Tapping a board records it
 * again and opens its post list.
 */
package com.zalbera.module.forum.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalbera.R;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.forum.adapter.CommonPlateAdapter;
import com.zalbera.module.forum.bean.PlateChild;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.PlateRecordUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 常用板块
 */
@EFragment(R.layout.fragment_forum_common_plate)
public class ForumCommonPostFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    @ViewById(R.id.listview)
    ListView listView;
    @ViewById(R.id.tiplayout)
    View tipView;

    /**
     * Holds the same list that was last given to the adapter, so onItemClick can map a position to
     * a board.
     */
    private List<PlateChild> data;
    private CommonPlateAdapter adapter;

    @AfterViews
    void init() {
        data = PlateRecordUtil.getSequenceRecordList(getActivity());

        adapter = new CommonPlateAdapter(getActivity());
        dataChanger(data);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updata();
    }

    @Override
    public void onResume() {
        super.onResume();
        updata();
    }

    private void updata() {
        // Both setUserVisibleHint and onResume call this method. The data is only reloaded when
        // the page is both shown and resumed, so a hint that arrives before the fragment is
        // resumed does nothing.
        if (getUserVisibleHint() && isResumed()) {
            data = PlateRecordUtil.getSequenceRecordList(getActivity());
            dataChanger(data);
        }
    }

    @Click(R.id.clear)
    void clearHiStory() {
        // Clears the field, the saved record and the screen together, so an item click cannot
        // reach a board that is no longer listed.
        data = null;
        PlateRecordUtil.clearRecord(getActivity());
        dataChanger(null);
    }

    /**
     * A null or empty list hides the ListView and shows the tip. Otherwise the data goes into the
     * adapter and the list is shown.
     */
    private void dataChanger(List data) {
        if (data == null || data.size() == 0) {
            listView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);

        } else {
            adapter.setData(data);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlateChild plateChild = data.get(position);
        Bundle bundle = new Bundle();
        // The fid is turned into a String, because ForumPostListActivity_ reads it from the bundle
        // as text together with forumName.
        bundle.putString("fid", "" + plateChild.getFid());
        bundle.putString("forumName", plateChild.getName());
        PlateRecordUtil.addRecord(getActivity(), plateChild);
        IntentUtil.startActivity(getActivity(),ForumPostListActivity_.class,bundle);
    }
}
