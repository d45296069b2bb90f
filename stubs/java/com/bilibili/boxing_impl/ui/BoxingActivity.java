// Stand-in for Boxing's com.bilibili.boxing_impl.ui.BoxingActivity: the image picker screen. It hosts
// a BoxingViewFragment (a support Fragment, so the app's IBoxingCrop can start the crop screen for it)
// and finishes with the picked image as its result.
package com.bilibili.boxing_impl.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BoxingActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            BoxingViewFragment fragment = new BoxingViewFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
