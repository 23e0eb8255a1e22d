/*
 * Shows an about screen: the installed version name is appended to the version label, and tapping
 * a list item opens one of two web pages. Views come through a lazily built per-id cache.
 */
package com.briratro.quickplay;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.player.BaseActivity;
import app.player.ResourceIds;

import java.util.HashMap;

public final class AboutActivity extends BaseActivity {
    public HashMap _$_findViewCache;

    /**
     * If the package lookup throws, the stack trace is printed and the label keeps only its layout
     * text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        PackageManager pm = this.getPackageManager();
        try {
            String verName = pm.getPackageInfo(this.getPackageName(), 0).versionName;
            TextView versonTv = (TextView) _$_findCachedViewById(ResourceIds.verson_tv);
            versonTv.setText(versonTv.getText().toString() + verName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum LinkType {
        SERVERAGREEMENT(1),
        PRIVACYPOLICY(2);

        public final int value;

        LinkType(int value) {
            this.value = value;
        }
    }

    /**服务协议、隐私政策******************************  */
    public final void onSettingListItemClick(View view) {
        // The view's tag must hold a number: 1 picks the service agreement URL, 2 the privacy
        // policy URL, and a non-numeric tag makes parseInt throw.
        int type = Integer.parseInt(view.getTag().toString());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The action set here replaces the ACTION_MAIN given to the constructor, so the URL is
        // opened with ACTION_VIEW.
        intent.setAction(Intent.ACTION_VIEW);
        Uri url = null;
        if (type == LinkType.SERVERAGREEMENT.value) {
            url = Uri.parse(getResources().getString(R.string.server_agreement_url));
        } else if (type == LinkType.PRIVACYPOLICY.value) {
            url = Uri.parse(getResources().getString(R.string.privacy_policy_url));
        }
        intent.setData(url);
        startActivity(intent);
    }

    /**
     * Creates the map on first use; a null result from findViewById is stored but still counts as
     * a miss on the next call.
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

    /**返回按钮***************************************************  */
    public final void onBackBtnClick(View v) {
        finish();
    }
}
