/*
 * A post-editor row that pairs one picture with a text field, uploads the picture and turns both
 * into forum markup. A caller shows a local file with setImagePath, or a picture already on the
 * server with setRemotePic, and then calls startUploadPic. That method uploads at once if an
 * upload hash is cached in the application's user info, or first fetches and caches the hash. The
 * upload callbacks then move state to finish or, through showUploadError, to fail. getText and
 * getImageId read the attachment id that the upload stored, and getState lets a caller check that
 * an upload finished before using them.
 */
package com.zalbera.module.forum.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.module.common.view.circleprogressbar.CircularProgressBar;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.DisplayUtil;
import com.zalbera.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileNotFoundException;

public class PostPicEditView extends LinearLayout{

    private EditText editText;
    private ImageView imageView;
    private CircularProgressBar progressBar;

    /**
     * Called with the picture view when the picture is tapped; while it is null, taps do nothing.
     */
    private onPicClickLinstener onPicClickLinstener;
    private String imageNetPath;//上传后的图片地址
    private String imagePath;
    private String imageId;//图片上传后服务器返回的aid
    private int state;//当前状态 0未上传，1上传中 2上传成功 3上传失败
    public String TAG="PostPicEditView";

    public static final int STATE_NOT_START=0;//未开始
    public static final int STATE_UPLOADING=1;//上传中
    public static final int STATE_FINISH=2;//上传完成
    public static final int STATE_FAIL=3;//上传失败
    /* interface */
    public interface onPicClickLinstener{
        void onClick(ImageView imageView);
    }

    public PostPicEditView(Context context) {
        super(context);
        // Inflating must come before initView, because initView looks up the image, text and
        // progress views in the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_post_pic_editview, this);
        initView();
    }

    public onPicClickLinstener getOnPicClickLinstener() {
        return onPicClickLinstener;
    }

    public void setOnPicClickLinstener(onPicClickLinstener onPicClickLinstener) {
        this.onPicClickLinstener = onPicClickLinstener;
    }

    private void initView(){
        state=STATE_NOT_START;
        imageView = (ImageView) findViewById(R.id.image);
        editText = (EditText) findViewById(R.id.edittext);
        progressBar = (CircularProgressBar) findViewById(R.id.progressbar);
        // 100 is only the starting range; upload progress replaces it with the byte total on every
        // callback.
        progressBar.setMax(100);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPicClickLinstener!=null){
                    onPicClickLinstener.onClick(imageView);
                }
            }
        });
    }

    public void setImageResource(int resId){
        if(imageView!=null){
            imageView.setImageResource(resId);
            // A placeholder resource puts the row back to not started, though imageId keeps any
            // value it had before.
            state=STATE_NOT_START;
        }
    }

    public void setHintText(String text){
        if (editText!=null){
            editText.setHint(text);
        }
    }

    public void setMinLines(int line){
        if(editText!=null){
            editText.setMinLines(line);
        }
    }

    /**
     * 返回标准格式的文本（包括图片，文字）
     * @return
     */
    public String getText(){
        // Builds the attachment tag around the server's attachment id, followed by the typed text.
        // For example, id 42 and text hi give [attachimg]42[/attachimg]hi. It gives an empty
        // string when the text field is missing.
        String text="";
        if(editText!=null){
            text+="[attachimg]"+imageId+"[/attachimg]";
            text+=editText.getText().toString();
        }
        return text;
    }

    public String getImageId(){
        // Never returns null: before an upload or setRemotePic it returns an empty string.
        return imageId==null?"":imageId;
    }

    public String getImagePath(){
        return imagePath;
    }

    public void setImagePath(String path){
        this.imagePath=path;

        // The decode targets a third of the screen width. The first pass reads only the size, and
        // the ratio of photo width to target becomes inSampleSize. For example, a 1080-pixel
        // screen gives a target of 360, and a 4000-pixel-wide photo gives 4000/360 = 11. A photo
        // narrower than the target gives 0, which the decoder treats as no downsampling.
        int targetSize= DisplayUtil.getScreenWidth(getContext())/3;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Get the dimensions of the bitmap
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int photoW = options.outWidth;
        int scaleFactor = Math.min(photoW / targetSize, photoW / targetSize);
        // Decode the image file into a downsampled Bitmap
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        if(imageView!=null){
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 开始上传图片
     */
    public void startUploadPic(){
        // The state stays uploading from here until a callback sets finish or fail.
        state=STATE_UPLOADING;
        progressBar.setVisibility(View.VISIBLE);
        // Once the hash is cached in the shared user info, later uploads skip the extra hash
        // request.
        if(BtApplication.getInstance().getUserInfo().getUploadHash()!=null&&
                !BtApplication.getInstance().getUserInfo().getUploadHash().equals("")){
            uploadPic();
        }else{
            getUploadHash();
        }
    }

    /**
     * Every failure path ends here, and hides the progress bar that startUploadPic showed. A later
     * startUploadPic call sets the state back to uploading.
     */
    private void showUploadError(){
        state=STATE_FAIL;
        progressBar.setVisibility(View.GONE);
        ToastUtil.showSuperToast(getContext().getString(R.string.pic_upload_fail));
    }

    private void getUploadHash(){
        ForumApi.getUploadHash(new BtHttpCallBack(){
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                // The hash is read from Variables.allowperm.uploadhash. When allowperm is absent,
                // the upload counts as failed and no upload request is sent.
                JSONObject jsonRoot= JSON.parseObject(data);
                JSONObject jsonVariable=jsonRoot.getJSONObject("Variables");
                JSONObject jsonHash=jsonVariable.getJSONObject("allowperm");
                if(jsonHash!=null){
                    BtApplication.getInstance().getUserInfo().setUploadHash(jsonHash.getString("uploadhash"));
                    // Called only after the hash is stored, because uploadPic reads it back from
                    // the user info.
                    uploadPic();
                }else{
                    showUploadError();
                }
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                showUploadError();
            }
        });
    }

    private void uploadPic(){
        try {
            // Sends the cached hash and the local imagePath. A FileNotFoundException from opening
            // the file is reported as an upload failure.
            ForumApi.uploadForumPic(BtApplication.getInstance().getUserInfo().getUploadHash(),imagePath, new BtHttpCallBack() {
                @Override
                public void onSucceed(String data) {
                    super.onSucceed(data);
                    // The reply is pipe-separated. Field 0 must be the marker and field 2 must be
                    // "0" for success; field 3 is the attachment id and field 5 the stored file
                    // path. Indexes up to 5 are read, so a reply with fewer than six fields is a
                    // failure.
                    String[] strings = data.split("\\|");
                    // Field 2 is logged only when it exists, so a short reply does not throw here.
                    Log.e(TAG,strings[0]+"string2="+(strings.length>2?strings[2]:""));
                    if(strings.length>5&&strings[0].equals("DISCUZUPLOAD")&&strings[2].equals("0")){
                        ToastUtil.showSuperToast(getContext().getString(R.string.pic_upload_success));
                        // The stored file path is appended to a fixed attachment base URL to form
                        // imageNetPath.
                        imageNetPath="http://bbs.cyclingforum.example/data/attachment/forum/"+strings[5];
                        // This id is the value that getText and getImageId later return.
                        imageId=strings[3];
                        state=STATE_FINISH;
                    }else{
                        showUploadError();
                    }
                    Log.e(TAG, data);
                }

                @Override
                public void onFailed(Throwable t, String strMsg) {
                    super.onFailed(t, strMsg);
                    showUploadError();
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // The maximum is reset on every callback so the bar shows bytesWritten out of
                    // totalSize; for example, 30000 of 120000 fills a quarter.
                    progressBar.setMax(totalSize);
                    progressBar.setProgress(bytesWritten);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Hides the bar once the request ends, whether it succeeded or failed.
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showUploadError();
        }
    }

    public int getState(){
        return state;
    }

    public void setRemotePic(String pic,String aid){
        // Marks a picture that is already on the server as finished, so no upload is needed and
        // getText uses aid.
        imageId=aid;
        state=STATE_FINISH;
        imageNetPath=pic;
        ImageLoader.getInstance().displayImage(imageNetPath,imageView);
    }

}
