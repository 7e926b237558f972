/*
 * Lets the user write a new forum thread, or edit an existing thread or reply, as a vertical list
 * of text boxes and picture blocks inside linearLayout. When a title is shown it is always child
 * 0, followed by text views and framed picture views in reading order. Submission walks that list
 * in the same order to build the title, the message and the attachment ids. init picks the mode
 * from the launch bundle; edit mode downloads the post and splits its message around attachimg
 * tags into alternating text and picture views. For a new post, choosing a board fetches that
 * board's posting permission and thread types, which then feed the type selector and the submit
 * checks.
 */
package com.zalbera.module.forum.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.module.common.controller.BaseActivity;
import com.zalbera.module.forum.bean.ForumDataBase;
import com.zalbera.module.forum.bean.ImgAttach;
import com.zalbera.module.forum.bean.Plate;
import com.zalbera.module.forum.bean.PlateChild;
import com.zalbera.module.forum.bean.PostInfo;
import com.zalbera.module.forum.bean.TypeId;
import com.zalbera.module.forum.view.PlateView;
import com.zalbera.module.forum.view.PlateView.onPlateSelectedListener;
import com.zalbera.module.forum.view.PostEditView;
import com.zalbera.module.forum.view.PostPicEditView;
import com.zalbera.module.forum.view.TypeIdView;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.ConfigData;
import com.zalbera.overall.Url;
import com.zalbera.utils.BeanUtil;
import com.zalbera.utils.DisplayUtil;
import com.zalbera.utils.DrawableUtil;
import com.zalbera.utils.FileUtil;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.SystemUtils;
import com.zalbera.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forum_issue_post)
public class IssuePostActivity extends BaseActivity implements OnClickListener, onPlateSelectedListener {
    /**
     * Both capture codes and both choose codes are handled the same way in onActivityResult;
     * takePhoto and choosePhoto pick between them with their isNew flag.
     */
    private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_1 = 100;
    private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_2 = 101;// 拍照
    private final static int CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE_1 = 200;
    private final static int CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE_2 = 201;// 选照片

    /**
     * Board chooser in the action bar. It only exists when issueType is 0, so it stays null in
     * both edit modes, and callers that can run in those modes check for null first.
     */
    private TextView PlateSelect;// 选择区

    @ViewById(R.id.content_layout)
    LinearLayout linearLayout;
    @ViewById(R.id.scrollview)
    ScrollView scrollview;
    @ViewById(R.id.typeid_layout)
    FrameLayout typeIdLayout;
    @ViewById(R.id.typeid)
    TextView typeIdSelect;// 主题分类

    @ViewById(R.id.plate_view_stub)
    ViewStub plateViewStub;// 板块选择
    @ViewById(R.id.typeid_view_stub)
    ViewStub typeidViewStub;// 主题分类选择

    private TextView issue;// 发布按钮
    private PopupWindow popupWindow;
    @InstanceState
    Uri fileUri; // file url to store image, kept while the camera app is open

    /**
     * Board the post goes to. Submission refuses to send while it is null, and getTypeIds clears
     * it when the server reports that new posts are not allowed there.
     */
    private PlateChild selectPlate;// 选择的板块
    private TypeId selectTypeId;
    /**
     * Thread types of the selected board. It is null until getTypeIds finishes. If it is
     * non-empty, a type must be chosen before submitting; if it is null or empty, no type is
     * needed and an empty id is sent.
     */
    private List<TypeId> typeIdList;// 主题分类列表

    private PostInfo postInfo;
    private List<ImgAttach> imgAttachs;

    // 编辑帖子
    private String tid;
    private String pid;
    private String fid;
    /**
     * Chosen once in init and never changed afterwards. It decides the action bar layout, whether
     * a title is read or checked, where message reading starts and which API call submits the
     * post.
     */
    private int issueType;// 0 发帖 1 编辑帖子 2 编辑回复

    /**
     * Both selectors come from ViewStubs and stay null until first shown, so every visibility
     * check on them tests for null first.
     */
    View plateSelectorLayout;// 板块选择器
    View typeIdSelectLayout;// 主题分类选择器

    @AfterViews
    void init() {
        // The bundle is optional. Without it the screen opens as a blank new post with no board
        // chosen.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            String fname = bundle.getString("plateName", "");
            fid = bundle.getString("plateFid", "");
            selectPlate = new PlateChild(fname, fid);

            tid = bundle.getString("tid", "");
            pid = bundle.getString("pid", "");
            String typeId = bundle.getString("typeId", "");
            // An empty typeId means no type is preselected. Otherwise a TypeId is built with only
            // the id, and an empty name.
            selectTypeId = typeId.equals("") ? null : new TypeId(typeId, "");
            // isFirst maps to the mode: 1 edits a thread, 0 edits a reply, and any other value,
            // including the -1 default when the key is absent, starts a new post.
            int first = bundle.getInt("isFirst", -1);
            if (first == 1) {
                issueType = 1;// 编辑帖子
            } else if (first == 0) {
                issueType = 2;// 编辑回复
            } else {
                issueType = 0;// 发帖
            }
        } else {
            issueType = 0;
        }

        // Must run before the board check below, because PlateSelect is only created inside
        // initActionBar.
        initActionBar();
        // Only a new post launched with a bundle reaches getTypeIds here, since selectPlate is set
        // whenever a bundle is present, even when plateFid is empty. Edit modes never load types,
        // so typeIdList stays null and the type check is skipped on submit.
        if (issueType == 0 && (selectPlate != null && PlateSelect != null)) {
            getTypeIds(selectPlate.getFid());
        }
        typeIdSelect.setText(getString(R.string.choose_theme_classify) + " ");

        // 编辑回复和编辑帖子的情况
        if (tid == null || pid == null || tid.equals("") || pid.equals("")) {
            addTitleView(null);
            addMessageView(null);// 添加一个文本框
        } else {
            getEditPost();
        }
    }

    private void initActionBar() {
        // DISPLAY_SHOW_CUSTOM lets the inflated custom view replace the default title area.
        // Home-as-up is then turned back on separately below.
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        if (issueType == 0) {// 发帖
            getSupportActionBar().setCustomView(R.layout.actionbar_common);
            PlateSelect = ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.btn_plate_select));
            PlateSelect.setSelected(false);
        } else {
            getSupportActionBar().setCustomView(R.layout.actionbar_commentpost);
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title)).setText(issueType == 1 ? "编辑帖子" : "编辑回复");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Lets a board name from the launch bundle appear on the chooser. An empty name keeps the
        // label that the layout defines.
        if (PlateSelect != null) {
            if (selectPlate != null && !TextUtils.isEmpty(selectPlate.getName())) {
                PlateSelect.setText(selectPlate.getName());
            }
            PlateSelect.setOnClickListener(this);
        }
        // Both action bar layouts are expected to contain an R.id.issue view, because this lookup
        // runs in every mode.
        issue = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.issue);
        issue.setOnClickListener(this);

    }

    /**
     * 将编辑内容解析拼接显示到界面上
     */
    private void parsePostInfo() {
        // A reply usually has a blank subject, so no title view is added. This is why
        // getTitleString and getMessageString treat child 0 differently for issueType 2.
        if (!postInfo.getSubject().trim().equals("")) {
            addTitleView(postInfo.getSubject());
        }
        // Matches tags with a 5 to 10 digit attachment id. For example,
        // "[attachimg]12345[/attachimg]" matches, while a 4 digit id does not and stays in the
        // text.
        String emptyPic = "\\[attachimg\\][0-9]{5,10}\\[/attachimg\\]";// 匹配到文怕中图片
        Pattern r = null;
        Matcher m = null;
        if (imgAttachs == null || imgAttachs.size() == 0) {
            addMessageView(postInfo.getMessage());
        } else {
            // With limit -1, split keeps trailing empty pieces, so texts always has one more entry
            // than there are matched tags. For "a[attachimg]12345[/attachimg]b", texts is
            // ["a","b"] and aids is ["12345"].
            String[] texts = postInfo.getMessage().split(emptyPic, -1);
            List<String> aids = new ArrayList<String>();
            r = Pattern.compile(emptyPic);
            m = r.matcher(postInfo.getMessage());
            // The id is cut from after the 11 characters of "[attachimg]" up to the "[" of the
            // closing tag. For "[attachimg]12345[/attachimg]" this gives "12345".
            while (m.find()) {
                Log.e(TAG, "groud=" + m.group());
                String aid = m.group();
                int start = aid.lastIndexOf("[");
                aids.add(aid.substring(11, start));
            }
            // Text and pictures are rebuilt in order: the text before each tag, then every
            // attachment whose aid equals that tag's id. A tag whose id has no attachment in
            // imgAttachs just leaves the text around it split into two boxes.
            for (int i = 0; i < aids.size(); i++) {
                addMessageView(texts[i]);
                for (ImgAttach imgAttach : imgAttachs) {
                    if (imgAttach.getAid().equals(aids.get(i))) {
                        addPicView(Url.forumHost + imgAttach.getUrl() + "/" + imgAttach.getAttachment(), imgAttach.getAid());
                    }
                }
            }
            // The final piece is the text after the last tag. It still adds a box when that text
            // is empty, because addMessageView only skips setting the text.
            addMessageView(texts[texts.length - 1]);
        }
    }

    /**
     * 添加标题
     *
     * @param title 默认显示内容，为null或""时不显示，
     */
    private void addTitleView(String title) {
        // The title is single-line and marked as required. The 10 character minimum in its hint is
        // enforced later by issuePost and, for thread edits, by issueEditPost.
        PostEditView postEditView = new PostEditView(this);
        postEditView.setMinLines(1);
        postEditView.setHintText("标题（至少10个汉字，必填）");
        postEditView.setMust(true);
        postEditView.setSingleLines(true);
        if (title != null && !title.equals("")) {
            postEditView.setText(title);
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DisplayUtil.dip2px(this, 13), 0, 0);
        linearLayout.addView(postEditView, params);
    }

    /**
     * 添加一个文本输入框
     *
     * @param msg 默认显示内容
     */
    private View addMessageView(String msg) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DisplayUtil.dip2px(this, 13), 0, 0);
        PostEditView postEditView = new PostEditView(this);
        postEditView.setMinLines(2);
        postEditView.setHintText("输入内容....");
        postEditView.setMust(false);
        // Blank text still creates a box, just without preset text. This way every gap between
        // pictures has somewhere to type.
        if (msg != null && !msg.trim().equals("")) {
            postEditView.setText(msg);
        }
        linearLayout.addView(postEditView, params);
        return postEditView;
    }

    /**
     * 直接将图片加入发帖内容中
     *
     * @param pathUrl  图片路径
     * @param aidImage null表示本地新添加图片，非null为远程（编辑编辑回复的时候）加载图片id
     */
    private void addPicView(String pathUrl, String aidImage) {
        // Each picture is a FrameLayout holding the PostPicEditView at child 0 and the delete
        // button on top. getAttachPicIds, getMessageString and cheackAttachPicState all read
        // getChildAt(0), so the picture view must be added first.
        final FrameLayout fl = new FrameLayout(this);

        LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        flp.setMargins(0, DisplayUtil.dip2px(this, 5), 0, 0);

        // 添加一个删除按钮
        Button deleteCircle = new Button(this);
        deleteCircle.setBackgroundResource(R.mipmap.btn_issue_delete);
        // The 18dp delete button sits in the top-right corner. Its right margin is
        // issue_post_padding minus 5dp.
        FrameLayout.LayoutParams layoutparams =
                new FrameLayout.LayoutParams(DisplayUtil.dip2px(this, 18), DisplayUtil.dip2px(this, 18));
        layoutparams.gravity = Gravity.RIGHT | Gravity.TOP;// 右上角
        layoutparams.rightMargin = getResources().getDimensionPixelSize(R.dimen.issue_post_padding) - DisplayUtil.dip2px(this, 5);

        PostPicEditView postPicEditView = new PostPicEditView(this);
        FrameLayout.LayoutParams piclp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        piclp.topMargin = DisplayUtil.dip2px(this, 8);
        // A null aid means a new local file, shown from its path. A non-null aid means a picture
        // already on the server, shown from its URL and keeping that id.
        if (aidImage == null) {
            postPicEditView.setImagePath(pathUrl);
        } else {
            postPicEditView.setRemotePic(pathUrl, aidImage);
        }
        fl.addView(postPicEditView, piclp);
        fl.addView(deleteCircle, layoutparams);
        linearLayout.addView(fl, flp);
        // Only new local pictures start uploading, and only after the view has been attached.
        // Remote pictures already have an aid, so they do not upload again.
        if (aidImage == null) {
            postPicEditView.startUploadPic();
        }
        // Removing the whole frame drops the picture from the collected message, the attachment
        // ids and the upload check. The text boxes on either side remain.
        deleteCircle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayout.removeView(fl);
            }
        });
        postPicEditView.setOnPicClickLinstener(new PostPicEditView.onPicClickLinstener() {
            @Override
            public void onClick(ImageView imageView) {
            }
        });
    }

    @Click({R.id.content_layout, R.id.takephoto, R.id.takeimage, R.id.typeid})
    void click(View view) {
        switch (view.getId()) {
            case R.id.content_layout:
                // Tapping empty space in the content area hides the soft keyboard.
                SystemUtils.closeInput(this);
                break;
            case R.id.takephoto:
                takePhoto(true);
                break;
            case R.id.takeimage:
                choosePhoto(true);
                break;
            case R.id.typeid:
                // The type row toggles: if the selector is showing, it slides out and hides;
                // otherwise it is rebuilt and shown.
                if (typeIdSelectLayout != null && typeIdSelectLayout.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(IssuePostActivity.this, R.anim.pop_infoclass_exit);
                    typeIdSelectLayout.startAnimation(animation);
                    typeIdSelectLayout.setVisibility(View.GONE);
                } else {
                    showTypeIdSelector();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        // fileUri is read here rather than taken from data, because the camera writes to the
        // EXTRA_OUTPUT location set in takePhoto.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_1 || requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_2) {
            // Image captured and saved to fileUri specified in the Intent
            if (resultCode == RESULT_OK) {
                // The path may come back as "" if compressing fails, and that empty path is still
                // passed on to addPicView.
                String path = checkFileSize(fileUri.getPath());
                addPicView(path, null);
                // After each picture a fresh empty text box is added, so the user can keep typing
                // below it.
                addMessageView(null);
                Log.e(TAG, fileUri.getPath());
            }
        } else if (requestCode == CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE_1 || requestCode == CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE_2) {
            if (resultCode == RESULT_OK) {
                String path = FileUtil.getPictureSelectedPath(data, this);
                addPicView(checkFileSize(path), null);
                addMessageView(null);
                Log.e(TAG, path);
            }

        }

        // Posting the scroll delays it until the views added above have been laid out. Otherwise
        // fullScroll would stop at the old bottom.
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * 检测并压缩图片质量，并返回压缩后的文件地址
     *
     * @param imgPath 图片路径
     * @return 要用了源文件返回此路径，否则返回新图片路径
     */
    private String checkFileSize(String imgPath) {
        // Only files over 450 KB are compressed, to a width of 720 and a target of 450 KB. Because
        // length()/1024 uses integer division, a 461,823 byte file counts as 450 and is kept as
        // is, while a 600 KB file is compressed. A missing file reports length 0 and its path is
        // returned unchanged.
        int width = 720;
        int fileSize = 450;
        String imgFilePath = "";
        try {
            File file = new File(imgPath);
            if (file.length() / 1024 > fileSize) {
                Bitmap compressBitmap = DrawableUtil.compressImageForPath(imgPath, width);
                File sendFile = FileUtil.getOutputTempFile();
                DrawableUtil.saveBitmapToFile(compressBitmap, sendFile, fileSize);// 保存压缩后Bitmap到文件
                imgFilePath = sendFile.getPath();
            } else {
                imgFilePath = imgPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideLoadingDialog();
        return imgFilePath;
    }


    /**
     * 拍照
     *
     * @param isNew 决定使用的请求码
     */
    private void takePhoto(boolean isNew) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A new output file is created for each capture. fileUri is written before the camera
        // starts, so onActivityResult can read it even after the activity has been recreated.
        fileUri = getOutputMediaFileUri();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        IntentUtil.startActivityForResult(this, cameraIntent, isNew ? CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_1 : CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_2);
    }

    /**
     * 选择图片
     *
     * @param isNew 决定使用的请求码
     */
    private void choosePhoto(boolean isNew) {
        // The chosen image comes back as a URI in data, which FileUtil.getPictureSelectedPath
        // turns into a file path in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        IntentUtil.startActivityForResult(this, intent, isNew ? CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE_1 : CHOOSE_IMAGE_ACTIVITY_REQUEST_CODE_2);
    }

    /**
     * 获取图片保存的File
     */
    private Uri getOutputMediaFileUri() {
        return Uri.fromFile(FileUtil.getOutputMediaFile());
    }

    /**
     * 显示板块选择器
     */
    public void showPlateSelector() {
        // ViewStub.inflate works only once, so the board list is built on the first call and
        // reused after that. Later calls just replay the enter animation.
        if (plateSelectorLayout == null) {
            plateSelectorLayout = plateViewStub.inflate();
            LinearLayout linearLayout = (LinearLayout) plateSelectorLayout.findViewById(R.id.plate_parent);
            List<Plate> plateList = ConfigData.getForumPlateData();
            // Every board view reports back through onItemSelected on this activity, whichever
            // board group it belongs to.
            for (Plate plate : plateList) {
                PlateView plateView = new PlateView(this);
                plateView.setPlateSelectedListener(this);
                plateView.setData(plate);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, DisplayUtil.dip2px(this, 10), 0, 0);
                linearLayout.addView(plateView, params);
            }
        }
        Animation animation = AnimationUtils.loadAnimation(IssuePostActivity.this, R.anim.pop_infoclass_enter);
        plateSelectorLayout.startAnimation(animation);
        plateSelectorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示板块选择器
     */
    public void showPlatePopWindow(View view) {
        // Unlike the inline selector, this builds a new board list and PopupWindow on every call.
        // Dismissing it resets the chooser's selected state.
        PlateSelect.setSelected(true);
        View convertView = getLayoutInflater().inflate(R.layout.activity_plate_list, null);
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.plate_parent);
        List<Plate> plateList = ConfigData.getForumPlateData();
        for (Plate plate : plateList) {
            PlateView plateView = new PlateView(this);
            plateView.setPlateSelectedListener(this);
            plateView.setData(plate);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DisplayUtil.dip2px(this, 10), 0, 0);
            linearLayout.addView(plateView, params);
        }
        // The window is focusable and has a background, and outside touches are enabled. Together
        // these let a tap outside close it.
        popupWindow = new PopupWindow(convertView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopInfoAnimationStylt);
        popupWindow.setFocusable(true);// 获取焦点
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(getSupportActionBar().getCustomView());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PlateSelect.setSelected(false);
            }
        });
    }

    /**
     * 显示主题分类选择器
     */
    public void showTypeIdSelector() {
        // The stub is inflated once; the type list is filled again each time, for the current board.
        TypeIdView typeIdView;
        // The listener is attached only when the stub is first inflated, because the same
        // TypeIdView is reused later.
        if (typeIdSelectLayout == null) {
            typeIdSelectLayout = typeidViewStub.inflate();
            typeIdView = (TypeIdView) typeIdSelectLayout.findViewById(R.id.typeid_select);
            typeIdView.setPlateSelectedListener(new TypeIdView.onPlateSelectedListener() {
                @Override
                public void onItemSelected(TypeId typeId) {
                    selectTypeId = typeId;
                    Animation animation = AnimationUtils.loadAnimation(IssuePostActivity.this, R.anim.pop_infoclass_exit);
                    typeIdSelectLayout.startAnimation(animation);
                    typeIdSelectLayout.setVisibility(View.GONE);
                    typeIdSelect.setText(typeId.getName() + " ");
                }
            });
        }
        typeIdView = (TypeIdView) typeIdSelectLayout.findViewById(R.id.typeid_select);
        typeIdView.removeAllViews();
        // Rebuilt on every show from the current typeIdList. A null or empty list gives an empty
        // selector.
        typeIdView.addPlateChild(typeIdList, 4);
        Animation animation = AnimationUtils.loadAnimation(IssuePostActivity.this, R.anim.pop_infoclass_enter);
        typeIdSelectLayout.startAnimation(animation);
        typeIdSelectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A popup version of the type selector, anchored under the type row and built fresh on each
     * call.
     */
    public void showTypeIdPopWindow() {
        View convertView = getLayoutInflater().inflate(R.layout.popwindow_typeid_select, null);

        TypeIdView typeIdView = (TypeIdView) convertView.findViewById(R.id.typeid_select);
        typeIdView.setPlateSelectedListener(new TypeIdView.onPlateSelectedListener() {
            @Override
            public void onItemSelected(TypeId typeId) {
                selectTypeId = typeId;
                popupWindow.dismiss();
                // Cleared after dismissing, so a later check of popupWindow does not find this
                // closed window.
                popupWindow = null;
                typeIdSelect.setText(typeId.getName() + " ");
            }
        });
        typeIdView.addPlateChild(typeIdList, 4);
        popupWindow = new PopupWindow(convertView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopInfoAnimationStylt);
        popupWindow.setFocusable(true);// 获取焦点
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(typeIdLayout);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.issue:
                // issueType 1 and 2 both go through issueEditPost, which checks the title only for
                // thread edits.
                if (issueType == 0) {
                    issuePost();
                } else {
                    issueEditPost();
                }
                break;
            case R.id.btn_plate_select:
                // The chooser toggles the inline selector, and its selected state follows whether
                // the selector is visible.
                if (plateSelectorLayout != null && plateSelectorLayout.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(IssuePostActivity.this, R.anim.pop_infoclass_exit);
                    plateSelectorLayout.startAnimation(animation);
                    plateSelectorLayout.setVisibility(View.GONE);
                    PlateSelect.setSelected(false);
                } else {
                    showPlateSelector();
                    PlateSelect.setSelected(true);
                }
                break;
        }
    }

    @Override
    public void onItemSelected(PlateChild plateChild) {
        // fid 为 39 的板块不能发帖
        if (plateChild.getFid().equals("39")) {
            ToastUtil.showSuperToast(getString(R.string.connot_issue_post_tip));
        } else {
            PlateSelect.setText(plateChild.getName() + " ");
            if (plateSelectorLayout != null && plateSelectorLayout.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(IssuePostActivity.this, R.anim.pop_infoclass_exit);
                plateSelectorLayout.startAnimation(animation);
                plateSelectorLayout.setVisibility(View.GONE);
                PlateSelect.setSelected(false);
            }
            // A new board invalidates the chosen type. It is cleared and its label reset before
            // the new board's types are requested.
            selectTypeId = null;
            selectPlate = plateChild;

            typeIdSelect.setText(getString(R.string.choose_theme_classify) + " ");
            getTypeIds(plateChild.getFid());
        }
    }

    private void showTypeIdLayout() {
        // The type row is hidden when the board has no types, which matches the submit rule that a
        // type is only required when typeIdList is non-empty.
        if (typeIdList == null || typeIdList.size() == 0) {
            typeIdLayout.setVisibility(View.GONE);
        } else {
            typeIdLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取主题分类
     *
     * @param fid 板块id
     */
    private void getTypeIds(String fid) {
        showLoadingDialog();
        // Cleared before the request, so while it is loading, or if it fails, submission does not
        // require a type.
        typeIdList = null;
        // Page 1 of the board's thread list is requested only to read the board's posting
        // permission and its thread types from the response.
        ForumApi.getForumPostList(fid, "", "", 1, "", "", new BtHttpCallBack() {

            @Override
            public void onSucceed(String str) {
                super.onSucceed(str);
                ForumDataBase forumData = null;
                try {
                    forumData = JSON.parseObject(str, ForumDataBase.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An ispostnew of 0 means the user may not post here. The board is dropped, so
                // submission will ask for a board again.
                if (forumData != null && forumData.getVariables() != null && forumData.getVariables().getForum().getIspostnew() == 0) {
                    ToastUtil.showErrorSuperToast(R.string.no_permission_new_post);
                    PlateSelect.setText("发帖到 ");
                    selectPlate = null;
                } else if (forumData != null && forumData.getVariables() != null && forumData.getVariables().getThreadtypes() != null) {
                    Map<String, String> map = forumData.getVariables().getThreadtypes().getTypes();
                    typeIdList = BeanUtil.mapToTypeIds(map);
                    Log.e(TAG, map.toString());
                }
                showTypeIdLayout();
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable t, String strMsg) {
                super.onFailed(t, strMsg);
                hideLoadingDialog();
            }
        });
    }

    /**
     * 发帖
     */
    private void issuePost() {
        // length() counts UTF-16 units, so any 10 characters pass. The checks run in order, and
        // only the first one that fails shows a toast.
        if (getTitleString().length() < 10) {
            ToastUtil.showErrorSuperToast(getString(R.string.title_not_standard));
        } else if (getMessageString().trim().length() < 1) {
            ToastUtil.showErrorSuperToast(getString(R.string.content_not_empty));
        } else if (selectPlate == null) {
            ToastUtil.showErrorSuperToast(getString(R.string.choose_issue_plate));
        } else if (typeIdList != null && typeIdList.size() != 0 && selectTypeId == null) {
            ToastUtil.showErrorSuperToast(getString(R.string.choose_issue_typeid));
        } else if (!cheackAttachPicState()) {
            ToastUtil.showErrorSuperToast(getString(R.string.not_finish_pic_upload));
        } else {
            showLoadingDialog();
            // An empty id is sent when no type is chosen, which the check above allows only for
            // boards without types.
            String typeId = selectTypeId == null ? "" : selectTypeId.getId();

            ForumApi.issuePost(selectPlate.getFid(), getTitleString(), getMessageString(),
                    BtApplication.getInstance().getUserInfo().getFormhash(), typeId, getAttachPicIds(), new BtHttpCallBack() {
                        @Override
                        public void onSucceed(String str) {
                            super.onSucceed(str);
                            Log.e(TAG, str);
                            ForumDataBase forumData = JSON.parseObject(str, ForumDataBase.class);
                            // Success is recognised only by this message value. On success the
                            // loading dialog stays up until finish closes the screen, and
                            // RESULT_OK tells the caller to refresh.
                            if (forumData.getMessage().getMessageval().equals("post_newthread_succeed")) {
                                ToastUtil.showSuperToast("发帖成功");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.showSuperToast(forumData.getMessage().getMessagestr());
                                Log.e(TAG, forumData.getMessage().getMessageval() + forumData.getMessage().getMessagestr());
                                hideLoadingDialog();
                            }
                        }

                        @Override
                        public void onFailed(Throwable t, String strMsg) {
                            super.onFailed(t, strMsg);
                            ToastUtil.showErrorSuperToast(strMsg);
                            hideLoadingDialog();
                        }
                    });
        }
    }

    /**
     * 编辑帖子
     */
    private void issueEditPost() {
        // Reply edits (issueType 2) have no title, so the title rule applies only to thread edits.
        if (issueType == 1 && getTitleString().length() < 10) {
            ToastUtil.showErrorSuperToast(getString(R.string.title_not_standard));
        } else if (getMessageString().trim().length() < 1) {
            ToastUtil.showErrorSuperToast(getString(R.string.content_not_empty));
        } else if (selectPlate == null) {
            ToastUtil.showErrorSuperToast(getString(R.string.choose_issue_plate));
        } else if (typeIdList != null && typeIdList.size() != 0 && selectTypeId == null) {
            ToastUtil.showErrorSuperToast(getString(R.string.choose_issue_typeid));
        } else if (!cheackAttachPicState()) {
            ToastUtil.showErrorSuperToast(getString(R.string.not_finish_pic_upload));
        } else {
            showLoadingDialog();
            String typeId = selectTypeId == null ? "" : selectTypeId.getId();
            ForumApi.editPost(selectPlate.getFid(), tid, pid, getTitleString(), getMessageString(), BtApplication.getInstance()
                    .getUserInfo().getFormhash(), typeId, getAttachPicIds(), new BtHttpCallBack() {
                @Override
                public void onSucceed(String str) {
                    super.onSucceed(str);
                    Log.e(TAG, str);
                    ForumDataBase forumData = JSON.parseObject(str, ForumDataBase.class);

                    // Edits have a different success value from new threads. The success and
                    // failure handling otherwise matches issuePost.
                    if (forumData.getMessage().getMessageval().equals("post_edit_succeed")) {
                        ToastUtil.showSuperToast("修改成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showSuperToast(forumData.getMessage().getMessagestr());
                        Log.e(TAG, forumData.getMessage().getMessageval() + forumData.getMessage().getMessagestr());
                        hideLoadingDialog();
                    }
                }

                @Override
                public void onFailed(Throwable t, String strMsg) {
                    super.onFailed(t, strMsg);
                    Log.e(TAG, strMsg);
                    ToastUtil.showErrorSuperToast(strMsg);
                    hideLoadingDialog();
                }
            });
        }
    }

    /**
     * 编辑帖子或回复
     */
    private void getEditPost() {
        showLoadingDialog();
        ForumApi.getEditPostInfo(fid, tid, pid, new BtHttpCallBack() {
            @Override
            public void onSucceed(String str) {
                super.onSucceed(str);
                ForumDataBase forumData = JSON.parseObject(str, ForumDataBase.class);

                // A message in this response is treated as an error, such as being refused the
                // edit. In that case the text is shown and no editor views are built.
                if (forumData.getMessage() != null) {
                    ToastUtil.showErrorSuperToast(forumData.getMessage().getMessagestr());
                } else {
                    // postInfo and imgAttachs must be set before parsePostInfo runs, because it
                    // reads both.
                    postInfo = forumData.getVariables().getPostinfo();
                    imgAttachs = forumData.getVariables().getImgattachs();
                    parsePostInfo();
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable t, String strMsg) {
                super.onFailed(t, strMsg);
                hideLoadingDialog();
            }
        });
    }

    /**
     * 获取标题
     *
     * @return 标题内容
     */
    private String getTitleString() {
        String title = "";
        if (issueType == 2) {// 编辑回复的情况没有标题
            return title;
        } else {
            // This assumes child 0 is the title view, which holds only when addTitleView ran
            // before any other view was added. When the post to edit failed to load there is
            // none, and the title stays empty.
            PostEditView postEditView = (PostEditView) linearLayout.getChildAt(0);
            if (postEditView != null)
                title = postEditView.getText();
        }
        return title;
    }

    /**
     * 获取附件图片的id列表
     */
    private List<String> getAttachPicIds() {
        List<String> aids = new ArrayList<String>();
        // Starts at 1 to skip the title at index 0. Only FrameLayout children are picture blocks,
        // and their order gives the order of the aids.
        for (int i = 1; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i) instanceof FrameLayout) {
                // getImageId is expected to hold the server id once the upload has finished, which
                // cheackAttachPicState checks before any submit.
                PostPicEditView v = ((PostPicEditView) ((FrameLayout) linearLayout.getChildAt(i)).getChildAt(0));
                aids.add(v.getImageId());
            }
        }
        return aids;
    }

    /**
     * 获取编辑内容（包含文字和图片的aid）
     */
    private String getMessageString() {
        String message = "";
        // Replies have no title view, so reading starts at child 0. For new posts and thread edits
        // it starts at 1, past the title.
        int j = 1;
        if (issueType == 2) { // 编辑回复
            j = 0;
        }
        for (; j < linearLayout.getChildCount(); j++) {
            View v = linearLayout.getChildAt(j);
            if (v instanceof PostEditView) {
                // Each block is followed by "\r\n". For example, text "a", a picture and text "b"
                // give "a\r\n" plus the picture's text plus "\r\n" plus "b\r\n".
                message += ((PostEditView) v).getText() + "\r\n";
                Log.e(TAG, ((PostEditView) v).getText());
            } else if (v instanceof FrameLayout) {
                // A picture contributes whatever its PostPicEditView.getText returns, placed at
                // its position between the text blocks.
                message += ((PostPicEditView) ((FrameLayout) v).getChildAt(0)).getText() + "\r\n";
                Log.e(TAG, ((PostPicEditView) ((FrameLayout) v).getChildAt(0)).getText());
            }
        }
        return message;
    }

    /**
     * 检测图片附件是否上传完毕
     *
     * @return true 都上传完毕，false 还有图片在上传或者上传失败
     */
    private boolean cheackAttachPicState() {
        boolean isFinishUpload = true;
        // The loop runs through every picture rather than stopping early. Any picture not in
        // STATE_FINISH makes the result false, and a post with no pictures returns true.
        for (int i = 1; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i) instanceof FrameLayout) {
                // 状态 2 为上传完毕
                if (((PostPicEditView) ((FrameLayout) linearLayout.getChildAt(i)).getChildAt(0)).getState() != PostPicEditView.STATE_FINISH) {
                    isFinishUpload = false;
                }
            }
        }
        return isFinishUpload;
    }

}
