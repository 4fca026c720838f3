/*
 * Shows one doctor's profile, chosen by the "did" intent extra, and lets a logged-in user follow
 * or unfollow that doctor and open the consult screens. initData attaches the two list adapters
 * and sends the detail GET request. The reply arrives in onRecvNetworkResponse under the
 * "docotor_detail" tag, which parses it with Gson into detailBean, fills in by hand the fields
 * Gson does not map, and populates the views and lists. detailBean is the shared state: the follow
 * button reads is_follow from it to choose a request, and those replies update is_follow and the
 * button label. Each request shows the loading indicator and its response case hides it.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.PatientAppraiseAdapter;
import com.mireno.docotor.adapter.PatientConsultAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.DocotorDetailBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocotorDetailActivity extends AbsActivity implements
		AdapterView.OnItemClickListener {

	@Override
	public void beforeSetContentView() {
		// Window features must be requested before any content is added to the window, which is
		// why this sits in the pre-content hook.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(
				R.layout.activity_docotor_detail, null);
	}

	@Override
	protected void initView() {
		// The activity itself is the listener, so these taps all arrive in onClick below and are
		// told apart by view id.
		findViewById(R.id.imgBack).setOnClickListener(this);

		final TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("详情");

		imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		txtName = (TextView) findViewById(R.id.txtName);
		txtPosition = (TextView) findViewById(R.id.txtPosition);
		txtHospital = (TextView) findViewById(R.id.txtHospital);
		txtScore = (TextView) findViewById(R.id.txtScore);
		txtAttention = (TextView) findViewById(R.id.txtAttention);
		txtAttention.setOnClickListener(this);
		txtPrice = (TextView) findViewById(R.id.txtPrice);
		txtIntro = (TextView) findViewById(R.id.txtIntro);
		txtExper = (TextView) findViewById(R.id.txtExper);

		findViewById(R.id.txtImageAsk).setOnClickListener(this);
		findViewById(R.id.txtPhoneAsk).setOnClickListener(this);
		findViewById(R.id.txtAppraiseMore).setOnClickListener(this);
		findViewById(R.id.txtConsultMore).setOnClickListener(this);

		lvAppraise = (ListView) findViewById(R.id.lvAppraise);
		lvAppraise.setOnItemClickListener(this);

		lvConsult = (ListView) findViewById(R.id.lvConsult);
		lvConsult.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// The adapters start empty and are attached before the request goes out, so updateData
		// only has to fill them when the reply arrives.
		appraiseAdapter = new PatientAppraiseAdapter(this);
		consultAdapter = new PatientConsultAdapter(this);

		lvAppraise.setAdapter(appraiseAdapter);
		lvConsult.setAdapter(consultAdapter);

		docotorDetail();
	}

	/**
	 * Sends the stored token (an empty string if none is saved) and the "did" extra from the
	 * starting intent. The reply comes back asynchronously, and the tag string here must match the
	 * case label in onRecvNetworkResponse.
	 */
	private void docotorDetail() {
		RequestParams params = new RequestParams();
		params.put("token",
				TXShareFileUtil.getInstance().getString("token", ""));
		params.put("did", getIntent().getStringExtra("did"));

		InterfaceManager.makeGetRequest(
				InterfaceManager.INTERFACE_DOCOTOR_DETAIL,
				params, "docotor_detail");

		showLoading();
	}

	/**
	 * 取消关注
	 * 
	 * @param did
	 *            医生id
	 */
	private void unFollowDocotor(String did) {
		RequestParams params = new RequestParams();
		params.put("token",
				TXShareFileUtil.getInstance().getString("token", ""));
		params.put("did", did);

		// The "unfollow_docotor" tag routes the reply to the case that sets is_follow to 0.
		InterfaceManager.makeGetRequest(
				InterfaceManager.INTERFACE_UNFOLLOW_DOCOTOR, params,
				"unfollow_docotor");

		showLoading();
	}

	/**
	 * 关注
	 * 
	 * @param did
	 *            医生id
	 */
	private void followDocotor(String did) {
		RequestParams params = new RequestParams();
		params.put("token",
				TXShareFileUtil.getInstance().getString("token", ""));
		params.put("did", did);

		// The "follow_docotor" tag routes the reply to the case that sets is_follow to 1.
		InterfaceManager.makeGetRequest(
				InterfaceManager.INTERFACE_FOLLOW_DOCOTOR, params,
				"follow_docotor");

		showLoading();
	}

	@Override
	public boolean handleMessage(Message message) {
		return false;
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		// Dispatches on the tag given when the request was made; unknown tags fall through and are
		// ignored.
		switch (event.requestTag) {
		case "docotor_detail":
			hideLoading();

			Logger.o(new Exception(), "event : " + event.response);

			JSONObject json = (JSONObject) event.response;
			if (json != null) {
				detailBean = new Gson().fromJson(json.toString(),
						DocotorDetailBean.class);
				// Nothing on screen changes unless the server code equals CODE_OK and data is
				// present.
				if (detailBean.code == BaseBean.CODE_OK) {
					if (detailBean.data != null) {
						if (detailBean.data.info != null) {
							// "abstract" is a reserved word in Java, so no field can carry that
							// name; the intro text is copied from the raw JSON into summary
							// instead.
							detailBean.data.info.summary = json
									.optJSONObject("data")
									.optJSONObject("info")
									.optString("abstract");
						}

						// Price packages are built from the raw JSON array. txtPrice and
						// data.packages are set only when the array has at least one entry.
						JSONArray packages = json.optJSONObject("data")
								.optJSONArray("package");
						List<DocotorDetailBean.Package> packageList = new ArrayList<DocotorDetailBean.Package>();
						if (packages != null && packages.length() > 0) {
							StringBuffer buffer = new StringBuffer();
							for (int i = 0; i < packages.length(); i++) {
								DocotorDetailBean.Package packageBean = new DocotorDetailBean.Package();
								packageBean.coid = packages.optJSONObject(i)
										.optString("coid");
								packageBean.price = packages.optJSONObject(i)
										.optString("price");
								packageBean.num = packages.optJSONObject(i)
										.optString("num");
								packageBean.type = packages.optJSONObject(i)
										.optInt("type");
								packageBean.priceStr = packages
										.optJSONObject(i).optString("priceStr");

								packageList.add(packageBean);

								// The type code picks the label: 1 is an ordinary image-text
								// consult, 2 a scan-code image-text consult, and 3 a phone
								// consult, each followed by a full-width colon and priceStr.
								// Example: types 1 and 3 with priceStr "50" and "100" build
								// "普通图文：50； 电话咨询：100； ", which keeps its trailing separator.
								switch (packageBean.type) {
								case 1:
									packageBean.desc = "普通图文"
											+ "：" + packageBean.priceStr;
									break;
								case 2:
									packageBean.desc = "扫码图文"
											+ "：" + packageBean.priceStr;
									break;
								case 3:
									packageBean.desc = "电话咨询"
											+ "：" + packageBean.priceStr;
									break;
								}

								buffer.append(packageBean.desc);
								buffer.append("；");
								buffer.append(" ");
							}

							txtPrice.setText(buffer.toString());
							detailBean.data.packages = packageList;
						}

						if (detailBean.data.info != null) {
							ImageLoader.getInstance().displayImage(
									detailBean.data.info.head, imgAvatar, options);
							// is_follow equal to 1 means the user already follows this doctor, so
							// the button offers unfollow; any other value offers follow.
							txtAttention
									.setText(detailBean.data.info.is_follow == 1 ? "取消关注"
											: "关注");
							txtName.setText(detailBean.data.info.doctor_name);
							txtPosition.setText(detailBean.data.info.position);
							txtHospital.setText(detailBean.data.info.hospital_info);
							txtScore.setText("好评率："
									+ detailBean.data.info.praise_rate);
							txtIntro.setText(detailBean.data.info.summary);
							txtExper.setText(detailBean.data.info.experience);
						}

						// The comment and question lists are refreshed even when info is absent.
						appraiseAdapter.updateData(detailBean.data.commentList);
						consultAdapter.updateData(detailBean.data.askList);

					}
				}
			}
			break;
		case "unfollow_docotor":
			hideLoading();

			Logger.o(new Exception(), "event : " + event.response);

			json = (JSONObject) event.response;
			if (json != null) {
				BaseBean bean = new Gson().fromJson(json.toString(),
						BaseBean.class);
				// On success only the local flag is flipped and the label redrawn, with no refetch
				// of the detail. On failure the server's msg is shown as a toast and the state
				// stays as it was.
				if (bean.code == BaseBean.CODE_OK) {
					detailBean.data.info.is_follow = 0;
					txtAttention
							.setText(detailBean.data.info.is_follow == 1 ? "取消关注"
									: "关注");
				} else {
					TXToastUtil.getInstatnce().showMessage(bean.msg);
				}
			}
			break;
		case "follow_docotor":
			hideLoading();

			Logger.o(new Exception(), "event : " + event.response);

			json = (JSONObject) event.response;
			if (json != null) {
				BaseBean bean = new Gson().fromJson(json.toString(),
						BaseBean.class);
				if (bean.code == BaseBean.CODE_OK) {
					detailBean.data.info.is_follow = 1;
					txtAttention
							.setText(detailBean.data.info.is_follow == 1 ? "取消关注"
									: "关注");
				} else {
					TXToastUtil.getInstatnce().showMessage(bean.msg);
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
		case R.id.txtImageAsk:
			// The user counts as logged in only when a non-empty "phone" is stored; otherwise the
			// login screen opens and nothing else happens.
			String phone = TXShareFileUtil.getInstance().getString(
					"phone", "");
			if (TextUtils.isEmpty(phone)) {
				startActivity(new Intent(DocotorDetailActivity.this,
						LoginActivity.class));
				return;
			}

			Intent intent = new Intent(DocotorDetailActivity.this,
					ImageAskActivity.class);
			intent.putExtra("did",
					getIntent().getStringExtra("did"));
			// Both ask buttons open ImageAskActivity, and the "type" extra (1 for image, 2 for
			// phone) tells it which one was tapped.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.txtPhoneAsk:
			phone = TXShareFileUtil.getInstance().getString("phone",
					"");
			if (TextUtils.isEmpty(phone)) {
				startActivity(new Intent(DocotorDetailActivity.this,
						LoginActivity.class));
				return;
			}

			intent = new Intent(DocotorDetailActivity.this,
					ImageAskActivity.class);
			intent.putExtra("did",
					getIntent().getStringExtra("did"));
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.txtAttention:
			phone = TXShareFileUtil.getInstance().getString("phone",
					"");
			if (TextUtils.isEmpty(phone)) {
				startActivity(new Intent(DocotorDetailActivity.this,
						LoginActivity.class));
				return;
			}
			// Taps that arrive before a detail reply has filled detailBean are ignored, because
			// the doctor id and follow state come from it.
			if (detailBean == null || detailBean.data == null || detailBean.data.info == null) {
				return;
			}

			// The request follows the current flag: a followed doctor is unfollowed, and any other
			// state sends a follow.
			if (detailBean.data.info.is_follow == 1) {
				unFollowDocotor(detailBean.data.info.did);
			} else {
				followDocotor(detailBean.data.info.did);
			}
			break;
		case R.id.txtAppraiseMore:
			intent = new Intent(DocotorDetailActivity.this,
					DocotorAppraiseActivity.class);
			intent.putExtra("did", getIntent().getStringExtra("did"));
			startActivity(intent);
			break;
		case R.id.txtConsultMore:
			intent = new Intent(DocotorDetailActivity.this,
					ConsultListActivity.class);
			intent.putExtra("did", getIntent().getStringExtra("did"));
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		// Taps on appraisal rows do nothing.
		case R.id.lvAppraise:

			break;
		case R.id.lvConsult:
			String phone = TXShareFileUtil.getInstance().getString(
					"phone", "");
			if (TextUtils.isEmpty(phone)) {
				startActivity(new Intent(DocotorDetailActivity.this,
						LoginActivity.class));
				return;
			}

			// position indexes the consult adapter's data, and only the question's oiid is passed
			// on to the detail screen.
			DocotorDetailBean.Question question = consultAdapter.getItem(position);

			Intent intent = new Intent(DocotorDetailActivity.this,
					ConsultDetailActivity.class);
			intent.putExtra("oiid", question.oiid);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Null until a detail reply with CODE_OK arrives; read by both the response handler and the
	 * follow button.
	 */
	private DocotorDetailBean detailBean;

	private TextView txtName;
	private TextView txtPosition;
	private TextView txtHospital;
	private TextView txtAttention;
	private TextView txtScore;
	private ImageView imgAvatar;

	private TextView txtPrice;
	private TextView txtIntro;
	private TextView txtExper;

	private ListView lvAppraise;
	private ListView lvConsult;

	private PatientAppraiseAdapter appraiseAdapter;
	private PatientConsultAdapter consultAdapter;

	/**
	 * The default avatar is shown for an empty URI, on failure and while loading, and
	 * resetViewBeforeLoading clears any previous picture first. RGB_565 stores 2 bytes per pixel
	 * instead of ARGB_8888's 4, so a 200×200 avatar takes 80,000 bytes rather than 160,000.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_docotor_avatar)
			.showImageOnFail(R.drawable.default_docotor_avatar)
			.showImageOnLoading(R.drawable.default_docotor_avatar)
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();

}
