/*
 * Builds a reply to a forum thread, or to one floor of it, from a vertical list of text boxes and
 * pictures, then posts it through ForumApi. The bundle read in initData decides the target: an
 * empty reppid sends a plain reply, and any other value adds a quote block for that floor. Each
 * picture taken or picked is shrunk if it is large, shown, and uploaded at once, with a new text
 * box added after it. reply() sends only when the joined text is not blank and every picture
 * reports STATE_FINISH. The child views of linearLayout are the only store of the content, so
 * every getter walks that list.
 */
package com.zalbera.module.forum.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.module.common.controller.BaseActivity;
import com.zalbera.module.forum.bean.ForumDataBase;
import com.zalbera.module.forum.view.PostEditView;
import com.zalbera.module.forum.view.PostPicEditView;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.DisplayUtil;
import com.zalbera.utils.DrawableUtil;
import com.zalbera.utils.FileUtil;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

/**
 * 评论
 */
@EActivity(R.layout.activity_forum_comment_post)
public class ForumCommentpostActivity extends BaseActivity implements View.OnClickListener {
    // request code
    private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Request codes let onActivityResult tell a camera result from a gallery pick.
     */
    private final static int CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    @ViewById(R.id.content_layout)
    LinearLayout linearLayout;
    @ViewById(R.id.scrollview)
    ScrollView scrollview;
    /**
     * Set in takePhoto and read back in onActivityResult, because the camera writes to this file
     * instead of returning the image. Kept in the saved state, as the activity may be recreated
     * while the camera app is open.
     */
    @InstanceState
    Uri fileUri;

    private String fid;//板块id
    private String tid;//帖子id

    private String formhash;
    /**
     * An empty reppid means the thread itself is being answered. Any other value is a floor id,
     * and author, datetime and quote then fill the quote block.
     */
    private String reppid;//评论的楼层id
    private String author;//作者名
    private String datetime;//时间
    private String quote;//引用的评论内容

    @AfterViews
    void init() {
        // The bundle is read before the first text box is added. The action bar has to exist
        // before its custom views are looked up.
        initActionBar();
        initData();
        addMessageView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Each key defaults to "", so a missing value never gives null and reppid.equals("") in
        // reply() can be called safely.
        fid = bundle.getString("fid", "");
        tid = bundle.getString("tid", "");
        formhash = bundle.getString("formhash", "");
        reppid = bundle.getString("reppid", "");

        author = bundle.getString("author", "");
        datetime = bundle.getString("datetime", "");
        quote = bundle.getString("quote","");
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_commentpost);
        actionBar.setDisplayHomeAsUpEnabled(true);
        TextView actionTv = (TextView) actionBar.getCustomView().findViewById(R.id.issue);
        // The issue text in the action bar is the only view that uses this listener, so onClick
        // does not check which view was clicked.
        actionTv.setOnClickListener(this);
        actionTv.setText(getString(R.string.issue));
        TextView TitleTv = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        TitleTv.setText(getString(R.string.reply));

    }

    @Override
    public void onClick(View v) {
        //回帖
        reply();
    }

    /**
     * The checks run in order. Blank text stops the reply first, then any picture still uploading.
     * Only after both pass is the loading dialog shown and one request sent, with MyHttpCallBack
     * closing the dialog.
     */
    private void reply() {
        // 回复 评论 提交内容不能为空
        if (getMessageString().trim().length()<1) {
            ToastUtil.showErrorSuperToast(getString(R.string.content_not_empty));
        }else if (!cheackAttachPicState()){
            ToastUtil.showErrorSuperToast(getString(R.string.not_finish_pic_upload));
        } else {
            showLoadingDialog();
            if (reppid.equals("")) {// 回复主题(回帖)
                ForumApi.replyPost(fid, tid, getMessageString(), formhash, getAttachPicIds(), new MyHttpCallBack());
            } else {
                //回复楼层(回复评论)
                String s_format = "[quote][size=2][url=forum.php?mod=redirect&goto=findpost&pid=%s&ptid=%s][color=#999999]%s 发表于 %s [/color][/url][/size]\n\r%s...[/quote]";
                // Builds the quote block for the floor being answered. For example, reppid "5" and
                // tid "9" give a link holding pid=5&ptid=9, followed by the author, the datetime
                // and then the quoted text.
                String noticetrimstr = String.format(s_format, reppid, tid, author, datetime, quote);
                ForumApi.replyFloor(fid, tid, reppid, getMessageString(), noticetrimstr, formhash, getAttachPicIds(), new MyHttpCallBack());
            }
        }

    }

    /**
     * 添加内容view
     */
    private View addMessageView() {
        // Each text box fills the width, is as tall as its content, and sits 13dp below the view
        // above it.
        LinearLayout.LayoutParams m_le = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        m_le.setMargins(0, DisplayUtil.dip2px(this, 13), 0, 0);
        PostEditView view = new PostEditView(this);
        view.setMinLines(2);
        view.setHintText("输入内容....");
        view.setMust(false);
        linearLayout.addView(view, m_le);
        return view;
    }

    private void addPicView(String imgPath) {

        final FrameLayout framelayout = new FrameLayout(this);
        LinearLayout.LayoutParams l_le = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l_le.setMargins(0, DisplayUtil.dip2px(this, 5), 0, 0);

        Button button = new Button(this);
        button.setBackgroundResource(R.mipmap.btn_issue_delete);
        FrameLayout.LayoutParams b_le = new FrameLayout.LayoutParams(DisplayUtil.dip2px(this, 18), DisplayUtil.dip2px(this, 18));
        b_le.gravity = Gravity.RIGHT | Gravity.TOP;
        // This right margin is the post padding minus 5dp, which places the delete button near the
        // corner of the picture.
        b_le.rightMargin = getResources().getDimensionPixelSize(R.dimen.issue_post_padding) - DisplayUtil.dip2px(this, 5);

        PostPicEditView picview = new PostPicEditView(this);
        FrameLayout.LayoutParams p_le = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        p_le.topMargin = DisplayUtil.dip2px(this, 8);
        picview.setImagePath(imgPath);
        // The picture view is added to the frame before the button, so it is always child 0.
        // getAttachPicIds, getMessageString and cheackAttachPicState all rely on this.
        framelayout.addView(picview, p_le);
        framelayout.addView(button, b_le);
        linearLayout.addView(framelayout, l_le);
        // The upload starts as soon as the picture is shown. reply() waits until its state reaches
        // STATE_FINISH.
        picview.startUploadPic();
        //添加picview 之后再添加messageview
        final View view = addMessageView();
        // The delete button removes the picture frame and the text box that was added after it, so
        // the list keeps alternating between text and pictures.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayout.removeView(framelayout);
                linearLayout.removeView(view);
            }
        });


    }

    @Click({R.id.takephoto, R.id.takeimage})
    void click(View v) {
        switch (v.getId()) {
            case R.id.takephoto:
                takePhoto();
                break;
            case R.id.takeimage:
                choosePhoto();
                break;
        }
    }

    /**
     * 跳转拍照
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes into this file and does not return the image, so the Uri is stored in
        // a field for onActivityResult to read back.
        fileUri = getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        IntentUtil.startActivityForResult(this, intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Create a file Uri for saving an image
     */
    private Uri getOutputMediaFileUri() {
        return Uri.fromFile(FileUtil.getOutputMediaFile());
    }

    /**
     * 选取照片
     */
    private void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        IntentUtil.startActivityForResult(this, intent, CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        // 拍照完成
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A camera result uses the path of fileUri. A gallery result gets its path from
                // the returned Intent. Both paths go through checkFileSize before the picture view
                // is built.
                String path = checkFileSize(fileUri.getPath());
                addPicView(path);
                Log.e(TAG, fileUri.getPath());
            }
        } else if (requestCode == CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {//选择照片
                String path = FileUtil.getPictureSelectedPath(data, this);
                addPicView(checkFileSize(path));
                Log.e(TAG, path);
            }
        }
        // The scroll is posted so it runs after the new views are laid out. It runs on every
        // result, even a cancel.
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * 验证图片大小,如果大于指定大小压缩图片
     */
    private String checkFileSize(String file) {
        // The path stays "" if reading or compressing fails, and addPicView then gets that empty
        // path.
        String path = "";
        int max_size = 450, max_width = 720;
        /**
         * 1.如果图片大小大于指定大小压缩图片
         * 2.返回压缩后的图片路径
         */
        try {
            // The size is worked out in whole kilobytes. For example, a 900 KB file is over 450,
            // so it is scaled to a width of 720 and saved to a new temp file limited to 450. A 300
            // KB file keeps its own path.
            long size = new File(file).length() / 1024;
            if (size > max_size) {
                Bitmap bitmap = DrawableUtil.compressImageForPath(file, max_width);
                File output_file = FileUtil.getOutputTempFile();
                DrawableUtil.saveBitmapToFile(bitmap, output_file, max_size);
                path = output_file.getPath();
            } else {
                path = file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideLoadingDialog();
        return path;
    }

    /**
     * Returns one image id for each picture frame, in screen order. Text boxes are skipped.
     */
    private List<String> getAttachPicIds() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i) instanceof FrameLayout) {
                list.add(((PostPicEditView) ((FrameLayout) linearLayout.getChildAt(i)).getChildAt(0)).getImageId());
            }
        }
        return list;
    }

    /**
     * Joins the text of every text box and every picture view in screen order, with "\r\n" after
     * each child. For example, a text box holding "hi" followed by a picture gives "hi\r\n" plus
     * the picture's text plus "\r\n". Because of the trim in reply(), a list of empty boxes counts
     * as blank.
     */
    private String getMessageString() {
        String str = "";
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View v = linearLayout.getChildAt(i);
            if (v instanceof PostEditView) {
                str = str + ((PostEditView) v).getText();
                Log.e(TAG, ((PostEditView) v).getText());
            } else if (v instanceof FrameLayout) {
                str = str + ((PostPicEditView) ((FrameLayout) v).getChildAt(0)).getText();
                Log.e(TAG, ((PostPicEditView) ((FrameLayout) v).getChildAt(0)).getText());
            }
            str = str + "\r\n";
        }
        return str;
    }

    /**
     * 检查上传附件完成状态
     */
    private boolean cheackAttachPicState() {
        boolean flag = true;
        // The scan starts at the second child. The state of every picture frame after that must
        // equal STATE_FINISH, or the method returns false.
        for (int i = 1; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i) instanceof FrameLayout) {
                // 状态 2 表示上传完成
                if (((PostPicEditView) ((FrameLayout) linearLayout.getChildAt(i)).getChildAt(0)).getState() != PostPicEditView.STATE_FINISH) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    //回复的回调
    private class MyHttpCallBack extends BtHttpCallBack {
        /**
         * A reply counts as posted only when messageval is exactly "post_reply_succeed". Any other
         * value shows the server's messagestr and leaves the screen open so the user can try
         * again.
         */
        @Override
        public void onSucceed(String data) {
            super.onSucceed(data);
            ForumDataBase dataBase = JSON.parseObject(data, ForumDataBase.class);
            if (dataBase.getMessage().getMessageval().equals("post_reply_succeed")) {
                ToastUtil.showSuperToast("回复成功");//返回结果
                // RESULT_OK tells the activity that opened this screen that a reply was posted.
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showErrorSuperToast(dataBase.getMessage().getMessagestr());
            }
            hideLoadingDialog();
            Log.e(TAG, data);
        }

        @Override
        public void onFailed(Throwable throwable, String msg) {
            super.onFailed(throwable, msg);
            ToastUtil.showSuperToast(getString(R.string.cannot_connect_internet));
            hideLoadingDialog();
            Log.e(TAG, msg);
        }
    }
}
