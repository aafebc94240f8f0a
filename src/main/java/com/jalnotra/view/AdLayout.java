package com.jalnotra.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.obj.AdBean;
import com.jalnotra.obj.AdSizeInfo;
import com.jalnotra.util.DisplayUtil;
import com.jalnotra.web.AdWebViewHelper;
import com.jalnotra.web.listener.AdCallback;
import com.jalnotra.web.listener.AdEventListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * 基于RelativeLayout实现的广告展示布局，负责创建广告各部分的视图
 */
public final class AdLayout extends RelativeLayout {
	/**
	 * 图片对象
	 */
	private ImageView mainImage = null, logoImage = null, iconImage;

	private TextView titleText = null, hintText = null;
	/**
	 * 当前设备的分辨率信息
	 */
	private double density = 2.0;
	/**
	 * 广告请求返回的实体对象
	 */
	private AdBean adsBean = null;
	/**
	 * 广告尺寸信息
	 */
	private AdSizeInfo adInfo = null;

	/**
	 * 响应点击事件的触屏监听器
	 */
	private OnTouchListener touchListener;

	/**
	 * 广告框架布局对象构造函数
	 * 
	 * @param context
	 *            上下文环境
	 */
	public AdLayout(Context context) {
		super(context);
		density = DisplayUtil.getDensity(getContext());
	}

	/**
	 * 创建混合模板View
	 * 
	 * @return 混合模板的View对象
	 */
	private LinearLayout createDefaultView() {
		int[] screenSize = DisplayUtil.getScreenSize(getContext(), true);
		LinearLayout layout_mixed = new LinearLayout(getContext());
		RelativeLayout adLayout = new RelativeLayout(getContext()), textLayout = new RelativeLayout(
				getContext());
		LinearLayout content = new LinearLayout(getContext());
		LinearLayout layout_content = new LinearLayout(getContext());
		TextView hintText = new TextView(getContext());
		Button btn = new Button(getContext());
		iconImage = new ImageView(getContext());
		TextView title = new TextView(getContext());
		TextView content2 = new TextView(getContext());

		LinearLayout.LayoutParams mixed = new LinearLayout.LayoutParams(screenSize[0], screenSize[0] * 5
				/ 6);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				screenSize[0] * 140 / 600);
		RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(
				screenSize[0] / 10 * 9, LayoutParams.MATCH_PARENT);
		contentParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(screenSize[0] / 8,
				screenSize[0] / 8);
		LinearLayout.LayoutParams layout_content_param = new LinearLayout.LayoutParams(
				(screenSize[0] / 3 << 1) - screenSize[0] / 20,
				LayoutParams.MATCH_PARENT);

		layout_content_param.leftMargin = screenSize[0] / 36;
		LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams content2Param = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams contenttextparam = new LinearLayout.LayoutParams(
				screenSize[0] / 10 * 9, LayoutParams.MATCH_PARENT);
		contenttextparam.gravity = Gravity.CENTER_HORIZONTAL;
		RelativeLayout.LayoutParams layoutParamsBTN = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, screenSize[0] * 5 / 6
						- screenSize[0] * 140 / 600 - screenSize[0] / 12
						- screenSize[0] / 15);
		RelativeLayout.LayoutParams layoutParamsBTN_IN = new RelativeLayout.LayoutParams(
				screenSize[0] / 5 << 1, screenSize[0] / 9);
		layoutParamsBTN_IN.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParamsBTN_IN.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParamsBTN_IN.bottomMargin = screenSize[0] / 15;
		layout_mixed.setId(20001);
		btn.setId(20005);
		btn.setOnTouchListener(touchListener);
		layout_mixed.setOrientation(LinearLayout.VERTICAL);
		layout_content.setOrientation(LinearLayout.HORIZONTAL);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_VERTICAL);
		layout_content.setGravity(Gravity.CENTER_VERTICAL);
		iconImage.setId(70010);

		content.addView(title, titleParam);
		if (adsBean.getSubTitle() != null && adsBean.getSubTitle().length() > 0)
			content.addView(content2, content2Param);
		layout_content.addView(iconImage, iconParam);
		layout_content.addView(content, layout_content_param);
		adLayout.addView(layout_content, contentParam);
		textLayout.addView(hintText, layoutParamsBTN);
		textLayout.addView(btn, layoutParamsBTN_IN);
		layout_mixed.addView(adLayout, layoutParam);
		layout_mixed.addView(textLayout, contenttextparam);
		layout_mixed.setLayoutParams(mixed);

		try (InputStream bgStream = getClass().getResourceAsStream("/assets/mixed_bg.jpg")) {
			adLayout.setBackgroundDrawable(new BitmapDrawable(bgStream));
		} catch (IOException e) {
			e.printStackTrace();
		}
		double devices_size = DisplayUtil.getDeviceSize((Activity) getContext());
		if (devices_size == 1.5) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			content2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if (devices_size > 1.5) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			content2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		} else {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			content2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		title.setMaxLines(1);
		content2.setMaxLines(1);
		title.setEllipsize(TextUtils.TruncateAt.END);
		content2.setEllipsize(TextUtils.TruncateAt.END);
		hintText.setGravity(Gravity.CENTER_VERTICAL);
		title.setTextColor(Color.WHITE);
		content2.setTextColor(Color.WHITE);
		btn.setTextColor(Color.WHITE);
		hintText.setTextColor(Color.parseColor(""));
		layout_mixed.setBackgroundColor(Color.parseColor(""));

		title.setText(adsBean.getTitle());
		if (adsBean.getSubTitle() != null && adsBean.getSubTitle().length() > 0) {
			content2.setText(adsBean.getSubTitle());// 描述
		}
		hintText.setText(adsBean.getDescription());// 描述
		String action;
		switch (adsBean.getActionType()) {
		case 2:
			action = "";
			break;
		default:
			action = "";
		}
		btn.setText(action);
		Drawable left = DisplayUtil.createDrawable(getContext(), "");
		btn.setBackgroundDrawable(left);

		adInfo.setAdWidth(mixed.width);
		adInfo.setAdHeight(mixed.height);

		layout_mixed.setOnTouchListener(touchListener);

		return layout_mixed;
	}

	/**
	 * 按布局模式、广告类型与提示类型创建广告的Layout对象
	 * 
	 * @param mLayout
	 *            承载广告的根布局
	 * @param context
	 *            上下文对象
	 * @param layoutType
	 *            布局模式，控制图像、Logo、提示等的相对位置
	 * @param vw
	 *            广告图片的宽度
	 * @param vh
	 *            广告图片的高度
	 * @param hintType
	 *            提示文字的显示方式
	 * @param showbaner
	 *            是否显示底部Logo区域
	 * @param adType
	 *            广告类型
	 * @param rightImage
	 *            右侧副屏图像
	 * @param leftImage
	 *            左侧副屏图像
	 * @param webEvent
	 *            网页事件监听
	 * @param callback
	 *            AdCallback接口实现方法
	 * @return 广告主Layout的ViewGroup对象
	 */
	public final ViewGroup createAdView(RelativeLayout mLayout,
			final Context context, int layoutType, final int vw, final int vh,
			int hintType, boolean showbaner, final int adType,
			String rightImage, String leftImage, AdEventListener webEvent,
			AdCallback callback) {
		int[] screenSize = DisplayUtil.getScreenSize(context, true);
		mLayout.removeAllViews();
		context.getSharedPreferences("sp_spread_info", 0);
		mainImage = new ImageView(context);
		AdWebViewHelper mAdWebView = new AdWebViewHelper(context,
				webEvent, callback, true);
		WebView webview = mAdWebView.getWebView();
		logoImage = new ImageView(context);
		titleText = new TextView(context);
		hintText = new TextView(context);
		ImageView icon = new ImageView(context);
		RelativeLayout sonlayout1 = new RelativeLayout(context), sonlayout2 = new RelativeLayout(
				context), sonlayout3 = new RelativeLayout(context);
		LinearLayout sonlayout4 = new LinearLayout(context);
		try (InputStream iconStream = getClass().getResourceAsStream("/assets/icon_web.png")) {
			icon.setImageDrawable(new BitmapDrawable(iconStream));
		} catch (IOException e) {
			e.printStackTrace();
		}
		int padding = screenSize[0] / 48;
		icon.setPadding(padding, padding, padding, padding);
		mainImage.setScaleType(ImageView.ScaleType.MATRIX);
		sonlayout4.setBackgroundColor(Color.parseColor(""));
		sonlayout4.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(
				vw, vh);

		int topMargin = DisplayUtil.getStatusBarHeight(context);
		int margin = screenSize[0] / 48;
		param3.addRule(ALIGN_PARENT_TOP);
		param3.addRule(ALIGN_PARENT_RIGHT);
		param3.topMargin = topMargin;
		hintText.setPadding(margin, margin, margin, margin);
		param3.rightMargin = margin;
		param3.topMargin = margin;

		int adHeight = 0;
		if (showbaner && layoutType != -3)
			adHeight = screenSize[0] / 4;
		LayoutParams lp = null;
		switch (adType) {
		case 2:
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			break;
		case 4:
			lp = new LayoutParams(vw, screenSize[0] / 4);
			break;
		default:
			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					screenSize[0] / 4);
			break;
		}
		LayoutParams adLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				adHeight);
		LayoutParams screenLP;
		if (adType == 2) {
			screenLP = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		} else if (adType == 4) {
			screenLP = new LayoutParams(screenSize[0],
					screenSize[1] - adHeight - topMargin);
		} else {
			screenLP = new LayoutParams(LayoutParams.MATCH_PARENT,
					screenSize[1] - adHeight - topMargin);
		}
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		linearParams.leftMargin = screenSize[0] / 24;
		LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 5.0f);

		sonlayout4.addView(titleText, linearParams);
		sonlayout4.addView(icon, closeLayoutParams);

		sonlayout1.setId(70003);
		sonlayout2.setId(70004);
		sonlayout4.setId(70006);
		mAdWebView.setId(20007);
		webview.setId(70007);
		mainImage.setId(70001);
		logoImage.setId(70002);
		titleText.setId(70005);
		hintText.setId(70008);
		sonlayout3.setId(70009);

		mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setMaxLines(2);
		logoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		mLayout.setLayoutParams(param1);
		sonlayout2.setGravity(Gravity.CENTER);
		hintText.setGravity(Gravity.CENTER);
		double devices_size = DisplayUtil.getDeviceSize((Activity) getContext());
		if (devices_size >= 3)
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		else if (devices_size < 2)
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		else
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		hintText.setTextColor(Color.WHITE);

		switch (layoutType) {
		case -3:
			screenLP.addRule(ALIGN_PARENT_TOP);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			switch (adType) {
			case 2:
				sonlayout1.addView(createDefaultView());
				break;
			case 4:
				sonlayout1.addView(mAdWebView, screenLP);
				screenLP.addRule(CENTER_HORIZONTAL);
				break;
			default:
				sonlayout1.addView(mainImage, -1);
				break;
			}
			mLayout.addView(sonlayout1, screenLP);
			if (adType != 2 && adType != 4)
				mLayout.addView(sonlayout4, lp);
			break;
		case -2:
		case -1:
			screenLP.addRule(ALIGN_PARENT_TOP);
			adLP.addRule(ALIGN_PARENT_BOTTOM);
			if (showbaner)
				lp.addRule(ABOVE, sonlayout2.getId());
			else
				lp.addRule(ALIGN_PARENT_BOTTOM);
			switch (adType) {
			case 2:
				sonlayout1.addView(createDefaultView());
				break;
			case 4:
				sonlayout1.addView(mAdWebView, screenLP);
				screenLP.addRule(CENTER_HORIZONTAL);
				break;
			default:
				sonlayout1.addView(mainImage);
				break;
			}
			sonlayout2.addView(logoImage);
			mLayout.addView(sonlayout1, screenLP);
			if (adType != 2 && adType != 4)
				mLayout.addView(sonlayout4, lp);
			mLayout.addView(sonlayout2, adLP);
			break;
		case 1:
			screenLP.addRule(ALIGN_PARENT_TOP);
			adLP.addRule(ALIGN_PARENT_BOTTOM);
			switch (adType) {
			case 2:
				sonlayout1.addView(createDefaultView());
				break;
			case 4:
				sonlayout1.addView(mAdWebView, screenLP);
				screenLP.addRule(CENTER_HORIZONTAL);
				break;
			default:
				lp.addRule(ALIGN_BOTTOM, 70001);
				closeParam.addRule(ALIGN_PARENT_TOP);
				sonlayout1.addView(mainImage, closeParam);
				sonlayout1.addView(sonlayout4, lp);
				break;
			}
			sonlayout2.addView(logoImage);
			mLayout.addView(sonlayout1, screenLP);
			mLayout.addView(sonlayout2, adLP);
			break;
		case 2:
			screenLP.addRule(ALIGN_PARENT_TOP);
			adLP.addRule(ALIGN_PARENT_BOTTOM);
			switch (adType) {
			case 2:
				sonlayout1.addView(createDefaultView());
				break;
			case 4:
				sonlayout1.addView(mAdWebView, screenLP);
				screenLP.addRule(CENTER_HORIZONTAL);
				break;
			default:
				lp.addRule(ALIGN_BOTTOM, 70001);
				closeParam.addRule(CENTER_IN_PARENT);
				sonlayout1.addView(mainImage, closeParam);
				sonlayout1.addView(sonlayout4, lp);
				break;
			}
			sonlayout2.addView(logoImage);
			mLayout.addView(sonlayout1, screenLP);
			mLayout.addView(sonlayout2, adLP);
			break;
		case 3:
			if (showbaner) {
				screenLP.addRule(ABOVE, sonlayout2.getId());
			} else {
				screenLP.addRule(ALIGN_PARENT_BOTTOM);
			}
			adLP.addRule(ALIGN_PARENT_BOTTOM);

			switch (adType) {
			case 2:
				sonlayout1.addView(createDefaultView());
				break;
			case 4:
				sonlayout1.addView(mAdWebView, screenLP);
				screenLP.addRule(CENTER_HORIZONTAL);
				break;
			default:
				lp.addRule(ALIGN_BOTTOM, 70001);
				closeParam.addRule(ALIGN_PARENT_BOTTOM);
				sonlayout1.addView(mainImage, closeParam);
				sonlayout1.addView(sonlayout4, lp);
				break;
			}
			sonlayout2.addView(logoImage);
			mLayout.addView(sonlayout1, screenLP);
			if (showbaner)
				mLayout.addView(sonlayout2, adLP);
			break;
		case 4:
			LinearLayout contentLayout = new LinearLayout(context);
			RelativeLayout.LayoutParams contentV = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			contentV.addRule(CENTER_IN_PARENT);
			switch (adType) {
			case 2:
				sonlayout1.addView(createDefaultView());
				break;
			case 4:
				sonlayout1.addView(mAdWebView, screenLP);
				sonlayout1.setGravity(Gravity.CENTER_HORIZONTAL);
				break;
			default:
				lp.addRule(BELOW, 70001);
				sonlayout1.addView(mainImage, closeParam);
				sonlayout1.addView(sonlayout4, lp);
				break;
			}
			sonlayout2.addView(logoImage);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.addView(sonlayout1);
			contentLayout.addView(sonlayout2);
			mLayout.addView(contentLayout, contentV);
			break;
		default:
			sonlayout2.addView(logoImage);
			adLP.addRule(ALIGN_PARENT_BOTTOM);
			mLayout.addView(sonlayout2, adLP);
			break;
		}
		sonlayout3.addView(hintText, param3);
		switch (hintType) {
		case 1:
			mLayout.addView(sonlayout3, param2);
			hintText.setVisibility(View.GONE);
			break;
		case 2:
			mLayout.addView(sonlayout3, param2);
			hintText.setVisibility(View.GONE);
			break;
		case 3:
			sonlayout3.removeAllViews();
			mLayout.addView(sonlayout3, param2);
			break;
		default:
			break;
		}

		if (!TextUtils.isEmpty(leftImage)) {
			addImage(mLayout, 0, adType, leftImage);
		}
		if (!TextUtils.isEmpty(rightImage)) {
			addImage(mLayout, 1, adType, rightImage);
		}

		if (adsBean != null && adsBean.getClickUrl() != null
				&& adsBean.getClickUrl().length() > 0) {
			// 所有设置了点击事件的组件
			if (sonlayout4 != null) {
				sonlayout4.setOnTouchListener(touchListener);
			}
			if (mainImage != null) {
				mainImage.setOnTouchListener(touchListener);
			}
		}
		return mLayout;
	}

	/**
	 * 添加左右侧副屏图像
	 * 
	 * @param mLayout
	 *            广告根布局
	 * @param postion
	 *            0为左侧，其他为右侧
	 * @param adType
	 *            广告类型
	 * @param imageUrl
	 *            图像路径
	 */
	private void addImage(ViewGroup mLayout, int postion, int adType,
			String imageUrl) {
		BitmapDrawable bjimage_drawable = null;
		try {
			if (imageUrl.startsWith("/assets")) {
				try (InputStream imageStream = getClass().getResourceAsStream(imageUrl)) {
					bjimage_drawable = new BitmapDrawable(imageStream);
				}
			} else {
				bjimage_drawable = new BitmapDrawable(imageUrl);
			}
			ImageView bj = new ImageView(getContext());
			bj.setBackgroundDrawable(bjimage_drawable);
			LayoutParams layout_bj = null;
			if (density < 2) {
				layout_bj = new LayoutParams(
						(int) (2.0 * bjimage_drawable.getBitmap().getWidth()),
						(int) (2.0 * bjimage_drawable.getBitmap().getHeight()));
			} else if (density == 2) {
				layout_bj = new LayoutParams(bjimage_drawable.getBitmap()
						.getWidth(), bjimage_drawable.getBitmap().getHeight());
			} else if (density <= 3) {
				layout_bj = new LayoutParams(
						(int) (2.5 * bjimage_drawable.getBitmap().getWidth()),
						(int) (2.5 * bjimage_drawable.getBitmap().getHeight()));
			} else if (density > 3) {
				layout_bj = new LayoutParams(
						(int) (3.5 * bjimage_drawable.getBitmap().getWidth()),
						(int) (3.5 * bjimage_drawable.getBitmap().getHeight()));
			} else {
				layout_bj = new LayoutParams(
						(int) (4.5 * bjimage_drawable.getBitmap().getWidth()),
						(int) (4.5 * bjimage_drawable.getBitmap().getHeight()));
			}
			RelativeLayout layout = (RelativeLayout) mLayout
					.findViewById(70003);
			if (layout != null) {
				if (adType == 2) {
					layout_bj.addRule(ALIGN_BOTTOM, 70003);
				} else {
					layout_bj.addRule(ALIGN_BOTTOM, 70001);
				}

				if (postion == 0) {
					layout_bj.addRule(ALIGN_PARENT_LEFT);
				} else {
					layout_bj.addRule(ALIGN_PARENT_RIGHT);
				}
				layout.addView(bj, layout_bj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置广告请求下载的AdBean实体
	 * 
	 * @param obj
	 *            广告请求下载的AdBean实体
	 * @param adInfo
	 *            广告尺寸信息
	 * @param mTouchListener
	 *            响应点击事件的触屏监听器
	 */
	public final void setAdData(AdBean obj, AdSizeInfo adInfo,
			OnTouchListener mTouchListener) {
		this.adsBean = obj;
		this.adInfo = adInfo;
		this.touchListener = mTouchListener;
	}
}
