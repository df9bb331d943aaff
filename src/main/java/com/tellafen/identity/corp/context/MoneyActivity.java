/*
 * Result screen that reads a CorpInfoModel from the ITT_MODEL extra and fills three text views
 * from it.
 */
package com.tellafen.identity.corp.context;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tellafen.identity.R;
import com.tellafen.identity.model.CorpInfoModel;

/**
 * 企业信息提交后的下一步：显示企业名称、银行账号和服务器的消息
 */
public class MoneyActivity extends BaseActivity {

    private CorpInfoModel corpInfoModel;

    @Override
    protected int setContentViewId() {
        return R.layout.identity_activity_money;
    }

    @Override
    protected boolean initData(Intent itt, Bundle savedInstanceState) {
        // Returning false when the extra is missing makes the base class skip initView, so the
        // getters there never run on a null model.
        corpInfoModel = (CorpInfoModel) itt.getSerializableExtra("ITT_MODEL");
        return corpInfoModel != null;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.money_corpname_tv)).setText(corpInfoModel.getCorpname());
        ((TextView) findViewById(R.id.money_bankaccount_tv)).setText(corpInfoModel.getBankaccount());
        ((TextView) findViewById(R.id.money_message_tv)).setText(corpInfoModel.getReturnMessage());
    }
}
