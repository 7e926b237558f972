/*
 * Lays out a vertical grid of tappable type labels, row by row, and reports the tapped TypeId to a
 * listener. addPlateChild appends rows after any rows already present. Each label carries its
 * TypeId as the view tag, which its click handler reads back.
 */
package com.zalbera.module.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.module.forum.bean.TypeId;
import com.zalbera.utils.DisplayUtil;

import java.util.List;

public class TypeIdView extends LinearLayout {

    private Context context;
    private onPlateSelectedListener listener;



   public TypeIdView(Context context) {
        super(context);
        this.context=context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public TypeIdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setPlateSelectedListener(onPlateSelectedListener listener){
        // A null listener is ignored, so once a listener is set it cannot be cleared through this
        // method.
        if(listener!=null){
            this.listener=listener;
        }
    }


    public void addPlateChild(List<TypeId> typeIds,int line){
        // Each row is 48dp high. The 1dp top and right cell margins leave 1dp gaps between the
        // white cells.
        LinearLayout.LayoutParams params=new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context,48));
        params.setMargins(0,0,-1,0);
        LinearLayout lineLayout=new LinearLayout(context);
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams cellParams=new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
        cellParams.setMargins(0,DisplayUtil.dip2px(context,1),DisplayUtil.dip2px(context,1),0);
        for (TypeId tid:typeIds){
            if(lineLayout.getChildCount()==line){
                addView(lineLayout,params);
                lineLayout=new LinearLayout(context);
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
            TextView textView=new TextView(context);
            textView.setText(tid.getName());
            textView.setTextSize(15);
            textView.setTextColor(0xFFCCCCCC);
            textView.setBackgroundColor(0xFFFFFFFF);
            textView.setGravity(Gravity.CENTER);
            textView.setTag(tid);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onItemSelected((TypeId)v.getTag());
                    }
                }
            });
            lineLayout.addView(textView,cellParams);
        }
        // The last row is padded with blank, unclickable cells up to line cells, so its cells keep
        // the same width as in full rows. In the example above one blank is added. An empty list
        // yields a single row of blanks.
        while (lineLayout.getChildCount()!=line){
            TextView textView=new TextView(context);
            textView.setText("");
            textView.setBackgroundColor(0xFFFFFFFF);
            textView.setGravity(Gravity.CENTER);
            lineLayout.addView(textView,cellParams);
        }
        addView(lineLayout,params);
    }

    public interface onPlateSelectedListener{
        void onItemSelected(TypeId type);
    }
}
