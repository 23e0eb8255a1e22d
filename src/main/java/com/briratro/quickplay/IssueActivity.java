/*
 * Builds an issue-feedback screen: the user picks one of three issue classes, may attach a gallery
 * image and types a description, and onSubmitClick posts it all to the feedback endpoint. The
 * chosen class lives in issueClass and the attached picture's file path in imagePath, which
 * onActivityResult fills and onSubmitClick reads back to re-encode the image. Before sending, the
 * image is shrunk until its JPEG fits within 500 KiB, and the device model, brand, app version and
 * OS version travel along under msg.
 */
package com.briratro.quickplay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.BaseActivity;
import app.player.core.FeedbackCallback;
import app.player.ResourceIds;
import app.download.AppUpdater;
import app.download.Base64Utils;
import app.download.HttpUtils;
import app.download.UiState;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public final class IssueActivity extends BaseActivity {
    /**
     * Holds the 1-based class chosen through selectClass; submit accepts only 1 to 3 and sends it
     * as 0 to 2.
     */
    public int issueClass;         //故障类型

    public final int storagePermissionRequestCode;
    public final int pickImageRequestCode;
    /**
     * An empty string means no image is attached; it is set only after a picked file decodes.
     */
    public String imagePath;
    /**
     * Cleared on each accepted submit tap and set again by a two-second timer, so rapid repeat
     * taps are dropped.
     */
    public boolean canSubmit;
    public HashMap _$_findViewCache;

    public IssueActivity() {
        storagePermissionRequestCode = 101;
        pickImageRequestCode = 102;
        imagePath = "";
        canSubmit = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue);

        // Both arrays must be filled before selectClass runs, since it indexes them; the text and
        // box views for one class share the same position 0 to 2.
        mClassTxtItemList = new TextView[]{
                (TextView) _$_findCachedViewById(ResourceIds.issue_select_txt_1),
                (TextView) _$_findCachedViewById(ResourceIds.issue_select_txt_2),
                (TextView) _$_findCachedViewById(ResourceIds.issue_select_txt_3)};
        mClassBoxItemList = new LinearLayout[]{
                (LinearLayout) _$_findCachedViewById(ResourceIds.issue_select_box_1),
                (LinearLayout) _$_findCachedViewById(ResourceIds.issue_select_box_2),
                (LinearLayout) _$_findCachedViewById(ResourceIds.issue_select_box_3)};
        // A missing issueClass extra falls back to class 1.
        int classTag = getIntent().getIntExtra("issueClass", 1);
        selectClass(classTag);
    }

    /****选择故障设备状态************************************  */
    //故障文字备忘录
    public TextView[] mClassTxtItemList;
    //故障盒子备忘录
    public LinearLayout[] mClassBoxItemList;

    public final void onClassItemClick(View v) {
        //初始化ui
        String idx = v.getTag().toString();
        // Every item is reset to the unselected look first so only the newly chosen one ends up
        // highlighted.
        for (TextView txtItem : mClassTxtItemList) txtItem.setTextColor(ContextCompat.getColor(this, R.color.black_overlay));
        for (LinearLayout boxItem : mClassBoxItemList) boxItem.setBackground(ContextCompat.getDrawable(this, R.drawable.fille_button_gray));
        //选择颜色
        selectClass(Integer.parseInt(idx));
    }

    public final void selectClass(int idx) {
        //选择颜色
        int index = idx - 1;
        if (mClassBoxItemList[index] != null) {
            mClassBoxItemList[index].setBackground(ContextCompat.getDrawable(this, R.drawable.fille_button_green));
        }
        if (mClassTxtItemList[index] != null) {
            mClassTxtItemList[index].setTextColor(ContextCompat.getColor(this, R.color.actiss_class_txt));
        }
        issueClass = idx;
    }

    /****上传图片************************************  */
    public final void onLoadImageClick(View v) {
        // Without storage permission this tap only asks for it; the gallery picker is started only
        // from the else branch.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, pickImageRequestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for the picker request code is handled; a cancelled pick
        // changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == pickImageRequestCode) {
            Uri imageFileUri = data != null ? data.getData() : null;
            if (imageFileUri != null) {
                Cursor cursor = getContentResolver().query(imageFileUri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // The file path comes from the DATA column. Once it decodes, it is kept
                        // for onSubmitClick, which decodes the image again at full size.
                        String picked = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        //读取图片设置
                        ImageView imageView = (ImageView) _$_findCachedViewById(ResourceIds.issue_iamgeView_load);
                        int imgW = imageView.getWidth();
                        int imgH = imageView.getHeight();
                        Bitmap source = BitmapFactory.decodeFile(picked);
                        // No path, or not a picture: the earlier pick, if any, stays.
                        if (source != null) {
                            imagePath = picked;
                            Matrix matrix = new Matrix();
                            // Width and height are scaled separately to fill the view, so
                            // proportions are not kept: a 1000x500 picture in a 300x300 view gets
                            // factors 0.3 and 0.6.
                            matrix.postScale((float) imgW / source.getWidth(), (float) imgH / source.getHeight());
                            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
                            ((ImageView) _$_findCachedViewById(ResourceIds.issue_iamgeView_load)).setImageBitmap(source);
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            } else {
                //读取失败
                AppUpdater.showTextToast$default(AppUpdater.instance, this, "fali!", 0, 4);
            }
        }
    }

    /**返回按钮***************************************************  */
    public final void onBackBtnClick(View v) {
        finish();
    }

    /**历史记录***************************************************  */
    public final void onHistoryClick(View v) {
        AppUpdater.showToast$default(AppUpdater.instance, this, R.string.tip_unopen, 0, 4);
    }

    /**提交***************************************************  */
    public final void onSubmitClick(View view) throws JSONException {
        // The timer started below re-enables submitting after 2000 ms even when a check further
        // down returns early.
        if (!canSubmit) return;
        canSubmit = false;
        new CountDownTimer(2000L, 2000L) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                canSubmit = true;
            }
        }.start();
        /*==设备信息==*/
        JSONObject json = new JSONObject();
        json.put("model", String.valueOf(Build.MODEL));
        json.put("brand", String.valueOf(Build.BRAND));
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = null;
        }
        // If the version lookup failed, String.valueOf turns the null into the text null.
        json.put("client_apk_ver", String.valueOf(versionName));
        // bad_node_name is copied from the shared UiState JSON only when that key is present.
        if (UiState.jsonData.has("bad_node_name")) json.put("bad_node_name", UiState.jsonData.getString("bad_node_name"));
        String os_ver = Build.VERSION.RELEASE;
        // The OS version is trimmed to major.minor: 10 becomes 10.0 and 8.1.0 becomes 8.1; the -1
        // limit keeps trailing empty parts in the count.
        String[] verParts = os_ver.split("\\.", -1);
        if (verParts.length == 1) os_ver = os_ver + ".0";
        else if (verParts.length > 1) os_ver = verParts[0] + "." + verParts[1];
        json.put("os_ver", String.valueOf(os_ver));

        /*图片处理**** */
        String bitmapImage = "";
        // 1，滤除掉 大于720*720的分辨率
        if (!imagePath.equals("")) {
            //读取图片文件
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            //缩放
            bitmap = scaleBitmap(bitmap, 720);
            //2，大于500k时再次缩放
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compressed at JPEG quality 100 only to measure the size; 500 * 1024 is 512000 bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            // The second pass halves the limit. For example, 2000x1000 becomes 1440x720, and then
            // 720x360; 720x720 becomes 360x360.
            bitmap = byteArray.length > 500 * 1024 ? scaleBitmap(bitmap, 360) : bitmap;
            //3，转成base64格式
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bitmapByte = baos.toByteArray();
            // If even the second pass stays above 512000 bytes, the image string is emptied, an
            // error toast shows and nothing is sent.
            bitmapImage = bitmapByte.length > 500 * 1024 ? "" : "data:image/jpeg;base64," + Base64Utils.byte2Base64(bitmapByte);
            if (bitmapImage.equals("")) {
                AppUpdater.showToast$default(AppUpdater.instance, this, R.string.issue_error_pic, 0, 4);
                return;
            }
        }

        /*类型检测***** */
        if (issueClass < 1 || issueClass > 3) {
            // Checks run image, then class, then description, so only the first failing check
            // shows its toast.
            AppUpdater.showToast$default(AppUpdater.instance, this, R.string.issue_error_class, 0, 4);
            return;
        }

        /*描述检测***** */
        EditText descEdt = (EditText) _$_findCachedViewById(ResourceIds.issue_editText_desc);
        String description = descEdt.getText().toString();
        if (description.length() < 1) {
            AppUpdater.showToast$default(AppUpdater.instance, this, R.string.issue_error_desc_empty, 0, 4);
            return;
        }
        if (description.length() > 200) {
            AppUpdater.showToast$default(AppUpdater.instance, this, R.string.issue_error_desc, 0, 4);
            return;
        }

        //提交
        JSONObject postData = new JSONObject();
        try {
            // ntype is the 0-based class; image is empty when nothing was attached, and msg
            // carries the device JSON built above.
            postData.put("ntype", issueClass - 1);
            postData.put("context", description);
            postData.put("image", bitmapImage);
            postData.put("msg", json);
            // The submitting tip is shown before the request starts.
            UiState.actions.showTip(this, getResources().getString(R.string.issue_submiting));
            HttpUtils.request(this, "POST", "feedback", postData, new FeedbackCallback(this));
        } catch (Exception e) {
            AppUpdater.showToast$default(AppUpdater.instance, this, R.string.issue_fail_tip, 0, 4);
        }
    }

    /**
     * Shrinks uniformly so the checked side equals size, testing height first: 500x800 at 720
     * becomes 450x720, 1000x500 becomes 720x360 through the width branch, and a bitmap within size
     * on both sides keeps its dimensions. When the height is reduced the width is not checked, so
     * it may still exceed size.
     */
    public final Bitmap scaleBitmap(Bitmap bitmap, int size) {
        Matrix matrix = new Matrix();
        float ratio;
        if (bitmap.getHeight() > size) {
            ratio = size / (float) bitmap.getHeight();
            matrix.preScale(ratio, ratio);
        } else if (bitmap.getWidth() > size) {
            ratio = size / (float) bitmap.getWidth();
            matrix.preScale(ratio, ratio);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Same lazy per-id view cache as in the other activities; a null lookup is stored but fetched
     * again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }
}
