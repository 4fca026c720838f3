/*
 * Lets the user rate and comment on an item whose id arrives as the "oiid" intent extra, then
 * posts the score and text tagged "add_comment". mRating tracks the rating from the bar's initial
 * value and every later change. The screen closes itself once the server accepts the comment.
 */
package com.mireno.docotor.ui;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class CommentActivity extends AbsActivity implements RatingBar.OnRatingBarChangeListener {

    private EditText edtComment;

    private RatingBar ratingBar;

    /**
     * The last rating shown by the bar, sent as the score.
     */
    private float mRating;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_comment, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("评价");

        findViewById(R.id.txtSubmit).setOnClickListener(this);

        ratingBar = findViewById(R.id.rbScore);
        ratingBar.setOnRatingBarChangeListener(this);

        edtComment = findViewById(R.id.edtComment);
    }

    @Override
    protected void initData() {
        // Captures the bar's starting value, so a submit without touching the bar still sends a
        // score.
        mRating = ratingBar.getRating();
    }

    private void addComment() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        // getStringExtra yields null when the caller supplied no "oiid" extra.
        params.put("oiid", getIntent().getStringExtra("oiid"));
        params.put("score", mRating);
        // The comment text is sent as typed, possibly empty; nothing checks it beforehand.
        params.put("evaluate", edtComment.getText().toString());
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_ADD_COMMENT, params, "add_comment");
        showLoading();
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "add_comment":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject result = (JSONObject) event.response;
                // A null response only hides the loading dialog and shows no message.
                if (result != null) {
                    BaseBean bean = new Gson().fromJson(result.toString(), BaseBean.class);
                    // Success closes the screen. Any other code keeps it open with a failure
                    // toast, so the user can submit again.
                    if (bean.code == BaseBean.CODE_OK) {
                        TXToastUtil.getInstatnce().showMessage("评价成功");
                        finish();
                    } else {
                        TXToastUtil.getInstatnce().showMessage("评价失败");
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;

            case R.id.txtSubmit:
                addComment();
                break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Runs for user drags and programmatic changes alike, since fromUser is not checked.
        mRating = rating;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
