/*
 * Screen showing the not-logged-in tuikan layout under the same top title as MyKanListActivity.
 */
package com.teltera.activity.kan;

import android.os.Bundle;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;

public class NotLoginKanListActivity extends BaseActionbarActivity {


    @Override
    protected int getLayoutResource() {
        return R.layout.my_tuikan_not_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitle("我的推刊");
    }

}
